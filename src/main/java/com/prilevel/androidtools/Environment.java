package com.prilevel.androidtools;

public class Environment {
    /**
     * Set by the app from its build config; while true, Logger.d lines are logged.
     */
    public static boolean DEBUG = false;
}
