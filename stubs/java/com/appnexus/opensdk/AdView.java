// Stand-in for the AppNexus Mobile SDK's AdView (com.appnexus.opensdk), which no registry serves.
// Only the members the kit calls. No ad is requested: loadAd() reports the ad loaded to the
// AdListener on the main thread, and the view then draws a plain placeholder, a grey block
// with the word "Ad".
package com.appnexus.opensdk;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class AdView extends View {

    public enum GENDER { UNKNOWN, MALE, FEMALE }

    static final String TAG = "AppNexus";

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Map<String, String> customKeywords = new LinkedHashMap<>();
    private AdListener adListener;
    private AppEventListener appEventListener;
    private String placementID;
    private String inventoryCode;
    private int memberID;
    private String age;
    private GENDER gender = GENDER.UNKNOWN;
    private String externalUid;
    private ANClickThroughAction clickThroughAction;
    private boolean opensNativeBrowser;
    private boolean loadsInBackground;
    private boolean shouldServePSAs;
    private boolean showLoadingIndicator;
    private boolean loaded;

    AdView(Context context) {
        super(context);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setPlacementID(String placementID) {
        this.placementID = placementID;
    }

    public void setInventoryCodeAndMemberID(int memberID, String inventoryCode) {
        this.memberID = memberID;
        this.inventoryCode = inventoryCode;
    }

    public void setOpensNativeBrowser(boolean opensNativeBrowser) {
        this.opensNativeBrowser = opensNativeBrowser;
    }

    public void setLoadsInBackground(boolean loadsInBackground) {
        this.loadsInBackground = loadsInBackground;
    }

    public void setShouldServePSAs(boolean shouldServePSAs) {
        this.shouldServePSAs = shouldServePSAs;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public void setGender(GENDER gender) {
        this.gender = gender;
    }

    public void setClickThroughAction(ANClickThroughAction clickThroughAction) {
        this.clickThroughAction = clickThroughAction;
    }

    public void setExternalUid(String externalUid) {
        this.externalUid = externalUid;
    }

    public void setShowLoadingIndicator(boolean showLoadingIndicator) {
        this.showLoadingIndicator = showLoadingIndicator;
    }

    public void addCustomKeywords(String key, String value) {
        customKeywords.put(key, value);
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** Kept only: a placeholder sends no app events. */
    public void setAppEventListener(AppEventListener appEventListener) {
        this.appEventListener = appEventListener;
    }

    /** Reports the placeholder loaded to the AdListener, posted to the main thread. */
    public boolean loadAd() {
        Log.i(TAG, describe() + ".loadAd placement=" + placementID + " inventoryCode=" + inventoryCode
                + " member=" + memberID + " age=" + age + " gender=" + gender + " externalUid=" + externalUid
                + " clickThrough=" + clickThroughAction + " nativeBrowser=" + opensNativeBrowser
                + " background=" + loadsInBackground + " PSAs=" + shouldServePSAs
                + " loadingIndicator=" + showLoadingIndicator + " appEvents=" + (appEventListener != null)
                + " keywords=" + customKeywords);
        // In this stub loading never fails and makes no network request: it needs no placement ID
        // or inventory code, always returns true and never calls onAdRequestFailed, whereas the
        // AppNexus SDK sends an ad request and can report a failed request to the AdListener.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                invalidate();
                if (adListener != null) {
                    adListener.onAdLoaded(AdView.this);
                }
            }
        });
        return true;
    }

    public boolean loadAdOffscreen() {
        return loadAd();
    }

    /** Names the view and its own settings in the load log. */
    String describe() {
        return getClass().getSimpleName();
    }

    boolean isLoaded() {
        return loaded;
    }

    public void activityOnResume() {
        Log.d(TAG, "activityOnResume");
    }

    public void activityOnPause() {
        Log.d(TAG, "activityOnPause");
    }

    public void activityOnDestroy() {
        Log.d(TAG, "activityOnDestroy");
        destroy();
    }

    public void destroy() {
        adListener = null;
        appEventListener = null;
        loaded = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!loaded) {
            return;
        }
        paint.setColor(Color.LTGRAY);
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        paint.setColor(Color.DKGRAY);
        paint.setTextSize(Math.max(1, Math.min(getWidth(), getHeight()) / 4f));
        canvas.drawText("Ad", getWidth() / 2f, (getHeight() - paint.ascent() - paint.descent()) / 2f, paint);
    }
}
