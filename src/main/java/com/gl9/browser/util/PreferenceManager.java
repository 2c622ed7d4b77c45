package com.gl9.browser.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's key-value settings. Reads give their default until preloadLocalData has opened the
 * preferences.
 */
public class PreferenceManager {

    private static PreferenceManager _sharedInstance;

    private Context context;
    private SharedPreferences preferences;

    public static PreferenceManager getSharedInstance() {
        if (_sharedInstance == null) {
            _sharedInstance = new PreferenceManager();
        }
        return _sharedInstance;
    }

    /**
     * Only stores the context, so it can be called before the context is attached.
     */
    public void initWithContext(Context context) {
        this.context = context;
    }

    public void preloadLocalData() {
        preferences = context.getSharedPreferences("browser", Context.MODE_PRIVATE);
    }

    public int getInt(String key, int defaultValue) {
        if (preferences == null) {
            return defaultValue;
        }
        return preferences.getInt(key, defaultValue);
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public String getString(String key, String defaultValue) {
        if (preferences == null) {
            return defaultValue;
        }
        return preferences.getString(key, defaultValue);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }
}
