package nl.bririlio.whattowear;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Window;

import fi.fenravo.kit.sanomakit_analytics_base.Engine;
import fi.fenravo.kit.sanomakit_analytics_base.backend.BackendType;
import fi.fenravo.kit.sanomakit_analytics_krux.Krux;
import fi.fenravo.kit.sanomakit_base.InitializationException;
import fi.fenravo.kit.sanomakit_base.FenravoKit;

import hu.bririlio.net.Http;
import hu.bririlio.net.ImageCache;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.Timer;
import java.util.TimerTask;

import nl.bririlio.whattowear.model.Outfit;
import nl.bririlio.whattowear.provider.OutfitsProvider;
import nl.bririlio.whattowear.util.AnalyticsUtil;
import nl.bririlio.whattowear.util.Util;

/**
 * Splash screen. Displays a nice welcome screen and fetches the outfits from the internet.
 */
public class SplashActivity extends AppCompatActivity {
    /**
     * The constant with which an error message can be passed via an Intent.
     */
    public static final String ERROR = "error";
    /**
     * The constant with which a list of {@link Outfit}s can be passed via an Intent.
     */
    public static final String RESULT = "outfits";
    /**
     * Tag shared by this activity's log lines.
     */
    private static final String TAG = "WTW";
    /**
     * Minimum time the splash stays on screen, in milliseconds (3000 = 3 s), even if the download
     * finishes sooner.
     */
    private static final long SPLASH_TIME = 3000L;
    private Intent homeActivity;
    /**
     * The home screen starts only once both splashTimeOK and dataDownloadOK are set.
     * splashScreenOver keeps it from starting a second time.
     */
    private boolean splashTimeOK = false;
    private boolean dataDownloadOK = false;
    private boolean splashScreenOver = false;
    /**
     * Cancelled when the splash is destroyed, so a splash left early starts no home screen.
     */
    private Timer splashTimer;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.splash);

        // Ensures that the Http classes are available.
        Http.initialize();

        // Created up front so the download callback can attach extras before proceed() starts it.
        homeActivity = new Intent(this, HomeActivity.class);

        // One-shot timer. Its task runs on the Timer's own thread after SPLASH_TIME.
        splashTimer = new Timer();
        splashTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Krux requests go out before the time flag is set, so they are sent before the
                // home screen can start. Failures are caught inside, so the signal always follows.
                handleKruxConsent();
                signalSplashTimeOK();
            }
        }, SPLASH_TIME);

        OutfitsProvider op = new OutfitsProvider(this) {
            @Override
            protected void onPostExecute(List<Outfit> outfits) {

                // Outfits are passed only for a non-empty list with no error. An empty list
                // without an error passes neither extra.
                if (outfits != null && outfits.size() > 0 && errorMessage == null) {
                    try {
                        // Prefetch the thumbnails into the image cache
                        ListIterator<Outfit> iterator = outfits.listIterator(outfits.size());
                        while (iterator.hasPrevious()) {
                            Outfit outfit = iterator.previous();
                            ImageCache.getInstance(SplashActivity.this).obtainImage(outfit.getThumbnailUrl(),
                                    new ImageCache.ImageCacheListener() {
                                        @Override
                                        public void imageDownloaded(String url, Drawable drawable) {
                                        }
                                    });
                        }
                    } catch (Exception e) {
                    }
                    // Copied into an ArrayList, which is Serializable and so fits putExtra. A
                    // plain List does not.
                    homeActivity.putExtra(RESULT, new ArrayList<>(outfits));
                } else if (errorMessage != null) {
                    homeActivity.putExtra(ERROR, errorMessage);
                }
                // Signalled on every outcome, including errors and empty results, so the splash
                // never waits on the download forever.
                signalDataDownloadOK();
            }
        };
        op.execute((Void) null);
    }

    /**
     * Sends a consent set, a consent get and a portability request to Krux. Any exception is
     * logged and swallowed.
     */
    private void handleKruxConsent() {
        try {
            Bundle consentAttributes = getConsentAttributes();
            Bundle idParameters = getIdParameters();
            addPolicyRegimeParameter(idParameters);
            addPolicyRegimeParameter(consentAttributes);
            // A fresh bundle, so unlike the other two it carries no "pr" entry.
            Bundle portabilityConsumerAttributes = getIdParameters();
            Krux kruxBackend = ((Krux) Engine.getInstance().getBackend(BackendType.KRUX));
            kruxBackend.setConsentRequest(consentAttributes);
            kruxBackend.getConsentRequest(idParameters);
            kruxBackend.portabilityConsumerRequest(portabilityConsumerAttributes);
        } catch (Exception e) {
            Log.e(TAG, "Failed to get Krux backend", e);
        }
    }

    /**
     * Every consent flag is set to 1.
     */
    private Bundle getConsentAttributes() {
        Bundle consentAttributes = new Bundle();
        consentAttributes.putInt("dc", 1);
        consentAttributes.putInt("cd", 1);

        consentAttributes.putInt("tg", 1);
        consentAttributes.putInt("al", 1);

        consentAttributes.putInt("sh", 1);
        consentAttributes.putInt("re", 1);

        return consentAttributes;
    }

    /**
     * If FenravoKit is not initialized, getAdvertisingId throws before any put, and an empty bundle
     * is returned.
     */
    private Bundle getIdParameters() {
        Bundle idParameters = new Bundle();
        try {
            idParameters.putString("idv", FenravoKit.getInstance().getAdvertisingId());
            idParameters.putString("dt", "aaid");
            idParameters.putString("idt", "device");
        } catch (InitializationException e) {
            Log.e(TAG, "Failed to set AAID to Krux");
        }
        return idParameters;
    }

    /**
     * Mutates the given bundle in place.
     */
    private void addPolicyRegimeParameter(Bundle parameters) {
        parameters.putString("pr", "gdpr");
    }

    @Override
    protected void onStart() {
        super.onStart();
        AnalyticsUtil.getInstance().trackScreen(getString(R.string.nl_bririlio_whattowear_SplashActivity), "");

        Util.ensureNotificationAvailability(this);
    }

    @Override
    protected void onDestroy() {
        splashTimer.cancel();
        super.onDestroy();
    }

    /**
     * Signals that the splash display time has elapsed.
     */
    private void signalSplashTimeOK() {
        splashTimeOK = true;
        proceed();
    }

    /**
     * Signals that the data download attempt has finished.
     */
    private void signalDataDownloadOK() {
        dataDownloadOK = true;
        proceed();
    }

    /**
     * Called from both the timer thread and the download callback. Whichever arrives second starts
     * the home screen; synchronized, so the two see each other's flag and only one starts it.
     */
    private synchronized void proceed() {
        if (splashTimeOK && dataDownloadOK && !splashScreenOver) {
            splashScreenOver = true;
            startActivity(homeActivity);
            finish();
        }
    }
}
