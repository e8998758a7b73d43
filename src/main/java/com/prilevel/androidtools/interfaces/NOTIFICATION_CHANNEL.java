package com.prilevel.androidtools.interfaces;

/**
 * A notification channel; implemented by the app's channel enum, whose name() is the channel id.
 */
public interface NOTIFICATION_CHANNEL {
    String name();

    int getTitleResId();

    /**
     * -2 to 2, as NotificationCompat.PRIORITY_MIN to PRIORITY_MAX.
     */
    int getPriority();

    /**
     * Raw resource id of the sound; 0 or less for the default sound.
     */
    int getSound();

    /**
     * Notification id used for this channel's notifications.
     */
    int getId();
}
