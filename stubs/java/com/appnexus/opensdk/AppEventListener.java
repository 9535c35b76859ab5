// Stand-in for the AppNexus Mobile SDK's AppEventListener (com.appnexus.opensdk), which no
// registry serves. The placeholder ads send no app events.
package com.appnexus.opensdk;

public interface AppEventListener {

    void onAppEvent(AdView adView, String name, String data);
}
