// Stand-in for the Google Tag Manager InstallReferrerService (com.google.android.gms.tagmanager),
// which no registry serves. The kit only checks that the manifest declares it; it does no work.
package com.google.android.gms.tagmanager;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class InstallReferrerService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
