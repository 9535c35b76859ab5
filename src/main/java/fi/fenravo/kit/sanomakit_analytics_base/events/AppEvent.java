/*
 * Event for an app lifecycle change (launch, close, activation, deactivation) that turns the
 * change into its type string.
 */
package fi.fenravo.kit.sanomakit_analytics_base.events;

public class AppEvent extends Event {

    public static final String TYPE_LAUNCH = "app_launch";
    public static final String TYPE_CLOSE = "app_close";
    public static final String TYPE_ACTIVATION = "app_activation";
    public static final String TYPE_DEACTIVATION = "app_deactivation";
    private static final long serialVersionUID = -5568968720997156220L;
    private AppEventType appEventType;

    public AppEvent(AppEventType appEventType) {
        this.appEventType = appEventType;
    }

    public AppEventType getAppEventType() {
        return appEventType;
    }

    public void setAppEventType(AppEventType appEventType) {
        this.appEventType = appEventType;
    }

    /**
     * Each of the four enum values has its own case; the trailing empty string is needed only
     * because the compiler does not treat a switch over an enum as exhaustive.
     */
    public String getAppEventTypeString() {
        switch (getAppEventType()) {
            case Launch:
                return TYPE_LAUNCH;
            case Close:
                return TYPE_CLOSE;
            case Activation:
                return TYPE_ACTIVATION;
            case Deactivation:
                return TYPE_DEACTIVATION;
        }
        return "";
    }

    public enum AppEventType {
        Launch, Close, Activation, Deactivation
    }
}
