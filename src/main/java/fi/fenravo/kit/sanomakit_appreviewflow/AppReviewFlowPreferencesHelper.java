/*
 * Persists review flow state in one private SharedPreferences file: an app start counter, a flag
 * set once the app is rated, and how many times the review request was shown. Every method opens
 * the file by name from the given Context, so the class keeps no state and all callers see the
 * same values. Writes use apply, which updates the in-memory values at once and saves to disk in
 * the background.
 */
package fi.fenravo.kit.sanomakit_appreviewflow;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import fi.fenravo.kit.sanomakit_base.FenravoKit;

public class AppReviewFlowPreferencesHelper {
    private static final String TAG = AppReviewFlowPreferencesHelper.class.getName();
    /**
     * Public so other code can open the same file; renaming it leaves values stored under the old
     * name unread.
     */
    public static final String SHARED_PREF_NAME = "AppReviewSharedPreferences";

    private static final String KEY_COUNTER = "counter";
    private static final String KEY_RATED = "rated";
    private static final String KEY_CURRENT_NUMBER_OF_APP_REVIEW_SHOWN = "currentNumberOfAppReviewShown";

    /**
     * Private constructor, since the class is used only through its static methods.
     */
    private AppReviewFlowPreferencesHelper() {}

    static void increaseCounter(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        // A missing key reads as 0, so the first call stores 1 and later calls store 2, 3 and so
        // on.
        int count = sharedPref.getInt(KEY_COUNTER, 0) + 1;
        if (FenravoKit.DEBUG) {
            Log.d(TAG, "Counter increased to :" + count);
        }
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt(KEY_COUNTER, count);
        editor.apply();
    }

    static void resetCounter(Context context){
        if (FenravoKit.DEBUG) {
            Log.d(TAG, "Reset counter to 0.");
        }
        SharedPreferences.Editor editor =  context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE).edit();
        editor.putInt(KEY_COUNTER, 0);
        editor.apply();
    }

    /**
     * Returns 0 until increaseCounter has run once, or right after resetCounter.
     */
    static int getAppStartCount(Context context) {
        return context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE).getInt(KEY_COUNTER, 0);
    }

    /**
     * Nothing in this class clears the flag, so once set, isRated returns true from then on.
     */
    static void setRated(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean(KEY_RATED, true);
        editor.apply();
    }

    static boolean isRated(Context context) {
        return context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE).getBoolean(KEY_RATED, false);
    }

    static int getCurrentNumberOfAppReviewShown(Context context) {
        return context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE).getInt(KEY_CURRENT_NUMBER_OF_APP_REVIEW_SHOWN, 0);
    }

    /**
     * The stored count defaults to 0 when absent. Pre-increment makes the written value the new
     * one: 0 is read and 1 is stored.
     */
    static void increaseCurrentNumberOfAppReviewShown(Context context){
        SharedPreferences sharedPref = context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        int count = sharedPref.getInt(KEY_CURRENT_NUMBER_OF_APP_REVIEW_SHOWN, 0);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt(KEY_CURRENT_NUMBER_OF_APP_REVIEW_SHOWN, ++count);
        editor.apply();
    }

    /**
     * Sets the shown count back to 0 but leaves the start counter and the rated flag as they are.
     */
    static void resetCurrentNumberOfAppReviewShown(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE).edit();
        editor.putInt(KEY_CURRENT_NUMBER_OF_APP_REVIEW_SHOWN, 0);
        editor.apply();
    }

}
