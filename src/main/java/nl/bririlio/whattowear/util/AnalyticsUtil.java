/*
 * Singleton that turns screens and clicks into SectionView events for the analytics engine, adding
 * the app version, OS version and device type gathered once at construction. trackScreen sends a
 * section-page appear event. When a measure type is given, it also adds comScore labels and a
 * shortened hash of the advertising id to the same event and sends it to a separately initialized
 * comScore tracker; a missing id is fetched on a background task first. trackEvent sends a click
 * event with lowercased category, action and label, plus the value as text.
 */
package nl.bririlio.whattowear.util;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import fi.fenravo.kit.sanomakit_analytics_base.ActionRef;
import fi.fenravo.kit.sanomakit_analytics_base.Engine;
import fi.fenravo.kit.sanomakit_analytics_base.backend.Backend;
import fi.fenravo.kit.sanomakit_analytics_base.backend.BackendType;
import fi.fenravo.kit.sanomakit_analytics_base.events.ContentView;
import fi.fenravo.kit.sanomakit_analytics_base.events.SectionView;
import fi.fenravo.kit.sanomakit_analytics_comscore.ComScore;
import fi.fenravo.kit.sanomakit_analytics_google.GoogleAnalytics;
import fi.fenravo.kit.sanomakit_base.InitializationException;
import fi.fenravo.kit.sanomakit_base.FenravoKit;
import fi.fenravo.kit.sanomakit_base.util.AppUtils;

import java.util.HashMap;
import java.util.Map;

import nl.bririlio.whattowear.WhatToWearApplication;

public class AnalyticsUtil {
    private static final String TAG = AnalyticsUtil.class.getName();

    /**
     * Labels and screen name used by the app review callbacks in Appreview.
     */
    static final String EVENT_RATE_YES = "rate yes";
    static final String EVENT_RATE_NO = "rate no";
    static final String EVENT_FEEDBACK_YES = "feedback yes";
    static final String EVENT_FEEDBACK_NO = "feedback no";

    static final String SCREEN_APP_RATING = "/app rating";
    static final String ACTION_CLICK = "click";

    /**
     * Built once in the constructor and copied onto every tracked event.
     */
    private Map<String, String> mCustomParameters;
    /**
     * Created before initializeFromConfigFile, so it is non-null even if that call throws; the
     * failure is only logged.
     */
    private ComScore comScoreNoboTracker;

    /**
     * Values meant for the comScoreMeasureType argument of trackScreen.
     */
    public interface Tracking {
        String COMSCORE_MEASURE_TYPE_INDEX = "index";
        String COMSCORE_MEASURE_TYPE_HOME = "home";
        String COMSCORE_MEASURE_TYPE_ARTICLE = "article";
    }

    /**
     * The JVM initializes this holder class, and so INSTANCE, once, on the first getInstance call.
     */
    private static class AnalyticsUtilHolder {
        private static final AnalyticsUtil INSTANCE = new AnalyticsUtil();
    }

    private AnalyticsUtil() {
        if (mCustomParameters == null) {
            mCustomParameters = new HashMap<String, String>();
            mCustomParameters.put("appVersion", getVersionName());
            mCustomParameters.put("osVersion", DeviceUtil.getOsVersion());
            mCustomParameters.put("deviceType", DeviceUtil.getDeviceString());
        }
        try {
            comScoreNoboTracker = new ComScore();
            comScoreNoboTracker.initializeFromConfigFile(WhatToWearApplication.getInstance());
        } catch (Backend.BackEndInitializationException e) {
            Log.e(TAG, "Failed to initialize comScore Nobo tracker.", e);
        }
    }

    public static AnalyticsUtil getInstance() {
        return AnalyticsUtilHolder.INSTANCE;
    }

    public void trackScreen(String pageTitle, String comScoreMeasureType) {
        // A null title drops the whole screen view, comScore part included.
        if (pageTitle == null) {
            return;
        }

        // The lowercased title becomes the single section word, e.g. "Home" gives "home".
        String[] sectionWords = new String[]{pageTitle.toLowerCase()};

        ContentView event = new SectionView(null,
                ActionRef.getInstance(ActionRef.StandardActionRef.Sectionpage),
                null, false, 0, ContentView.ViewEventType.Appear, sectionWords);

        for (Map.Entry<String, String> entry : mCustomParameters.entrySet()) {
            event.addCustomParameter(entry.getKey(), entry.getValue());
        }
        Engine.send(event);

        // With a null or empty measure type, only the engine event is sent.
        if (TextUtils.isEmpty(comScoreMeasureType)) {
            return;
        }

        trackNoboScreen(event, comScoreMeasureType);
    }

    public void trackEvent(String category, String action, String label) {
        trackEvent(category, action, label, null);
    }

