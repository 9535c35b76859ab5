/*
 * Static helpers for unit conversion, opening pages and email, and the daily reminder. The
 * reminder state lives in the "settings" preferences under one boolean key.
 * setNotificationCheckbox writes it and schedules or cancels a repeating 19:00 alarm that triggers
 * LocalPush, isAlarmed reads it, and ensureNotificationAvailability registers the alarm again when
 * it is set. Each of these builds the same broadcast intent with request code 0, so a new
 * registration replaces the old alarm instead of adding one.
 */
package nl.bririlio.whattowear.util;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;
import android.util.TypedValue;
import android.widget.CompoundButton;

import java.net.URL;
import java.util.Calendar;

import nl.bririlio.whattowear.R;
import nl.bririlio.whattowear.WebActivity;

public final class Util {

    private static final String PREF_KEY_ALARMED = "alarmed";

    private Util() {
    }

    public static int convertDip2Pixels(Context context, int dip) {
        // The cast truncates toward zero: 200 dip at density 2.0 gives 400, and 201 dip at density
        // 1.5 gives 301.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, context.getResources().getDisplayMetrics());
    }

    /**
     * Opens the page inside the app's WebActivity, not an external browser; the title extra is
     * added only when one is given.
     */
    public static void showUrlInBrowser(Context context, URL url, String windowTitle) {
        Log.i(Util.class.getCanonicalName(), "Loading URL: " + url.toString());

        Uri uriUrl = Uri.parse(url.toString());
        Intent intent = new Intent(context, WebActivity.class);
        intent.setData(uriUrl);

        if (windowTitle != null) {
            intent.putExtra(WebActivity.INTENT_EXTRA_WINDOW_TITLE, windowTitle);
        }

        context.startActivity(intent);
    }

    public static void sendEmail(Context context, String emailAddress, String subject, String body) {

        // SENDTO with a mailto URI limits the choice to apps that handle email.
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:" + emailAddress));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);

        context.startActivity(Intent.createChooser(intent, context.getString(R.string.share_via)));
    }

    public static boolean isAlarmed(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(PREF_KEY_ALARMED, false);
    }

    public static void setNotificationCheckbox(CompoundButton compoundButton, Activity activity, boolean init) {
        SharedPreferences sharedPreferences = activity.getSharedPreferences("settings", Context.MODE_PRIVATE);
        boolean alarmed = sharedPreferences.getBoolean(PREF_KEY_ALARMED, false);

        // With init true this only copies the stored state into the checkbox and schedules
        // nothing; otherwise the checkbox state is saved first and then drives the alarm.
        if (init) {
            compoundButton.setChecked(alarmed);
        } else {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean(PREF_KEY_ALARMED, compoundButton.isChecked());
            // apply() writes to disk asynchronously, but the in-memory preferences already hold
            // the new value for isAlarmed.
            editor.apply();

            AlarmManager am = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
            if (am == null) {
                return;
            }

            final Intent i = new Intent(activity.getBaseContext(), LocalPush.class);

            if (compoundButton.isChecked()) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(System.currentTimeMillis());
                // The date stays today, and the seconds and milliseconds keep their current
                // values: at 14:23:45 the trigger becomes 19:00:45 today, and after 19:00 the
                // first trigger time is already past.
                calendar.set(Calendar.HOUR_OF_DAY, 19);
                calendar.set(Calendar.MINUTE, 0);


                // Repeats every day from that first trigger, waking the device if it is asleep.
                PendingIntent pi = PendingIntent.getBroadcast(activity, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
                am.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                        AlarmManager.INTERVAL_DAY, pi);
            } else {
                // Cancelling matches the scheduled alarm's intent, request code and flags.
                am.cancel(PendingIntent.getBroadcast(activity, 0, i, PendingIntent.FLAG_UPDATE_CURRENT));
            }
        }
    }


    /**
     * Does nothing unless the stored flag is on. Otherwise it rebuilds the same pending intent as
     * setNotificationCheckbox, so repeated calls replace the alarm rather than add more.
     */
    public static void ensureNotificationAvailability(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        boolean alarmed = sharedPreferences.getBoolean(PREF_KEY_ALARMED, false);
        if (!alarmed) {
            return;
        }

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) {
            return;
        }

        // Built from the context itself rather than a base context, but it targets the same
        // receiver class, so the pending intents still match.
        final Intent intent = new Intent(context, LocalPush.class);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.HOUR_OF_DAY, 19);
        calendar.set(Calendar.MINUTE, 0);

        PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                AlarmManager.INTERVAL_DAY, pi);
    }
}
