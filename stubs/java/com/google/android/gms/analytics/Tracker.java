/*
 * Stand-in for com.google.android.gms.analytics.Tracker of the Google Analytics SDK for Android
 * (v4), which is not served here. Each hit is logged with android.util.Log, with the tracking id
 * and the current screen name added.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public class Tracker {

    private final String trackingId;
    private String screenName;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    /**
     * Sent with every later hit.
     */
    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new LinkedHashMap<>();
        hit.put("&tid", trackingId);
        if (screenName != null) {
            hit.put("&cd", screenName);
        }
        hit.putAll(params);
        Log.i(GoogleAnalytics.TAG, "Hit: " + hit);
    }
}