    public void trackEvent(String category, String action, String label, Long value) {
        // A null category drops the event; a null action, label or value is sent as a null
        // parameter.
        if (category == null) {
            return;
        }

        // The category gets a leading slash, e.g. SCREEN_APP_RATING "/app rating" becomes "//app
        // rating".
        String[] sectionWords = new String[]{"/" + category};

        ContentView event = new SectionView(null,
                ActionRef.getInstance(ActionRef.StandardActionRef.Notif), null, false, 0,
                ContentView.ViewEventType.Click, sectionWords);

        event.addCustomParameter(GoogleAnalytics.EventLabel.CATEGORY.toString(),
                category.toLowerCase());
        event.addCustomParameter(GoogleAnalytics.EventLabel.ACTION.toString(),
                action == null ? null : action.toLowerCase());
        event.addCustomParameter(GoogleAnalytics.EventLabel.LABEL.toString(),
                label == null ? null : label.toLowerCase());
        event.addCustomParameter(GoogleAnalytics.EventLabel.VALUE.toString(),
                value == null ? null : "" + value);

        for (Map.Entry<String, String> entry : mCustomParameters.entrySet()) {
            event.addCustomParameter(entry.getKey(), entry.getValue());
        }

        Engine.send(event);
    }

    private String getVersionName() {
        // Falls back to "" if the package lookup throws.
        String versionName = "";
        try {
            PackageManager manager = WhatToWearApplication.getInstance().getPackageManager();
            PackageInfo packageInfo = manager
                    .getPackageInfo(WhatToWearApplication.getInstance().getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (Exception e) {
            Log.e(TAG, "Couldn't get application version name", e);
        }
        return versionName;
    }

    private void trackNoboScreen(final ContentView trackingContentView, final String comScoreMeasureType) {
        String advertisingId = getAdvertisingId();
        // getAdvertisingId returns "" when the kit fails, so this branch also covers that case:
        // the id is fetched on a background thread and the event is sent from onPostExecute, after
        // trackScreen has returned.
        if (TextUtils.isEmpty(advertisingId)) {
            new AsyncTask<Void, Void, String>() {
                @Override
                protected String doInBackground(Void... params) {
                    return AppUtils.getAdvertisingId(WhatToWearApplication.getInstance());
                }

                @Override
                protected void onPostExecute(String newAdvertisingId) {
                    trackWithAdvertisingId(newAdvertisingId, trackingContentView, comScoreMeasureType);
                }
            }.execute();
        } else {
            trackWithAdvertisingId(advertisingId, trackingContentView, comScoreMeasureType);
        }
    }

    private void trackWithAdvertisingId(String advertisingId, ContentView trackingContentView, String comScoreMeasureType) {
        // Fixed comScore labels; only nb_28 varies, carrying the caller's measure type.
        trackingContentView.addCustomParameter(BackendType.COMSCORE, "nb_01", "Examplemedia|Examplecast");
        trackingContentView.addCustomParameter(BackendType.COMSCORE, "nb_02", "Examplemedia");
        trackingContentView.addCustomParameter(BackendType.COMSCORE, "nb_11", "app");
        trackingContentView.addCustomParameter(BackendType.COMSCORE, "nb_12", "Examplestyle");
        trackingContentView.addCustomParameter(BackendType.COMSCORE, "nb_25", "Examplestyle");
        trackingContentView.addCustomParameter(BackendType.COMSCORE, "nb_27", "Fashion, beauty, lifestyle");
        trackingContentView.addCustomParameter(BackendType.COMSCORE, "nb_28", comScoreMeasureType);
        trackingContentView.addCustomParameter(BackendType.COMSCORE, "nb_29", "general");
        // The hash is cut to its first 16 characters when longer, e.g. a 32-character result keeps
        // 16; a null or empty result passes through unchanged.
        String hashedAdvertisingId = HashUtil.md5(advertisingId);
        if (!TextUtils.isEmpty(hashedAdvertisingId) && hashedAdvertisingId.length() > 16) {
            hashedAdvertisingId = hashedAdvertisingId.substring(0, 16);
        }
        trackingContentView.addCustomParameter(BackendType.COMSCORE,
                "nb_idfa", hashedAdvertisingId);
        // Sent to the comScore tracker created in the constructor.
        Engine.sendEventToBackend(trackingContentView, comScoreNoboTracker);
    }

    /**
     * Returns "" when the kit is not initialized, which trackNoboScreen treats as no id.
     */
    private String getAdvertisingId() {
        try {
            return FenravoKit.getInstance().getAdvertisingId();
        } catch (InitializationException e) {
            Log.e(TAG, "Failed to get Advertising Id from FenravoKit.", e);
        }

        return "";
    }
}
