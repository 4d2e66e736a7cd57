/*
 * Stores the battery app's settings, bookkeeping values and package lists, with every read and
 * write going through prefs(context) to the batteryPrefs store of the BTSPFManager singleton. Each
 * scalar accessor reads or writes one EnumBattery key. Getters pass an explicit default where the
 * code gives one; the one-argument getters leave an unset key's value to TypedPrefs. Package lists
 * pass through readList and writeList, which turn a Java collection into one Gson JSON string
 * under a single key and back. Every public list method except getIgnoreList is static
 * synchronized, so all of them share the BatteryPrefs.class lock and one call's read and write
 * cannot interleave with another's.
 */
package com.df.mobilebattery.config;

import android.content.Context;

import com.df.mobilebattery.data.BTSPFManager;
import com.df.mobilebattery.data.BTSPFManager.EnumBattery;
import com.df.mobilebattery.data.TypedPrefs;
import com.df.mobilebattery.data.bean.NqApplication;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

/**
 * Typed getters and setters over the "mobilebattery" file (BTSPFManager.batteryPrefs). Each key
 * keeps one type. Times are System.currentTimeMillis() values, savings are minutes.
 * The package lists are JSON string arrays; their read-modify-write helpers are synchronized
 * because worker threads call them too.
 */
public class BatteryPrefs {

    /**
     * The handle is looked up from the singleton on every call and never cached. Any Context the
     * caller has is enough, and every accessor below reaches the same store.
     */
    private static TypedPrefs<EnumBattery> prefs(Context context) {
        return BTSPFManager.getInstance(context).batteryPrefs;
    }

    // ---------- version codes ----------
    public static int getOldVersionCode(Context context) {
        // Both version codes read 0 until their setters have run once, so a first start sees 0 for
        // old and current alike.
        return prefs(context).getInt(EnumBattery.oldversionCode, 0);
    }

    public static void setOldVersionCode(Context context, int code) {
        prefs(context).putInt(EnumBattery.oldversionCode, code);
    }

    public static int getCurrentVersionCode(Context context) {
        return prefs(context).getInt(EnumBattery.currentversioncode, 0);
    }

    public static void setCurrentVersionCode(Context context, int code) {
        prefs(context).putInt(EnumBattery.currentversioncode, code);
    }

    // ---------- settings toggles ----------
    /** Status-bar notification; on by default, as PowerStateManager reads it. */
    public static boolean isSwitchNotificationBarShow(Context context) {
        return prefs(context).getBoolean(EnumBattery.switch_notification_bar_show, true);
    }

    public static void setSwitchNotificationBarShow(Context context, boolean show) {
        prefs(context).putBoolean(EnumBattery.switch_notification_bar_show, show);
    }

    /** Charge boost (lock screen while charging); off until the user turns it on. */
    public static boolean isShowLockScreen(Context context) {
        return prefs(context).getBoolean(EnumBattery.SHOW_LOCK_SCREEN, false);
    }

    public static void setShowLockScreen(Context context, boolean show) {
        prefs(context).putBoolean(EnumBattery.SHOW_LOCK_SCREEN, show);
    }

    /** Low-battery alert; on by default. */
    public static boolean isLowPowerNotification(Context context) {
        return prefs(context).getBoolean(EnumBattery.LOW_POWER_NOTIFICATION, true);
    }

    public static void setLowPowerNotification(Context context, boolean on) {
        prefs(context).putBoolean(EnumBattery.LOW_POWER_NOTIFICATION, on);
    }

    public static boolean isHideSystemConsumptionApp(Context context) {
        return prefs(context).getBoolean(EnumBattery.HIDE_SYSTEM_CONSUMPTION_APP, false);
    }

    public static void setHideSystemConsumptionApp(Context context, boolean hide) {
        prefs(context).putBoolean(EnumBattery.HIDE_SYSTEM_CONSUMPTION_APP, hide);
    }

    // ---------- UI flags ----------
    public static boolean isModeEntranceClicked(Context context) {
        return prefs(context).getBoolean(EnumBattery.MODE_ENTRANCE_CLICKED, false);
    }

