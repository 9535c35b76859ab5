/*
 * Keeps a set of segment strings in a private SharedPreferences file, reached through one lazily
 * created shared instance. init must run with a Context before getSegments or setSegments does
 * anything. Until then, reads return an empty array and writes are dropped, each with an error
 * logged. Segments are stored as a string set, so their order and any duplicates are not kept.
 */
package fi.fenravo.kit.sanomakit_analytics_krux;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import fi.fenravo.kit.sanomakit_base.SKLogger;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Class to store Krux segment information.
 */
public class KruxPreferenceHelper {

    private static final String ERROR_MESSAGE_ANALYTICS_NOT_INITIALIZED = "Analytics is not initialized. Could not read / write configuration value.";

    private static final String KRUX_PREFERENCES_NAME = "SKit_Krux_Preferences";
    private static final String KEY_SEGMENTS = "Krux_Key_SEGMENTS";

    /**
     * Created on the first getInstance call and reused after that.
     */
    private static KruxPreferenceHelper kruxPreferenceHelper;

    /**
     * Stays null until init runs; both accessors check it first.
     */
    private SharedPreferences sharedPreferences;

    private KruxPreferenceHelper() {
    }

    public static KruxPreferenceHelper getInstance() {
        if (null == kruxPreferenceHelper) {
            kruxPreferenceHelper = new KruxPreferenceHelper();
        }
        return kruxPreferenceHelper;
    }

    void init(Context context) {
        sharedPreferences =
                context.getSharedPreferences(KRUX_PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    @NonNull
    public String[] getSegments() {
        if (null == sharedPreferences) {
            SKLogger.log(SKLogger.LogType.ERROR,
                    "Krux preference helper is not initialized before accessing data.");
            return new String[0];
        }

        // A null default tells a missing key apart from a stored set; either way the caller gets
        // an array, never null.
        Set<String> segmentSet = sharedPreferences.getStringSet(KEY_SEGMENTS, null);
        if (null == segmentSet) {
            return new String[0];
        }

        // The array is sized exactly to the set, so toArray fills it in place rather than
        // allocating another.
        String[] arrayToReturn = new String[segmentSet.size()];
        segmentSet.toArray(arrayToReturn);
        return arrayToReturn;
    }

    void setSegments(@NonNull String[] segments) {
        if (null == sharedPreferences) {
            SKLogger.log(SKLogger.LogType.ERROR,
                    "Krux preference helper is not initialized before storing data.");
            return;
        }

        // Copying into a HashSet drops duplicates: ["a", "b", "a"] is stored as two entries. apply
        // updates the in-memory values at once and saves to disk in the background.
        sharedPreferences.edit().putStringSet(KEY_SEGMENTS, new HashSet<>(Arrays.asList(segments)))
                .apply();
    }
}
