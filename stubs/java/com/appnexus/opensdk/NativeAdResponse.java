// Stand-in for the AppNexus Mobile SDK's NativeAdResponse (com.appnexus.opensdk), which no
// registry serves: the placeholder native ad, which has no assets.
package com.appnexus.opensdk;

public final class NativeAdResponse {

    NativeAdResponse() {
    }
}
