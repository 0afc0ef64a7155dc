/*
 * Registers two channels, "general" and "purchases", which share one importance level and each
 * take their title and description from string resources. createChannels may be called on any
 * Android version. A notification posted to a channel id must match one of these two strings.
 */
package com.fenteria.notifs;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.fenteria.R;

/**
 * Creates the notification channels the app posts to: general news and purchases.
 */
public class NotificationHelper {

    public void createChannels(Context context) {
        // Channels exist from Android 8 (O); older versions post without them.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;
        // The Class-based getSystemService lookup is used only after the Android 8 check above has
        // passed.
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        // Creating a channel whose id already exists does not add a second one, so calling this on
        // every start is harmless.
        manager.createNotificationChannel(newChannel(context, "general",
                R.string.notif_channel_title, R.string.notif_channel_general_description));
        manager.createNotificationChannel(newChannel(context, "purchases",
                R.string.notif_channel_title_purchases, R.string.notif_channel_general_description_purchases));
    }

    private NotificationChannel newChannel(Context context, String id, int titleRes, int descriptionRes) {
        // Android lets the user change a channel's importance after creation, so changing this
        // value later does not affect channels that already exist.
        NotificationChannel channel = new NotificationChannel(id, context.getString(titleRes),
                NotificationManager.IMPORTANCE_DEFAULT);
        channel.setDescription(context.getString(descriptionRes));
        return channel;
    }
}
