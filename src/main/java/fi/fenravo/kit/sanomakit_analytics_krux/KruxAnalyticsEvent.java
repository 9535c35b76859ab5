/*
 * Holds the three values one Krux page view needs: a page name, page attributes and user
 * attributes. KruxEventTransformer.transform fills all three, and Krux.sendData passes them to
 * trackPageView.
 */
package fi.fenravo.kit.sanomakit_analytics_krux;

import android.os.Bundle;

class KruxAnalyticsEvent {
    private String pageName;

    private Bundle pageAttributes;

    private Bundle userAttributes;

    String getPageName() {
        return pageName;
    }

    void setPageName(String pageName) {
        this.pageName = pageName;
    }

    Bundle getPageAttributes() {
        return pageAttributes;
    }

    void setPageAttributes(Bundle pageAttributes) {
        this.pageAttributes = pageAttributes;
    }

    Bundle getUserAttributes() {
        return userAttributes;
    }

    void setUserAttributes(Bundle userAttributes) {
        this.userAttributes = userAttributes;
    }
}
