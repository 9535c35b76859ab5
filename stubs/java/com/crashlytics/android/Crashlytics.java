// Stand-in for Crashlytics (com.crashlytics.android), which no registry serves: a Fabric kit
// that, once started, only logs that crashes are not reported.
package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    @Override
    protected void onStart(Context context) {
        Log.i("Crashlytics", "started for " + context.getPackageName() + "; crashes are not reported anywhere");
    }
}
