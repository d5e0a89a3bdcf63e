package com.cyvadex.dning.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.cyvadex.dning.App;

/**
 * Key-value store of the app. The SharedPreferences are looked up on the current App for every
 * call, so a new Application instance never sees another one's store.
 */
public class PreferenceStore {

    private static final String NAME = "dning_prefs";
    private static final PreferenceStore INSTANCE = new PreferenceStore();

    private PreferenceStore() {
    }

    public static PreferenceStore getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs() {
        return App.getInstance().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /**
     * "" when the key was never stored.
     */
    public String getString(String key) {
        return prefs().getString(key, "");
    }

    public String getString(String key, String def) {
        return prefs().getString(key, def);
    }

    public void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key, boolean def) {
        return prefs().getBoolean(key, def);
    }

    public void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }
}
