/*
 * Content view for a section page, flagged when it is the front page.
 */
package fi.fenravo.kit.sanomakit_analytics_base.events;

import fi.fenravo.kit.sanomakit_analytics_base.ActionRef;

public class SectionView extends ContentView {

    private static final long serialVersionUID = 8631780406794636854L;
    private boolean isFrontPage = false;

    public SectionView(ContentView ref, ActionRef actionRef, String navPos, boolean isFrontPage, long visibilityTime, ViewEventType viewEventType, String... hierarchy) {
        // The title is the deepest hierarchy entry, e.g. {"News","Local"} gives "Local"; a null or
        // empty hierarchy gives an empty title.
        super(hierarchy != null && hierarchy.length != 0 ? hierarchy[hierarchy.length - 1] : "", ref, actionRef, navPos, visibilityTime, viewEventType, hierarchy);
        this.isFrontPage = isFrontPage;
    }

    public boolean isFrontPage() {
        return isFrontPage;
    }

    public void setFrontPage(boolean frontPage) {
        isFrontPage = frontPage;
    }
}
