/*
 * Records whether an activity paused or resumed, and maps that enum to TYPE_PAUSE or TYPE_RESUME
 * for callers that need a text name.
 */
package fi.fenravo.kit.sanomakit_analytics_comscore.events;

import fi.fenravo.kit.sanomakit_analytics_base.events.Event;

public class ActivityEvent extends Event {
    private static final long serialVersionUID = -5568968720997156220L;

    public static final String TYPE_PAUSE = "activity_pause";
    public static final String TYPE_RESUME = "activity_resume";

    public enum ActivityEventType {
        Resume, Pause;
    }

    private ActivityEventType activityEventType;

    public ActivityEvent(final ActivityEventType activityEventType) {
        super();
        this.activityEventType = activityEventType;
    }

    public ActivityEventType getActivityEventType() {
        return activityEventType;
    }

    /**
     * Pause gives "activity_pause" and Resume gives "activity_resume"; the default branch returns
     * an empty string for any value the switch does not name.
     */
    public String getActivityEventTypeString() {
        ActivityEventType type = getActivityEventType();
        switch (type) {
            case Pause:
                return TYPE_PAUSE;
            case Resume:
                return TYPE_RESUME;
            default:
                return "";
        }
    }
}
