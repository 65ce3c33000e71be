package net.brabevel.common.preference;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Typed get/put over the app's one SharedPreferences file. put() writes at once; edit() hands out
 * one shared editor whose changes are written by the next commit().
 */
public class BasePreference {

    private static final String PREF_NAME = "oitalk_pref";

    private final SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    public BasePreference(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The stored string, or "" when the key is not set.
     */
    protected String get(String key) {
        return prefs.getString(key, "");
    }

    protected boolean get(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    protected int get(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    protected long get(String key, long defValue) {
        return prefs.getLong(key, defValue);
    }

    protected void put(String key, String value) {
        prefs.edit().putString(key, value).commit();
    }

    protected void put(String key, boolean value) {
        prefs.edit().putBoolean(key, value).commit();
    }

    protected void put(String key, int value) {
        prefs.edit().putInt(key, value).commit();
    }

    protected void put(String key, long value) {
        prefs.edit().putLong(key, value).commit();
    }

    protected synchronized SharedPreferences.Editor edit() {
        if (editor == null) {
            editor = prefs.edit();
        }
        return editor;
    }

    protected synchronized void commit() {
        if (editor != null) {
            editor.commit();
            editor = null;
        }
    }
}
