/*
 * Cancels notifications through the system NotificationManager. On API 26 and later it also
 * registers one notification channel for each NOTIFICATION_CHANNEL value passed to the
 * constructor. A static holder keeps a shared instance, and getInstance returns null until
 * setInstance has been called.
 */
package com.prilevel.androidtools.controller;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioAttributes;
import android.os.Build;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.prilevel.androidtools.interfaces.NOTIFICATION_CHANNEL;
import com.prilevel.androidtools.tools.Functions;

public class NotificationController {
    private static NotificationController instance;

    public static NotificationController getInstance() {
        return instance;
    }

    public static void setInstance(NotificationController instance) {
        NotificationController.instance = instance;
    }

    protected NotificationManager notificationManager;

    /**
     * The channel array is only read on API 26 and later, where channels exist; below that the
     * constructor just fetches the manager.
     */
    public NotificationController(Context context, NOTIFICATION_CHANNEL[] notificationChannels) {
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannels(context, notificationChannels);
        }
    }

    public void cancel(int id) {
        notificationManager.cancel(id);
    }

    public void cancelAll() {
        notificationManager.cancelAll();
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void createNotificationChannels(Context context, NOTIFICATION_CHANNEL[] notificationChannels) {

        // One attribute set is shared by every channel's sound: sonification content played with
        // notification usage.
        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                .build();

        for (NOTIFICATION_CHANNEL channel : notificationChannels) {
            // The enum constant's name is the channel ID, so a given constant always maps to the
            // same channel; the visible title comes from a string resource.
            NotificationChannel notificationChannel = new NotificationChannel(channel.name(), context.getString(channel.getTitleResId()), getPriority(channel.getPriority()));
            notificationChannel.enableLights(true);
            // A sound resource id of 0 or less means no custom sound, and the channel keeps the
            // system default.
            if (channel.getSound() > 0) {
                notificationChannel.setSound(Functions.getInstance().getResourceUri(context.getResources(), channel.getSound()), audioAttributes);
            }
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

    /**
     * Maps NotificationCompat priorities to channel importances. PRIORITY_DEFAULT and any unlisted
     * value fall through to IMPORTANCE_DEFAULT.
     */
    private int getPriority(int priority) {
        switch (priority) {
            case NotificationCompat.PRIORITY_MIN:
                return NotificationManager.IMPORTANCE_MIN;
            case NotificationCompat.PRIORITY_LOW:
                return NotificationManager.IMPORTANCE_LOW;
            case NotificationCompat.PRIORITY_HIGH:
                return NotificationManager.IMPORTANCE_HIGH;
            case NotificationCompat.PRIORITY_MAX:
                return NotificationManager.IMPORTANCE_MAX;
            default:
                return NotificationManager.IMPORTANCE_DEFAULT;
        }
    }
}
