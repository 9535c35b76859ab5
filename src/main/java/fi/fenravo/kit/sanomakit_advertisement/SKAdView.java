package fi.fenravo.kit.sanomakit_advertisement;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import fi.fenravo.kit.sanomakit_analytics_base.Engine;
import fi.fenravo.kit.sanomakit_analytics_base.events.AdView;
import fi.fenravo.kit.sanomakit_analytics_base.events.ContentView;
import fi.fenravo.kit.sanomakit_base.util.DeviceUtil;
import fi.fenravo.kit.sanomakit_base.util.ViewUtils;

/**
 * FrameLayout to be used to show banner advertisements from any ad network.
 *
 * This view also listens for visibility changes and reports them to Analytics as analytics events.
 *
 * Use {@link SKAdView#loadAdWithAdProvider(SKAdProvider)}
 * to load an appropriate {@link SKAdProvider} for the ad network. The {@link SKAdProvider} will
 * try to fetch and load the advertisement and provide the view to be shown.
 */
public class SKAdView extends FrameLayout {

	private static final String TAG = SKAdView.class.getName();

	private SKAdProvider skAdProvider;

	/**
	 * A startTime of 0 means no appear is currently counted; otherwise it holds the epoch millis
	 * of the last appear.
	 */
	private long startTime = 0;
	/**
	 * A disappear is reported only after onDraw has run since the last appear or attach.
	 */
	private boolean drawnAtLeastOnce = false;

	/**
	 * These are filled in onAttachedToWindow and stay 0 until the first attach; isOnScreen uses
	 * them.
	 */
	private int statusBarHeight = 0;
	private int screenWidth = 0;
	private int screenHeight = 0;

	private String contentId;
	private String[] sectionHierarchy = new String[0];

	public SKAdView(Context context) {
		this(context, null);
	}

