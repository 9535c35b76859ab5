/*
 * At kit init, reads the device's advertising ID through the FenravoKit context and passes it to
 * the AppNexus SDK settings, together with the limit-ad-tracking flag.
 */
package fi.fenravo.kit.sanomakit_advertisement;

import com.appnexus.opensdk.SDKSettings;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import fi.fenravo.kit.sanomakit_base.InitializationException;
import fi.fenravo.kit.sanomakit_base.SKLogger;
import fi.fenravo.kit.sanomakit_base.FenravoKit;
import fi.fenravo.kit.sanomakit_base.FenravoKitInitRunnableItem;
import fi.fenravo.kit.sanomakit_base.util.AppUtils;

/**
 * Initializer for Advertisement library.
 */
public class SKAdvertisementInitializer implements FenravoKitInitRunnableItem{

	@Override
	public void doAtInit() {

		try {
			AdvertisingIdClient.Info info = AppUtils.getAdvertisingInfo(FenravoKit.getInstance().getContext());
			// Without advertising info, nothing is passed to the SDK and init returns quietly.
			if(info == null)
				return;

			SDKSettings.setAAID(info.getId(), info.isLimitAdTrackingEnabled());
		} catch (InitializationException e) {
			// An InitializationException is logged, not rethrown, so the ID is simply left unset.
			SKLogger.log(SKLogger.LogType.ERROR, "Failed to get Advertising ID for ads.", e);
		}
	}
}
