/*
 * Adjusts an Activity window's status bar: a translucent flag on KitKat and later, and dark icons
 * through vendor window hooks reached by reflection. setStatusBarDarkMode tries
 * setMiuiStatusBarDark, then setMeizuStatusBarDark, then the standard light-status-bar flag on
 * Marshmallow, and stops at the first that succeeds. Reflection failures are caught and show up
 * only as a false result.
 */
package com.df.mobilebattery.utils;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 电池栏相关方法
 */
public class StatusBarUtils {
    /**
     * 开启透明电池栏
     */
    public static void enableTranslucentStatus(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * 设置状态栏黑色字体图标，
     * * 适配4.4以上版本MIUI、Flyme
     *
     * @return 1:MIUUI 2:Flyme 3:android6.0 0:未设置
     */
    public static int setStatusBarDarkMode(Activity activity) {
        // The first hook that succeeds returns at once, so a window that accepts
        // setMiuiStatusBarDark never gets the later steps. On API 19–22, when neither hook works,
        // nothing changes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // 小米
            if (setMiuiStatusBarDark(activity.getWindow(), true)) {
                return 1;
            }
            // 魅族
            if (setMeizuStatusBarDark(activity.getWindow(), true)) {
                return 2;
            }
            // 6.0
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // This call replaces all existing system UI visibility flags with just these two.
                // The fullscreen-layout flag lets content draw under the bar.
                activity.getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                return 3;
            }
        }
        return 0;
    }

    /**
     * 设置小米状态栏黑色字体图标
     */
    public static boolean setMiuiStatusBarDark(Window window, boolean dark) {
        boolean result = false;
        if (window != null) {

            // The flag constant and setExtraFlags(int, int) are looked up by name. Where either is
            // absent, forName, getField or getMethod throws and result stays false. For dark the
            // flag is both value and mask; otherwise the value 0 with the same mask clears it.
            Class<?> clazz = window.getClass();
            try {
                Class<?> layoutParams =
                        Class.forName("android.view.MiuiWindowManager$LayoutParams");
                Field field =
                        layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                int darkModeFlag = field.getInt(layoutParams);
                Method setExtraFlags =
                        clazz.getMethod("setExtraFlags", int.class, int.class);
                if (dark) {
                    setExtraFlags.invoke(window, darkModeFlag, darkModeFlag);
                } else {
                    setExtraFlags.invoke(window, 0, darkModeFlag);
                }
                result = true;

            } catch (Exception e) {
            }
        }
        return result;
    }


    /**
     * 设置魅族状态栏黑色字体
     * @param dark 是否把状态栏字体及图标颜色设置为深色
     * @return boolean 成功执行返回true
     */
    public static boolean setMeizuStatusBarDark(Window window, boolean dark) {
        boolean result = false;
        if (window != null) {
            try {
                WindowManager.LayoutParams lp = window.getAttributes();
                Field
                        darkFlag =
                        WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field
                        meizuFlags =
                        WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
                darkFlag.setAccessible(true);
                meizuFlags.setAccessible(true);
                // The bit comes from a static field, hence the null receiver, and the flag word
                // comes from this window's LayoutParams. OR sets the bit and AND-NOT clears it,
                // leaving other bits alone, then setAttributes pushes the change to the window.
                int bit = darkFlag.getInt(null);
                int value = meizuFlags.getInt(lp);
                if (dark) {
                    value |= bit;
                } else {
                    value &= ~bit;
                }
                meizuFlags.setInt(lp, value);
                window.setAttributes(lp);
                result = true;
            } catch (Exception e) {
            }
        }
        return result;
    }
}
