/*
 * Turns kit events into calls on the comScore analytics library and its StreamSense streaming tag.
 * initializeFromConfigFile must run first. It configures the library's static settings from the
 * properties file, and only after every check has passed does it create the StreamSense instance
 * and store the identifier. sendData treats a null identifier as unfinished setup and drops the
 * event. Content view appears become view calls, activity events become foreground changes, and
 * the label, clip, playlist and notify events become StreamSense calls. Any other event class is
 * only logged.
 */
package fi.fenravo.kit.sanomakit_analytics_comscore;

import android.content.Context;

import com.comscore.analytics.comScore;
import com.comscore.streaming.StreamSense;
import com.comscore.streaming.StreamSenseEventType;

import fi.fenravo.kit.sanomakit_analytics_base.backend.Backend;
import fi.fenravo.kit.sanomakit_analytics_base.backend.BackendBase;
import fi.fenravo.kit.sanomakit_analytics_base.backend.BackendType;
import fi.fenravo.kit.sanomakit_analytics_base.events.ContentView;
import fi.fenravo.kit.sanomakit_analytics_base.events.Event;
import fi.fenravo.kit.sanomakit_analytics_comscore.events.ActivityEvent;
import fi.fenravo.kit.sanomakit_analytics_comscore.events.NotifyEvent;
import fi.fenravo.kit.sanomakit_analytics_comscore.events.SetClipEvent;
import fi.fenravo.kit.sanomakit_analytics_comscore.events.SetLabelsEvent;
import fi.fenravo.kit.sanomakit_analytics_comscore.events.SetPlaylistEvent;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Analytics backend for comScore: content view appears become view events with the event's
 * COMSCORE labels, activity events foreground/background changes, and the label, clip, playlist
 * and notify events go to the streaming tag.
 */
public class ComScore extends BackendBase implements Backend {

    private static final String LOG_TAG = "KIT.comScore";

    /**
     * Assigned last in initializeFromConfigFile, so it stays null whenever setup threw; sendData
     * uses that null as its readiness check.
     */
    private ComScoreIdentifier identifier;
    /**
     * Created in the same step as identifier, so it is non-null whenever sendData gets past the
     * identifier check.
     */
    private StreamSense streamSense;

    public ComScore() {
        super(BackendType.COMSCORE.getDefaultPropertyName());
    }

    @Override
    public BackendType getBackendType() {
        return BackendType.COMSCORE;
    }

    /**
     * Reads "customerC2" and "publisherSecret" (both required), "secure" (yes/no, default yes)
     * and "autoUpdateInterval" (seconds, 0 or missing for none).
     */
    @Override
    public Backend initializeFromConfigFile(Context context) throws BackEndInitializationException {
        Properties props = getProperties(context);
        if (props == null) {
            throw new BackEndInitializationException(propertiesFileName + " could not be found.");
        }
        // Both values are checked before the static comScore library is touched, so a failure here
        // leaves the library unconfigured.
        ComScoreIdentifier comScoreIdentifier = new ComScoreIdentifier(props.getProperty("customerC2"), props.getProperty("publisherSecret"));
        if (Utils.isEmpty(comScoreIdentifier.getCustomerC2()) || Utils.isEmpty(comScoreIdentifier.getPublisherSecret())) {
            throw new BackEndInitializationException("customerC2 or publisherSecret not set in assets/" + propertiesFileName);
        }
        boolean secure = Utils.getBoolean(props.getProperty("secure"), true);
        // The default "0" makes a missing key read as 0, which, like any non-positive value, skips
        // auto update below.
        int autoUpdateInterval = Utils.getInteger(props.getProperty("autoUpdateInterval", "0"), 0);

        // The application context is passed, so an Activity given as context is not what the
        // library is handed.
        comScore.setAppContext(context.getApplicationContext());
        comScore.setCustomerC2(comScoreIdentifier.getCustomerC2());
        comScore.setPublisherSecret(comScoreIdentifier.getPublisherSecret());
        comScore.setSecure(secure);
        if (autoUpdateInterval > 0) {
            comScore.enableAutoUpdate(autoUpdateInterval, true);
        }
        // The streaming tag is created only after the library has been configured above.
        streamSense = new StreamSense();
        identifier = comScoreIdentifier;

        log(LOG_TAG, "comScore initialized successfully with:");
        log(LOG_TAG, "\tCustomer C2: " + identifier.getCustomerC2());
        log(LOG_TAG, "\tSecure: " + secure);
        log(LOG_TAG, "\tAuto update interval: " + autoUpdateInterval);
        return this;
    }

    /**
     * Events reaching an uninitialized backend are dropped with a log.
     */
    @Override
    public void sendData(Event event) {
        if (!shouldSendEventToBackend(event)) {
            return;
        }
        if (identifier == null) {
            log(LOG_TAG, "comScore not initialized, event dropped: " + event);
            return;
        }

        // Only Appear is reported; other view event types end here silently, unlike unsupported
        // event classes, which are logged.
        if (event instanceof ContentView) {
            if (((ContentView) event).getEventType() == ContentView.ViewEventType.Appear) {
                // Strict is passed as true whatever setStrictMode says, so only labels set for
                // COMSCORE itself are sent; the result is copied, and null becomes an empty map.
                Map<String, String> labels = event.getCustomParameters(BackendType.COMSCORE, true);
                comScore.view(labels == null ? new HashMap<String, String>() : new HashMap<>(labels));
            }
        } else if (event instanceof ActivityEvent) {
            // Resume is foreground; every other activity event type counts as leaving the
            // foreground.
            if (((ActivityEvent) event).getActivityEventType() == ActivityEvent.ActivityEventType.Resume) {
                comScore.onEnterForeground();
            } else {
                comScore.onExitForeground();
            }
        } else if (event instanceof SetLabelsEvent) {
            streamSense.setLabels(((SetLabelsEvent) event).getLabels());
        } else if (event instanceof SetClipEvent) {
            streamSense.setClip(((SetClipEvent) event).getClipLabels());
        } else if (event instanceof SetPlaylistEvent) {
            streamSense.setPlaylist(((SetPlaylistEvent) event).getPlayListLabels());
        } else if (event instanceof NotifyEvent) {
            NotifyEvent notifyEvent = (NotifyEvent) event;
            HashMap<String, String> labels = notifyEvent.getEventLabels();
            // The kit's event type is mapped to StreamSenseEventType by constant name, so both
            // enums must share names; valueOf throws IllegalArgumentException on a name with no
            // match, and nothing here catches it.
            streamSense.notify(StreamSenseEventType.valueOf(notifyEvent.getEventType().name()),
                    labels == null ? new HashMap<String, String>() : labels, notifyEvent.getPosition());
        } else {
            // Reached by any event class that has no branch above.
            log(LOG_TAG, "Event not supported by comScore: " + event.getClass());
        }
    }
}
