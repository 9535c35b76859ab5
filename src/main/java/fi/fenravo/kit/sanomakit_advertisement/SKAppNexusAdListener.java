package fi.fenravo.kit.sanomakit_advertisement;

import com.appnexus.opensdk.AdListener;
import com.appnexus.opensdk.AdView;
import com.appnexus.opensdk.InterstitialAdView;
import com.appnexus.opensdk.NativeAdResponse;
import com.appnexus.opensdk.ResultCode;

/**
 * AdListener used to wrap functionality of AppNexus's AdListener.
 * This class may be used to override the listener used.
 */
public class SKAppNexusAdListener implements AdListener{

	/**
	 * Listener that can be set by calling {@link #setAdListener(AdListener)}
	 */
	private AdListener adListener;

	/**
	 * Type of advertisement that has been started.
	 */
	private AdvertisementType advertisementType;

	/**
	 * Number of milliseconds that interstitial ad should be shown before auto closing ad view.
	 */
	private int interstitialAutoCloseDelay;

	/**
	 * Constructor
	 * @param adListener Listener to be used. No callbacks are made if null value is passed.
	 *                   Listener can also be set by using {@link #setAdListener} method.
	 * @param type Type of the advertisement the listener is used with.
	 * @param interstitialAutoCloseDelay Number of milliseconds that interstitial ad should be
	 *                                   shown before auto closing ad view.
	 */
	public SKAppNexusAdListener(AdvertisementType type,
	                            AdListener adListener,
	                            int interstitialAutoCloseDelay){
		// The type is fixed for this listener's lifetime; only the delegate can be replaced.
		this.advertisementType = type;
		this.adListener = adListener;
		this.interstitialAutoCloseDelay = interstitialAutoCloseDelay;
	}

	/**
	 * Sets listener that gets all events but this listener fires first.
	 * @param listener Listener to be used.
	 */
	public void setAdListener(AdListener listener){
		// Replaces the constructor's listener. Passing null silences callbacks, but interstitials
		// are still shown automatically.
		this.adListener = listener;
	}

	@Override
	public void onAdLoaded(AdView adView) {
		// Check if the called load was for an interstitial ad, if it was present the ad
		if(advertisementType == AdvertisementType.INTERSTITIAL){
			// The cast assumes an INTERSTITIAL listener is attached only to an InterstitialAdView;
			// any other view throws ClassCastException.
			InterstitialAdView interstitialAdView = (InterstitialAdView) adView;

			// The ad is shown before the delegate is called, so the delegate sees it already on
			// screen; the delay is in milliseconds.
			interstitialAdView.showWithAutoDismissDelay(interstitialAutoCloseDelay);
		}

		// With no delegate, loaded ads are still handled above but no callback is made.
		if (adListener == null){
			return;
		}

		adListener.onAdLoaded(adView);
	}

	@Override
	public void onAdLoaded(NativeAdResponse nativeAdResponse) {
		if(adListener == null){
			return;
		}

		adListener.onAdLoaded(nativeAdResponse);
	}

	@Override
	public void onAdRequestFailed(AdView adView, ResultCode resultCode) {

		if(adListener == null){
			return;
		}

		adListener.onAdRequestFailed(adView, resultCode);
	}

	@Override
	public void onAdExpanded(AdView adView) {

		if(adListener == null){
			return;
		}

		adListener.onAdExpanded(adView);
	}

	@Override
	public void onAdCollapsed(AdView adView) {

		if(adListener == null){
			return;
		}

		adListener.onAdCollapsed(adView);
	}

	@Override
	public void onAdClicked(AdView adView) {

		if(adListener == null){
			return;
		}

		adListener.onAdClicked(adView);
	}

	@Override
	public void onAdClicked(AdView adView, String clickUrl) {

		if(adListener == null){
			return;
		}

		adListener.onAdClicked(adView, clickUrl);
	}
}
