/*
 * Drives AboutActivity under Robolectric and checks what its buttons do through shadows. The
 * AlarmManager shadow shows the notification alarm, and the application shadow gives the next
 * activity intent started. Each check builds a fresh activity with start(). The notification test
 * builds a second activity to see that the stored setting is read back.
 */
package nl.bririlio.whattowear;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

import nl.bririlio.whattowear.util.LocalPush;
import nl.bririlio.whattowear.util.Util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The About screen: notifications box, legal pages and feedback mail.
 */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {
    /**
     * Robolectric's Application for the running test; all shadows below are taken from it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** The notifications box stores the setting and schedules or cancels the daily 19:00 alarm. */
    @Test
    public void notificationsBoxSchedulesDailyAlarm() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        CheckBox box = start().findViewById(R.id.notifications);
        assertFalse(box.isChecked());
        // A fresh start has the box unchecked and no alarm scheduled.
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        box.performClick();
        assertTrue(Util.isAlarmed(app));
        // One click stores the setting and schedules exactly one alarm.
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // The alarm repeats daily; its first trigger falls at 19:00 in the default Calendar's time
        // zone.
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(19, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, at.get(Calendar.MINUTE));
        Intent broadcast = shadowOf(alarm.operation).getSavedIntent();
        assertTrue(shadowOf(alarm.operation).isBroadcast());
        // The PendingIntent must be a broadcast aimed at LocalPush.
        assertEquals(LocalPush.class.getName(), broadcast.getComponent().getClassName());

        // A new activity reads the stored setting, so the box starts checked; clicking it again
        // cancels the alarm.
        box = start().findViewById(R.id.notifications);
        assertTrue(box.isChecked());
        box.performClick();
        assertFalse(Util.isAlarmed(app));
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    /** Copyright, disclaimer and privacy open Web with their URL and title. */
    @Test
    public void legalButtonsOpenWebWithTitles() {
        AboutActivity activity = start();
        int[] buttons = {R.id.about_button_copyright, R.id.about_button_disclaimer, R.id.about_button_privacy};
        String[] titles = {"Copyright", "Disclaimer", "Privacyverklaring"};
        // Disclaimer and privacy share the same type parameter, so only the title tells them
        // apart.
        String[] types = {"type=cr", "type=pc", "type=pc"};

        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each round sees only the
            // start caused by its own button.
            Intent web = shadowOf(app).getNextStartedActivity();
            assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
            assertTrue(web.getDataString().startsWith("https://service.publisher.example/"));
            assertTrue(web.getDataString().contains(types[i]));
            assertEquals(titles[i], web.getStringExtra(WebActivity.INTENT_EXTRA_WINDOW_TITLE));
        }

        activity.findViewById(R.id.headerButtonBack).performClick();
        // The header back button finishes the screen.
        assertTrue(activity.isFinishing());
    }

    /** Feedback opens a mail chooser whose text carries OS version, model and app version. */
    @Test
    public void feedbackOpensMailChooser() {
        ViewGroup box = (ViewGroup) start().findViewById(R.id.about_button_privacy).getParent();
        // The feedback button is found as the last child of the privacy button's parent rather
        // than by an id.
        View feedback = box.getChildAt(box.getChildCount() - 1);
        assertEquals(app.getString(R.string.feedback_button), ((TextView) feedback).getText().toString());

        feedback.performClick();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:contact@examplestyle.example", mail.getDataString());
        assertEquals(app.getString(R.string.feedback_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String text = mail.getStringExtra(Intent.EXTRA_TEXT);
        // Each line of the mail text ends in a newline except the app-version line, which comes
        // last.
        assertTrue(text, text.contains("Android-versie: " + Build.VERSION.RELEASE + "\n"));
        assertTrue(text, text.contains("Toestel: " + Build.MODEL + "\n"));
        assertTrue(text, text.endsWith("Appversie: 1.0"));
    }

    private AboutActivity start() {
        return Robolectric.buildActivity(AboutActivity.class).setup().get();
    }
}
