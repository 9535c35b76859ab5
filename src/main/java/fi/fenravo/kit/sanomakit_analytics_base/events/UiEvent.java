/*
 * Base for user-interface events, adding the action reference that led to the event and a
 * navigation position, both set only through the constructor.
 */
package fi.fenravo.kit.sanomakit_analytics_base.events;

import fi.fenravo.kit.sanomakit_analytics_base.ActionRef;

public abstract class UiEvent extends Event {

    private static final long serialVersionUID = 19766139513560748L;
    private ActionRef actionRef;
    private String navPos;

    public UiEvent(ActionRef actionRef, String navPos) {
        this.actionRef = actionRef;
        this.navPos = navPos;
    }

    public ActionRef getActionRef() {
        return actionRef;
    }

    public String getNavPos() {
        return navPos;
    }

}
