package fi.fenravo.kit.sanomakit_advertisement.providers;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.View;

import com.appnexus.opensdk.ANClickThroughAction;
import com.appnexus.opensdk.ANGDPRSettings;
import com.appnexus.opensdk.AdListener;
import com.appnexus.opensdk.AdSize;
import com.appnexus.opensdk.AdView;
import com.appnexus.opensdk.AppEventListener;
import com.appnexus.opensdk.BannerAdView;
import com.appnexus.opensdk.InterstitialAdView;
import com.appnexus.opensdk.NativeAdRequest;
import com.appnexus.opensdk.NativeAdRequestListener;
import com.appnexus.opensdk.SDKSettings;
import com.appnexus.opensdk.transitionanimation.TransitionDirection;
import com.appnexus.opensdk.transitionanimation.TransitionType;
import com.appnexus.opensdk.utils.Settings;

import fi.fenravo.kit.sanomakit_advertisement.AdvertisementType;
import fi.fenravo.kit.sanomakit_advertisement.RatasAge;
import fi.fenravo.kit.sanomakit_advertisement.RatasGender;
import fi.fenravo.kit.sanomakit_advertisement.SKAdException;
import fi.fenravo.kit.sanomakit_advertisement.SKAdProvider;
import fi.fenravo.kit.sanomakit_advertisement.SKAdViewAlignment;
import fi.fenravo.kit.sanomakit_advertisement.SKAppNexusAdListener;
import fi.fenravo.kit.sanomakit_advertisement.SKAppNexusNativeAdListener;
import fi.fenravo.kit.sanomakit_analytics_base.Engine;
import fi.fenravo.kit.sanomakit_analytics_base.backend.Backend;
import fi.fenravo.kit.sanomakit_analytics_base.backend.BackendType;
import fi.fenravo.kit.sanomakit_analytics_krux.Krux;
import fi.fenravo.kit.sanomakit_base.InitializationException;
import fi.fenravo.kit.sanomakit_base.OnConsentChangedListener;
import fi.fenravo.kit.sanomakit_base.SKLogger;
import fi.fenravo.kit.sanomakit_base.FenravoKit;
import fi.fenravo.kit.sanomakit_base.util.LocationCollector;
import fi.fenravo.kit.sanomakit_glimr.GlimrManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class SKAdProviderAppNexus implements SKAdProvider, OnConsentChangedListener {
    private static final String TAG = SKAdProviderAppNexus.class.getName();

    private static final String EXCEPTION_MESSAGE_NOT_INITIALIZED = "SKAdProviderAppNexus is not " +
            "initialized. Initialize it either providing placementId or memberID and " +
            "inventoryCode.";

    // Beginning of Ratas, Glimr and Krux related constant definitions
    private static final String RATAS_KEY_PREFIX = "kv";
    private static final String GLIMR_CUSTOM_PARAMETER_PREFIX = "g";
    private static final String KEY_VALUE_CUSTOM_PARAMETER_KEY_PREFIX = "kw_";
    private static final String AD_CUSTOM_KEYWORDS_KRUX_SEGMENT_KEY = "ksg";
    private static final String PT1_CUSTOM_PARAMETER_KEY = "pt1";
    private static final List<String> PT1_RATAS_KEYS = Arrays.asList(
            "a001", "a002", "a010", "a301", "a302",
            "a304", "a305", "a401", "a402", "a403",
            "a411", "a412", "a413", "a421", "a422",
            "a423", "a303", "info");
    private static final String RATAS_AGE_KEY = "kva001";
    private static final String RATAS_GENDER_KEY = "kva002";
    private static final List<String> RATAS_KEYS_FOR_GLIMR = Arrays.asList(
            "a101", "a102", "a103", "a104", "a105", "a106");
    // End of Ratas, Glimr and Krux related constant definitions

    // Beginning of ad request object related variables
    private String placementID;
    /**
     * -1 means no member ID. The inventory-code path is used only when memberID differs from it.
     */
    private int memberID = -1;
    private String inventoryCode;
    @Nullable
    private AdView adView;
    private NativeAdRequest nativeAdRequest;
    // End of ad request object related variables

    // Beginning of ad view configuration related variables
    private ArrayList<AdSize> adSizes;
    /**
     * 30 s, that is 30000 ms. A value of 0 or less makes loadAd post the load instead of returning
     * the SDK result.
     */
    private int autoRefreshInterval = (int) TimeUnit.SECONDS.toMillis(30);
    private int adWidth = 320;
    private int adHeight = 50;
    private boolean shouldReloadOnResume = true;
    private boolean opensInNativeBrowser = true;
    private boolean resizeToFitContainer = false;
    private boolean expandToFitScreenWidth = false;
    private boolean landingPageLoadsInBackground = true;
    private boolean shouldServePSAs = false;
    private boolean loadAdOffscreen = false;
    private ANClickThroughAction clickThroughAction;
    private TransitionType transitionType = TransitionType.NONE;
    private TransitionDirection transitionDirection = TransitionDirection.UP;
    private long transitionDuration = 1000;
    private int locationDecimalDigitsNumber = 3;
    private SKAdViewAlignment alignment = SKAdViewAlignment.CENTER;
    private boolean allowNativeDemand;
    private int nativeDemandRendererId;
    private boolean allowVideoDemand;
    private int maxBannerWidth;
    private int maxBannerHeight;
    // End of ad view configuration related variables

    // Beginning of Ratas, Glimr and Krux related variables
    private Engine.EngineListener engineListener;
    private String latestRatasAdKeyValues;
    private List<Pair<String, String>> customMacroKeyValues;
    private List<Pair<String, String>> customKeyValues;
    private boolean enableCustomMacro = false;
    private boolean useGlimr = false;
    private HashMap<String, ArrayList<String>> glimrTags;
    private boolean useKrux = false;
    private List<String> kruxSegments;
    // End of Ratas, Glimr and Krux related variables

    // Beginning of AppNexus SDK targeting related variables
    private String age;
    private AdView.GENDER gender = AdView.GENDER.UNKNOWN;
    private String externalUid;
    // End of AppNexus SDK targeting related variables

    // Beginning of AppNexus SDK settings related variables
    private boolean shouldLoadIcon = false;
    private boolean shouldLoadImage = false;
    private boolean showLoadingIndicator = true;
    private List<Integer> allowedDecimalDigitNumbers = Arrays.asList(-1, 2, 3, 4);
    private boolean locationCollectionDisabled = false;
    private boolean deviceDataCollectionDisabled = false;
    // End of AppNexus SDK settings related variables

    // Beginning of interstitial related variables
    private int interstitialBackgroundColor;
    /**
     * -1 means the interstitial is never closed automatically.
     */
    private int interstitialAutoCloseDelay = -1;
    private int interstitialCloseButtonDelay = 10000;
    private boolean interstitialDismissOnClick;
    // End of interstitial related variables

    private TargetingMode targetingMode = TargetingMode.BOTH;
    private AdvertisementType advertisementType = AdvertisementType.BANNER;

    // Beginning of AppNexus SDK listener related variables
    private AdListener adListener;
    private NativeAdRequestListener nativeAdRequestListener;
    private AppEventListener appEventListener;
    // End of AppNexus SDK listener related variables

    // Forwards app events from the ad view to the client's listener, if one is set.
    private AppEventListener providerAppEventListener = new AppEventListener() {
        @Override
        public void onAppEvent(AdView adView, String name, String data) {
            // The provider listener is always installed on the view. A listener set later through
            // setAppEventListener still receives events from an existing view.
            if (appEventListener == null) {
                return;
            }

            appEventListener.onAppEvent(adView, name, data);
        }
    };

    /**
     * Constructor for creating ad provider with inventory code parameter.
     *
     * The ad provider does not guarantee that there will be correct supplied parameters.
     *
     * @param memberID given member ID value to be used with inventory code
     * @param inventoryCode given inventory code value to be used with member ID
     */
    public SKAdProviderAppNexus(int memberID, @NonNull String inventoryCode) {
        this.memberID = memberID;
        this.inventoryCode = inventoryCode;

        init();
    }

    /**
     * Constructor for creating ad provider with placement ID parameter.
     *
     * The ad provider does not guarantee that there will be correct supplied parameters.
     *
     * @param placementID given placement ID to be used with the ad requests
     */
    public SKAdProviderAppNexus(@NonNull String placementID) {
        this.placementID = placementID;

        init();
    }

    private void init() {
        ensureOptInSettings();
        registerConsentListener();
    }

    private void ensureOptInSettings() {
        // Location is switched on at every call. setLocationIfAvailable, which runs later on every
        // request path, switches it back off when opt-out or a missing permission forbids it.
        // Reversing the two calls would leave location enabled when it should not be.
        SDKSettings.setLocationEnabled(true);
        try {
            boolean limitTrackingEnabled = Settings.getSettings().limitTrackingEnabled;
            // The advertising ID is sent only when limit tracking is off. Otherwise a single space
            // is passed together with the limit-tracking flag. Any failure, including FenravoKit
            // not being initialized, is logged and the AAID call is skipped.
            SDKSettings.setAAID(!limitTrackingEnabled ? FenravoKit.getInstance().getAdvertisingId() : " ", limitTrackingEnabled);
        }catch (Exception e) {
            SKLogger.log(SKLogger.LogType.ERROR, "Failed to set AAID for AppNexus.", e);
        }
    }

    /**
     * Set auto refresh interval for the ad view
     *
     * Note: This is valid in banner ads only.
     *
     * @param autoRefreshInterval time interval in milliseconds
     * @return the same instance of the ad provider
     */
    public SKAdProviderAppNexus setAutoRefreshInterval(int autoRefreshInterval) {
        this.autoRefreshInterval = autoRefreshInterval;

        return this;
    }

    /**
     * The default ad type is banner ad. Interstitial can be configured by using this method.
     *
     * @param advertisementType the enum value to be used with ad provider
     * @return the same instance of the ad provider
     */
    public SKAdProviderAppNexus setAdvertisementType(AdvertisementType advertisementType) {
        this.advertisementType = advertisementType;

        return this;
    }

    /**
     * Number representing the threshold in milliseconds (ms) after which the close button
     * will be shown for the interstitial ad. The default value is set to 10,000 ms (10 seconds).
     *
     * Following configuration can be used with interstitial.
     *
     * @param interstitialCloseButtonDelay timeout in milliseconds for close button to show
     * @return the same instance of the ad provider
     *
     * @see AdvertisementType
     */
    public SKAdProviderAppNexus setInterstitialCloseButtonDelay(int interstitialCloseButtonDelay) {
        this.interstitialCloseButtonDelay = interstitialCloseButtonDelay;

        return this;
    }

    /**
     * Boolean defining whether or not a given interstitial ad should be closeable by tapping on it
     *
     * @param interstitialDismissOnClick enables or disables click dismiss
     * @return the same instance of the ad provider
     *
     * @see AdvertisementType
     */
    public SKAdProviderAppNexus setInterstitialDismissOnClick(boolean interstitialDismissOnClick) {
        this.interstitialDismissOnClick = interstitialDismissOnClick;

        return this;
    }

    /**
     * Number representing the threshold in milliseconds (ms) after which the interstitial
     * will be closed automatically. Use -1 (default) to disable the auto close.
     *
     * Following configuration can be used with interstitial.
     *
     * @param interstitialAutoCloseDelay timeout in milliseconds for auto close
     * @return the same instance of the ad provider
     *
     * @see AdvertisementType
     */
    public SKAdProviderAppNexus setInterstitialAutoCloseDelay(int interstitialAutoCloseDelay) {
        this.interstitialAutoCloseDelay = interstitialAutoCloseDelay;

        return this;
    }

    /**
     * Background color to be set for the interstitial ad
     *
     * @param interstitialBackgroundColor color to be used with the ad view, 0 leaves it unset
     * @return the same instance of the ad provider
     *
     * @see AdvertisementType
     */
    public SKAdProviderAppNexus setInterstitialBackgroundColor(int interstitialBackgroundColor) {
        this.interstitialBackgroundColor = interstitialBackgroundColor;

        return this;
    }

    /**
     * Set size for the requested ad. Used when no ad sizes list is set.
     *
     * @param adWidth width of the banner or interstitial ad
     * @param adHeight height of the banner or interstitial ad
     * @return the same instance of the ad provider
     */
    public SKAdProviderAppNexus setAdSize(int adWidth, int adHeight) {
        this.adWidth = adWidth;
        this.adHeight = adHeight;

        return this;
    }

    /**
     * Set list of allowed sizes for the requested ad. A non-empty list takes precedence over setAdSize.
     *
     * @param adSizes list of sizes to be added to the ad provider
     * @return the same instance of the ad provider
     */
    public SKAdProviderAppNexus setAdSizes(ArrayList<AdSize> adSizes) {
        this.adSizes = adSizes;

        return this;
    }

    /**
     * Enables or disables ad refresh on activity onResume
     *
     * Note: This is valid in banner ads only.
     */
    public SKAdProviderAppNexus setShouldReloadOnResume(boolean shouldReloadOnResume) {
        this.shouldReloadOnResume = shouldReloadOnResume;

        return this;
    }

    /**
     * Defines whether the landing page should open in the default browser (opensInNativeBrowser=true)
     * or in the Ad Activity (opensInNativeBrowser=false). Default is true.
     *
     * @param opensInNativeBrowser enables or disables the default browser redirect
     * @return the same instance of the ad provider
     */
    @Deprecated
    public SKAdProviderAppNexus setOpensInNativeBrowser(boolean opensInNativeBrowser) {
        this.opensInNativeBrowser = opensInNativeBrowser;

        return this;
    }

    /**
     * Enables or disables resizing of the ad view to its container
     *
     * Note: This is valid in banner ads only.
     */
    public SKAdProviderAppNexus setResizeToFitContainer(boolean resizeToFitContainer) {
        this.resizeToFitContainer = resizeToFitContainer;

        return this;
    }

    /**
     * Enables or disables resizing of the ad view to fit the screen width.
     *
     * Note: This is valid in banner ads only.
     */
    public SKAdProviderAppNexus setExpandToFitScreenWidth(boolean expandToFitScreenWidth) {
        this.expandToFitScreenWidth = expandToFitScreenWidth;

        return this;
    }

    /**
     * Enables or disables serving public service ads as fallback (e.g. charity)
     */
    public SKAdProviderAppNexus setShouldServePSAs(boolean shouldServePSAs) {
        this.shouldServePSAs = shouldServePSAs;

        return this;
    }

    /**
     * Load an ad that is not being shown on screen.
     *
     * Following configuration can be used with banner and interstitial ads.
     *
     * @see AdvertisementType
     */
    @Deprecated
    public SKAdProviderAppNexus setLoadAdOffscreen(boolean loadAdOffscreen) {
        this.loadAdOffscreen = loadAdOffscreen;

        return this;
    }

    /**
     * Enables or disable custom macro (pt1 value) generation. In case of it is generated,
     * will be passed to ad request.
     *
     * @param enableCustomMacro value that defines whether the pt1 value should be generated
     * @return the same instance of the ad provider
     *
     * @see Engine
     * @see AdvertisementType
     */
    public SKAdProviderAppNexus setEnableCustomMacro(boolean enableCustomMacro) {
        this.enableCustomMacro = enableCustomMacro;

        return this;
    }

    /**
     * Use custom Glimr segments
     *
     * @param useGlimr boolean that defines whether to add Glimr tags to the ad request
     * @return the same instance of the ad provider
     *
     * @see GlimrManager
     * @see AdvertisementType
     */
    public SKAdProviderAppNexus setUseGlimr(boolean useGlimr) {
        // Enabling fetches the tags at once. They are fetched again every time request data is
        // added.
        this.useGlimr = useGlimr;
        if (this.useGlimr) {
            updateGlimrTags();
        }

        return this;
    }

    /**
     * Use Krux segments
     *
     * @param useKrux boolean that defines whether to add Krux segments to the ad request
     * @return the same instance of the ad provider
     *
     * @see Krux
     * @see AdvertisementType
     */
    public SKAdProviderAppNexus setUseKrux(boolean useKrux) {
        this.useKrux = useKrux;
        if (this.useKrux) {
            updateKruxSegments();
        }

        return this;
    }

    /**
     * Add key-values for parameters.
     *
     * Supports both segment targeting and abstract key value targeting as configured in the server.
     *
     * The second value of each pair is split by commas and every value is added under the
     * pair's key. Pairs without a value are skipped.
     *
     * Example: key "keyValueKey" with value "first" will generate segment parameter
     * '&keyValueKey=first' and key-value targeting parameter '&kw_keyValueKey=first'
     *
     * Following configuration can be used with banner and interstitial ads and targetingMode
     * will be TargetingMode.BOTH if no preference set.
     *
     * @param customKeyValues list of pairs containing named key-value pairs to be added to request
     * @return the same instance of the ad provider
     *
     * @see AdvertisementType
     */
    public SKAdProviderAppNexus setCustomKeyValues(List<Pair<String, String>> customKeyValues) {
        // A null or empty list replaces the stored list, and null clears it. A non-empty list is
        // appended to what is already stored rather than replacing it. Pairs with an empty value
        // are skipped, and value "a,b" under key k adds (k,a) and (k,b).
        if (customKeyValues == null || customKeyValues.isEmpty()) {
            this.customKeyValues = customKeyValues;

            return this;
        }
        for (Pair<String, String> pair : customKeyValues) {
            if (TextUtils.isEmpty(pair.second)) {
                continue;
            }
            addCustomKeyValues(pair.first, Arrays.asList(pair.second.split(",")));
        }

        return this;
    }

    /**
     * Add key-values for parameters.
     *
     * Supports both segment targeting and abstract key value targeting as configured in the server.
     *
     * Each of the values is added under the given key.
     *
     * Example: key "keyValueKey" with values ["first"] will generate segment parameter
     * '&keyValueKey=first' and key-value targeting parameter '&kw_keyValueKey=first'
     *
     * Following configuration can be used with banner and interstitial ads and targetingMode
     * will be TargetingMode.BOTH if no preference set.
     *
     * @param key key to be used as name of the custom key value pair in the request
     * @param values list of values to be added as values of the given key
     * @return the same instance of the ad provider
     *
     * @see AdvertisementType
     */
    public SKAdProviderAppNexus addCustomKeyValues(String key, List<String> values) {
        // The list is created even when the key or values are rejected below. A non-null
        // customKeyValues therefore does not mean any pair was added.
        if (customKeyValues == null) {
            customKeyValues = new ArrayList<>();
        }
        if (TextUtils.isEmpty(key) || values == null || values.isEmpty()) {
            return this;
        }
        for (String value : values) {
            customKeyValues.add(new Pair<String, String>(key, value));
        }

        return this;
    }

    /**
     * Add key-values for the custom macro (pt1) parameter.
     *
     * When custom macro is enabled, the given pairs are combined with the Ratas pt1 keys, sorted
     * by the order of the Ratas pt1 keys (other keys last) and sent as 'key:value' items
     * joined with ';'.
     *
     * Following configuration can be used with banner and interstitial ads.
     *
     */
    public SKAdProviderAppNexus setCustomMacroKeyValues(List<Pair<String, String>> customMacroKeyValues) {
        this.customMacroKeyValues = customMacroKeyValues;

        return this;
    }

    /**
     * Enables or disables loads in background of the ad (non-native ads only).
     *
     * If loadsInBackground is set to true, an open action will resolve target URL.
     * If loadsInBackground is set to false, an open action will open target URL in the browser or
     * other app. Default value is true.
     *
     * Following configuration can be used with banner and interstitial ads.
     *
     * @return the same instance of the ad provider
     */
    public SKAdProviderAppNexus setLandingPageLoadsInBackground(boolean landingPageLoadsInBackground) {
        this.landingPageLoadsInBackground = landingPageLoadsInBackground;

        return this;
    }

    /**
     * Enables or disables loading icon image in native requests.
     *
     * Following configuration can be used for native ads.
     *
     * @return the same instance of the ad provider
     *
     * @see AdvertisementType
     */
    public SKAdProviderAppNexus setShouldLoadIcon(boolean shouldLoadIcon) {
        this.shouldLoadIcon = shouldLoadIcon;

        return this;
    }

    /**
     * Enables or disables loading main image in native requests.
     *
     * Following configuration can be used for native ads.
     *
     * @return the same instance of the ad provider
     *
     * @see AdvertisementType
     */
    public SKAdProviderAppNexus setShouldLoadImage(boolean shouldLoadImage) {
        this.shouldLoadImage = shouldLoadImage;

        return this;
    }

    /**
     * The mode in which you want the ad view to target.
     *
     * Following configuration can be used with banner and interstitial ads and targetingMode
     * will be TargetingMode.BOTH if no preference set.
     *
     * @param targetingMode enum to handle targeting mode methods in class
     * @return the same instance of the ad provider
     *
     * @see AdvertisementType
     */
    public SKAdProviderAppNexus setTargetingMode(TargetingMode targetingMode) {
        this.targetingMode = targetingMode;

        return this;
    }

    /**
     * Call this method if you want your requests to be sent over HTTPS.
     *
     * @return the same instance of the ad provider
     */
    public SKAdProviderAppNexus useHttps() {
        SDKSettings.useHttps(true);

        return this;
    }

    /**
     * Allowed values are -1, 2, 3 or 4.
     *
     * -1: Defaults to the coordinates returned by the location services.
     *
     * 2, 3 or 4: Any other values will truncate the location services
     * coordinates to the provided number of digits after the decimal.
     *
     * 3 (by default) sets the location precision to approximately 100m.
     * @return the same instance of the ad provider
     */
    public SKAdProviderAppNexus setLocationDecimalDigitsNumber(int locationDecimalDigitsNumber) {
        // A value not in the list is logged and ignored, and the previous setting (3 by default)
        // is kept.
        if (!allowedDecimalDigitNumbers.contains(locationDecimalDigitsNumber)) {
            Log.e(TAG, "The given location decimal digits number is not allowed. Possible options: " +
                    allowedDecimalDigitNumbers);
            return this;
        }
        this.locationDecimalDigitsNumber = locationDecimalDigitsNumber;

        return this;
    }

    /**
     * Disable location collection and prevent location from being sent to bidders.
     *
     * @return the same instance of the ad provider
     */
    public SKAdProviderAppNexus disableLocationCollection() {
        locationCollectionDisabled = true;

        return this;
    }

    /**
     * Disable collection of device ID and other data and prevent it from being sent to bidders.
     *
     * @return the same instance of the ad provider
     */
    public SKAdProviderAppNexus disableDeviceDataCollection() {
        deviceDataCollectionDisabled = true;
        return this;
    }

    /**
     * Set age for targeting.
     *
     * Following configuration can be used with banner, native and interstitial ads.
     *
     * @return the same instance of the ad provider
     *
     * @see AdvertisementType
     */
    public SKAdProviderAppNexus setAge(String age) {
        this.age = age;

        return this;
    }

    /**
     * Set gender for targeting.
     *
     * The default gender value is set to GENDER.UNKNOWN.
     *
     * Following configuration can be used with banner, native and interstitial ads.
     *
     * @return the same instance of the ad provider
     *
     * @see AdvertisementType
     */
    public SKAdProviderAppNexus setGender(AdView.GENDER gender) {
        this.gender = gender;

        return this;
    }

    /**
     * Sets the click through action to be used when an ad is clicked.
     *
     * Following configuration can be used with banner, native and interstitial ads.
     *
     * @return the same instance of the ad provider
     *
     * @see ANClickThroughAction
     * @see AdvertisementType
     */
    public SKAdProviderAppNexus setClickThroughAction(ANClickThroughAction clickThroughAction) {
        this.clickThroughAction = clickThroughAction;

        return this;
    }

    /**
     * Set a proprietary identifier for the user to be used for targeting and reporting.
     *
     * Following configuration can be used with banner, native and interstitial ads.
     *
     * @return the same instance of the ad provider
     *
     * @see AdvertisementType
     */
    public SKAdProviderAppNexus setExternalUid(String externalUid) {
        this.externalUid = externalUid;

        return this;
    }

    /**
     * Show loading icon.
     *
     * Following configuration can be used with banner and interstitial ads.
     *
     * @return the same instance of the ad provider
     *
     * @see AdvertisementType
     */
    public SKAdProviderAppNexus setShowLoadingIndicator(boolean showLoadingIndicator) {
        this.showLoadingIndicator = showLoadingIndicator;

        return this;
    }

    /**
     * Set the transition type for an ad appearing in a banner
     *
     * Following configuration can be used for banner ads.
     *
     * @return the same instance of the ad provider
     *
     * @see TransitionType
     * @see AdvertisementType
     */
    public SKAdProviderAppNexus setTransitionType(TransitionType transitionType) {
        this.transitionType = transitionType;

        return this;
    }

    /**
     * Set a TransitionDirection, either TransitionDirection.UP TransitionDirection.RIGHT
     * TransitionDirection.DOWN TransitionDirection.LEFT. The default setting is TransitionDirection.UP
     *
     * Following configuration can be used for banner ads.
     *
     * @return the same instance of the ad provider
     *
     * @see TransitionDirection
     * @see AdvertisementType
     */
    public SKAdProviderAppNexus setTransitionDirection(TransitionDirection transitionDirection) {
        this.transitionDirection = transitionDirection;

        return this;
    }

    /**
     * Set the duration for a banner transition
     *
     * Following configuration can be used for banner ads.
     *
     * @param transitionDuration the transition duration in ms
     * @return the same instance of the ad provider
     *
     * @see AdvertisementType
     */
    public SKAdProviderAppNexus setTransitionDuration(long transitionDuration) {
        this.transitionDuration = transitionDuration;

        return this;
    }

    /**
     * Set alignment for the ad view.
     *
     * @param alignment alignment to be used with ad view
     *
     * @return the same instance of the ad provider
     */
    public SKAdProviderAppNexus setAlignment(SKAdViewAlignment alignment) {
        this.alignment = alignment;

        return this;
    }

    /**
     * If true, bid for native ad creatives. Default for allowNativeDemand is false.
     *
     * The renderer id set with setNativeDemandRendererId is passed along with this value.
     *
     * Following configuration can be used in BannerAdview only.
     *
     * @param allowNativeDemand
     *
     * @return the same instance of the ad provider
     */
    public SKAdProviderAppNexus setAllowNativeDemand(boolean allowNativeDemand) {
        this.allowNativeDemand = allowNativeDemand;

        return this;
    }

    /**
     * Renderer id for native demand. Also set on native ad requests when not 0.
     *
     * @param nativeDemandRendererId
     * @return the same instance of the ad provider
     */
    public SKAdProviderAppNexus setNativeDemandRendererId(int nativeDemandRendererId) {
        this.nativeDemandRendererId = nativeDemandRendererId;

        return this;
    }

    /**
     * Allow video ads to enter the auction
     *
     * Following configuration can be used in BannerAdview only.
     *
     * @param allowVideoDemand
     * @return the same instance of the ad provider
     */
    public SKAdProviderAppNexus setAllowVideoDemand(boolean allowVideoDemand) {
        this.allowVideoDemand = allowVideoDemand;

        return this;
    }

    /**
     * Set the max width for the returned ad. Setting this value will prevent the ad from
     * returning any creatives larger than the desired size.
     *
     * The max size is applied only when both max width and max height are greater than 0.
     *
     * Following configuration can be used in BannerAdview only.
     *
     * @param maxBannerWidth the maximum suggested width for the served ad.
     *
     * @return the same instance of the ad provider
     */
    public SKAdProviderAppNexus setMaxBannerWidth(int maxBannerWidth) {
        this.maxBannerWidth = maxBannerWidth;

        return this;
    }

    /**
     * Set the max height for the returned ad. Setting this value will prevent the ad from
     * returning any creatives larger than the desired size.
     *
     * The max size is applied only when both max width and max height are greater than 0.
     *
     * Following configuration can be used in BannerAdview only.
     *
     * @param maxBannerHeight the maximum suggested height for the served ad.
     *
     * @return the same instance of the ad provider
     */
    public SKAdProviderAppNexus setMaxBannerHeight(int maxBannerHeight) {
        this.maxBannerHeight = maxBannerHeight;

        return this;
    }

    /**
     * Set AdListener for getting ad callbacks from AdView.
     *
     * @return the same instance of the ad provider
     */
    public SKAdProviderAppNexus setAdListener(AdListener adListener) {
        this.adListener = adListener;

        return this;
    }

    /**
     * Set NativeAdRequestListener for getting ad callbacks from NativeAdRequest.
     *
     * @return the same instance of the ad provider
     */
    public SKAdProviderAppNexus setNativeAdRequestListener(NativeAdRequestListener nativeAdRequestListener) {
        this.nativeAdRequestListener = nativeAdRequestListener;

        return this;
    }

    /**
     * Set AppEventListener for getting app (custom ad) event callbacks.
     *
     * @return the same instance of the ad provider
     */
    public SKAdProviderAppNexus setAppEventListener(AppEventListener appEventListener) {
        this.appEventListener = appEventListener;

        return this;
    }

    public SKAdProviderAppNexus setConsentString(@NonNull Context context, String consentString) {
        boolean useIABConsent = false;
        try {
            useIABConsent = FenravoKit.getInstance().isUseIABConsent();
        } catch (InitializationException e) {
            SKLogger.log(SKLogger.LogType.ERROR, "FenravoKit not initialized when setting IAB consent string to AppNexus.");
        }
        // With IAB consent in use, consent is marked required and the string is passed on.
        // Otherwise the GDPR settings are reset and consent is marked not required. If FenravoKit
        // is not initialized, useIABConsent stays false and the reset branch runs.
        if (useIABConsent) {
            ANGDPRSettings.setConsentRequired(context, true);
            ANGDPRSettings.setConsentString(context, consentString);
        } else {
            ANGDPRSettings.reset(context);
            ANGDPRSettings.setConsentRequired(context, false);
        }

        return this;
    }

    private void registerRatasListener(Context context) {
        try {
            // Initialize values
            latestRatasAdKeyValues = Engine.getAdKV();
            ensureOptInSettings();
            setLocationIfAvailable(context);

            // Whenever the Engine reports new ad key-values, this listener reapplies Ratas, Glimr,
            // Krux, pt1, location and consent to the current adView or nativeAdRequest. Custom key
            // values are not added again here. It uses the context given at registration. A
            // listener from an earlier call is removed first, so destroy() removes the only one.
            if (engineListener != null) {
                Engine.removeListener(engineListener);
            }
            engineListener = new Engine.EngineListener() {
                @Override
                public void onAdKVChanged(String adKv) {
                    ensureOptInSettings();
                    latestRatasAdKeyValues = adKv;
                    addRatasValuesIfRequired();
                    addGlimrTagsIfRequired();
                    addKruxSegmentsIfRequired();
                    if (enableCustomMacro) {
                        addCustomMacroKeyValues();
                    }
                    setLocationIfAvailable(context);
                    try {
                        setConsentString(context, FenravoKit.getInstance().getLatestIABConsentString());
                    } catch (InitializationException e) {
                        SKLogger.log(SKLogger.LogType.ERROR, "Failed to get IAB Consent String from FenravoKit.");
                    }
                }
            };
            Engine.addListener(engineListener);
        } catch (Exception e) {
            // Any failure, including an uninitialized Engine, is logged and leaves this provider
            // without an Engine listener.
            SKLogger.log(SKLogger.LogType.ERROR, "Engine must be initialized before Ratas can be used.", e);
        }
    }

    private void updateGlimrTags() {
        try {
            // Checks that the Glimr class can be loaded. If it cannot, useGlimr is switched off so
            // later request building skips Glimr until setUseGlimr(true) is called again.
            Class.forName(GlimrManager.class.getName());
            glimrTags = GlimrManager.getInstance().getMapOfTags();
        } catch (ClassNotFoundException e) {
            SKLogger.log(SKLogger.LogType.ERROR, "Glimr cannot be found on path.", e);
            useGlimr = false;
        }
    }

    private void updateKruxSegments() {
        try {
            Class.forName(Krux.class.getName());
        } catch (ClassNotFoundException e) {
            SKLogger.log(SKLogger.LogType.ERROR, "Krux cannot be found.", e);
            useKrux = false;
        }

        if (!useKrux) {
            return;
        }

        try {
            Backend krux = Engine.getInstance().getBackend(BackendType.KRUX);

            String[] segmentArray = null;
            if (krux != null) {
                segmentArray = ((Krux) krux).getSegmentArray();
            }
            // An empty or missing segment array keeps the previously stored segments instead of
            // clearing them.
            if (segmentArray != null && segmentArray.length != 0) {
                kruxSegments = new ArrayList<>(Arrays.asList(segmentArray));
            }
        } catch (Backend.BackEndInitializationException | NullPointerException e) {
            SKLogger.log(SKLogger.LogType.ERROR, "Failed to update Krux segment in ad provider. Krux backend is not available", e);
            useKrux = false;
        }
    }

    private void useRatas(Context context) {
        registerRatasListener(context);
    }

    /**
     * Create instance of native ad request object with the given context.
     *
     * @param context application context to be used with native ad request
     *
     * @return the same instance of the ad provider
     *
     * @throws SKAdException when one of the provided values is invalid
     */
    public SKAdProviderAppNexus createNativeAdRequest(Context context) throws SKAdException {
        // Switches the provider to native from here on: initializeAdView then sets no placement on
        // a view, and loadAd loads the native request.
        advertisementType = AdvertisementType.NATIVE;

        // A placement ID takes precedence. Member ID and inventory code are used only when no
        // placement ID is set and memberID is not -1. With neither, SKAdException is thrown and
        // any earlier nativeAdRequest is kept.
        if (!TextUtils.isEmpty(placementID)) {
            nativeAdRequest = new NativeAdRequest(context, placementID);
        } else if (memberID != -1 && !TextUtils.isEmpty(inventoryCode)) {
            nativeAdRequest = new NativeAdRequest(context, inventoryCode, memberID);
        } else {
            throw new SKAdException(EXCEPTION_MESSAGE_NOT_INITIALIZED);
        }

        if (!TextUtils.isEmpty(age)) {
            nativeAdRequest.setAge(age);
        }
        if (!TextUtils.isEmpty(externalUid)) {
            nativeAdRequest.setExternalUid(externalUid);
        }
        if (clickThroughAction != null) {
            nativeAdRequest.setClickThroughAction(clickThroughAction);
        }
        if (nativeDemandRendererId != 0) {
            nativeAdRequest.setRendererId(nativeDemandRendererId);
        }

        nativeAdRequest.setGender(gender);
        nativeAdRequest.setOpensNativeBrowser(opensInNativeBrowser);
        nativeAdRequest.shouldLoadIcon(shouldLoadIcon);
        nativeAdRequest.shouldLoadImage(shouldLoadImage);

        // The wrapper is installed even when no client listener has been set.
        SKAppNexusNativeAdListener listener = new SKAppNexusNativeAdListener(nativeAdRequestListener);
        nativeAdRequest.setListener(listener);

        // Keywords are added only after the request exists, because every keyword helper skips a
        // null nativeAdRequest.
        addAdditionalDataToRequest(context);

        return this;
    }

    @Override
    public View getView(Context context) throws SKAdException {
        // Each call builds a new view and replaces adView, so settings and keywords are applied
        // afresh to that view.
        ensureOptInSettings();

        // Create view of required type
        if (advertisementType == AdvertisementType.INTERSTITIAL) {
            adView = new InterstitialAdView(context);
        } else {
            adView = new BannerAdView(context);
        }

        // Add default configurations
        initializeAdView();
        // Order: identification first, then view settings and alignment, then keywords, which need
        // the view to exist, then listeners.
        applyAdViewSettings();
        applyBannerAlignment();

        // Add extra settings to ad request
        addAdditionalDataToRequest(context);

        // Create listener interface
        SKAppNexusAdListener listener = new SKAppNexusAdListener(advertisementType, adListener, interstitialAutoCloseDelay);
        adView.setAdListener(listener);
        adView.setAppEventListener(providerAppEventListener);

        return adView;
    }

    private void addAdditionalDataToRequest(Context context) {
        // Order: custom key values, Ratas registration and values, Glimr tags, Krux segments, the
        // pt1 macro, then location and consent. Every keyword helper writes only to whichever of
        // adView and nativeAdRequest is non-null, so this must run after the view or request has
        // been created.
        addCustomKeyValues();
        // Each call replaces the Engine listener stored in engineListener. destroy() removes it.
        if (Engine.USE_RATAS) {
            useRatas(context);
        }
        addRatasValuesIfRequired();
        addGlimrTagsIfRequired();
        addKruxSegmentsIfRequired();
        if (enableCustomMacro) {
            addCustomMacroKeyValues();
        }
        setLocationIfAvailable(context);
        try {
            setConsentString(context, FenravoKit.getInstance().getLatestIABConsentString());
        } catch (InitializationException e) {
            SKLogger.log(SKLogger.LogType.ERROR, "Failed to get IAB Consent String from FenravoKit.");
        }
    }

    private void initializeAdView() throws SKAdException {
        if (advertisementType == AdvertisementType.NATIVE) {
            SKLogger.log(SKLogger.LogType.DEBUG, "Native ad request won't create AdView.");

            return;
        }
        if (adView == null) {
            throw new SKAdException("AdView is not available at initialization.");
        }
        if (!TextUtils.isEmpty(placementID)) {
            adView.setPlacementID(placementID);
        } else if (memberID != -1 && !TextUtils.isEmpty(inventoryCode)) {
            adView.setInventoryCodeAndMemberID(memberID, inventoryCode);
        } else {
            throw new SKAdException(EXCEPTION_MESSAGE_NOT_INITIALIZED);
        }
    }

    private void applyAdViewSettings() {
        if (adView == null) {
            return;
        }

        adView.setOpensNativeBrowser(opensInNativeBrowser);
        adView.setLoadsInBackground(landingPageLoadsInBackground);
        adView.setShouldServePSAs(shouldServePSAs);
        // A global SDK setting, so it applies to every ad view and request, not only this one.
        SDKSettings.setLocationDecimalDigits(locationDecimalDigitsNumber);
        if (!TextUtils.isEmpty(age)) {
            adView.setAge(age);
        }
        adView.setGender(gender);
        if (clickThroughAction != null) {
            adView.setClickThroughAction(clickThroughAction);
        }
        if (!TextUtils.isEmpty(externalUid)) {
            adView.setExternalUid(externalUid);
        }
        adView.setShowLoadingIndicator(showLoadingIndicator);

        // With no size list, an interstitial allows exactly one size, adWidth x adHeight (320 x 50
        // unless setAdSize was called).
        if (advertisementType == AdvertisementType.INTERSTITIAL) {
            // Set interstitial configurations
            if (adSizes == null || adSizes.isEmpty()) {
                ((InterstitialAdView) adView).setAllowedSizes(new ArrayList<AdSize>(Collections.singletonList(new AdSize(adWidth, adHeight))));
            } else {
                ((InterstitialAdView) adView).setAllowedSizes(adSizes);
            }
            ((InterstitialAdView) adView).setCloseButtonDelay(interstitialCloseButtonDelay);
            ((InterstitialAdView) adView).setDismissOnClick(interstitialDismissOnClick);
            // 0 means unset, so the int color 0x00000000 cannot be chosen as a background.
            if (interstitialBackgroundColor != 0) {
                ((InterstitialAdView) adView).setBackgroundColor(interstitialBackgroundColor);
            }
        } else {
            // Set banner configurations

            ((BannerAdView) adView).setAutoRefreshInterval(autoRefreshInterval);

            // As with interstitials, a non-empty adSizes list takes precedence over adWidth and
            // adHeight.
            if (adSizes == null || adSizes.isEmpty()) {
                ((BannerAdView) adView).setAdSize(adWidth, adHeight);
            } else {
                ((BannerAdView) adView).setAdSizes(adSizes);
            }
            // The max size is applied only when both values are positive, so setting just one of
            // them has no effect.
            if (maxBannerWidth > 0 && maxBannerHeight > 0) {
                ((BannerAdView) adView).setMaxSize(maxBannerWidth, maxBannerHeight);
            }
            ((BannerAdView) adView).setAllowNativeDemand(allowNativeDemand, nativeDemandRendererId);
            ((BannerAdView) adView).setAllowVideoDemand(allowVideoDemand);
            ((BannerAdView) adView).setShouldReloadOnResume(shouldReloadOnResume);
            ((BannerAdView) adView).setResizeAdToFitContainer(resizeToFitContainer);
            ((BannerAdView) adView).setExpandsToFitScreenWidth(expandToFitScreenWidth);
            ((BannerAdView) adView).setTransitionType(transitionType);
            ((BannerAdView) adView).setTransitionDirection(transitionDirection);
            ((BannerAdView) adView).setTransitionDuration(transitionDuration);
        }
    }

    private void applyBannerAlignment() {
        if (adView == null) {
            return;
        } else if (advertisementType != AdvertisementType.BANNER) {
            return;
        }

        switch (alignment) {
            case TOP_LEFT:
                ((BannerAdView) adView).setAdAlignment(BannerAdView.AdAlignment.TOP_LEFT);
                return;
            case TOP_CENTER:
                ((BannerAdView) adView).setAdAlignment(BannerAdView.AdAlignment.TOP_CENTER);
                return;
            case TOP_RIGHT:
                ((BannerAdView) adView).setAdAlignment(BannerAdView.AdAlignment.TOP_RIGHT);
                return;
            case CENTER_LEFT:
                ((BannerAdView) adView).setAdAlignment(BannerAdView.AdAlignment.CENTER_LEFT);
                return;
            case CENTER_RIGHT:
                ((BannerAdView) adView).setAdAlignment(BannerAdView.AdAlignment.CENTER_RIGHT);
                return;
            case BOTTOM_LEFT:
                ((BannerAdView) adView).setAdAlignment(BannerAdView.AdAlignment.BOTTOM_LEFT);
                return;
            case BOTTOM_CENTER:
                ((BannerAdView) adView).setAdAlignment(BannerAdView.AdAlignment.BOTTOM_CENTER);
                return;
            case BOTTOM_RIGHT:
                ((BannerAdView) adView).setAdAlignment(BannerAdView.AdAlignment.BOTTOM_RIGHT);
                return;
            // CENTER and any value not listed above map to BannerAdView.AdAlignment.CENTER.
            default:
                ((BannerAdView) adView).setAdAlignment(BannerAdView.AdAlignment.CENTER);
                return;
        }
    }

    private void addCustomKeyValues() {
        if (customKeyValues == null || customKeyValues.isEmpty()) {
            return;
        }

        // Under BOTH, each pair is sent twice: ("k","v") becomes k=v and kw_k=v. SEGMENT_TARGETING
        // sends only the first form and KEY_VALUE_TARGETING only the second.
        addCustomSegmentParameters(targetingMode == TargetingMode.SEGMENT_TARGETING || targetingMode == TargetingMode.BOTH);
        addCustomKeyValueParameters(targetingMode == TargetingMode.KEY_VALUE_TARGETING || targetingMode == TargetingMode.BOTH);
    }

    private void addCustomSegmentParameters(boolean shouldUseSegmentParam) {
        if (!shouldUseSegmentParam) {
            return;
        }

        for (Pair<String, String> pair : customKeyValues) {
            if (adView != null) {
                adView.addCustomKeywords(pair.first, pair.second);
            }
            if (nativeAdRequest != null) {
                nativeAdRequest.addCustomKeywords(pair.first, pair.second);
            }
        }
    }

    private void addCustomKeyValueParameters(boolean shouldUseKeyValueParams) {
        if (!shouldUseKeyValueParams) {
            return;
        }

        for (Pair<String, String> pair : customKeyValues) {
            if (adView != null) {
                adView.addCustomKeywords(KEY_VALUE_CUSTOM_PARAMETER_KEY_PREFIX + pair.first, pair.second);
            }
            if (nativeAdRequest != null) {
                nativeAdRequest.addCustomKeywords(KEY_VALUE_CUSTOM_PARAMETER_KEY_PREFIX + pair.first, pair.second);
            }
        }
    }

    private void addCustomMacroKeyValues() {
        // pt1 is built from the Ratas pt1 keys plus customMacroKeyValues, sorted by PT1_RATAS_KEYS
        // order. Example: Ratas {kva002=m} and custom [("foo","bar")] give pt1=a002:m;foo:bar.
        Map<String, String> ratasMap = parseRatasKeyValues();
        List<Pair<String, String>> parsedCustomMacroData = new ArrayList<>();
        parseRatasCustomMacroData(ratasMap, parsedCustomMacroData);
        if (customMacroKeyValues != null && !customMacroKeyValues.isEmpty()) {
            parsedCustomMacroData.addAll(customMacroKeyValues);
        }
        // No pt1 keyword is added when there is neither Ratas nor custom macro data.
        if (parsedCustomMacroData.isEmpty()) {
            return;
        }

        sortCustomMacroData(parsedCustomMacroData);

        // pt1=key1:value1;key2:value2
        // Join each individual pair's keys and values
        List<String> segments = new ArrayList<String>();
        for (Pair<String, String> pair : parsedCustomMacroData) {
            // Pairs with an empty key or value are left out of pt1 rather than sent as "key:" or
            // ":value". If every pair is dropped, no pt1 is sent.
            if (!TextUtils.isEmpty(pair.first) && !TextUtils.isEmpty(pair.second)) {
                segments.add(pair.first + ":" + pair.second);
            }
        }

        // Actual constructing and sending data takes place here
        if (segments.isEmpty()) {
            return;
        }
        if (adView != null) {
            adView.addCustomKeywords(PT1_CUSTOM_PARAMETER_KEY, TextUtils.join(";", segments));
        }
        if (nativeAdRequest != null) {
            nativeAdRequest.addCustomKeywords(PT1_CUSTOM_PARAMETER_KEY, TextUtils.join(";", segments));
        }
    }

    private void parseRatasCustomMacroData(Map<String, String> ratasMap, List<Pair<String, String>> customMacroData) {
        if (ratasMap == null || ratasMap.isEmpty()) {
            return;
        }

        for (Map.Entry<String, String> entry : ratasMap.entrySet()) {
            String ratasKey = entry.getKey();
            if (TextUtils.isEmpty(ratasKey)) {
                continue;
            }
            if (ratasKey.startsWith(RATAS_KEY_PREFIX)) {
                // Strips the "kv" prefix so Ratas keys can be matched against PT1_RATAS_KEYS:
                // "kva001" becomes "a001". Keys without the prefix are compared as they are.
                ratasKey = ratasKey.replace(RATAS_KEY_PREFIX, "");
            }
            // Only keys listed in PT1_RATAS_KEYS go into pt1. The other Ratas keys are still sent
            // by addRatasValuesIfRequired.
            if (!PT1_RATAS_KEYS.contains(ratasKey)) {
                continue;
            }
            customMacroData.add(new Pair<>(ratasKey, entry.getValue()));
        }
    }

    private void sortCustomMacroData(List<Pair<String, String>> customMacroData) {
        if (customMacroData == null || customMacroData.isEmpty()) {
            return;
        }

        Collections.sort(customMacroData, new Comparator<Pair<String, String>>() {
            @Override
            public int compare(Pair<String, String> first, Pair<String, String> second) {
                int firstIndex = PT1_RATAS_KEYS.indexOf(first.first);
                int secondIndex = PT1_RATAS_KEYS.indexOf(second.first);

                // Keys not in PT1_RATAS_KEYS get Integer.MAX_VALUE, so they sort after every known
                // key. Example: [("x","1"), ("a010","2"), ("a001","3")] sorts to a001, a010, x.
                firstIndex = firstIndex == -1 ? Integer.MAX_VALUE : firstIndex;
                secondIndex = secondIndex == -1 ? Integer.MAX_VALUE : secondIndex;
                // Equal indexes return 0 so that Collections.sort, which is stable, keeps tied
                // pairs in the order they were added. All unknown keys tie with each other, and
                // Ratas pairs come before custom pairs that use the same key.
                return (firstIndex < secondIndex) ? -1 : ((firstIndex == secondIndex) ? 0 : 1);
            }
        });
    }

    private void addRatasValuesIfRequired() {
        // Ratas values, Glimr tags and Krux segments are all withheld when device data may not be
        // sent. Custom key values and the pt1 macro do not pass through this check.
        if (!canSendDeviceData()) {
            return;
        }
        Map<String, String> ratasMap = parseRatasKeyValues();
        if (ratasMap == null || ratasMap.isEmpty()) {
            return;
        }
        for (Map.Entry<String, String> entry : ratasMap.entrySet()) {
            String ratasKey = entry.getKey();
            // Age and gender are matched on the full key, before the prefix is stripped and before
            // the empty-key check. They only update the stored age and gender fields. Because
            // getView applies those fields before adding request data, the new values reach the
            // next view or native request, not the one already configured.
            if (RATAS_AGE_KEY.equals(ratasKey)) {
                setAgeFromRatas(entry.getValue());
            }
            if (RATAS_GENDER_KEY.equals(ratasKey)) {
                setGenderFromRatas(entry.getValue());
            }
            if (TextUtils.isEmpty(ratasKey)) {
                continue;
            }

            if (ratasKey.startsWith(RATAS_KEY_PREFIX)) {
                // Ratas keys are sent without the "kv" prefix. "kva101" goes out as "a101", and
                // also as "kw_a101" when the targeting mode includes key-value targeting.
                ratasKey = ratasKey.replace(RATAS_KEY_PREFIX, "");
            }

            addCustomKeywordsToAd(ratasKey, entry.getValue());

            // When Glimr is not used, Ratas keys meant for Glimr are also sent with the Glimr prefix
            if (useGlimr || !RATAS_KEYS_FOR_GLIMR.contains(ratasKey)) {
                continue;
            }

            // The Glimr key replaces the first character of the Ratas key with "g": "a101" becomes
            // "g101".
            String glimrKey = GLIMR_CUSTOM_PARAMETER_PREFIX + ratasKey.substring(1);
            addCustomKeywordsToAd(glimrKey, entry.getValue());
        }
    }

    private void addGlimrTagsIfRequired() {
        if (!canSendDeviceData()) {
            return;
        }
        if (useGlimr) {
            // Refresh tags before adding them to the request
            updateGlimrTags();
        }

        // Checked after the refresh, because updateGlimrTags can switch useGlimr off.
        if (!useGlimr || glimrTags == null || glimrTags.isEmpty()) {
            return;
        }
        for (Map.Entry<String, ArrayList<String>> entry : glimrTags.entrySet()) {
            // Get rid of 'kv' prefix in case it is added in request
            String ratasKey = entry.getKey();
            if (ratasKey.startsWith(RATAS_KEY_PREFIX)) {
                ratasKey = ratasKey.replace(RATAS_KEY_PREFIX, "");
            }

            addCustomKeywordsToAd(ratasKey, entry.getValue());
        }
    }

    private void addKruxSegmentsIfRequired() {
        if (!canSendDeviceData()) {
            return;
        }
        if (useKrux) {
            updateKruxSegments();
        }

        // Checked after the refresh, because updateKruxSegments can switch useKrux off.
        if (!useKrux || kruxSegments == null || kruxSegments.isEmpty()) {
            return;
        }
        for (String segment : kruxSegments) {
            if (adView != null) {
                adView.addCustomKeywords(AD_CUSTOM_KEYWORDS_KRUX_SEGMENT_KEY, segment);
            }
            if (nativeAdRequest != null) {
                nativeAdRequest.addCustomKeywords(AD_CUSTOM_KEYWORDS_KRUX_SEGMENT_KEY, segment);
            }
        }
    }

    private void addCustomKeywordsToAd(String key, String value) {
        if (adView == null && nativeAdRequest == null) {
            SKLogger.log(SKLogger.LogType.WARNING, "There is no available AdView and NativeAdRequest to add custom keywords.");

            return;
        }

        // Comma-separated values become separate keywords: "x,y" under key k adds k=x and k=y,
        // plus the kw_ forms in BOTH mode. An empty key or value is logged and dropped.
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            SKLogger.log(SKLogger.LogType.WARNING, "There is no valid key or value for AdView or NativeAdRequest to add custom keywords.");
        } else {
            addCustomKeywordsToAd(key, Arrays.asList(value.split(",")));
        }
    }

    private void addCustomKeywordsToAd(String key, List<String> values) {
        if (adView == null && nativeAdRequest == null) {
            SKLogger.log(SKLogger.LogType.WARNING, "There is no available AdView and NativeAdRequest to add custom keywords.");

            return;
        }

        if (TextUtils.isEmpty(key) || values == null || values.isEmpty()) {
            SKLogger.log(SKLogger.LogType.WARNING, "There is no valid key or value for AdView or NativeAdRequest to add custom keywords.");

            return;
        }

        // Depending on targetingMode, each value goes out as a plain segment keyword, a
        // kw_-prefixed keyword, or both.
        for (String value : values) {
            if (targetingMode == TargetingMode.SEGMENT_TARGETING || targetingMode == TargetingMode.BOTH) {
                addSegmentParametersToAd(key, value);
            }
            if (targetingMode == TargetingMode.KEY_VALUE_TARGETING || targetingMode == TargetingMode.BOTH) {
                addKeyValueParametersToAd(key, value);
            }
        }
    }

    private void addSegmentParametersToAd(String key, String value) {
        if (adView != null) {
            adView.addCustomKeywords(key, value);
        }
        if (nativeAdRequest != null) {
            nativeAdRequest.addCustomKeywords(key, value);
        }
    }

    private void addKeyValueParametersToAd(String key, String value) {
        if (adView != null) {
            adView.addCustomKeywords(KEY_VALUE_CUSTOM_PARAMETER_KEY_PREFIX + key, value);
        }
        if (nativeAdRequest != null) {
            nativeAdRequest.addCustomKeywords(KEY_VALUE_CUSTOM_PARAMETER_KEY_PREFIX + key, value);
        }
    }

    private void setAgeFromRatas(String age) {
        if (TextUtils.isEmpty(age)) {
            return;
        }
        RatasAge ratasAge = RatasAge.fromRatasValue(age);
        if (ratasAge == null) {
            return;
        }

        setAge(ratasAge.getAge());
    }

    private void setGenderFromRatas(String gender) {
        if (TextUtils.isEmpty(gender)) {
            return;
        }
        RatasGender ratasGender = RatasGender.fromRatasValue(gender);
        if (ratasGender == null) {
            return;
        }

        setGender(ratasGender.getGender());
    }

    /**
     * Does the actual ad loading from AppNexus SDK
     */
    @Override
    public boolean loadAd() {
        if (advertisementType == AdvertisementType.NATIVE) {
            requestNativeAd();

            // Native loads go through NativeAdRequest and always report false here, whatever the
            // outcome.
            return false;
        }
        // The missing view is logged, not thrown, because loadAd reports through its return value.
        if (adView == null) {
            SKAdException exception = new SKAdException(EXCEPTION_MESSAGE_NOT_INITIALIZED);
            SKLogger.log(SKLogger.LogType.ERROR, "Failed to load ad.", exception);

            return false;
        }

        if (loadAdOffscreen) {
            adView.loadAdOffscreen();

            // Offscreen loading also reports false regardless of the result.
            return false;
        }

        // With a positive refresh interval, the SDK's load result is returned. Otherwise the load
        // is posted to a Handler on the calling thread's Looper, and this method returns true
        // before loading starts. new Handler() throws on a thread without a Looper. The runnable
        // reads adView when it runs, not when it is posted.
        if (autoRefreshInterval > 0) {
            return adView.loadAd();
        } else {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    adView.loadAd();
                }
            });

            return true;
        }
    }

    private void requestNativeAd() {
        if (nativeAdRequest == null) {
            SKAdException exception = new SKAdException(EXCEPTION_MESSAGE_NOT_INITIALIZED);
            SKLogger.log(SKLogger.LogType.ERROR, "Failed to load ad.", exception);

            return;
        }

        nativeAdRequest.loadAd();
    }

    private Map<String, String> parseRatasKeyValues() {
        // Returns null rather than an empty map when no Ratas values have been received, so
        // callers check for both.
        if (TextUtils.isEmpty(latestRatasAdKeyValues)) {
            return null;
        }
        String[] adKeyValues = latestRatasAdKeyValues.split(";");
        Map<String, String> ratasMap = new HashMap<>();
        for (String item : adKeyValues) {
            String[] keyValue = item.split("=");
            String key = keyValue[0];
            // Only items of the exact form "key=value" are kept. "a=b=c" splits into three parts
            // and "a=" into one, so both are dropped, as are items with an empty key. When a key
            // repeats, the value seen last wins. Example: "kva001=x;bad;kvb=" gives {kva001=x}.
            String value = keyValue.length == 2 ? keyValue[1] : null;
            if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
                // Invalid key value, try to add next key value if exists
                continue;
            }

            ratasMap.put(key, value);
        }

        return ratasMap;
    }

    private boolean isLocationPermissionGranted(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    private boolean canSendLocationData() {
        // Without an Engine instance, only the local disable flag decides.
        if (Engine.getInstance() == null) {
            return !locationCollectionDisabled;
        }
        return !locationCollectionDisabled && Engine.getInstance().isOptedInLocation();
    }

    private boolean canSendDeviceData() {
        if (Engine.getInstance() == null) {
            return !deviceDataCollectionDisabled;
        }
        return !deviceDataCollectionDisabled && Engine.getInstance().isOptedInDeviceId();
    }

    private void setLocationIfAvailable(Context context) {
        // Location requires the opt-in check and either the fine or the coarse permission. Failing
        // either disables SDK location. SDKSettings is global, so this affects every ad request,
        // not just this provider's.
        if (!canSendLocationData() || !isLocationPermissionGranted(context)) {
            SDKSettings.setLocationEnabled(false);

            return;
        }

        SDKSettings.setLocationEnabled(true);
        try {
            Location locationFromCollector = LocationCollector.instance().getLocation();
            // With no fix available, location stays enabled but no new location is set.
            if (locationFromCollector == null){
                return;
            }
            SDKSettings.setLocation(locationFromCollector);
        } catch (LocationCollector.LocationCollectorInitializationException e){
            SKLogger.log(SKLogger.LogType.ERROR, "Failed to set location for AppNexus.", e);
        }
    }

    @Override
    public void onConsentUseChanged(boolean isUseIABConsent) {
        try {
            // The flag is not used. setConsentString reads isUseIABConsent itself, so reapplying
            // the latest string is enough to switch between its two branches.
            onConsentStringChanged(FenravoKit.getInstance().getLatestIABConsentString());
        } catch (InitializationException e) {
            SKLogger.log(SKLogger.LogType.ERROR, "Failed to update consent change in AdProvider", e);
        }
    }

    @Override
    public void onConsentStringChanged(String consentString) {
        try {
            // Uses the FenravoKit context because consent callbacks carry no context of their own.
            setConsentString(FenravoKit.getInstance().getContext(), consentString);
        } catch (InitializationException e) {
            SKLogger.log(SKLogger.LogType.ERROR, "Failed to get context from FenravoKit", e);
        }
    }

    @Override
    public void onActivityResume() {
        if (adView == null) {
            return;
        }

        adView.activityOnResume();
    }

    @Override
    public void onActivityPause() {
        if (adView == null) {
            return;
        }

        adView.activityOnPause();
    }

    private void registerConsentListener() {
        try {
            FenravoKit.getInstance().registerConsentChangedListener(this);
        } catch (InitializationException e) {
            SKLogger.log(SKLogger.LogType.ERROR, "Failed to register AdProvider in FenravoKit to receiver consent change", e);
        }
    }

    private void unregisterConsentListener() {
        try {
            FenravoKit.getInstance().unregisterConsentChangedListener(this);
        } catch (InitializationException e) {
            SKLogger.log(SKLogger.LogType.ERROR, "Failed to unregister AdProvider in FenravoKit", e);
        }
    }

    @Override
    public void onActivityDestroy() {
        if (adView == null) {
            return;
        }

        adView.activityOnDestroy();
    }

    /**
     * Detaches listeners from the given ad provider and destroys the ad view.
     */
    @Override
    public void destroy() {
        // Listeners are detached even when no ad view was ever created, so a native-only provider
        // also stops receiving consent and Engine callbacks.
        unregisterConsentListener();
        if (engineListener != null) {
            Engine.removeListener(engineListener);
            engineListener = null;
        }

        if (adView == null) {
            return;
        }

        adView.destroy();
    }

    /**
     * Mode of the ad provider in which you want its ads to target.
     */
    public enum TargetingMode {
        KEY_VALUE_TARGETING,
        SEGMENT_TARGETING,
        BOTH
    }
}
