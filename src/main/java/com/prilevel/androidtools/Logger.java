/*
 * Sends tagged log lines and exceptions to Firebase Crashlytics. Debug lines are sent only when
 * Environment.DEBUG or the flag set through setDebugger is true.
 */
package com.prilevel.androidtools;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class Logger {

    private static boolean isDebugger = false;

    public static void setDebugger(boolean isDebugger) {
        Logger.isDebugger = isDebugger;
    }

    public static void e(Throwable e) {
        FirebaseCrashlytics.getInstance().recordException(e);
        e.printStackTrace();
    }

    public static void e(String TAG, String msg) {
        log("E", TAG, msg);
    }

    public static void i(String TAG, String msg) {
        log("I", TAG, msg);
    }

    public static void w(String TAG, String msg) {
        log("W", TAG, msg);
    }

    public static void d(String TAG, String msg) {
        if (Environment.DEBUG || isDebugger) {
            log("D", TAG, msg);
        }
    }

    private static void log(String cat, String TAG, String msg) {
        // Each line is formatted as level/tag message; for example, e("Net", "fail") records
        // "E/Net fail".
        FirebaseCrashlytics.getInstance().log(String.format("%s/%s %s", cat, TAG, msg));
    }
}
