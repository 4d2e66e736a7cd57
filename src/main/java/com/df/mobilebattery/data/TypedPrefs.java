/*
 * Wraps one private SharedPreferences file so that keys must be of type T, which stops a key of
 * one enum from being used on another store. Each key's toString() is the stored name. Getters
 * return the given default when the key is absent, and the one-argument forms fall back to 0 or
 * "". Each putter opens its own editor, writes one value and applies it.
 */
package com.df.mobilebattery.data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 基于SharedPreferences的一个封装，像Mapper约束一样对不同的Key取对应的值类型，使得API使用不易出错。
 */
public class TypedPrefs<T> {

    private SharedPreferences prefs;

    public TypedPrefs(final Context context, final String name) {
        prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    // GETTERS
    public int getInt(final T key) {
        return getInt(key, 0);
    }

    public int getInt(final T key, final int defVal) {
        // A null key throws NullPointerException at toString(), and reading a key that was stored
        // as another type throws ClassCastException.
        return prefs.getInt(key.toString(), defVal);
    }

    public long getLong(final T key, final long defVal) {
        return prefs.getLong(key.toString(), defVal);
    }

    public Boolean getBoolean(final T key, final Boolean defVal) {
        // The Boolean default is unboxed to boolean, so passing null throws NullPointerException.
        return prefs.getBoolean(key.toString(), defVal);
    }

    public String getString(final T key, final String defVal) {
        return prefs.getString(key.toString(), defVal);
    }

    public long getLong(final T key) {
        return getLong(key, 0);
    }

    // PUTTER
    public void putInt(final T key, final int val) {
        final SharedPreferences.Editor e = prefs.edit();
        e.putInt(key.toString(), val);
        // apply() updates the in-memory map at once and writes to disk in the background, so a
        // getInt straight after sees the new value.
        e.apply();
    }

    public void putLong(final T key, final long val) {
        final SharedPreferences.Editor e = prefs.edit();
        e.putLong(key.toString(), val);
        e.apply();
    }

    /**
     * A null val is unboxed and throws NullPointerException.
     */
    public void putBoolean(final T key, final Boolean val) {
        final SharedPreferences.Editor e = prefs.edit();
        e.putBoolean(key.toString(), val);
        e.apply();
    }

    public void putString(final T key, final String val) {
        final SharedPreferences.Editor e = prefs.edit();
        e.putString(key.toString(), val);
        e.apply();
    }

    public String getString(final T key) {
        return getString(key, "");
    }
}
