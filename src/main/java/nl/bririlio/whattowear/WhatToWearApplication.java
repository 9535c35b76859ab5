/*
 * Holds process-wide setup and the state shared by the app's screens. onCreate starts crash
 * reporting, stores itself as the static context that getInstance returns, registers the review
 * flow helper to run at FenravoKit init, and starts that init. Only the init's completion callback
 * sets up the analytics Engine with Google Analytics and a Krux backend. A lifecycle callback
 * records each resumed activity other than the splash as the current activity and initializes
 * Appreview with it. getTypeface loads each font from assets once per path and reuses it from a
 * static table.
 */
package nl.bririlio.whattowear;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import fi.fenravo.kit.sanomakit_analytics_base.Engine;
import fi.fenravo.kit.sanomakit_analytics_base.backend.Backend;
import fi.fenravo.kit.sanomakit_analytics_base.backend.BackendBase;
import fi.fenravo.kit.sanomakit_analytics_google.GoogleAnalytics;
import fi.fenravo.kit.sanomakit_analytics_krux.Krux;
import fi.fenravo.kit.sanomakit_appreviewflow.AppReviewFlowHelper;
import fi.fenravo.kit.sanomakit_base.FenravoKit;

import io.fabric.sdk.android.Fabric;

import java.util.Hashtable;

import nl.bririlio.whattowear.component.FontTypes;
import nl.bririlio.whattowear.util.Appreview;

public class WhatToWearApplication extends Application {
    private static final String TAG = WhatToWearApplication.class.getName();
    private static Context mAppContext;
    /**
     * One typeface per asset path, filled lazily by getTypeface and never cleared.
     */
    private static final Hashtable<String, Typeface> cache = new Hashtable<String, Typeface>();
    private static Activity currentActivity;

    public static Context getInstance() {
        return mAppContext;
    }

    /**
     * Returns a Typeface based on the given path
     *
     * @param assetPath path
     * @return Typeface of given path
     */
    public static Typeface getTypeface(final String assetPath) {
        // Locking the table makes the check and the create one step, so concurrent callers asking
        // for the same path load the font only once.
        synchronized (cache) {
            if (!cache.containsKey(assetPath)) {
                try {
                    // Needs onCreate to have run first, because getInstance returns null until
                    // then.
                    Typeface t = Typeface.createFromAsset(getInstance().getAssets(), assetPath);
                    cache.put(assetPath, t);
                } catch (Exception e) {
                    Log.e(TAG, "Could not get typeface '" + assetPath + "' because " + e.getMessage());
                    // A failed load caches nothing, so the next call for the same path tries
                    // again.
                    return null;
                }
            }
            return cache.get(assetPath);
        }
    }

    public static Typeface getTypefaceForFontType(final FontTypes fontType) {
        return getTypeface(fontType.getPath());
    }

    private static final class ApplicationLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {
            // The splash screen is skipped, so Appreview is only bound to screens that remain
            // after the splash finishes itself.
            if (!(activity instanceof SplashActivity)) {
                currentActivity = activity;
                initAppreview(activity);
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    }

    public static void initAppreview(Activity activity) {
        Appreview.getInstance().init(activity);
    }

    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    public static void setCurrentActivity(Activity currentActivity) {
        WhatToWearApplication.currentActivity = currentActivity;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Fabric.with(this, new Crashlytics());

        // Set before FenravoKit init, so getInstance() is usable from the callbacks that follow.
        mAppContext = this;
        // Registered before FenravoKit.init so it runs as part of initialization.
        FenravoKit.registerItemToRunAtInit(AppReviewFlowHelper.getInstance(this));

        // Engine setup waits for FenravoKit. Until then, Engine holds no Krux backend.
        FenravoKit.init(getApplicationContext(), new FenravoKit.InitializationListener() {
            @Override
            public void onInitialized() {
                try {
                    Engine.enableDebugMode(true);
                    Engine.setDispatchIntervalInSeconds(30);
                    Engine.init(getApplicationContext(), new GoogleAnalytics());
                    // Krux is added after Engine.init, which receives the Google backend; the
                    // splash screen later looks this backend up by its type.
                    Engine.getInstance().registerBackendInEngine(getKruxBackend());
                } catch (Backend.BackEndInitializationException e) {
                    // A backend failure is only printed, and the app goes on starting.
                    e.printStackTrace(System.out);
                }
            }
        });

        // Registered last; only activities resumed after this point update the current activity.
        registerActivityLifecycleCallbacks(new ApplicationLifecycleCallbacks());
    }

    private BackendBase getKruxBackend() {
        return new Krux.Builder(this)
                .setConfigId("YOUR_KRUX_CONFIG_ID")
                .build();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

}
