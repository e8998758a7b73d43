package com.prilevel.androidtools;

import android.content.Context;
import android.os.Bundle;

/**
 * Usage events (content views and logins), written as log lines through Logger.
 */
public class Answers {
    private static final String TAG = "Answers";

    /**
     * The bundle holds the event's attributes, e.g. "type" = "Fragment" and "name" = the fragment
     * class; each key goes into the line as key=value.
     */
    public static void logContentView(Context context, Bundle bundle) {
        final StringBuilder event = new StringBuilder("ContentView");
        for (String key : bundle.keySet()) {
            event.append(' ').append(key).append('=').append(bundle.get(key));
        }
        Logger.i(TAG, event.toString());
    }

    public static void logLogin(Context context, boolean success) {
        Logger.i(TAG, "Login success=" + success);
    }
}
