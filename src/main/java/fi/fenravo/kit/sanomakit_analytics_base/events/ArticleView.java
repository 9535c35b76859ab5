/*
 * Content view for an article that keeps the article id; ContentView.getGTMString puts this type's
 * title in front of the section string.
 */
package fi.fenravo.kit.sanomakit_analytics_base.events;

import fi.fenravo.kit.sanomakit_analytics_base.ActionRef;

public class ArticleView extends ContentView {

    public ArticleView(String name, String id, ContentView ref, ActionRef actionRef, long visibilityTime, ViewEventType viewEventType, String... hierarchy) {
        super(name, ref, actionRef, null, visibilityTime, viewEventType, hierarchy);
        this.id = id;
    }

    @Override
    public String getId() {
        return id;
    }
}
