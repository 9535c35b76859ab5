// Stand-in for the Krux Android SDK's event aggregator, which no registry serves. Only the
// members the kit calls: each logs what it is handed; nothing is sent anywhere.
package com.krux.androidsdk.aggregator;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class SKKruxEventAggregator {

    private static final String TAG = "Krux";

    private SKKruxEventAggregator() {
    }

    public static void initialize(Context context, String configId, KruxSegments segmentsCallback, boolean debug,
                                  KruxConsentCallback consentCallback) {
        // Only whether a consent callback exists is logged; neither callback is ever called here,
        // whereas the real SDK hands segments to KruxSegments and consent replies to
        // KruxConsentCallback.
        Log.i(TAG, "initialize configId=" + configId + " debug=" + debug + " consentCallback=" + (consentCallback != null));
    }

    public static void setConsentRequest(Bundle bundle) {
        Log.i(TAG, "setConsentRequest " + format(bundle));
    }

    public static void getConsentRequest(Bundle bundle) {
        Log.i(TAG, "getConsentRequest " + format(bundle));
    }

    public static void removeConsumerRequest(Bundle bundle) {
        Log.i(TAG, "removeConsumerRequest " + format(bundle));
    }

    public static void portabilityConsumerRequest(Bundle bundle) {
        Log.i(TAG, "portabilityConsumerRequest " + format(bundle));
    }

    public static void trackPageView(String pageName, Bundle pageAttributes, Bundle userAttributes) {
        Log.i(TAG, "trackPageView " + pageName + " page=" + format(pageAttributes) + " user=" + format(userAttributes));
    }

    @SuppressWarnings("deprecation")
    private static String format(Bundle bundle) {
        if (bundle == null) {
            return "{}";
        }
        StringBuilder sb = new StringBuilder("{");
        for (String key : bundle.keySet()) {
            sb.append(sb.length() > 1 ? ", " : "").append(key).append('=').append(bundle.get(key));
        }
        return sb.append('}').toString();
    }
}
