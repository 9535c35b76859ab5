// Stand-in for the AppNexus Mobile SDK's SDKSettings (com.appnexus.opensdk), which no registry
// serves. Only the members the kit calls: each value is kept in utils.Settings and logged.
package com.appnexus.opensdk;

import android.location.Location;
import android.util.Log;

import com.appnexus.opensdk.utils.Settings;

public class SDKSettings {

    private SDKSettings() {
    }

    public static void setAAID(String aaid, boolean limitTrackingEnabled) {
        Settings.getSettings().aaid = aaid;
        Settings.getSettings().limitTrackingEnabled = limitTrackingEnabled;
        Log.d(AdView.TAG, "setAAID limitTracking=" + limitTrackingEnabled);
    }

    public static void setLocationEnabled(boolean locationEnabled) {
        Settings.getSettings().locationEnabled = locationEnabled;
        Log.d(AdView.TAG, "setLocationEnabled " + locationEnabled);
    }

    public static void useHttps(boolean useHttps) {
        Settings.getSettings().useHttps = useHttps;
        Log.d(AdView.TAG, "useHttps " + useHttps);
    }

    public static void setLocationDecimalDigits(int digits) {
        Settings.getSettings().locationDecimalDigits = digits;
        Log.d(AdView.TAG, "setLocationDecimalDigits " + digits);
    }

    public static void setLocation(Location location) {
        Settings.getSettings().location = location;
        Log.d(AdView.TAG, "setLocation " + location);
    }
}
