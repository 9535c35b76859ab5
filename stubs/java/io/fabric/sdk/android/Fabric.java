// Stand-in for Fabric (io.fabric.sdk.android), which no registry serves. Only the member the app
// calls: with starts the kits it is given; nothing is reported anywhere.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {

    private Fabric() {
    }

    public static void with(Context context, Kit... kits) {
        for (Kit kit : kits) {
            Log.i("Fabric", "starting " + kit.getClass().getSimpleName());
            kit.onStart(context.getApplicationContext());
        }
    }
}
