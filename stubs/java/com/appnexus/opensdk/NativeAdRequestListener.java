// Stand-in for the AppNexus Mobile SDK's NativeAdRequestListener (com.appnexus.opensdk), which
// no registry serves.
package com.appnexus.opensdk;

public interface NativeAdRequestListener {

    void onAdLoaded(NativeAdResponse response);

    void onAdFailed(ResultCode errorCode);
}
