/*
 * Checks in Robolectric that Util.ensureNotificationAvailability schedules the daily alarm only
 * when the "alarmed" setting is on, and that firing it posts the local notification. The shadow
 * alarm manager fires the scheduled alarm, and idling the main looper lets the broadcast reach
 * LocalPush. The notification's id, texts, channel, auto-cancel flag and target are then read back
 * from the shadow notification manager.
 */
package nl.bririlio.whattowear.util;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import nl.bririlio.whattowear.SplashActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The daily notification posted when the 19:00 alarm goes off.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalPushTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** The alarm's broadcast reaches LocalPush, which posts one notification that opens the splash. */
    @Test
    public void alarmBroadcastPostsNotificationOpeningSplash() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // The "alarmed" setting is unset here, which counts as off.
        Util.ensureNotificationAvailability(app);
        assertTrue("no alarm while the setting is off", alarms.getScheduledAlarms().isEmpty());

        app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putBoolean("alarmed", true).apply();
        // Two calls in a row must still leave a single alarm, so a repeated call does not stack a
        // second one.
        Util.ensureNotificationAvailability(app);
        Util.ensureNotificationAvailability(app);
        assertEquals(1, alarms.getScheduledAlarms().size());

        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        // Idling delivers the fired broadcast to the receiver on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, notifications.size());
        // The notification is posted under id 12.
        Notification notification = notifications.getNotification(12);
        assertNotNull(notification);
        assertEquals("What to wear", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Bekijk de nieuwe look!", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("WhatToWear", notification.getChannelId());
        assertNotNull(((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotificationChannel("WhatToWear"));
        assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertTrue(shadowOf(notification.contentIntent).isActivity());
        assertEquals(SplashActivity.class.getName(), open.getComponent().getClassName());

        // A second firing posts under the same id 12, replacing the first, so the count stays at
        // 1.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("the next day's notification replaces the last", 1, notifications.size());
    }
}
