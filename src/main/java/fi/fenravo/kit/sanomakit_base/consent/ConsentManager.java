package fi.fenravo.kit.sanomakit_base.consent;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import fi.fenravo.kit.sanomakit_base.OnConsentChangedListener;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Process-wide holder of the IAB consent state. The two flags are kept in the kit's own
 * preferences. The consent string is the one an IAB consent tool stores in the app's default
 * shared preferences, so all three survive a restart. Listeners hear when the use-IAB flag or the
 * consent string changes.
 */
public class ConsentManager {

    /**
     * Key under which an IAB (TCF 1.1) consent tool stores the consent string.
     */
    private static final String IAB_CONSENT_STRING = "IABConsent_ConsentString";

    private static final String PREFERENCES_NAME = "fenravokit_consent";
    private static final String KEY_USE_IAB_CONSENT = "use_iab_consent";
    private static final String KEY_USER_UNDER_CONSENT = "user_under_consent";

    private static final ConsentManager ourInstance = new ConsentManager();

    private final CopyOnWriteArrayList<OnConsentChangedListener> listeners = new CopyOnWriteArrayList<>();

    private SharedPreferences preferences;
    private SharedPreferences iabPreferences;

    private boolean useIABConsent;
    private boolean userUnderConsent;
    private String latestIABConsentString;

    /**
     * Held in a field because SharedPreferences keeps its change listeners only weakly.
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener iabConsentListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            if (IAB_CONSENT_STRING.equals(key)) {
                updateConsentString(sharedPreferences.getString(IAB_CONSENT_STRING, null));
            }
        }
    };

    private ConsentManager() {
    }

    public static ConsentManager getInstance() {
        return ourInstance;
    }

    /**
     * Loads the stored state. Called on every FenravoKit.init; listeners stay registered.
     */
    public synchronized void initialize(Context appContext) {
        if (iabPreferences != null) {
            iabPreferences.unregisterOnSharedPreferenceChangeListener(iabConsentListener);
        }
        preferences = appContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        useIABConsent = preferences.getBoolean(KEY_USE_IAB_CONSENT, false);
        userUnderConsent = preferences.getBoolean(KEY_USER_UNDER_CONSENT, false);

        iabPreferences = PreferenceManager.getDefaultSharedPreferences(appContext);
        latestIABConsentString = iabPreferences.getString(IAB_CONSENT_STRING, null);
        iabPreferences.registerOnSharedPreferenceChangeListener(iabConsentListener);
    }

    public boolean isUseIABConsent() {
        return useIABConsent;
    }

    /**
     * Listeners are told only when the value changes.
     */
    public void setUseIABConsent(boolean useIABConsent) {
        synchronized (this) {
            if (this.useIABConsent == useIABConsent) {
                return;
            }
            this.useIABConsent = useIABConsent;
            if (preferences != null) {
                preferences.edit().putBoolean(KEY_USE_IAB_CONSENT, useIABConsent).apply();
            }
        }
        for (OnConsentChangedListener listener : listeners) {
            listener.onConsentUseChanged(useIABConsent);
        }
    }

    public boolean isUserUnderConsent() {
        return userUnderConsent;
    }

    public synchronized void setUserUnderConsent(boolean userUnderConsent) {
        this.userUnderConsent = userUnderConsent;
        if (preferences != null) {
            preferences.edit().putBoolean(KEY_USER_UNDER_CONSENT, userUnderConsent).apply();
        }
    }

    /**
     * Null until a consent tool has stored a string.
     */
    public String getLatestIABConsentString() {
        return latestIABConsentString;
    }

    /**
     * Returns false if the listener was already registered.
     */
    public boolean registerConsentChangedListener(OnConsentChangedListener listener) {
        return listener != null && listeners.addIfAbsent(listener);
    }

    public boolean unregisterConsentChangedListener(OnConsentChangedListener listener) {
        return listeners.remove(listener);
    }

    private void updateConsentString(String consentString) {
        synchronized (this) {
            if (TextUtils.equals(latestIABConsentString, consentString)) {
                return;
            }
            latestIABConsentString = consentString;
        }
        for (OnConsentChangedListener listener : listeners) {
            listener.onConsentStringChanged(consentString);
        }
    }
}
