/*
 * Event naming a tracked page together with an Android Bundle of page attributes; both are set
 * only in the constructor and have no setters.
 */
package fi.fenravo.kit.sanomakit_analytics_base.events;

import android.os.Bundle;

public class TrackPageEvent extends Event {

    private static final long serialVersionUID = 9012590962001316683L;
    private String pageName;
    private Bundle pageAttributes;

    public TrackPageEvent(String pageName, Bundle pageAttributes) {
        this.pageName = pageName;
        this.pageAttributes = pageAttributes;
    }

    public String getPageName() {
        return pageName;
    }

    public Bundle getPageAttributes() {
        return pageAttributes;
    }
}