    public static void setModeEntranceClicked(Context context, boolean clicked) {
        prefs(context).putBoolean(EnumBattery.MODE_ENTRANCE_CLICKED, clicked);
    }

    public static long getLastRedDotClick(Context context) {
        // No default is passed here, so an unset click time is whatever TypedPrefs returns for a
        // missing long key.
        return prefs(context).getLong(EnumBattery.LAST_RED_DOT_CLICK);
    }

    public static void setLastRedDotClick(Context context, long time) {
        prefs(context).putLong(EnumBattery.LAST_RED_DOT_CLICK, time);
    }

    public static void setAccessibilityEnableBeforeDeepSaving(Context context, boolean enabled) {
        prefs(context).putBoolean(EnumBattery.ACCESSIBILITY_ENABLE_BEFORE_DEEP_SAVING, enabled);
    }

    // ---------- optimise and deep-save bookkeeping ----------
    public static long getOneKeyTime(Context context) {
        return prefs(context).getLong(EnumBattery.ONEKEY_TIME);
    }

    public static void setOneKeyTime(Context context, long time) {
        prefs(context).putLong(EnumBattery.ONEKEY_TIME, time);
    }

    public static long getLastOptimizeCompleteTime(Context context) {
        return prefs(context).getLong(EnumBattery.last_optimize_complete_time);
    }

    public static void setLastOptimizeCompleteTime(Context context, long time) {
        prefs(context).putLong(EnumBattery.last_optimize_complete_time, time);
    }

    public static long getLastDeepKillCompleteTime(Context context) {
        return prefs(context).getLong(EnumBattery.last_deepkill_complete_time);
    }

    public static void setLastDeepKillCompleteTime(Context context, long time) {
        prefs(context).putLong(EnumBattery.last_deepkill_complete_time, time);
    }

    public static int getDeepSaveFirstSave(Context context) {
        return prefs(context).getInt(EnumBattery.DEEP_SAVE_FIRST_SAVE);
    }

    public static void setDeepSaveFirstSave(Context context, int minutes) {
        prefs(context).putInt(EnumBattery.DEEP_SAVE_FIRST_SAVE, minutes);
    }

    public static int getOptimizedSavedTime(Context context) {
        return prefs(context).getInt(EnumBattery.optimized_saved_time);
    }

    public static void setOptimizedSavedTime(Context context, int minutes) {
        prefs(context).putInt(EnumBattery.optimized_saved_time, minutes);
    }

    // ---------- package lists ----------
    private static ArrayList<String> readList(Context context, EnumBattery key) {
        // An unset key reads as "[]", which parses to an empty array. Gson gives null for an empty
        // stored string, and the null check turns that into an empty list as well. Wrapping
        // Arrays.asList in a new ArrayList gives the caller a mutable copy that can be added to
        // and removed from. Stored text that is not a JSON string array makes Gson throw out to
        // the caller.
        String[] items = new Gson().fromJson(prefs(context).getString(key, "[]"), String[].class);
        return items == null ? new ArrayList<String>() : new ArrayList<>(Arrays.asList(items));
    }

    private static void writeList(Context context, EnumBattery key, Collection<String> items) {
        // Any Collection is accepted. A HashSet is written in its own iteration order, so the
        // stored white list may come out in a different order on each write, for example ["b","a"]
        // after ["a","b"].
        prefs(context).putString(key, new Gson().toJson(items));
    }

    /** Replaces the stored killed apps with the package names of the given apps. */
    public static synchronized void saveKilledApps(Context context, List<NqApplication> apps) {
        // The list is replaced, not merged. An empty apps list stores "[]", the same result as
        // clearKilledApps. Duplicate package names are kept as they come.
        List<String> packages = new ArrayList<>();
        for (NqApplication app : apps) {
            packages.add(app.packageName);
        }
        writeList(context, EnumBattery.KILLED_APPS, packages);
    }

    public static synchronized ArrayList<String> getKilledApps(Context context) {
        return readList(context, EnumBattery.KILLED_APPS);
    }

    public static synchronized void clearKilledApps(Context context) {
        writeList(context, EnumBattery.KILLED_APPS, new ArrayList<String>());
    }

