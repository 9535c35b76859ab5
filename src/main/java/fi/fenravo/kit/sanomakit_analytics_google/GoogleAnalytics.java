/*
 * Sends kit events to Google Analytics through a Tracker from the Play services analytics library.
 * initializeFromConfigFile must run before sendData: it stores the host and creates the tracker,
 * and sendData drops events while the tracker is null. sendData chooses the hit type by event
 * class, in a fixed order: timing, then campaign, then ad view, then content view. A content view
 * click goes through sendClick, which builds an event hit from the view's custom parameters keyed
 * by EventLabel. Events of any other class are ignored without a log.
 */
package fi.fenravo.kit.sanomakit_analytics_google;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import fi.fenravo.kit.sanomakit_analytics_base.Engine;
import fi.fenravo.kit.sanomakit_analytics_base.backend.Backend;
import fi.fenravo.kit.sanomakit_analytics_base.backend.BackendBase;
import fi.fenravo.kit.sanomakit_analytics_base.backend.BackendType;
import fi.fenravo.kit.sanomakit_analytics_base.events.AdView;
import fi.fenravo.kit.sanomakit_analytics_base.events.ContentView;
import fi.fenravo.kit.sanomakit_analytics_base.events.Event;
import fi.fenravo.kit.sanomakit_analytics_google.events.CampaignEvent;
import fi.fenravo.kit.sanomakit_analytics_google.events.TimingEvent;

import java.util.Map;
import java.util.Properties;

/**
 * Analytics backend that sends hits to Google Analytics: content view appears as screen views,
 * clicks carrying the EventLabel parameters as events, timing events as timings and campaign
 * events as campaign data.
 */
public class GoogleAnalytics extends BackendBase implements Backend {

    private static final String LOG_TAG = "KIT.GoogleAnalytics";

    /**
     * Set at init and passed to constructTitle for every screen view.
     */
    private String host;
    /**
     * Null until init succeeds; sendData drops events while it is null.
     */
    private Tracker tracker;

    public GoogleAnalytics() {
        super(BackendType.GOOGLE_ANALYTICS.getDefaultPropertyName());
    }

    @Override
    public BackendType getBackendType() {
        return BackendType.GOOGLE_ANALYTICS;
    }

    /**
     * Reads "trackingId" from the properties file. The Engine dispatch interval is applied here.
     */
    @Override
    public Backend initializeFromConfigFile(Context context) throws BackEndInitializationException {
        Properties props = getProperties(context);
        if (props == null) {
            throw new BackEndInitializationException(propertiesFileName + " could not be found.");
        }
        String trackingId = props.getProperty("trackingId");
        // An empty value fails here just like a missing key.
        if (TextUtils.isEmpty(trackingId)) {
            throw new BackEndInitializationException("trackingId not set in assets/" + propertiesFileName);
        }

        // The package name stands in for the host in titles of views without sections.
        host = context.getPackageName();
        com.google.android.gms.analytics.GoogleAnalytics analytics = com.google.android.gms.analytics.GoogleAnalytics.getInstance(context);
        // The interval is read from the static Engine setting at this moment.
        // Engine.setDispatchIntervalInSeconds therefore only takes effect if it is called before
        // init; otherwise the default 1800 s is used.
        analytics.setLocalDispatchPeriod(Engine.getDispatchIntervalInSeconds());
        tracker = analytics.newTracker(trackingId);

        log(LOG_TAG, "Google Analytics initialized successfully with:");
        log(LOG_TAG, "\tTracking ID: " + trackingId);
        log(LOG_TAG, "\tDispatch interval: " + Engine.getDispatchIntervalInSeconds() + " s");
        return this;
    }

    @Override
    public void sendData(Event event) {
        if (!shouldSendEventToBackend(event)) {
            return;
        }
        if (tracker == null) {
            log(LOG_TAG, "Google Analytics not initialized, event dropped: " + event);
            return;
        }

        if (event instanceof TimingEvent) {
            TimingEvent timing = (TimingEvent) event;
            tracker.send(new HitBuilders.TimingBuilder()
                    .setCategory(timing.getTimingCategory())
                    .setVariable(timing.getTimingName())
                    .setLabel(timing.getTimingLabel())
                    .setValue(timing.getTimingInterval())
                    .build());
        } else if (event instanceof CampaignEvent) {
            // The campaign data travels with a screen view hit.
            tracker.send(new HitBuilders.ScreenViewBuilder()
                    .setCampaignParamsFromUrl(((CampaignEvent) event).getCampaignData())
                    .build());
        } else if (event instanceof AdView) {
            // An AdView stops here, before the ContentView branch below, and sends nothing.
            log(LOG_TAG, "Event not supported by Google Analytics");
        } else if (event instanceof ContentView) {
            ContentView view = (ContentView) event;
            if (view.getEventType() == ContentView.ViewEventType.Appear) {
                String screenName = constructTitle(view, host);
                log(LOG_TAG, "screenView: " + screenName);
                // The screen name is set on the tracker before the empty screen view hit is built,
                // so the hit carries it.
                tracker.setScreenName(screenName);
                tracker.send(new HitBuilders.ScreenViewBuilder().build());
            } else if (view.getEventType() == ContentView.ViewEventType.Click) {
                sendClick(view);
            }
        }
    }

    /**
     * Sends an event hit when the click carries an EventLabel category. A value that is not a
     * whole number is left out.
     */
    private void sendClick(ContentView view) {
        // Unlike ComScore, this follows the backend's own strict mode setting. For example, params
        // {eventCategory:"video", eventAction:"play", eventValue:"12"} give an event hit with
        // category video, action play and value 12.
        Map<String, String> params = view.getCustomParameters(getBackendType(), isStrictMode());
        // A null map and a missing category both end at the empty check below.
        String category = params == null ? null : params.get(EventLabel.CATEGORY.toString());
        if (TextUtils.isEmpty(category)) {
            log(LOG_TAG, "Click without an event category, not sent");
            return;
        }
        // Action and label are set even when absent from the map, in which case they are null.
        HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(params.get(EventLabel.ACTION.toString()))
                .setLabel(params.get(EventLabel.LABEL.toString()));
        String value = params.get(EventLabel.VALUE.toString());
        if (!TextUtils.isEmpty(value)) {
            try {
                // Long.parseLong takes "12" as 12 but throws on "12.5" or " 12"; the hit is then
                // sent without a value.
                builder.setValue(Long.parseLong(value));
            } catch (NumberFormatException e) {
                log(LOG_TAG, "Event value is not a number: " + value);
            }
        }
        log(LOG_TAG, "event: " + category);
        tracker.send(builder.build());
    }

    /**
     * Custom parameter keys of a click's event hit. toString gives the key.
     */
    public enum EventLabel {

        /**
         * Each text is the key looked up in the click's custom parameter map.
         */
        CATEGORY("eventCategory"),
        ACTION("eventAction"),
        LABEL("eventLabel"),
        VALUE("eventValue");

        private final String text;

        EventLabel(final String text) {
            this.text = text;
        }

        @Override
        public String toString() {
            return text;
        }
    }
}
