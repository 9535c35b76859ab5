package fi.fenravo.kit.sanomakit_analytics_google.campaign;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.analytics.CampaignTrackingService;
import com.google.android.gms.tagmanager.InstallReferrerReceiver;
import com.google.android.gms.tagmanager.InstallReferrerService;

import fi.fenravo.kit.sanomakit_analytics_base.Engine;
import fi.fenravo.kit.sanomakit_analytics_base.backend.BackendType;
import fi.fenravo.kit.sanomakit_analytics_base.events.Event;
import fi.fenravo.kit.sanomakit_analytics_google.events.CampaignEvent;

import java.util.List;

/**
 * This Receiver forwards the installation broadcast to GTM when the GTM backend is registered,
 * otherwise to GA, and sends the referrer as a {@link CampaignEvent}.
 *
 * <p>
 * The matching service needs to be defined in the AndroidManifest, e.g.:
 * <code>
 *     <service android:name="com.google.android.gms.analytics.CampaignTrackingService"/></code>
 * </p>
 */
public class CampaignTrackingReceiver extends BroadcastReceiver {

    private static final String TAG = "KIT." + CampaignTrackingReceiver.class.getName();

    @Override
    public void onReceive(Context context, Intent intent) {

        // Engine.getInstance() may return null; in that case the broadcast goes to the GA
        // receiver, not the GTM one.
        Engine kitEngine = Engine.getInstance();
        BroadcastReceiver receiver;
        if (kitEngine != null && kitEngine.isBackendRegistered(BackendType.GTM)) {
            // A missing service is only logged. The broadcast is still forwarded either way.
            if (!isServiceAvailable(context, InstallReferrerService.class)) {
                Log.e(TAG, InstallReferrerService.class.getName() + " is not defined in the Manifest file.");
            }
            receiver = new InstallReferrerReceiver();
        } else {
            if (!isServiceAvailable(context, CampaignTrackingService.class)) {
                Log.e(TAG, CampaignTrackingService.class.getName() + " is not defined in the Manifest file.");
            }
            receiver = new com.google.android.gms.analytics.CampaignTrackingReceiver();
        }

        // The broadcast is forwarded before the kit event is built, so the Google receiver gets it
        // even when no referrer extra is present.
        receiver.onReceive(context, intent);

        // No kit event is sent when the "referrer" extra is missing or empty.
        Event installationEvent = getInstallationEvent(intent);
        if (installationEvent == null) {
            return;
        }

        Engine.send(installationEvent);
    }

    /**
     * Checks if a service is available on the Manifest file
     *
     * @param context service context
     * @param clazz   class of the service
     * @return boolean true if the service is available
     */
    public boolean isServiceAvailable(final Context context, Class clazz) {
        // Resolves an explicit intent for the given class. An empty result means no matching
        // service entry is declared for this package.
        final PackageManager packageManager = context.getPackageManager();
        final Intent intent = new Intent(context, clazz);
        final List<ResolveInfo> resolveInfoList =
                packageManager.queryIntentServices(intent,
                        PackageManager.MATCH_DEFAULT_ONLY
                );

        return resolveInfoList.size() > 0;
    }

    /**
     * Returns null when the "referrer" extra is absent or empty, so callers must check before
     * sending.
     */
    private Event getInstallationEvent(Intent intent) {
        // Extract referral by system
        String installationData = intent.getStringExtra("referrer");
        if (TextUtils.isEmpty(installationData)) {
            return null;
        }

        return new CampaignEvent(installationData);
    }

}
