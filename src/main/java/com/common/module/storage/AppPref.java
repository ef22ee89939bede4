/*
 * Gives the app one cached wrapper around the private SharedPreferences file app_pref, with
 * boolean and string getters and setters keyed by name. getInstance always stores the application
 * context, so passing an Activity does not keep that Activity alive. Writes use apply, which
 * updates the in-memory values at once and saves them to disk in the background.
 */
package com.common.module.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings and flags, kept in one SharedPreferences file.
 */
public class AppPref {

    private static AppPref instance;

    private final Context appContext;
    private final SharedPreferences preferences;

    private AppPref(Context appContext) {
        this.appContext = appContext;
        preferences = appContext.getSharedPreferences("app_pref", Context.MODE_PRIVATE);
    }

    /** One instance per application; a new application (process) gets a fresh one. */
    public static synchronized AppPref getInstance(Context context) {
        context = context.getApplicationContext();
        // This is a reference comparison, so the cache is rebuilt only when a different
        // application context is passed.
        if (instance == null || instance.appContext != context) {
            instance = new AppPref(context);
        }
        return instance;
    }

    public boolean getValue(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public String getValue(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public void setValue(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public void setValue(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }
}
