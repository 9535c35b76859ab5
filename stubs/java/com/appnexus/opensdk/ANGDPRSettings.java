// Stand-in for the AppNexus Mobile SDK's ANGDPRSettings (com.appnexus.opensdk), which no
// registry serves. Only the members the kit calls: the consent values are kept in
// utils.Settings and logged.
package com.appnexus.opensdk;

import android.content.Context;
import android.util.Log;

import com.appnexus.opensdk.utils.Settings;

public class ANGDPRSettings {

    private ANGDPRSettings() {
    }

    public static void setConsentRequired(Context context, boolean consentRequired) {
        Settings.getSettings().consentRequired = consentRequired;
        Log.d(AdView.TAG, "GDPR consent required: " + consentRequired);
    }

    public static void setConsentString(Context context, String consentString) {
        Settings.getSettings().consentString = consentString;
        Log.d(AdView.TAG, "GDPR consent string: " + consentString);
    }

    /** Forgets both consent values. */
    public static void reset(Context context) {
        Settings.getSettings().consentRequired = null;
        Settings.getSettings().consentString = null;
        Log.d(AdView.TAG, "GDPR settings reset");
    }
}