	public SKAdView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SKAdView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	@TargetApi(21)
	public SKAdView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init();
	}

	private void init(){
		// FrameLayout skips onDraw by default. Without this, drawnAtLeastOnce would never become
		// true and no disappear event would be sent.
		setWillNotDraw(false);
	}

	/**
	 * Adds the View returned by the given adProvider into this FrameLayout and asks the provider
	 * to load its advertisement. Does nothing if the given adProvider is null.
	 *
	 * @param skAdProvider AdProvider to be used.
	 * @param <T> Type of AdProvider to be used. This needs to match with the AdProvider given as
	 *            parameter.
	 * @throws SKAdException Something went wrong with fetching the ad
	 */
	public <T extends SKAdProvider> void loadAdWithAdProvider(T skAdProvider) throws SKAdException {
		// A null provider keeps the current provider and child views as they are.
		if(skAdProvider == null)
			return;

		// An earlier provider is destroyed and its view removed before the new one takes its place.
		destroy();
		removeAllViews();
		// The provider is stored before getView, so lifecycle and destroy calls still reach it if
		// getView throws.
		this.skAdProvider = skAdProvider;
		View view = skAdProvider.getView(getContext());
		// A provider that failed gives no view, and nothing is loaded.
		if(view == null)
			return;
		addView(view, new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT
		));
		skAdProvider.loadAd();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		handleVisibilityChange();
	}

	@Override
	protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
		handleVisibilityChange();
	}

	@Override
	protected void onAnimationStart() {
		super.onAnimationStart();
		handleVisibilityChange();
	}

	@Override
	protected void onAnimationEnd() {
		super.onAnimationEnd();
		handleVisibilityChange();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// After reattaching, a fresh draw is needed before a disappear can be reported.
		drawnAtLeastOnce = false;

		int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
		// If the system dimen is missing, the previous value (initially 0) is kept.
		if (id > 0) {
			statusBarHeight = getResources().getDimensionPixelSize(id);
		}

		Point screenSize = DeviceUtil.getScreenSizePixels(getContext());
		screenWidth = screenSize.x;
		screenHeight = screenSize.y;

		// These are removed in onDetachedFromWindow, so callbacks stop once the view leaves the
		// window.
		getViewTreeObserver().addOnScrollChangedListener(scrollChangedListener);
		getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
		getViewTreeObserver().addOnGlobalFocusChangeListener(globalFocusChangeListener);

		boolean onScreen = ViewUtils.isOnScreen(this, statusBarHeight, screenWidth, screenHeight);
		if (startTime == 0 && onScreen)
			handleBannerAppear();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		getViewTreeObserver().removeOnScrollChangedListener(scrollChangedListener);
		// removeOnGlobalLayoutListener exists only from API 16; older devices use the deprecated
		// name.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
			getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
		}else{
			//noinspection deprecation
			getViewTreeObserver().removeGlobalOnLayoutListener(globalLayoutListener);
		}
		getViewTreeObserver().removeOnGlobalFocusChangeListener(globalFocusChangeListener);

		// The state is reset after the disappear, so a later reattach can send a new appear.
		if (startTime > 0 && drawnAtLeastOnce)
			sendDisappear();
		startTime = 0;
		drawnAtLeastOnce = false;
	}

	/**
	 * Returns content id used in analytics events sent by this FrameLayout.
	 * @return content id of the advertisement
	 */
	public String getContentId() {
		return contentId;
	}

	/**
	 * Sets content id used in analytics events sent by this FrameLayout.
	 *
	 * @param contentId content id of the advertisement
	 */
	public void setContentId(String contentId) {
		this.contentId = contentId;
	}

	/**
	 * Returns section hierarchy used in analytics events sent by this FrameLayout.
	 * @return hierarchy of sections
	 */
	public String[] getSectionHierarchy() {
		return sectionHierarchy;
	}

	/**
	 * Sets section hierarchy used in analytics events sent by this FrameLayout.
	 *
	 * @param sectionHierarchy hierarchy of sections
	 */
	public void setSectionHierarchy(String[] sectionHierarchy) {
		this.sectionHierarchy = sectionHierarchy;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawnAtLeastOnce = true;
	}

	/**
	 * Handles visibility change event directly.
	 * @param changedView View that has been changed
	 * @param visibility New visibility state
	 */
	@Override
	protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);

		boolean onScreen = ViewUtils.isOnScreen(this, statusBarHeight, screenWidth, screenHeight);

		if (visibility == View.GONE || visibility == View.INVISIBLE) {
			// Disappear requires isOnScreen to be true here; the off-screen case is left to
			// handleVisibilityChange.
			if (startTime > 0 && onScreen && drawnAtLeastOnce)
				handleBannerDisappear();
		} else if (visibility == View.VISIBLE) {
			if (startTime == 0 && onScreen)
				handleBannerAppear();
		}
	}

	/** On scroll event listener that handles view visibility change events */
	private ViewTreeObserver.OnScrollChangedListener scrollChangedListener = new ViewTreeObserver.OnScrollChangedListener() {
		@Override
		public void onScrollChanged() {
			handleVisibilityChange();
		}
	};

	/** On layout event listener that handles view visibility change events */
	private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
		@Override
		public void onGlobalLayout() {
			handleVisibilityChange();
		}
	};

	/** On global focus change event listener that handles view visibility change events */
	private ViewTreeObserver.OnGlobalFocusChangeListener globalFocusChangeListener = new ViewTreeObserver.OnGlobalFocusChangeListener() {
		@Override
		public void onGlobalFocusChanged(View oldFocus, View newFocus) {
			handleVisibilityChange();
		}
	};

	/**
	 * Handles any visibility related change that may have happened to the view.
	 * Handles appear/disappear events appropriately.
	 */
	private void handleVisibilityChange(){
		boolean onScreen = ViewUtils.isOnScreen(this, statusBarHeight, screenWidth, screenHeight);

		// Appear needs no prior draw, but disappear needs a draw since the appear. This keeps
		// appear and disappear strictly alternating.
		if (startTime == 0 && onScreen){
			handleBannerAppear();
		}else if(startTime > 0 && !onScreen && drawnAtLeastOnce) {
			handleBannerDisappear();
		}
	}

	/**
	 * Helper method to handle banner appear
	 */
	private void handleBannerAppear(){
		startTime = System.currentTimeMillis();
		sendAppear();
	}

	/**
	 * Helper method to handle banner disappear
	 */
	private void handleBannerDisappear(){
		sendDisappear();
		// Reset only after sending, because sendAnalyticsEvent reads startTime for the duration.
		startTime = 0;
		drawnAtLeastOnce = false;
		// Requests a redraw so onDraw can set drawnAtLeastOnce again before the next disappear.
		invalidate();
	}

	/**
	 * Sends appear event of this AdView to analytics engine.
	 */
	private void sendAppear(){
		Log.i(TAG, "Send appear AdView event to registered backends...");
		sendAnalyticsEvent(true);
	}

	/**
	 * Sends disappear event of this AdView to analytics engine.
	 */
	private void sendDisappear(){
		Log.i(TAG, "Send disappear AdView event to registered backends...");
		sendAnalyticsEvent(false);
	}

	/**
	 * Sends an analytics events either as appear or disappear
	 * @param appear true if the event to be send is an appear event, false if a disappear event
	 */
	private void sendAnalyticsEvent(boolean appear){

		// Get size of ad
		AdView.AdInfo adInfo = new AdView.AdInfo();

		// The reported size is the measured size at send time.
		adInfo.height = this.getMeasuredHeight();
		adInfo.width = this.getMeasuredWidth();

		// Whole seconds, truncated: an appear at 10000 ms and a send at 12750 ms gives 2. Appear
		// events send 0 instead.
		long duration = (System.currentTimeMillis() - startTime) / 1000;
		ContentView.ViewEventType eventType = appear ? ContentView.ViewEventType.Appear : ContentView.ViewEventType.Disappear;

		AdView adViewEvent = new AdView(adInfo, contentId, null, null, null,
				appear ? 0 : duration,
				eventType,
				sectionHierarchy);

		Engine.send(adViewEvent);
	}

	/**
	 * Calls adProvider's matching method for handling activity resume event e.g. to resume view
	 * loading.
	 */
	public void onActivityResume() {
		// The lifecycle forwarders do nothing until a provider has been loaded, and again after
		// destroy.
		if(skAdProvider == null)
			return;

		skAdProvider.onActivityResume();
	}

	/**
	 * Calls adProvider's matching method for handling activity pause e.g. to pause view loading.
	 */
	public void onActivityPause() {
		if(skAdProvider == null)
			return;

		skAdProvider.onActivityPause();
	}

	/**
	 * Calls adProvider's matching method for tearing down any resources being used by the
	 * adProvider e.g. stopping view loading.
	 */
	public void onActivityDestroy() {
		if(skAdProvider == null)
			return;

		skAdProvider.onActivityDestroy();
	}

	/**
	 * Calls adProvider's matching method used to destroy the advertisement view and free any
	 * resources related to advertising.
	 */
	public void destroy(){
		if(skAdProvider == null)
			return;

		skAdProvider.destroy();
		// Cleared so that later lifecycle or destroy calls become no-ops and are not forwarded
		// twice.
		skAdProvider = null;
	}

}
