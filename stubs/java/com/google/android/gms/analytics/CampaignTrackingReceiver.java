/*
 * Stand-in for com.google.android.gms.analytics.CampaignTrackingReceiver of the Google Analytics
 * SDK for Android, which is not served here. It logs the install referrer it is handed.
 */
package com.google.android.gms.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class CampaignTrackingReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(GoogleAnalytics.TAG, "Install referrer: " + intent.getStringExtra("referrer"));
    }
}
