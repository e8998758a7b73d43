package org.zennodor.android.controller;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.prilevel.androidtools.interfaces.NOTIFICATION_CHANNEL;

import org.zennodor.Functions;
import org.zennodor.android.activity.MainActivity;

/**
 * Posts the app's notifications. Each channel keeps one notification, posted under the channel's
 * id, so a later one replaces the earlier one and cancel(channel.getId()) removes it.
 */
public class NotificationController extends com.prilevel.androidtools.controller.NotificationController {

    public static NotificationController getInstance() {
        return (NotificationController) com.prilevel.androidtools.controller.NotificationController.getInstance();
    }

    public NotificationController(Context context, NOTIFICATION_CHANNEL[] notificationChannels) {
        super(context, notificationChannels);
    }

    public void showNotification(Context context, NOTIFICATION_CHANNEL channel, int icon, String title, String text,
                                 String bigText, int fragment) {
        showNotification(context, channel, icon, title, text, bigText, fragment, null);
    }

    /**
     * A tap opens MainActivity with the extras, plus "current_fragment" when fragment is a
     * FRAGMENT ordinal; -1 adds none.
     */
    public void showNotification(Context context, NOTIFICATION_CHANNEL channel, int icon, String title, String text,
                                 String bigText, int fragment, Bundle extras) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (extras != null) {
            intent.putExtras(extras);
        }
        if (fragment > -1) {
            intent.putExtra("current_fragment", fragment);
        }
        // One request code per channel, so channels do not overwrite each other's extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, channel.getId(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channel.name())
                .setSmallIcon(icon)
                .setContentTitle(title)
                .setContentText(text)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(bigText))
                .setPriority(channel.getPriority())
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        // Before API 26 the sound is set per notification instead of per channel.
        if (channel.getSound() > 0) {
            builder.setSound(Functions.getInstance().getResourceUri(context.getResources(), channel.getSound()));
        }

        notificationManager.notify(channel.getId(), builder.build());
    }
}
