/*
 * Static helpers that read and change device state: screen metrics and unit conversion, total
 * memory parsed from /proc/meminfo, and brightness, screen timeout, haptic, vibrate, sync, Wi-Fi,
 * mobile data and Bluetooth settings. They also answer package and accessibility queries and log
 * events. No instances are made, and the only computed static state is totalMemory, filled once at
 * class initialisation by readTotalMemory, which finds the MemTotal key with matchBytesAt and
 * reads its number with parseMemoryValue. Brightness writes go from percent to level through
 * percentToBrightness and applyBrightness, and reads come back through brightnessToPercent and
 * snapToBrightnessLevel. Writes to Settings.System need the app's permission to modify system
 * settings.
 */
package com.df.mobilebattery.utils;

import android.Manifest;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.res.Resources;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.ViewConfiguration;
import android.view.accessibility.AccessibilityManager;

import com.battery.saver.R;
import com.df.mobilebattery.base.BTApplication;
import com.df.mobilebattery.data.bean.NqApplication;
import com.tendcloud.tenddata.TCAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * 系统设置相关操作类
 */
public class SystemUtils {
    /** 系统总内存大小,以字节为单位. */
    public static long totalMemory = readTotalMemory();

    /**
     * DP转化成PX
     *
     * @param dpValue
     *        the dp value
     * @return the int 转换后的PX数值
     */
    public static int dpToPx(int dpValue) {
        // Density comes from setToDefaults rather than from a Context's resources, and the cast
        // truncates: with a density of 1.5, 15 dp gives 22.5 and returns 22.
        DisplayMetrics dm = new DisplayMetrics();
        dm.setToDefaults();
        return (int) ((dpValue) * dm.density);
    }

    /**
     * SP转化成PX
     *
     * @param spValue
     *        the sp value
     * @return 转换后的PX数值
     */
    public static int spToPx(int spValue) {
        // Same default-metrics approach as dpToPx but multiplied by scaledDensity, with the
        // fraction dropped by the int cast.
        DisplayMetrics dm = new DisplayMetrics();
        dm.setToDefaults();
        return (int) (dm.scaledDensity * spValue);
    }

