package fi.fenravo.kit.sanomakit_advertisement;

import android.support.annotation.Nullable;

import com.appnexus.opensdk.NativeAdRequestListener;
import com.appnexus.opensdk.NativeAdResponse;
import com.appnexus.opensdk.ResultCode;

import fi.fenravo.kit.sanomakit_base.SKLogger;

/**
 * Appnexus native ad listener used to wrap native ad requests from all provided
 * views.
 */
public class SKAppNexusNativeAdListener implements NativeAdRequestListener{

	/**
	 * Optional listener to be used with the ad callbacks.
	 */
	@Nullable
	private NativeAdRequestListener adListener;

	/**
	 * Constructor
	 * @param listener Listener to be used.
	 */
	public SKAppNexusNativeAdListener(@Nullable NativeAdRequestListener listener){
		this.adListener = listener;
	}

	@Override
	public void onAdLoaded(NativeAdResponse response) {

		// The log entry is written even when no listener is set.
		SKLogger.log(SKLogger.LogType.DEBUG, "Native ad request finished with success.");

		// Without a listener, the response is dropped after logging.
		if(adListener == null){
			return;
		}

		adListener.onAdLoaded(response);
	}

	@Override
	public void onAdFailed(ResultCode code) {

		// A null code is logged as "null" through string concatenation.
		SKLogger.log(SKLogger.LogType.ERROR, "Failed to load ad. Result code: " + code);

		if(adListener == null){
			return;
		}

		adListener.onAdFailed(code);
	}
}
