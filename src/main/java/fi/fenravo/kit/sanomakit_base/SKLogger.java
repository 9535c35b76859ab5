/*
 * Routes messages to android.util.Log under one fixed tag, at the level named by LogType, and
 * drops all of them while logEnabled is false.
 */
package fi.fenravo.kit.sanomakit_base;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

public class SKLogger {

    public static final String LOG_TAG = "FenravoKit";

    /**
     * FenravoKit.init overwrites this with FenravoKit.DEBUG, so logging is on by default only until
     * init runs.
     */
    static boolean logEnabled = true;

    public static void log(@NonNull final LogType type, @NonNull final String msg) {
        log(type, msg, null);
    }

    /**
     * Checks the flag first, so disabled logging costs a single read. The two-argument overload
     * passes null for the Throwable.
     */
    public static void log(@NonNull final LogType type, @NonNull final String msg, @Nullable final Throwable t) {
        if(!logEnabled) {
            return;
        }
        switch (type) {
            case ERROR:
                logError(msg, t);
                break;
            case WARNING:
                logWarning(msg, t);
                break;
            case INFO:
                logInfo(msg, t);
                break;
            case DEBUG:
                logDebug(msg, t);
                break;
            case VERBOSE:
                logVerbose(msg, t);
                break;
            // All five levels have their own case, so no current constant reaches this default; it
            // falls back to debug.
            default:
                logDebug(msg, t);
                break;
        }
    }

    private static void logVerbose(final String msg, final Throwable t) {
        Log.v(LOG_TAG, msg, t);
    }
    private static void logDebug(final String msg, final Throwable t) {
        Log.d(LOG_TAG, msg, t);
    }
    private static void logInfo(final String msg, final Throwable t) {
        Log.i(LOG_TAG, msg, t);
    }

    private static void logWarning(final String msg, final Throwable t) {
        Log.w(LOG_TAG, msg, t);
    }

    private static void logError(final String msg, final Throwable t) {
        Log.e(LOG_TAG, msg, t);
    }

    public enum LogType {
        VERBOSE, DEBUG, INFO, WARNING, ERROR
    }
}
