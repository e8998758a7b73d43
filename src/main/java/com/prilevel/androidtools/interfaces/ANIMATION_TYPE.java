package com.prilevel.androidtools.interfaces;

/**
 * A fragment transition; implemented by enums, which FragmentController matches by name.
 */
public interface ANIMATION_TYPE {
    String name();
}
