package fi.fenravo.kit.sanomakit_analytics_base;

import java.io.Serializable;

/**
 * How the user reached a view. Held by UI events, so it is Serializable.
 */
public class ActionRef implements Serializable {

    private static final long serialVersionUID = 2712593650146271305L;

    private final StandardActionRef standardActionRef;

    private ActionRef(StandardActionRef standardActionRef) {
        this.standardActionRef = standardActionRef;
    }

    public static ActionRef getInstance(StandardActionRef standardActionRef) {
        return new ActionRef(standardActionRef);
    }

    @Override
    public String toString() {
        return String.valueOf(standardActionRef);
    }

    public enum StandardActionRef {
        Sectionpage,
        Notif
    }
}
