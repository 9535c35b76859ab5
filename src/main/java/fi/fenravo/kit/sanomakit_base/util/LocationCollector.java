/*
 * Keeps one lazily built instance on FenravoKit's application context and reads the newest
 * last-known fix from the enabled providers. instance() works only after FenravoKit is
 * initialized. A failed call caches nothing, so a later call can still succeed. getLocation checks
 * the permissions on every call, so a permission granted or revoked at runtime counts on the next
 * call.
 */
package fi.fenravo.kit.sanomakit_base.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;

import fi.fenravo.kit.sanomakit_base.FenravoKit;
import fi.fenravo.kit.sanomakit_base.InitializationException;

/**
 * Gives the device's last known location, taken from the location providers without requesting
 * updates.
 */
public class LocationCollector {

    /**
     * Set once by instance() under the class lock and never cleared afterwards.
     */
    private static LocationCollector ourInstance;

    private final Context context;

    private LocationCollector(Context context) {
        this.context = context;
    }

    /**
     * Built on the kit's application context at the first call.
     *
     * @throws LocationCollectorInitializationException while FenravoKit is not initialized
     */
    public static synchronized LocationCollector instance() throws LocationCollectorInitializationException {
        if (ourInstance == null) {
            try {
                // Taking the application context means the long-lived instance holds no activity,
                // whatever context the kit itself was given.
                ourInstance = new LocationCollector(FenravoKit.getInstance().getContext().getApplicationContext());
            } catch (InitializationException e) {
                throw new LocationCollectorInitializationException("FenravoKit must be initialized before LocationCollector.", e);
            }
        }
        return ourInstance;
    }

    /**
     * The newest last known location of the enabled providers. Null without a location permission
     * or without a fix.
     */
    @Nullable
    public Location getLocation() {
        // Either fine or coarse permission is enough; null comes back only when both are denied.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return null;
        }
        Location newest = null;
        // getProviders(true) lists only enabled providers, so with every provider off the loop
        // does not run and null is returned.
        for (String provider : locationManager.getProviders(true)) {
            Location location = locationManager.getLastKnownLocation(provider);
            // Chooses by fix time, not accuracy: a network fix at time 2000 beats a GPS fix at
            // 1000. A null fix from a provider is skipped.
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        return newest;
    }

    public static class LocationCollectorInitializationException extends Exception {

        public LocationCollectorInitializationException(String message, Throwable cause) {
            super(message, cause);
        }
    }
}
