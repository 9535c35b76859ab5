/*
 * Carries a stream event type, a playback position and a map of labels; callers may add more
 * labels after construction through setCustomLabel.
 */
package fi.fenravo.kit.sanomakit_analytics_comscore.events;

import android.text.TextUtils;

import fi.fenravo.kit.sanomakit_analytics_base.events.Event;
import fi.fenravo.kit.sanomakit_analytics_comscore.StreamSenseEventType;

import java.util.HashMap;

public class NotifyEvent extends Event {
    private static final long serialVersionUID = -9169821036478236698L;

    private HashMap<String, String> eventLabels;
    private StreamSenseEventType eventType;
    private long position;

    /**
     * The given map is stored as is, so later setCustomLabel calls write into the caller's map;
     * null is accepted here.
     */
    public NotifyEvent(StreamSenseEventType eventType, long position, HashMap<String, String> eventLabels) {
        this.eventType = eventType;
        this.position = position;
        this.eventLabels = eventLabels;
    }
    public HashMap<String, String> getEventLabels() {
        return eventLabels;
    }
    public StreamSenseEventType getEventType() {
        return eventType;
    }
    public long getPosition() {
        return position;
    }

    /**
     * A null map is replaced by an empty one first, even when the pair is then rejected for a null
     * or empty key or value.
     */
    public void setCustomLabel(String key, String value) {
        if (eventLabels == null) {
            eventLabels = new HashMap<>();
        }

        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
            eventLabels.put(key, value);
        }
    }
}
