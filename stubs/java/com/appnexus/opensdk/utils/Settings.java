// Stand-in for the AppNexus Mobile SDK's utils.Settings, which no registry serves: the values
// SDKSettings and ANGDPRSettings are given. limitTrackingEnabled is the field the kit reads.
package com.appnexus.opensdk.utils;

import android.location.Location;

public class Settings {

    private static final Settings settings = new Settings();

    public boolean limitTrackingEnabled;
    public String aaid;
    public boolean locationEnabled;
    public boolean useHttps;
    public int locationDecimalDigits = -1;
    public Location location;
    public Boolean consentRequired;
    public String consentString;

    private Settings() {
    }

    public static Settings getSettings() {
        return settings;
    }
}