    /** Packages left out of optimising (the ignore list). Returns a copy. */
    public static synchronized HashSet<String> getWhiteList(Context context) {
        // Going through a HashSet removes duplicates in the stored array. Changes to the returned
        // set persist only when it is passed back through writeList.
        return new HashSet<>(readList(context, EnumBattery.WHITE_LIST));
    }

    /** The ignore list is the white list. */
    public static HashSet<String> getIgnoreList(Context context) {
        // This method holds no lock of its own; it takes the class lock inside getWhiteList.
        return getWhiteList(context);
    }

    public static synchronized void addToWhiteList(String pkg, Context context) {
        // The call re-enters the lock this method already holds, which Java monitors allow. The
        // write happens only when add reports a change, so adding a package already on the list
        // stores nothing.
        HashSet<String> set = getWhiteList(context);
        if (set.add(pkg)) {
            writeList(context, EnumBattery.WHITE_LIST, set);
        }
    }

    public static synchronized void removeFromWhiteList(String pkg, Context context) {
        HashSet<String> set = getWhiteList(context);
        // When pkg is absent, remove returns false and the stored list stays as it was.
        if (set.remove(pkg)) {
            writeList(context, EnumBattery.WHITE_LIST, set);
        }
    }

    /**
     * Protected apps the user took off the white list, so SplashActivity does not add them back
     * automatically. Written by addToBlackWhite and removeFromBlackWhite below.
     */
    public static synchronized ArrayList<String> getBlackWhite(Context context) {
        return readList(context, EnumBattery.BLACK_WHITE_LIST);
    }

    /** Records that the user removed protected app pkg from the white list. */
    public static synchronized void addToBlackWhite(Context context, String pkg) {
        ArrayList<String> list = getBlackWhite(context);
        // The contains check keeps this list free of duplicates and keeps insertion order. Adding
        // "x" twice stores ["x"] once.
        if (!list.contains(pkg)) {
            list.add(pkg);
            writeList(context, EnumBattery.BLACK_WHITE_LIST, list);
        }
    }

    /** Forgets that record, as the user puts protected app pkg back on the white list. */
    public static synchronized void removeFromBlackWhite(Context context, String pkg) {
        ArrayList<String> list = getBlackWhite(context);
        // ArrayList.remove(Object) drops only the first match and returns false when pkg is
        // absent, in which case nothing is written.
        if (list.remove(pkg)) {
            writeList(context, EnumBattery.BLACK_WHITE_LIST, list);
        }
    }

    // ---------- modes (LitePal ids: 1 general, 2 long life, 3 sleep, 4 my mode) ----------
    /** 0 means no mode chosen. */
    public static long getCurrentModeId(Context context) {
        return prefs(context).getLong(EnumBattery.CURRENT_MODE_ID);
    }

    public static void setCurrentModeId(Context context, long id) {
        prefs(context).putLong(EnumBattery.CURRENT_MODE_ID, id);
    }

    public static long getLastModeBeforeLl(Context context) {
        return prefs(context).getLong(EnumBattery.LAST_MODE_BEFORE_LL);
    }

    public static void setLastModeBeforeLl(Context context, long id) {
        prefs(context).putLong(EnumBattery.LAST_MODE_BEFORE_LL, id);
    }

    /**
     * This flag reads false until setInLowPowerLongLife(true) has been called.
     */
    public static boolean isInLowPowerLongLife(Context context) {
        return prefs(context).getBoolean(EnumBattery.IN_LOW_POWER_LONG_LIFE, false);
    }

    public static void setInLowPowerLongLife(Context context, boolean in) {
        prefs(context).putBoolean(EnumBattery.IN_LOW_POWER_LONG_LIFE, in);
    }

    // ---------- low-power and full-charge state ----------
    public static boolean getLowPowerNotificationClear(Context context) {
        // This flag reads false until it is set, like every boolean getter in this section.
        return prefs(context).getBoolean(EnumBattery.LOW_POWER_NOTIFICATION_CLEAR, false);
    }

    public static void setLowPowerNotificationClear(Context context, boolean clear) {
        prefs(context).putBoolean(EnumBattery.LOW_POWER_NOTIFICATION_CLEAR, clear);
    }

