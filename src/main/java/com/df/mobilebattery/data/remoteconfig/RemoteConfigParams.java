/*
 * Offers static get and put helpers over the private "remote_config_params_recorder" preferences
 * file, using raw string keys. The file is reached through BTApplication.getInstance(), so the
 * application object must already exist. Each call fetches the preferences again. Most calls
 * overwrite the static prefs and editor fields, but each call only reads back what it has just
 * set. Getters return the caller's default when a key is absent.
 */
package com.df.mobilebattery.data.remoteconfig;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;

import com.df.mobilebattery.base.BTApplication;

public class RemoteConfigParams {
    private static SharedPreferences.Editor editor;
    private static SharedPreferences prefs;

    /**
     * Uses a local editor and leaves the static fields unchanged.
     */
    public static void putInt(String key, int value) {
        SharedPreferences.Editor editor = BTApplication.getInstance().getSharedPreferences(
                "remote_config_params_recorder", Context.MODE_PRIVATE).edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public static void putString(String key, @Nullable String value) {
        prefs = BTApplication.getInstance().getSharedPreferences("remote_config_params_recorder",
                Context.MODE_PRIVATE);
        editor = prefs.edit();
        // A null value removes the key, so a later getString returns its defValue.
        editor.putString(key, value);
        editor.apply();
    }

    public static void putBoolean(String key, boolean value) {
        prefs = BTApplication.getInstance().getSharedPreferences("remote_config_params_recorder",
                Context.MODE_PRIVATE);
        editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public static int getInt(String key, int defValue) {
        prefs = BTApplication.getInstance().getSharedPreferences("remote_config_params_recorder",
                Context.MODE_PRIVATE);
        // Returns defValue when the key is absent, for example getInt("k", 5) on an empty file
        // gives 5.
        return prefs.getInt(key, defValue);
    }

    public static String getString(String key, String defValue) {
        prefs = BTApplication.getInstance().getSharedPreferences("remote_config_params_recorder",
                Context.MODE_PRIVATE);
        return prefs.getString(key, defValue);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        prefs = BTApplication.getInstance().getSharedPreferences("remote_config_params_recorder",
                Context.MODE_PRIVATE);
        return prefs.getBoolean(key, defValue);
    }


}
