/*
 * Wraps one private preferences file with typed getters and setters keyed by strings. Each setter
 * applies its own edit.
 */
package com.selvatra.hdwallpaper.manager;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, in one preferences file shared by the settings screen and the worker.
 */
public class PrefManager {
    private static final String PREF_NAME = "hdwallpaper_prefs";
    private SharedPreferences pref;

    public PrefManager(Context context) {
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public String getString(String key, String defValue) {
        return pref.getString(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return pref.getBoolean(key, defValue);
    }

    /**
     * A key that was never saved reads as 0, because there is no caller-supplied default here.
     */
    public int getInt(String key) {
        return pref.getInt(key, 0);
    }

    public void setString(String key, String value) {
        // apply() updates the in-memory values before it returns, so a get straight after a set
        // sees the new value, while the disk write happens later.
        pref.edit().putString(key, value).apply();
    }

    public void setBoolean(String key, boolean value) {
        pref.edit().putBoolean(key, value).apply();
    }

    public void setInt(String key, int value) {
        pref.edit().putInt(key, value).apply();
    }
}
