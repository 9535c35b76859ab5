/*
 * Registers Krux as an analytics backend: it initializes the Krux SDK aggregator with a config id,
 * keeps the segment list the SDK reports back, and turns supported KIT events into Krux page
 * views. Setup goes through initializeFromConfigFile or Builder, and both end in initializeSelf,
 * which must run before sendData or toggleDebugMode because those use the transformer map,
 * context, configId and callbacks it stores. sendData picks a transformer by the event's exact
 * class, gives it the current login and ad ids, and passes its page name and bundles to
 * trackPageView. The consent methods pass straight through to the SDK.
 */
package fi.fenravo.kit.sanomakit_analytics_krux;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.krux.androidsdk.aggregator.KruxConsentCallback;
import com.krux.androidsdk.aggregator.KruxSegments;
import com.krux.androidsdk.aggregator.SKKruxEventAggregator;

import fi.fenravo.kit.sanomakit_analytics_base.backend.Backend;
import fi.fenravo.kit.sanomakit_analytics_base.backend.BackendBase;
import fi.fenravo.kit.sanomakit_analytics_base.backend.BackendType;
import fi.fenravo.kit.sanomakit_analytics_base.events.ApplyJobEvent;
import fi.fenravo.kit.sanomakit_analytics_base.events.ArticleView;
import fi.fenravo.kit.sanomakit_analytics_base.events.ContactSellerEvent;
import fi.fenravo.kit.sanomakit_analytics_base.events.Event;
import fi.fenravo.kit.sanomakit_analytics_base.events.SearchView;
import fi.fenravo.kit.sanomakit_analytics_base.events.SectionView;
import fi.fenravo.kit.sanomakit_base.SKLogger;
import fi.fenravo.kit.sanomakit_base.FenravoKit;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.json.JSONException;

/**
 * Main class for FenravoKit/Krux integration
 * This class initializes Krux
 * and may convert KIT events into Krux events
 */

public class Krux extends BackendBase implements Backend {

    private static final String LOG_TAG = "KIT.Krux";
    private Context context;
    private String configId;
    /**
     * Kept so toggleDebugMode can re-initialize the SDK with the same segment handling.
     */
    private KruxSegments kruxSegmentsCallback;
    private KruxConsentCallback kruxConsentCallback;
    /**
     * Last known segments, from the SDK callback or loaded from preferences by getSegmentArray;
     * null until either happens.
     */
    private String[] segments;
    /**
     * Keyed by exact event class, so a subclass of a listed event finds no transformer and is
     * dropped in sendData.
     */
    private Map<Class<? extends Event>, KruxEventTransformer<? extends Event>> eventTransformers;

    /**
     * Leaves the backend uninitialized; initializeFromConfigFile must run before events are sent.
     */
    public Krux() {
        super(BackendType.KRUX.getDefaultPropertyName());
    }

    /**
     * Used by Builder.build; initializes at once with the builder's values instead of reading a
     * properties file.
     */
    private Krux(Context context, String configId, KruxConsentCallback callback, boolean isStrictMode) {
        super(BackendType.KRUX.getDefaultPropertyName());
        initializeSelf(context, configId, callback, isStrictMode);
    }

    @Override
    public BackendType getBackendType() {
        return BackendType.KRUX;
    }

    @Override
    public Backend initializeFromConfigFile(Context context) throws BackEndInitializationException {

        this.context = context;

        // A null result means the properties file was not found, which aborts initialization.
        Properties props = getProperties(context);
        if (props == null) {
            throw new BackEndInitializationException(propertiesFileName + " could not be found.");
        }

        String configId = props.getProperty("configId");
        if (TextUtils.isEmpty(configId)) {
            throw new BackEndInitializationException("configId not set in assets/krux.properties");
        }

        // Config-file setup has no consent callback and always uses non-strict mode.
        initializeSelf(context, configId, null, false);

        return this;
    }

