package fi.fenravo.kit.sanomakit_base.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.Nullable;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import fi.fenravo.kit.sanomakit_base.SKLogger;

import java.util.Locale;

/**
 * App and device information for the analytics and ad parts of the kit.
 */
public class AppUtils {

    private AppUtils() {
        // No instances
    }

    /**
     * Blocks while Google Play services is asked, so it must not run on the main thread. Returns
     * null when no advertising info can be had, e.g. without Google Play services.
     */
    @Nullable
    public static AdvertisingIdClient.Info getAdvertisingInfo(Context context) {
        try {
            return AdvertisingIdClient.getAdvertisingIdInfo(context);
        } catch (Exception e) {
            SKLogger.log(SKLogger.LogType.WARNING, "Advertising info is not available.", e);
            return null;
        }
    }

    /**
     * Same conditions as getAdvertisingInfo; null when there is no advertising id.
     */
    @Nullable
    public static String getAdvertisingId(Context context) {
        AdvertisingIdClient.Info info = getAdvertisingInfo(context);
        return info == null ? null : info.getId();
    }

    /**
     * For example "What to wear/1.0 (Linux; U; Android 15; en-US; Pixel 5 Build/AP3A)".
     */
    public static String getAnalyticsUserAgent(Context context, String appName) throws PackageManager.NameNotFoundException {
        String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        return String.format(Locale.ROOT, "%s/%s (Linux; U; Android %s; %s; %s Build/%s)",
                appName, versionName, Build.VERSION.RELEASE, Locale.getDefault().toLanguageTag(), Build.MODEL, Build.ID);
    }
}
