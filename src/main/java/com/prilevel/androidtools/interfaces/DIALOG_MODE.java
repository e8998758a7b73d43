package com.prilevel.androidtools.interfaces;

/**
 * The kind of dialog to build; implemented by the app's dialog mode enum.
 */
public interface DIALOG_MODE {
}
