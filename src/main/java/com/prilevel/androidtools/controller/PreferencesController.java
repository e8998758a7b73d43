/*
 * Wraps the app's default SharedPreferences with typed getters and setters, and stores the OAuth
 * token there as a JSON string under OAUTH_TOKEN. setPreferences lets another store replace the
 * default one for every later call.
 */
package com.prilevel.androidtools.controller;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.prilevel.androidtools.oauth2.Token;

public class PreferencesController {
    public static String OAUTH_TOKEN = "oauth_token";

    private SharedPreferences preferences;
    private Context context;

    public Context getContext() {
        return context;
    }

    public void setPreferences(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public PreferencesController(Context context) {
        this.context = context;
        setPreferences(PreferenceManager.getDefaultSharedPreferences(context));
    }

    public SharedPreferences get(){
        return preferences;
    }
    /**
     * Each setter writes one key and calls commit, which writes synchronously; the returned
     * success flag is discarded.
     */
    public void setEditorValue(String key, int value) {
        SharedPreferences.Editor ed = preferences.edit();
        ed.putInt(key, value);
        ed.commit();
    }

    public void setEditorValue(String key, long value) {
        SharedPreferences.Editor ed = preferences.edit();
        ed.putLong(key, value);
        ed.commit();
    }

    public void setEditorValue(String key, String value) {
        SharedPreferences.Editor ed = preferences.edit();
        ed.putString(key, value);
        ed.commit();
    }

    public void setEditorValue(String key, boolean value) {
        SharedPreferences.Editor ed = preferences.edit();
        ed.putBoolean(key, value);
        ed.commit();
    }

    public String getEditorValue(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    /**
     * The overload is chosen by the default's static type: getEditorValue(key, 0) calls getInt, so
     * a key saved as a long needs 0L, otherwise SharedPreferences throws ClassCastException.
     */
    public Long getEditorValue(String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }

    public int getEditorValue(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public boolean getEditorValue(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    /**
     * Unlike the setters, removal uses apply, which returns before the write reaches disk.
     */
    public void removePreference(String key) {
        SharedPreferences.Editor ed = preferences.edit();
        ed.remove(key);
        ed.apply();
    }

    public void setOAuthToken(Token token) {
        setEditorValue(OAUTH_TOKEN, token.toJson());
    }

    public Token getOAuthToken() {
        // A missing key yields null rather than an empty token.
        String json = getEditorValue(OAUTH_TOKEN, null);
        return json != null? Token.fromJson(json) : null;
    }
}