    public static boolean isFullChargingStatus(Context context) {
        return prefs(context).getBoolean(EnumBattery.full_charging_status, false);
    }

    public static void setFullChargingStatus(Context context, boolean full) {
        prefs(context).putBoolean(EnumBattery.full_charging_status, full);
    }

    public static boolean isFullTaskStatus(Context context) {
        // Its setter names the value "started", but the key is read back only as a plain boolean,
        // defaulting to false.
        return prefs(context).getBoolean(EnumBattery.full_task_status, false);
    }

    public static void setFullTaskStatus(Context context, boolean started) {
        prefs(context).putBoolean(EnumBattery.full_task_status, started);
    }

    public static void setTrickleTime(Context context, long time) {
        prefs(context).putLong(EnumBattery.trickle_time, time);
    }

    // ---------- update prompt ----------
    public static long getLastShowUpdateTime(Context context) {
        return prefs(context).getLong(EnumBattery.LAST_SHOW_UPDATE_TIME);
    }

    public static void setLastShowUpdateTime(Context context, long time) {
        prefs(context).putLong(EnumBattery.LAST_SHOW_UPDATE_TIME, time);
    }

    /** Empty means no downloaded update. */
    public static String getNewVersionApkPath(Context context) {
        // No default is passed, so an unset path is whatever TypedPrefs returns for a missing
        // string key.
        return prefs(context).getString(EnumBattery.NEW_VERSION_APK_PATH);
    }

    public static void setNewVersionApkPath(Context context, String path) {
        prefs(context).putString(EnumBattery.NEW_VERSION_APK_PATH, path);
    }

    public static int getUpdateShowCount(Context context) {
        // The show count is stored as given and never incremented here. A caller must read it, add
        // one and write it back, and that step takes no lock.
        return prefs(context).getInt(EnumBattery.UPDATE_SHOW_COUNT);
    }

    public static void setUpdateShowCount(Context context, int count) {
        prefs(context).putInt(EnumBattery.UPDATE_SHOW_COUNT, count);
    }

    public static int getServerNewVersionCode(Context context) {
        return prefs(context).getInt(EnumBattery.SERVER_NEW_VERSION_CODE);
    }

    public static int getIgnoreVersion(Context context) {
        return prefs(context).getInt(EnumBattery.IGNORE_VERSION);
    }

    public static void setIgnoreVersion(Context context, int version) {
        prefs(context).putInt(EnumBattery.IGNORE_VERSION, version);
    }

    public static int getNewVersionApkVersion(Context context) {
        return prefs(context).getInt(EnumBattery.NEW_VERSION_APK_VERSION);
    }

    public static void setNewVersionApkVersion(Context context, int version) {
        prefs(context).putInt(EnumBattery.NEW_VERSION_APK_VERSION, version);
    }

    public static void setServerDownloadedServerId(Context context, String id) {
        prefs(context).putString(EnumBattery.SERVER_DOWNLOADED_SERVER_ID, id);
    }

    // ---------- recommended-app card ----------
    public static int getShowRecommendHash(Context context) {
        // The int is stored exactly as the caller passes it; no hash is computed in this method.
        return prefs(context).getInt(EnumBattery.SHOW_RECOMMEND_HASH);
    }

    public static void setShowRecommendHash(Context context, int hash) {
        prefs(context).putInt(EnumBattery.SHOW_RECOMMEND_HASH, hash);
    }

    public static int getShowRecommendCount(Context context) {
        // As with the update count, counting up is a read, add and setShowRecommendCount round
        // trip left to the caller.
        return prefs(context).getInt(EnumBattery.SHOW_RECOMMEND_COUNT);
    }

    public static void setShowRecommendCount(Context context, int count) {
        prefs(context).putInt(EnumBattery.SHOW_RECOMMEND_COUNT, count);
    }

    public static long getLastRecommendTime(Context context) {
        // The time reads TypedPrefs' missing-long value until setLastRecommendTime is first
        // called.
        return prefs(context).getLong(EnumBattery.LAST_RECOMMEND_TIME);
    }

    public static void setLastRecommendTime(Context context, long time) {
        prefs(context).putLong(EnumBattery.LAST_RECOMMEND_TIME, time);
    }
}
