package fi.fenravo.kit.sanomakit_advertisement;

import android.content.Context;
import android.view.View;

/**
 * Base interface for Ad providers.
 */
public interface SKAdProvider{

	/**
	 * Gets view to be shown. Ad provider should implement code to load ad content.
	 * @param context Context used to show advertisement.
	 * @return View to be shown or null if error happened.
	 */
	View getView(Context context) throws SKAdException;

	/**
	 * Loads advertisement
	 */
	boolean loadAd();

	/**
	 * SKAdView forwards this only while a provider is set. It ignores loadAd's boolean result, and
	 * calls loadAd only when getView gave a view.
	 */
	void onActivityResume();

	/**
	 * Handles needed calls if SDK needs to handle events in activity lifecycle.
	 * Do not call super method.
	 */
	void onActivityPause();

	/**
	 * Handles needed calls if SDK needs to handle events in activity lifecycle.
	 * Do not call super method.
	 */
	void onActivityDestroy();

	/**
	 * Handles needed calls to destroy the advertisement view and free any resources related to
	 * advertising.
	 */
	void destroy();
}
