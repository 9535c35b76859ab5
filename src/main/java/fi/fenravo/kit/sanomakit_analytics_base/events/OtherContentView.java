/*
 * General content view whose constructors cover combinations of title, referrer, navigation
 * position, visibility time, event type and hierarchy, all passed through to ContentView.
 */
package fi.fenravo.kit.sanomakit_analytics_base.events;

import fi.fenravo.kit.sanomakit_analytics_base.ActionRef;

public class OtherContentView extends ContentView {

    private static final long serialVersionUID = 6023240182194308154L;

    public OtherContentView(String name, ContentView ref, ActionRef actionRef, String navPos, long visibilityTime, ViewEventType viewEventType, String... hierarchy) {
        super(name, ref, actionRef, navPos, visibilityTime, viewEventType, hierarchy);
    }

    /**
     * Always an Appear event with zero visibility time; the id is stored after super.
     */
    public OtherContentView(String name, ContentView ref, ActionRef actionRef, String navPos, String contentType, String id, String... hierarchy) {
        super(name, ref, actionRef, navPos, 0, ViewEventType.Appear, hierarchy);
        this.id = id;
    }

    /**
     * No hierarchy is given, so the varargs array is empty and getGTMString returns the host.
     */
    public OtherContentView(String name, ContentView ref, ActionRef actionRef) {
        super(name, ref, actionRef, null, 0, ViewEventType.Appear);
    }

    public OtherContentView(String name, ContentView ref, ActionRef actionRef, long visibilityTime, ViewEventType viewEventType) {
        super(name, ref, actionRef, null, visibilityTime, viewEventType);
    }

    /**
     * A view built only from its hierarchy, with no title, as an Appear event with zero visibility
     * time.
     */
    public OtherContentView(String... hierarchy) {
        super(null, null, null, null, 0, ViewEventType.Appear, hierarchy);
    }

    public OtherContentView(long visibilityTime, ViewEventType viewEventType, String... hierarchy) {
        super(null, null, null, null, visibilityTime, viewEventType, hierarchy);
    }
}
