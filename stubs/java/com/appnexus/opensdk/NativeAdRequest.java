// Stand-in for the AppNexus Mobile SDK's NativeAdRequest (com.appnexus.opensdk), which no
// registry serves. Only the members the kit calls: no ad is requested; loadAd() reports a
// NativeAdResponse without assets to the listener on the main thread.
package com.appnexus.opensdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Holds the targeting and asset settings only to log them when loadAd runs; unlike the AppNexus
 * SDK, no request is sent, loadAd returns true each time, and only onAdLoaded is ever called,
 * never onAdFailed.
 */
public class NativeAdRequest {

    private final Map<String, String> customKeywords = new LinkedHashMap<>();
    private final String placementID;
    private final String inventoryCode;
    private final int memberID;
    private NativeAdRequestListener listener;
    private String age;
    private AdView.GENDER gender = AdView.GENDER.UNKNOWN;
    private String externalUid;
    private ANClickThroughAction clickThroughAction;
    private int rendererId;
    private boolean opensNativeBrowser;
    private boolean loadIcon;
    private boolean loadImage;

    public NativeAdRequest(Context context, String placementID) {
        this.placementID = placementID;
        this.inventoryCode = null;
        this.memberID = 0;
    }

    public NativeAdRequest(Context context, String inventoryCode, int memberID) {
        this.placementID = null;
        this.inventoryCode = inventoryCode;
        this.memberID = memberID;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public void setGender(AdView.GENDER gender) {
        this.gender = gender;
    }

    public void setExternalUid(String externalUid) {
        this.externalUid = externalUid;
    }

    public void setClickThroughAction(ANClickThroughAction clickThroughAction) {
        this.clickThroughAction = clickThroughAction;
    }

    public void setRendererId(int rendererId) {
        this.rendererId = rendererId;
    }

    public void setOpensNativeBrowser(boolean opensNativeBrowser) {
        this.opensNativeBrowser = opensNativeBrowser;
    }

    public void shouldLoadIcon(boolean loadIcon) {
        this.loadIcon = loadIcon;
    }

    public void shouldLoadImage(boolean loadImage) {
        this.loadImage = loadImage;
    }

    public void setListener(NativeAdRequestListener listener) {
        this.listener = listener;
    }

    public void addCustomKeywords(String key, String value) {
        customKeywords.put(key, value);
    }

    public boolean loadAd() {
        Log.i(AdView.TAG, "NativeAdRequest.loadAd placement=" + placementID + " inventoryCode=" + inventoryCode
                + " member=" + memberID + " age=" + age + " gender=" + gender + " externalUid=" + externalUid
                + " clickThrough=" + clickThroughAction + " renderer=" + rendererId
                + " nativeBrowser=" + opensNativeBrowser + " icon=" + loadIcon + " image=" + loadImage
                + " keywords=" + customKeywords);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdLoaded(new NativeAdResponse());
                }
            }
        });
        return true;
    }
}
