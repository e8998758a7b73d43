package com.prilevel.androidtools.interfaces;

/**
 * A fragment type; implemented by the app's fragment enum. Its toString() is the fragment tag
 * and its ordinal() is saved and passed in intents.
 */
public interface FRAGMENT {
    int ordinal();
}
