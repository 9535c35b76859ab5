/*
 * Shows the daily reminder notification when the alarm that Util schedules fires its broadcast.
 * onReceive delegates to notification(), which builds an intent that opens SplashActivity and
 * carries the title and text as extras. It then makes sure the notification channel exists on
 * Android 8.0 and later, and posts the notification.
 */
package nl.bririlio.whattowear.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import nl.bririlio.whattowear.R;
import nl.bririlio.whattowear.SplashActivity;

public class LocalPush extends BroadcastReceiver {
    /**
     * The same id is passed to both the channel and the builder; on Android 8.0 and later they
     * must match for the notification to show.
     */
    private final static String CHANNEL_ID = "WhatToWear";

    @Override
    public void onReceive(Context context, Intent intent) {
        notification(context);
    }

    public void notification(Context context) {
        String title = context.getString(R.string.app_name);
        String text = "Bekijk de nieuwe look!";
        Intent notificationIntent = new Intent(context, SplashActivity.class);
        notificationIntent.putExtra("title", title);
        notificationIntent.putExtra("text", text);

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and replaces its
        // extras on each call.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            return;
        }

        // The channel is created only once; later calls find it registered and skip this block, so
        // changes to the settings here do not reach a channel that already exists.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O
                && notificationManager.getNotificationChannel(CHANNEL_ID) == null
                ) {
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, "What To Wear", NotificationManager.IMPORTANCE_DEFAULT);
            mChannel.setDescription("What To Wear notification channel");
            mChannel.enableLights(true);
            mChannel.setShowBadge(true);
            notificationManager.createNotificationChannel(mChannel);
        }


        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                .setSmallIcon(R.drawable.ic_stat_notification)
                .setTicker(text)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        Notification notification = builder.build();
        // The fixed id 12 makes each reminder replace the previous one rather than stacking.
        notificationManager.notify(12, notification);
    }

}
