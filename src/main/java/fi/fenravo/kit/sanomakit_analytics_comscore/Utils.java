/*
 * Static helpers that turn configuration-style strings into ints and booleans, falling back to a
 * caller-given default instead of throwing.
 */
package fi.fenravo.kit.sanomakit_analytics_comscore;

import android.text.TextUtils;

import fi.fenravo.kit.sanomakit_base.SKLogger;

public class Utils {

    private Utils() {
        // No instances
    }

    /**
     * Null or non-numeric input such as "12a" makes parseInt throw, which is logged and answered
     * with defaultValue.
     */
    static int getInteger(String value, int defaultValue) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            SKLogger.log(SKLogger.LogType.ERROR, "Failed to get int from String.", e);
            return defaultValue;
        }
    }

    static boolean getBoolean(String value) {
        return getBoolean(value, false);
    }

    /**
     * Matching ignores case, so "YES" gives true and "False" gives false; any other text, such as
     * "1", yields defaultValue.
     */
    static boolean getBoolean(String value, boolean defaultValue) {
        if (TextUtils.isEmpty(value)) {
            return defaultValue;
        } else if (value.equalsIgnoreCase("no") || value.equalsIgnoreCase("false")) {
            return false;
        } else if (value.equalsIgnoreCase("yes") || value.equalsIgnoreCase("true")) {
            return true;
        } else {
            return defaultValue;
        }
    }


    public static boolean isEmpty(String string) {
        return TextUtils.isEmpty(string);
    }
}
