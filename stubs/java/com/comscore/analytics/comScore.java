/*
 * Stand-in for com.comscore.analytics.comScore of the comScore Android SDK, which is not served
 * here (the served 6.x needs Android-only native libraries). It keeps the settings it is handed and
 * logs each view and each foreground/background change with android.util.Log.
 */
package com.comscore.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class comScore {

    static final String TAG = "comScore";

    private static Context appContext;
    private static String customerC2;
    private static String publisherSecret;
    private static boolean secure;
    private static int autoUpdateInterval;

    private comScore() {
    }

    public static void setAppContext(Context context) {
        appContext = context;
    }

    public static void setCustomerC2(String c2) {
        customerC2 = c2;
        Log.i(TAG, "Customer C2: " + c2);
    }

    public static void setPublisherSecret(String secret) {
        publisherSecret = secret;
    }

    /**
     * Whether measurements go over https.
     */
    public static void setSecure(boolean isSecure) {
        secure = isSecure;
        Log.i(TAG, "Secure: " + isSecure);
    }

    /**
     * Sends a keep-alive measurement every intervalInSeconds while the app is in the foreground.
     */
    public static void enableAutoUpdate(int intervalInSeconds, boolean foregroundOnly) {
        autoUpdateInterval = intervalInSeconds;
        Log.i(TAG, "Auto update every " + intervalInSeconds + " s, foreground only: " + foregroundOnly);
    }

    public static void view(Map<String, String> labels) {
        Log.i(TAG, "View (c2=" + customerC2 + "): " + labels);
    }

    public static void onEnterForeground() {
        Log.i(TAG, "Enter foreground");
    }

    public static void onExitForeground() {
        Log.i(TAG, "Exit foreground");
    }
}
