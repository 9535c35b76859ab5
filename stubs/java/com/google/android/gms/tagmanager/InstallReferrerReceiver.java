// Stand-in for the Google Tag Manager InstallReferrerReceiver (com.google.android.gms.tagmanager),
// which no registry serves: it logs the install referrer it is handed.
package com.google.android.gms.tagmanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class InstallReferrerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(TagManager.TAG, "install referrer: " + intent.getStringExtra("referrer"));
    }
}
