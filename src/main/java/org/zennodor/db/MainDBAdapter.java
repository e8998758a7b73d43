/*
 * Gives out one lazily created adapter; the synchronized getter stops concurrent first calls from
 * building two, and the application context avoids holding on to an Activity.
 */
package org.zennodor.db;

import android.content.Context;

public class MainDBAdapter extends MasterDBAdapter {

    private static MainDBAdapter instance = null;

    synchronized public static MainDBAdapter getInstance(Context context) {
        if(instance == null) {
            instance = new MainDBAdapter(context.getApplicationContext());
        }
        return instance;
    }

    private MainDBAdapter (Context context) {
        super(context);
    }
}
