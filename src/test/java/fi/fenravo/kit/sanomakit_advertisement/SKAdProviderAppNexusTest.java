/*
 * Checks under Robolectric that SKAdProviderAppNexus hands loaded ads to the listeners it was
 * given. One java.lang.reflect.Proxy handler implements both listener interfaces and records each
 * callback as its method name plus the simple class name of its first argument, so the arrival
 * order can be compared as strings. All three providers are destroyed in finally, so a failed
 * assertion leaves no ad running into later tests.
 */
package fi.fenravo.kit.sanomakit_advertisement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;

import com.appnexus.opensdk.AdListener;
import com.appnexus.opensdk.NativeAdRequestListener;

import fi.fenravo.kit.sanomakit_advertisement.providers.SKAdProviderAppNexus;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nl.bririlio.whattowear.AboutActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SKAdProviderAppNexusTest {

    /** A loaded interstitial is shown and reported to the AdListener, a native response to the NativeAdRequestListener; no placement, no native request. */
    @Test
    public void interstitialAndNativeRequestsReachTheListeners() throws Exception {
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        final List<String> calls = new ArrayList<>();
        // Reads args[0] without a check, so it fits only callbacks that have at least one
        // argument; the argument's class tells which kind of ad arrived.
        InvocationHandler record = (proxy, method, args) -> {
            calls.add(method.getName() + " " + args[0].getClass().getSimpleName());
            return null;
        };
        SKAdProviderAppNexus interstitial = new SKAdProviderAppNexus("1001")
                .setAdvertisementType(AdvertisementType.INTERSTITIAL)
                .setInterstitialAutoCloseDelay(5000)
                .setAdListener((AdListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                        new Class<?>[]{AdListener.class}, record));
        // The native request is made while the provider is built, before loadAd is called.
        SKAdProviderAppNexus nativeAd = new SKAdProviderAppNexus("1002")
                .setNativeAdRequestListener((NativeAdRequestListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                        new Class<?>[]{NativeAdRequestListener.class}, record))
                .createNativeAdRequest(activity);
        // Empty placement id, used only to check that a native request is refused.
        SKAdProviderAppNexus unplaced = new SKAdProviderAppNexus("");
        try {
            // The view is taken before loading; later it must turn out to be inside the shown
            // dialog's window.
            View view = interstitial.getView(activity);
            assertTrue(interstitial.loadAd());
            // A native provider's loadAd is expected to return false, although its response still
            // reaches the listener.
            assertFalse(nativeAd.loadAd());
            // Runs the work posted to the main looper, so both asynchronous callbacks have arrived
            // before the list is compared.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(Arrays.asList("onAdLoaded InterstitialAdView", "onAdLoaded NativeAdResponse"), calls);
            Dialog shown = ShadowDialog.getLatestDialog();
            assertTrue(shown.isShowing());
            // The same root view shows that the interstitial view is the content of the dialog
            // that was shown.
            assertSame(shown.getWindow().getDecorView(), view.getRootView());

            try {
                // This must throw SKAdException; reaching fail means the request was accepted.
                unplaced.createNativeAdRequest(activity);
                fail("a native request without placement was made");
            } catch (SKAdException expected) {
                // refused
            }
        } finally {
            interstitial.destroy();
            nativeAd.destroy();
            unplaced.destroy();
        }
    }
}
