// Stand-in for the AppNexus Mobile SDK's BannerAdView (com.appnexus.opensdk), which no registry
// serves. Only the members the kit calls: the settings are kept, and the placeholder drawn by
// AdView is measured to the ad size in dp (setAdSize, or the first of setAdSizes).
package com.appnexus.opensdk;

import android.content.Context;

import com.appnexus.opensdk.transitionanimation.TransitionDirection;
import com.appnexus.opensdk.transitionanimation.TransitionType;

import java.util.ArrayList;

/**
 * Keeps each banner setting only so describe() can print it; unlike the AppNexus SDK, no setting
 * fetches, refreshes, animates or aligns an ad, and with no positive size the view measures as
 * AdView does.
 */
public class BannerAdView extends AdView {

    public enum AdAlignment {
        TOP_LEFT, TOP_CENTER, TOP_RIGHT, CENTER_LEFT, CENTER, CENTER_RIGHT, BOTTOM_LEFT, BOTTOM_CENTER, BOTTOM_RIGHT
    }

    private int adWidth;
    private int adHeight;
    private int maxWidth;
    private int maxHeight;
    private int autoRefreshInterval;
    private boolean allowNativeDemand;
    private int nativeRendererId;
    private boolean allowVideoDemand;
    private boolean shouldReloadOnResume;
    private boolean resizeAdToFitContainer;
    private boolean expandsToFitScreenWidth;
    private TransitionType transitionType;
    private TransitionDirection transitionDirection;
    private long transitionDuration;
    private AdAlignment adAlignment = AdAlignment.CENTER;

    public BannerAdView(Context context) {
        super(context);
    }

    public void setAdSize(int width, int height) {
        adWidth = width;
        adHeight = height;
        requestLayout();
    }

    /**
     * Unlike the real SDK, which offers every listed size in its request, only the first size
     * counts here; a null or empty list leaves the size unchanged.
     */
    public void setAdSizes(ArrayList<AdSize> adSizes) {
        if (adSizes != null && !adSizes.isEmpty()) {
            setAdSize(adSizes.get(0).getWidth(), adSizes.get(0).getHeight());
        }
    }

    public void setMaxSize(int maxWidth, int maxHeight) {
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
    }

    public void setAutoRefreshInterval(int autoRefreshInterval) {
        this.autoRefreshInterval = autoRefreshInterval;
    }

    public void setAllowNativeDemand(boolean allowNativeDemand, int rendererId) {
        this.allowNativeDemand = allowNativeDemand;
        this.nativeRendererId = rendererId;
    }

    public void setAllowVideoDemand(boolean allowVideoDemand) {
        this.allowVideoDemand = allowVideoDemand;
    }

    public void setShouldReloadOnResume(boolean shouldReloadOnResume) {
        this.shouldReloadOnResume = shouldReloadOnResume;
    }

    public void setResizeAdToFitContainer(boolean resizeAdToFitContainer) {
        this.resizeAdToFitContainer = resizeAdToFitContainer;
    }

    public void setExpandsToFitScreenWidth(boolean expandsToFitScreenWidth) {
        this.expandsToFitScreenWidth = expandsToFitScreenWidth;
    }

    public void setTransitionType(TransitionType transitionType) {
        this.transitionType = transitionType;
    }

    public void setTransitionDirection(TransitionDirection transitionDirection) {
        this.transitionDirection = transitionDirection;
    }

    public void setTransitionDuration(long transitionDuration) {
        this.transitionDuration = transitionDuration;
    }

    public void setAdAlignment(AdAlignment adAlignment) {
        this.adAlignment = adAlignment;
    }

    @Override
    String describe() {
        return "BannerAdView[" + adWidth + "x" + adHeight + " max=" + maxWidth + "x" + maxHeight
                + " refresh=" + autoRefreshInterval + " native=" + allowNativeDemand + "/" + nativeRendererId
                + " video=" + allowVideoDemand + " reloadOnResume=" + shouldReloadOnResume
                + " resizeToFit=" + resizeAdToFitContainer + " expandWidth=" + expandsToFitScreenWidth
                + " transition=" + transitionType + "/" + transitionDirection + "/" + transitionDuration
                + " alignment=" + adAlignment + "]";
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (adWidth <= 0 || adHeight <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize(Math.round(adWidth * density), widthMeasureSpec),
                resolveSize(Math.round(adHeight * density), heightMeasureSpec));
    }
}
