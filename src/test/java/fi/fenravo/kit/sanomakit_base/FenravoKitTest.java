/*
 * Tests FenravoKit's init order, network-change delivery and IAB consent storage under
 * Robolectric, which keeps static fields across the Applications of different tests. Each test
 * waits for the app's own init, then calls FenravoKit.init again and polls the main looper until
 * that init's listener has run. The first test clears the kit's static lifecycle-callback and
 * receiver fields by reflection, so the next init registers fresh ones against the current
 * Application.
 */
package fi.fenravo.kit.sanomakit_base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import nl.bririlio.whattowear.AboutActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class FenravoKitTest {

    /** Init runs the items off the main thread, then the listener; no advertising id without Play services; connectivity changes reach the listeners. */
    @Test
    public void initAndConnectivityChanges() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Waiting first lets the app's own init finish, so it cannot register anything after the
        // fields are cleared below.
        awaitAppInit();
        // Copy-on-write because the init item adds to the list from a background thread while the
        // test thread reads it.
        final List<String> order = new CopyOnWriteArrayList<>();
        forgetFormerApplication(app);
        // Records whether it ran on the main looper. The expected list shows it runs elsewhere,
        // and before the init listener.
        FenravoKit.registerItemToRunAtInit(() -> order.add(Looper.myLooper() == Looper.getMainLooper() ? "item on main" : "item"));
        initAndWait(app, order);
        assertEquals(Arrays.asList("item", "initialized"), order);
        // Robolectric has no Google Play services, so the kit has no advertising id.
        assertNull(FenravoKit.getInstance().getAdvertisingId());

        final List<Boolean> changes = new ArrayList<>();
        FenravoKit.getInstance().registerNetworkChangeListener(changes::add);
        // the root screen is recreated (rotation) before the changes come
        ActivityController<AboutActivity> root = Robolectric.buildActivity(AboutActivity.class).setup().recreate();
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        // No active network makes the receiver report false; the connected Wi-Fi info set next
        // makes it report true.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(false, true), changes);

        // after the root screen is gone, a new init and root screen register the receiver anew
        root.pause().stop().destroy();
        // This and the next line assert nothing; they only have to run without throwing after the
        // old root screen is destroyed.
        initAndWait(app, order);
        Robolectric.buildActivity(AboutActivity.class).setup();
    }

    /** IAB consent use and string changes reach the listeners once each; the state is kept across a restart. */
    @Test
    public void consentStateAndListeners() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        awaitAppInit();
        final List<String> heard = new CopyOnWriteArrayList<>();
        OnConsentChangedListener listener = new OnConsentChangedListener() {
            @Override
            public void onConsentUseChanged(boolean isUseIABConsent) {
                heard.add("use " + isUseIABConsent);
            }

            @Override
            public void onConsentStringChanged(String consentString) {
                heard.add("string " + consentString);
            }
        };
        FenravoKit kit = FenravoKit.getInstance();
        assertTrue(kit.registerConsentChangedListener(listener));
        // Registering the same listener a second time is refused.
        assertFalse(kit.registerConsentChangedListener(listener));
        try {
            assertFalse(kit.isUseIABConsent());
            kit.useIABConsent(true);
            // Repeating the same value is not reported again: only one "use true" is heard.
            kit.useIABConsent(true);
            kit.setUserUnderConsent(true);
            // What an IAB (TCF 1.1) consent tool stores.
            PreferenceManager.getDefaultSharedPreferences(app).edit().putString("IABConsent_ConsentString", "BOtest").commit();
            // The string was only written to default SharedPreferences, yet the listener heard it,
            // so the kit watches that preference.
            assertEquals(Arrays.asList("use true", "string BOtest"), heard);

            initAndWait(app, new CopyOnWriteArrayList<>());
            kit = FenravoKit.getInstance();
            assertTrue(kit.isUseIABConsent());
            assertTrue(kit.isUserUnderConsent());
            // After a fresh init, the use flag, the under-consent flag and the last consent string
            // are all read back.
            assertEquals("BOtest", kit.getLatestIABConsentString());
            kit.useIABConsent(false);
            assertEquals("use false", heard.get(heard.size() - 1));
        } finally {
            // Unregistered in finally, so later tests do not call into this list.
            kit.unregisterConsentChangedListener(listener);
        }
    }

    /** Robolectric keeps statics across Applications: drop the callback and receiver an earlier test's one left. */
    private static void forgetFormerApplication(Application app) throws Exception {
        Field callbacks = FenravoKit.class.getDeclaredField("activityLifecycleCallbacks");
        Field receiver = FenravoKit.class.getDeclaredField("networkConnectionChangeReceiver");
        callbacks.setAccessible(true);
        receiver.setAccessible(true);
        // The stale callback is unregistered before the field is nulled; otherwise it would keep
        // receiving this Application's activity events.
        app.unregisterActivityLifecycleCallbacks((Application.ActivityLifecycleCallbacks) callbacks.get(null));
        callbacks.set(null, null);
        receiver.set(null, null);
    }

    /** Waits for the app's own kit init (it ends in Engine.init, which makes a GA tracker). */
    private static void awaitAppInit() throws InterruptedException {
        for (int i = 0; i < 500 && ShadowLog.getLogsForTag("GAv4").isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Fails here if the app's init did not log to GAv4 within about 10 s.
        assertFalse(ShadowLog.getLogsForTag("GAv4").isEmpty());
    }

    private static void initAndWait(Application app, final List<String> order) throws InterruptedException {
        // Polls up to 500 rounds of 20 ms until the listener has added "initialized".
        FenravoKit.init(app, () -> order.add("initialized"));
        for (int i = 0; i < 500 && !order.contains("initialized"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
