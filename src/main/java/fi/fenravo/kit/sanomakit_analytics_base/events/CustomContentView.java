package fi.fenravo.kit.sanomakit_analytics_base.events;

import fi.fenravo.kit.sanomakit_analytics_base.ActionRef;

/**
 * Extend this class to send your URL in Analytics events.
 *
 */

public abstract class CustomContentView extends ContentView {

    /**
     * Defaults to an Appear event with zero visibility time.
     */
    public CustomContentView(String name, ContentView ref, ActionRef actionRef, String navPos, String contentType, String... hierarchy) {
        super(name, ref, actionRef, navPos, 0, ViewEventType.Appear, hierarchy);
    }

    /**
     * getGTMString uses constructTitle for every instance of this class, so the section hierarchy
     * and custom title do not affect that string.
     */
    public CustomContentView(String name, ContentView ref, ActionRef actionRef, String navPos, String id, String contentType, long visibilityTime, ViewEventType viewEventType, String... hierarchy) {
        super(name, ref, actionRef, navPos, visibilityTime, viewEventType, hierarchy);
        this.id = id;
    }

    /**
     * Define your URL in constructUrl
     * The returned string should start with protocol and host
     *
     * @return The URL used in analytics
     */
    public abstract String constructUrl(String host);

    /**
     * Define your title in constructTitle
     * The title should be in format of "[area] - [tag] - [title]"
     *
     * @return The Title used in analytics
     */

    public abstract String constructTitle(String host);
}
