/*
 * Stand-in for com.google.android.gms.analytics.GoogleAnalytics of the Google Analytics SDK for
 * Android (v4), which is not served here. It logs the local dispatch period and hands out
 * trackers that log their hits.
 */
package com.google.android.gms.analytics;

import android.content.Context;
import android.util.Log;

public class GoogleAnalytics {

    static final String TAG = "GAv4";

    private static GoogleAnalytics instance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /**
     * Seconds between dispatches of the stored hits.
     */
    public void setLocalDispatchPeriod(int dispatchPeriodInSeconds) {
        Log.i(TAG, "Local dispatch period: " + dispatchPeriodInSeconds + " s");
    }

    public Tracker newTracker(String trackingId) {
        Log.i(TAG, "New tracker: " + trackingId);
        return new Tracker(trackingId);
    }
}
