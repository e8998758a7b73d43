package com.prilevel.androidtools.adapter;

import android.widget.BaseAdapter;

/**
 * Base of the drawer menu list adapters held by ControllerActivity.
 */
public abstract class MainMenuAdapter extends BaseAdapter {
}