    /**
     * 获取屏幕密度
     *
     * @param activity
     *        the activity
     * @return the density dpi
     */
    public static int getDensityDpi(Activity activity) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // Fills the metrics from the activity's default display; densityDpi is the dots-per-inch
        // value, not a scale factor like density.
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.densityDpi;
    }

    /**
     * Gets the screen width.
     *
     * @param context
     *        上下文
     * @return 屏幕宽度 the screen width
     */
    public static int getScreenWidth(Context context) {
        // Goes through the application context's resources, so any Context works, and the value is
        // in pixels.
        DisplayMetrics dm = context.getApplicationContext().getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    /**
     * Gets the screen height.
     *
     * @param context
     *        上下文
     * @return 屏幕高度
     */
    public static int getScreenHeight(Context context) {
        return context.getApplicationContext().getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * 在Linux系统中读取/proc/meminfo文件 读取总内存大小
     *
     * @return the long 总内存，以字节为单位
     */
    public static long readTotalMemory() {
        // Only a single read of at most 1024 bytes is made, so a MemTotal entry beyond that window
        // is not found and 0 is returned.
        byte[] buffer = new byte[1024];
        try {
            FileInputStream is = new FileInputStream("/proc/meminfo");
            // read returns -1 on an empty file, so the loop below runs zero times and the method
            // falls through to 0.
            int len = is.read(buffer);
            is.close();
            // 在读取到的长度范围内查找内存大小的值
            for (int i = 0; i < len; i++) {
                if (SystemUtils.matchBytesAt(buffer, i, "MemTotal")) {
                    // Advances to the last letter of the 8-character key, and parseMemoryValue
                    // then skips the colon and spaces up to the first digit. For the line
                    // 'MemTotal:  2048000 kB' the result is 2048000 * 1024 = 2097152000 bytes.
                    i += 7;
                    return SystemUtils.parseMemoryValue(buffer, i);
                }
            }
        } catch (final FileNotFoundException e) {
            // 此处不考虑记录日志
        } catch (final IOException e) {
            // 此处不考虑记录日志
        }
        // Reached when the file is missing or unreadable or holds no MemTotal key, and the
        // totalMemory field then holds 0.
        return 0L;
    }

    /**
     * 验证在指定偏移量字节匹配于某个字符串.
     *
     * @param buffer
     *        the buffer
     * @param offset
     *        the offset
     * @param match
     *        the match
     * @return true, if successful
     */
    public static boolean matchBytesAt(final byte buffer[], final int offset, final String match) {
        // The bound uses >=, so a match ending exactly on the last byte is also rejected; for a
        // 1024-byte buffer and 'MemTotal', offsets up to 1015 are compared and 1016 returns false.
        if ((offset + match.length()) >= buffer.length)
            return false;
        for (int i = 0; i < match.length(); i++) {
            // Each byte is compared with the char value, so only single-byte ASCII text can match.
            if (buffer[offset + i] != match.charAt(i)) {
                return false;
            }
        }
        return true;
    }

    /**
     * 在指定的字节偏移量，分析一个内存大小值，并返回它.
     *
     * @param buffer
     *        the buffer
     * @param offset
     *        the offset
     * @return 内存大小
     */
    public static long parseMemoryValue(final byte buffer[], final int offset) {
        // 确定要解析数字中的每个字节
        int index = offset;
        // Scans only the current line: reaching a newline before any digit ends the loop and gives
        // 0.
        while ((index < buffer.length) && (buffer[index] != '\n')) {
            // 找到了第一个数字
            if (buffer[index] >= '0' && buffer[index] <= '9') {
                // 找到了最后一个数字
                int count = 1;
                // count grows over the run of adjacent digits and stops at the first non-digit or
                // at the buffer end. The String constructor used below takes a high byte of 0, so
                // each byte becomes one char, and the number is scaled by 1024 from kB to bytes.
                while (((index + count) < buffer.length) && buffer[index + count] >= '0'
                    && buffer[index + count] <= '9') {
                    count++;
                }
                // 假设这个值是在KB
                return Integer.parseInt(new String(buffer, 0, index, count)) * 1024L;
            }
            index++;
        }
        // No digit on the rest of the line, or a buffer that ends first, yields 0.
        return 0;
    }

    /**
     * 秒转成 小时 分钟格式
     *
     * @param seconds
     *        the seconds
     * @return the string
     */
    public static String formatDuration(int seconds, Context context) {
        // Whole hours, with leftover seconds dropped: 3725 s gives hh = 1 and mm = (3725 % 3600) /
        // 60 = 2, formatted as '01' plus the hours label plus '02' plus the minutes label.
        int hh = seconds / 3600;
        int mm = seconds % 3600 / 60;
        // Zero-padding applies only below 10, and hours above 99 keep all their digits.
        return (hh < 10 ? "0" : "") + hh + context.getString(R.string.bm_ihours) + (mm < 10 ? "0" : "") + mm
            + context.getString(R.string.bm_iminutes);
    }

    /**
     * 修改屏幕亮度
     */
    private static void applyBrightness(ContentResolver resolver, int brightness) {
        // brightness is the 30..255 level from percentToBrightness. The
        // setting is written again and notifyChange is sent so observers of this URI see the new
        // value.
        Uri brightnessUri = Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS);
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, brightness);
        resolver.notifyChange(brightnessUri, null);
    }

    /**
     * 将百分比转换成实际值
     *
     * @param percent
     *        百分比
     * @return 实际亮度值
     */
    private static int percentToBrightness(int percent) {
        // 确保百分比合理
        int percentToVerify = percent;
        // Out-of-range input is clamped to 0..100 first, so -5 maps like 0 and 150 like 100. Then
        // 0 gives 30, 100 gives 255, and 50 gives 50 * 225 / 100 + 30 = 142 with integer division.
        if (percentToVerify < 0) {
            percentToVerify = 0;
        } else {
            if (percentToVerify > 100) {
                percentToVerify = 100;
            }
        }
        // 将百分比转换成实际值
        return percentToVerify * (255 - 30) / 100 + 30;
    }

    /**
     * @param context
     *        上下文
     * @param percent
     *        将屏幕亮度设置为
     */
    @SuppressLint("InlinedApi")
    public static void setScreenBrightness(Context context, int percent) {
        // The percent is mapped to 30..255, so this path never writes a level below 30.
        int brightness = percentToBrightness(percent);
        // 将屏幕亮度设置为手动调节
        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
            Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        // The mode is switched to manual before the level is written, since in automatic mode the
        // system keeps adjusting the level itself. Only the level writes sit in the try: a failure
        // there is printed and ignored, while a failure in the mode write reaches the caller.
        try {
            Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, brightness);
            // 修改屏幕亮度
            applyBrightness(context.getContentResolver(), brightness);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 结束应用的后台进程
     *
     * @param context
     * @param entry
     */
    public static void killApp(Context context, NqApplication entry) {
        // Ends the background processes of entry.packageName through ActivityManager, which needs
        // the KILL_BACKGROUND_PROCESSES permission.
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.killBackgroundProcesses(entry.packageName);

    }

    /**
     * 安装程序
     *
     * @param context
     * @param file
     */
    public static void installApk(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets a non-Activity context start the intent, and the file URI carries the APK
        // MIME type so the package installer handles it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        context.startActivity(intent);

    }

    /**
     * 设置触摸反馈
     */
    public static void setHapticFeedback(Context context, boolean isCheck) {
        // Writes 1 or 0, which isHapticFeedbackEnabled reads back from the same key.
        Settings.System.putInt(context.getContentResolver(), Settings.System.HAPTIC_FEEDBACK_ENABLED, isCheck ? 1 : 0);
    }

    /**
     * 关闭Wifi
     */
    public static void disableWifi(WifiManager wifiManager) {
        wifiManager.setWifiEnabled(false);
    }

    /**
     * 启用Wifi
     */
    public static void enableWifi(WifiManager wifiManager) {
        wifiManager.setWifiEnabled(true);
    }

    /**
     * 设置振动
     */
    public static void setVibrateMode(boolean isCheck, Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Unchecking sets normal ringer mode even if the phone was silent before; isVibrateMode
        // reads this ringer mode back.
        int mode = isCheck ? AudioManager.RINGER_MODE_VIBRATE : AudioManager.RINGER_MODE_NORMAL;
        audioManager.setRingerMode(mode);
    }

    /**
     * 是否包含输入法服务
     *
     * @return boolean
     */
    public static boolean isInputMethodService(Context context, String pckName) {
        boolean flag = false;
        PackageManager pManager = context.getPackageManager();
        try {
            // GET_SERVICES fills pak.services, which is null when the package declares no
            // services, hence the check below.
            PackageInfo pak = pManager.getPackageInfo(pckName, PackageManager.GET_SERVICES);
            ServiceInfo services[] = pak.services;
            if (services != null) {
                for (int i = 0; i < services.length; i++) {
                    ServiceInfo s = services[i];
                    if (s.permission != null) {
                        // A service guarded by BIND_INPUT_METHOD marks an input method, so one
                        // such service is enough to return true.
                        if (s.permission.equals(Manifest.permission.BIND_INPUT_METHOD)) {
                            flag = true;
                            break;
                        }
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
        } catch (Exception e) {
        }
        // An unknown package or any other exception leaves flag false.
        return flag;
    }

    /**
     * Activity是否已销毁
     */
    public static boolean isActivityDestroyed(FragmentActivity activity) {
        // Activity.isDestroyed exists from API 17; older devices use the support fragment
        // manager's destroyed state instead.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ? activity.isDestroyed()
            : activity.getSupportFragmentManager().isDestroyed();
    }

    /**
     * 是否包含 WallpaperService
     *
     * @param context
     *        pckName
     * @return boolean
     */
    public static boolean hasWallpaperService(Context context, String pckName) {
        boolean flag = false;
        PackageManager pManager = context.getPackageManager();
        try {
            PackageInfo pak = pManager.getPackageInfo(pckName, PackageManager.GET_SERVICES);
            ServiceInfo services[] = pak.services;
            if (services != null) {
                for (int i = 0; i < services.length; i++) {
                    ServiceInfo s = services[i];
                    if (s.permission != null) {
                        // Same scan as isInputMethodService but for BIND_WALLPAPER, the permission
                        // that guards a live wallpaper service; a missing package also gives
                        // false.
                        if (s.permission.equals(Manifest.permission.BIND_WALLPAPER)) {
                            flag = true;
                            break;
                        }
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
        } catch (Exception e) {
        }
        return flag;
    }

    /**
     * 设置自动同步
     */
    public static void setAutoSync(boolean isCheck) {
        try {
            // Sets the global auto-sync switch that covers all accounts, and any exception, such
            // as a missing WRITE_SYNC_SETTINGS permission, is printed and ignored.
            ContentResolver.setMasterSyncAutomatically(isCheck);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 自动同步是否开启
     */
    public static boolean isAutoSyncOn() {
        // Reads the same global switch that setAutoSync writes.
        return ContentResolver.getMasterSyncAutomatically();
    }

    /**
     * 开启或关闭Wifi
     */
    public static void setWifiEnabled(boolean isCheck, Context context) {
        // WifiManager is obtained from the application context here, while isWifiOn uses the
        // context it is given.
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (isCheck) {
            enableWifi(wifiManager);
        } else {
            disableWifi(wifiManager);
        }
    }

    public static void setMobileData(Context context, boolean isCheck) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
            // Resolves the manager's runtime class and reads its private mService field, the
            // connectivity service object the manager wraps.
            Class<?> managerClass = Class.forName(cm.getClass().getName());
            Field serviceField = managerClass.getDeclaredField("mService");
            serviceField.setAccessible(true);
            Object service = serviceField.get(cm);
            Class<?> serviceClass = Class.forName(service.getClass().getName());
            // Looks up a hidden setMobileDataEnabled(boolean) on that object's class and invokes
            // it. Where the field or method does not exist, the reflective exception is caught and
            // the data state stays as it was.
            Method setMobileDataEnabledMethod = serviceClass.getDeclaredMethod("setMobileDataEnabled", Boolean.TYPE);
            setMobileDataEnabledMethod.setAccessible(true);
            setMobileDataEnabledMethod.invoke(service, isCheck);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置屏幕超时时间(ms)
     */
    public static void setScreenOffTimeout(Context context, int timeout) {
        // The value is in milliseconds, and getScreenOffTimeout reads it back.
        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, timeout);
    }

    public static void killBackgroundProcess(Context context, String pakName) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Same call as killApp, but it takes the package name directly.
        activityManager.killBackgroundProcesses(pakName);
    }

    public static void openAppSettings(Context context, String packageName) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // A 'package' URI with the name as its scheme-specific part selects that app's details
        // screen.
        Uri uri = Uri.fromParts("package", packageName, null);
        intent.setData(uri);
        // NEW_TASK allows a non-Activity context, and the other two flags suppress the transition
        // and keep the settings screen out of recents.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        context.startActivity(intent);
    }

    /**
     * 获取桌面(Launcher)应用包名列表
     *
     * @param context
     *        上下文
     * @return 包名列表
     */
    public static ArrayList<String> getLauncherPackages(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_HOME);
        // Matches activities that handle MAIN with the HOME category. A package with several such
        // activities is added once per activity, since duplicates are not removed.
        List<ResolveInfo> resolveInfos = context.getPackageManager().queryIntentActivities(intent, PackageManager.GET_INTENT_FILTERS);
        ArrayList<String> launchers = new ArrayList<String>();
        if (resolveInfos != null) {
            for (ResolveInfo info : resolveInfos) {
                if (info != null) {
                    launchers.add(info.activityInfo.applicationInfo.packageName);
                }
            }
        }
        return launchers;
    }

    /**
     * 是否为系统应用程序
     *
     * @param packageName
     *        数据包名
     * @param context
     *        上下文信息
     * @return 如果是系统APP返回真，否则返回假
     */
    public static boolean isSystemApp(String packageName, Context context) {
        PackageManager packageManager = context.getPackageManager();
        int flag = 0;
        try {
            // flag starts at 0, so an unknown package falls through to false.
            ApplicationInfo app = packageManager.getPackageInfo(packageName, 0).applicationInfo;
            flag = app.flags;
        } catch (PackageManager.NameNotFoundException e) {
        }
        // Tests only FLAG_SYSTEM, which preinstalled apps keep even after they are updated.
        if ((flag & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM) {
            return true;
        }
        return false;
    }

    /**
     * 开启或关闭蓝牙
     *
     * @param enable
     *        是否开启
     * @return 操作结果
     */
    public static boolean setBluetoothEnabled(boolean enable) {
        boolean flag = false;
        // A null default adapter means the device has no Bluetooth, reported as false.
        BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
        if (btAdapter == null) {
            flag = false;
        } else {
            // Returns the adapter's own result: true means the change was started, not that the
            // radio has finished switching.
            flag = enable ? btAdapter.enable() : btAdapter.disable();
        }
        return flag;
    }

    /**
     * 蓝牙是否已开启或正在开启
     */
    public static boolean isBluetoothOn() {
        boolean isOn = false;
        try {
            BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
            if (btAdapter != null) {
                // TURNING_ON counts as on, so a switch in progress already shows its target state.
                // TURNING_OFF, OFF and any exception give false.
                switch (btAdapter.getState()) {
                    case BluetoothAdapter.STATE_TURNING_ON:
                        isOn = true;
                        break;
                    case BluetoothAdapter.STATE_ON:
                        isOn = true;
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception e) {
        }
        return isOn;
    }

    /**
     * 获取用户安装的app(排除本应用及指定的几个应用)
     *
     * @param context
     *        上下文
     * @return 包名列表
     */
    public static synchronized List<String> getUserAppPackages(Context context) {
        // Being static synchronized, concurrent calls run one at a time on the class lock.
        List<PackageInfo> packages = PackageQuery.getInstalledPackages(context);
        List<String> userApps = new ArrayList<String>();
        // A package is kept when it has applicationInfo, is not a system app by isSystemApp (one
        // extra PackageManager lookup each), has a name, and matches none of the three hard-coded
        // package names.
        for (PackageInfo p : packages) {
            // 是第三方应用
            if (p.applicationInfo != null && !isSystemApp(p.packageName, context)
                    && p.packageName != null
                    && !"com.battery.saver".equals(p.packageName)
                    && !"com.zrgiu.antivirus".equals(p.packageName)
                    && !"com.clean.cooler".equals(p.packageName)) {
                userApps.add(p.packageName);
            }
        }
        return userApps;

    }

    /**
     * 以字符串资源的内容记录事件
     *
     * @param context
     * @param strId
     */
    public static void logEvent(Context context, int strId) {
        // Resolves the string in the current configuration and forwards it to the String overload,
        // so the resource text itself becomes the event name.
        String msg = context.getResources().getString(strId);
        logEvent(context, msg);
    }

    /*********************************************************************************
     * 辅助功能的开启与关闭
     **********************************************************************************/

    public static boolean isAccessibilityEnabled(Context context) {

        boolean accessibilityEnabled = false;
        int enabledSetting = 0;
        try {
            // This getInt overload throws SettingNotFoundException for an absent key, which is why
            // it sits in a try.
            enabledSetting = Settings.Secure.getInt(context.getApplicationContext().getContentResolver(),
                Settings.Secure.ACCESSIBILITY_ENABLED);
        } catch (Settings.SettingNotFoundException e) {

        }
        final TextUtils.SimpleStringSplitter colonSplitter = new TextUtils.SimpleStringSplitter(':');

        // A missing ACCESSIBILITY_ENABLED setting leaves enabledSetting at 0, which returns false.
        if (enabledSetting == 1) {
            // The value is a colon-separated list of component names; 'a.b/.S1:c.d/.S2' splits
            // into 'a.b/.S1' and 'c.d/.S2'.
            String settingValue = Settings.Secure.getString(
                context.getApplicationContext().getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
            if (settingValue != null) {
                colonSplitter.setString(settingValue);// 用于解析字符串

                while (colonSplitter.hasNext()) {// 是否还有下一个item
                    String accessibilityService = colonSplitter.next();
                    // A substring test against this app's package name: any enabled entry that
                    // contains it counts, and the first match stops the loop.
                    if (accessibilityService.contains(context.getPackageName())) {
                        accessibilityEnabled = true;
                        break;
                    }
                }
            }
        }
        return accessibilityEnabled;
    }

    /**
     * Tag under which each event name is also written through FileLogger.
     */
    private static String eventKey = "talking_data_event";

    /**
     * use talking data log eventName and pass it to FileLogger with eventKey as tag
     *
     * @param context
     * @param eventName
     */
    public static void logEvent(Context context, String eventName) {
        // Each event goes to both sinks in this order: the TCAgent analytics call, then the tagged
        // file log.
        TCAgent.onEvent(context, eventName);
        FileLogger.writeLogWithTag(eventKey, eventName);
    }

    /**
     * 是否为SDK 24及以上或型号包含C8812的设备
     *
     * @return
     */
    public static boolean isModernOrSpecialDevice() {
        // True on API 24 and above, or on any model whose name contains the listed string whatever
        // its API level.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) || Build.MODEL.contains("C8812");
    }

    /**
     * 获取自动亮度是否开启
     *
     * @param context
     *        上下文
     * @return 是否开启
     */
    @SuppressLint("InlinedApi")
    public static boolean isAutoBrightnessOn(Context context) {
        // An unset mode defaults to manual, so it reads as not automatic.
        int brightnessMode = Settings.System.getInt(context.getContentResolver(),
            Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        return brightnessMode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
    }

    /**
     * 值可以是1，1表示提供虚拟按键， 值也可以为0，0表示不提供虚拟按键
     *
     * @return
     */
    private static String readMainKeysProperty() {
        // Below KitKat the result is the empty string. From KitKat it starts as null and becomes
        // the property value only if the reflective call succeeds.
        String value = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            value = null;
            try {
                // android.os.SystemProperties is hidden, so its get(String) is reached by
                // reflection, and any Throwable is swallowed, leaving null.
                Class<?> classType = Class.forName("android.os.SystemProperties");
                Method getMethod = classType.getDeclaredMethod("get", String.class);
                getMethod.setAccessible(true);
                value = (String) getMethod.invoke(null, "qemu.hw.mainkeys");
            } catch (Throwable e) {
            }
        }
        return value;
    }

    /**
     * 打开或修改成自动亮度
     *
     * @param context
     *        上下文
     */
    public static void setAutoBrightness(Context context) {
        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
            Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        // Notifies observers of the brightness level URI, not the mode URI, the same URI that
        // applyBrightness notifies.
        Uri brightnessUri = Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS);
        context.getContentResolver().notifyChange(brightnessUri, null);
    }

    /**
     * 将亮度值转换为百分比(最低亮度值为30)
     *
     * @param brightness
     *        亮度值
     * @return 百分比
     */
    private static int brightnessToPercent(int brightness) {
        // Clamps to 30..255 and maps linearly onto 0..100 with truncation: 142 gives (112 * 100) /
        // 225 = 49, and 30 gives 0.
        int clamped = brightness;
        if (clamped < 30) {
            clamped = 30;
        } else if (clamped > 255) {
            clamped = 255;
        }
        return ((clamped - 30) * 100) / (255 - 30);
    }

    /**
     * 获取以百分比表示的亮度(接近10,20,30,50,80,100时对齐)
     *
     * @param context
     *        上下文
     * @return 获取到的百分比亮度
     */
    public static int getBrightnessPercent(Context context) {
        // 125 is used when the setting is absent or the read throws. It maps to (95 * 100) / 225 =
        // 42 percent, which is not near any snap level, so 42 is returned.
        int brightness = 125;
        // 读取失败时使用默认值125
        try {
            brightness = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 125);
        } catch (Exception e) {
        }

        // Values outside 30..255 end up as 0 or 100 percent.
        int clamped = brightness;
        if (clamped < 30) {
            clamped = 30;
        } else if (clamped > 255) {
            clamped = 255;
        }
        // Round trip: setScreenBrightness(50) stores 142, which reads back as 49 and snaps to 50,
        // so the percentage shown matches the one that was set.
        return snapToBrightnessLevel(brightnessToPercent(clamped));
    }

    /**
     * 将10/20/30/50/80/100对齐到附近
     *
     * @param targetValue
     *        需要对齐的值
     * @return 对齐后的值
     */
    private static int snapToBrightnessLevel(int targetValue) {
        int result = targetValue;
        // Each level captures values within 2 of it, e.g. 8..12 becomes 10 and 98..100 becomes
        // 100. The levels are at least 10 apart, so only one branch can match, and any other value
        // passes through unchanged.
        if (Math.abs(10 - result) < 3) {
            result = 10;
        } else if (Math.abs(20 - result) < 3) {
            result = 20;
        } else if (Math.abs(30 - result) < 3) {
            result = 30;
        } else if (Math.abs(50 - result) < 3) {
            result = 50;
        } else if (Math.abs(80 - result) < 3) {
            result = 80;
        } else if (Math.abs(100 - result) < 3) {
            result = 100;
        }
        return result;
    }

    /**
     * 获取屏幕超时设置的值(ms)
     *
     * @param context
     *        上下文
     * @return 获取到的值
     */
    public static int getScreenOffTimeout(Context context) {
        // 15 s is returned only when the setting is unset.
        return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 15 * 1000);
    }

    /**
     * 获取Wifi是否开启
     *
     * @param context
     *        上下文
     * @return 获取到的结果
     */
    public static boolean isWifiOn(Context context) {
        // Uses the passed context directly, unlike setWifiEnabled.
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        return wifiManager.isWifiEnabled();
    }

    /**
     * 获取移动数据是否已连接或正在连接
     *
     * @param context
     *        上下文信息
     * @return 返回判断结果
     */
    public static boolean isMobileDataConnected(Context context) {
        TelephonyManager tlManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tlManager != null) {
            // CONNECTING counts as connected. DISCONNECTED, SUSPENDED and any other state give
            // false, and so does a missing telephony service.
            switch (tlManager.getDataState()) {
                case TelephonyManager.DATA_CONNECTED:
                    return true;
                case TelephonyManager.DATA_DISCONNECTED:
                    return false;
                case TelephonyManager.DATA_CONNECTING:
                    return true;
                default:
                    return false;
            }
        }
        return false;
    }

    /**
     * 获取振动是否开启
     *
     * @param context
     *        上下文
     * @return 获取到的结果
     */
    public static boolean isVibrateMode(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Silent and normal ringer modes both give false.
        return audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE;
    }

    /**
     * 获取触摸反馈是否开启（未设置时默认为开启）
     *
     * @param context
     *        上下文
     * @return 获取到的结果
     */
    public static boolean isHapticFeedbackEnabled(Context context) {
        // An unset key defaults to 1 and reads as enabled, while any stored value other than 1
        // reads as disabled.
        return Settings.System.getInt(context.getContentResolver(), Settings.System.HAPTIC_FEEDBACK_ENABLED, 1) == 1;
    }

    /**
     * 当前设备是否有虚拟按键
     *
     * @param context
     * @return
     */
    public static boolean hasNavigationBar(Context context) {
        boolean hasNavigationBar = false;
        Resources rs = context.getResources();
        // Looks up the framework's config_showNavigationBar boolean by name; an id of 0 means the
        // platform has no such resource.
        int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id != 0) {
            hasNavigationBar = rs.getBoolean(id);
            // The system property overrides the resource: '1' forces false and '0' forces true,
            // while null or empty keeps the resource value.
            String v = readMainKeysProperty();
            if ("1".equals(v)) {
                hasNavigationBar = false;
            } else if ("0".equals(v)) {
                hasNavigationBar = true;
            }
        } else {
            // Without the resource, a device that lacks a permanent menu key is taken to show a
            // navigation bar.
            hasNavigationBar = !ViewConfiguration.get(context).hasPermanentMenuKey();
        }
        return hasNavigationBar;
    }

    /**
     * 辅助设置是否开启
     */
    public static boolean isAccessibilityServiceEnabled() {
        // Uses the application singleton instead of a passed context, so BTApplication.getInstance
        // must already return the application.
        AccessibilityManager am = (AccessibilityManager) BTApplication.getInstance().getApplicationContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
        // Only services with generic feedback are listed, and an id containing the hard-coded
        // package name returns true at once.
        List<AccessibilityServiceInfo> services = am.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_GENERIC);
        boolean enabled = false;
        for (AccessibilityServiceInfo info : services) {
            if (info.getId().contains("com.battery.saver")) {
                return true;
            }
        }

        // enabled is still false whenever the loop finishes, so the settings-string check in
        // isAccessibilityEnabled always runs as the fallback.
        if (!enabled) {
            enabled = isAccessibilityEnabled(BTApplication.getInstance());
        }
        return enabled;
    }
}