    private void initializeSelf(Context context, String configId, KruxConsentCallback callback, boolean isStrictMode) {

        this.context = context;
        this.configId = configId;
        this.kruxConsentCallback = callback;

        // Initialized before the SDK is started, because the segments callback created below
        // writes to this helper.
        KruxPreferenceHelper.getInstance().init(context);

        // Each transformer keeps its own copy of the strict flag passed here.
        prepareEventTransformers(isStrictMode);

        kruxSegmentsCallback = new KruxSegments() {
            @Override
            public void getSegments(String s) {
                if (TextUtils.isEmpty(s)) {
                    SKLogger.log(SKLogger.LogType.DEBUG, "Krux callback got response but value is empty.");
                    return;
                }
                // Example: "a1,b2" becomes {"a1", "b2"}; the array is also stored so
                // getSegmentArray can fall back to it when this field is empty.
                segments = s.split(",");
                KruxPreferenceHelper.getInstance().setSegments(segments);
            }
        };

        // FenravoKit.DEBUG is read at this moment; toggleDebugMode repeats this call to pick up a
        // later value.
        SKKruxEventAggregator.initialize(context, configId, kruxSegmentsCallback, FenravoKit.DEBUG, callback);

        setStrictMode(isStrictMode);

        log(LOG_TAG, "Krux initialized successfully with:");
        log(LOG_TAG, "\tConfigId: " + configId);
        log(LOG_TAG, "\tStrict mode: " + isStrictMode);
    }

    private void prepareEventTransformers(boolean isStrictMode) {
        eventTransformers = new HashMap<>();
        eventTransformers.put(ArticleView.class, new KruxArticleEventTransformer(isStrictMode));
        eventTransformers.put(SectionView.class, new KruxSectionEventTransformer(isStrictMode));
        eventTransformers.put(SearchView.class, new KruxSearchEventTransformer(isStrictMode));
        eventTransformers.put(ContactSellerEvent.class, new KruxContactSellerEventTransformer(isStrictMode));
        eventTransformers.put(ApplyJobEvent.class, new KruxApplyJobEventTransformer(isStrictMode));
    }

    /**
     * Uses segments received by this instance; when there are none, returns the helper's stored
     * value as is.
     */
    public String[] getSegmentArray() {
        if (segments == null || segments.length == 0) {
            segments = KruxPreferenceHelper.getInstance().getSegments();
        }

        return segments;
    }

    public void setConsentRequest(Bundle bundle) {
        SKKruxEventAggregator.setConsentRequest(bundle);
    }

    public void getConsentRequest(Bundle bundle) {
        SKKruxEventAggregator.getConsentRequest(bundle);
    }

    public void removeConsumerRequest(Bundle bundle) {
        SKKruxEventAggregator.removeConsumerRequest(bundle);
    }

    public void portabilityConsumerRequest(Bundle bundle) {
        SKKruxEventAggregator.portabilityConsumerRequest(bundle);
    }

    @Override
    public void sendData(Event event) throws JSONException {
        // The base-class filter decides first; rejected events are dropped without logging.
        if (!shouldSendEventToBackend(event)) {
            return;
        }

        @SuppressWarnings("unchecked")
        KruxEventTransformer<Event> transformer = (KruxEventTransformer<Event>) eventTransformers.get(event.getClass());
        if (transformer == null) {
            SKLogger.log(SKLogger.LogType.ERROR, "The provided event is not supported by Krux: " + event.getClass());
            return;
        }
        // Transformers are reused across calls, so the ids are set before every transform to
        // reflect the current login and ad id.
        transformer.setUserId(mLoginId);
        transformer.setFenravoAdId(fenravoAdId);
        KruxAnalyticsEvent analyticsEvent = transformer.transform(event);
        // Sends every supported event as a page view, with the name and both bundles the
        // transformer built.
        SKKruxEventAggregator.trackPageView(analyticsEvent.getPageName(), analyticsEvent.getPageAttributes(), analyticsEvent.getUserAttributes());
    }

    @Override
    public void toggleDebugMode() {
        // Re-initializes the SDK with the current FenravoKit.DEBUG value. It depends on context,
        // configId and the segments and consent callbacks from an earlier initialization.
        SKKruxEventAggregator.initialize(context, configId, kruxSegmentsCallback, FenravoKit.DEBUG, kruxConsentCallback);
    }

    /**
     * Builder for the Krux backend
     */
    public static class Builder {
        private String configId;
        /**
         * Defaults to false, so the backend is non-strict unless setStrictMode is called.
         */
        private boolean strictMode;
        /**
         * May stay null; it is passed to the SDK as given.
         */
        private KruxConsentCallback kruxConsentCallback;
        private Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setConfigId(String configId) {
            this.configId = configId;
            return this;
        }

        public Builder setKruxConsentCallback(KruxConsentCallback kruxConsentCallback) {
            this.kruxConsentCallback = kruxConsentCallback;
            return this;
        }

        public Builder setStrictMode(boolean strictMode) {
            this.strictMode = strictMode;
            return this;
        }

        /**
         * Builds and initializes in one step, passing configId, callback and strict flag exactly
         * as they were set.
         */
        public Krux build() {
            return new Krux(context, configId, kruxConsentCallback, strictMode);
        }
    }

}
