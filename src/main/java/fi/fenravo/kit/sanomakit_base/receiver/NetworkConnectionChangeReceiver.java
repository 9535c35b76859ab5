/*
 * Turns each connectivity broadcast into one boolean for FenravoKit. It reads the active network
 * from ConnectivityManager, counts the device as connected only when that network exists and
 * reports isConnected, and passes the result to notifyNetworkChange.
 */
package fi.fenravo.kit.sanomakit_base.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import fi.fenravo.kit.sanomakit_base.FenravoKit;
import fi.fenravo.kit.sanomakit_base.InitializationException;
import fi.fenravo.kit.sanomakit_base.SKLogger;

/**
 * Registered by FenravoKit for connectivity changes. Each change tells FenravoKit whether the
 * device is now connected.
 */
public class NetworkConnectionChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager is treated like having no active network, so the kit is
        // told false instead of the receiver throwing.
        NetworkInfo activeNetwork = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
        boolean connected = activeNetwork != null && activeNetwork.isConnected();
        try {
            // Before the kit is initialized, the change is logged and dropped; nothing here keeps
            // it to deliver later.
            FenravoKit.getInstance().notifyNetworkChange(connected);
        } catch (InitializationException e) {
            SKLogger.log(SKLogger.LogType.ERROR, "Network change received before FenravoKit was initialized.", e);
        }
    }
}
