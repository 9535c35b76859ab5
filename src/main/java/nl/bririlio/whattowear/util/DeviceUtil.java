package nl.bririlio.whattowear.util;

import android.os.Build;

/**
 * Describes the device for the analytics parameters.
 */
public class DeviceUtil {

    /**
     * The Android release, e.g. "9".
     */
    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Manufacturer and model, e.g. "samsung SM-G960F".
     */
    public static String getDeviceString() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }
}
