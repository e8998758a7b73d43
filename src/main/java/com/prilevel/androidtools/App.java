package com.prilevel.androidtools;

import android.app.Application;

/**
 * Application base of apps built on this library. The app subclass sets up the shared
 * instances (Functions, JsonBuilders, the controllers) the rest of the library reads.
 */
public abstract class App extends Application {
}
