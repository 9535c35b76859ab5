/*
 * Stand-in for com.google.android.gms.analytics.CampaignTrackingService of the Google Analytics
 * SDK for Android, which is not served here. The kit only checks that the manifest declares it.
 */
package com.google.android.gms.analytics;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class CampaignTrackingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
