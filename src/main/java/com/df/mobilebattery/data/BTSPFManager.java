/*
 * Keeps one process-wide set of three typed preference stores, each bound to its own
 * SharedPreferences file and keyed by one enum. Callers get the shared object through getInstance
 * and then read or write through the field whose enum matches the key. Each enum constant's name
 * becomes the stored key string, so the enum decides which file a value lands in.
 */
package com.df.mobilebattery.data;

import android.content.Context;

/**
 * Use Typed SharedPreferences to manage.
 */
public class BTSPFManager {

    public final TypedPrefs<EnumBattery> batteryPrefs;
    public final TypedPrefs<EnumIMConfig> configPrefs;
    public final TypedPrefs<EnumBatteryData> batteryDataPrefs;

    /**
     * Created lazily on the first getInstance call and never reset, so it lives as long as the
     * process.
     */
    private static BTSPFManager instance = null;

    private BTSPFManager(final Context context) {
        batteryPrefs = new TypedPrefs<>(context, "mobilebattery");
        configPrefs = new TypedPrefs<>(context, "mobileconfig");
        batteryDataPrefs = new TypedPrefs<>(context, "battery_usage_counter");
    }

    /**
     * Synchronized so that concurrent first calls build only one instance; the context passed on
     * later calls is ignored.
     */
    public static synchronized BTSPFManager getInstance(final Context context) {
        if( instance == null ) {
            //use app ctx
            instance = new BTSPFManager(context.getApplicationContext());

        }
        return instance;
    }


    /**
     * Keys for the "mobilebattery" file; renaming a constant changes its stored key, so values
     * saved under the old name are no longer read.
     */
    public enum EnumBattery{
        upload_suspect_2_server_url, isFirstRun, oldversionCode, currentversioncode, background_auto_optimization, switch_notification_bar_show,
        switch_notification_recharge_complete_show, full_level, lasttime_not_full,
        DEEP_SAVE_SHOWN_PACKAGE,
        MODE_ENTRANCE_CLICKED, DEEP_SAVE_FIRST_SAVE,
        SHOW_LOCK_SCREEN, LAST_RED_DOT_CLICK, HAS_CREATEED_SHORTCUT, last_optimize_complete_time, last_deepkill_complete_time, onekey_act_local_ad_index, haspush_rate_dialog, haspush_choose_dialog, optimized_saved_time, ONEKEY_TIME, trickle_time, set_trickle_time_time, full_task_status, full_charging_status,
        LOW_POWER_NOTIFICATION, LAST_MODE_BEFORE_LL, CURRENT_MODE_ID, IN_LOW_POWER_LONG_LIFE, LOW_POWER_NOTIFICATION_CLEAR,

        ACCESSIBILITY_ENABLE_BEFORE_DEEP_SAVING, ACCESSIBILITY_ENABLE_AFTER_GUIDANCE, HIDE_SYSTEM_CONSUMPTION_APP,
        NEW_VERSION_APK_PATH, NEW_VERSION_APK_VERSION, LAST_SHOW_UPDATE_TIME, UPDATE_SHOW_COUNT, IGNORE_VERSION,
        LAST_RECOMMEND_TIME, SHOW_RECOMMEND_COUNT, SHOW_RECOMMEND_HASH, LAST_TIME_CALL_COOLER,

        SERVER_IGNORE_ID, SERVER_NEW_VERSION_CODE, SERVER_DOWNLOADED_SERVER_ID,
        LAST_FETCH_INFO_TIME,

        // JSON string arrays of package names, written by config.BatteryPrefs
        WHITE_LIST, BLACK_WHITE_LIST, KILLED_APPS
    }

    /**
     * Keys for the "mobileconfig" file, read and written through configPrefs.
     */
    public enum EnumIMConfig {

        ShowFirstPage, hasFirstEnterHomeOptimizeToday,
        lastOptimizeTime
    }

    /**
     * Data recorded for battery usage.
     */
    public enum EnumBatteryData {

        /**
         * How many ms per percentage level.
         */
        battery_charge_ms_per_percent_shown, battery_discharge_ms_per_percent_shown
    }


}
