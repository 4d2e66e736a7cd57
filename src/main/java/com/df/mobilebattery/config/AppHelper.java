package com.df.mobilebattery.config;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

import com.df.mobilebattery.utils.SystemUtils;

import java.util.Calendar;
import java.util.List;

/**
 * Small app-level helpers shared by the screens and the battery service.
 */
public class AppHelper {

    public static boolean isPackageInstalled(Context context, String pkg) {
        try {
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Apps kept out of optimising by default: input methods, live wallpapers and launchers.
     */
    public static boolean isProtectedApp(Context context, String pkg) {
        return SystemUtils.isInputMethodService(context, pkg)
                || SystemUtils.hasWallpaperService(context, pkg)
                || SystemUtils.getLauncherPackages(context).contains(pkg);
    }

    public static boolean isInWhiteList(Context context, String pkg) {
        return BatteryPrefs.getWhiteList(context).contains(pkg);
    }

    /**
     * One int per local calendar day, as yyyyMMdd: 2024-03-05 gives 20240305.
     */
    public static int toDateKey(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return calendar.get(Calendar.YEAR) * 10000 + (calendar.get(Calendar.MONTH) + 1) * 100
                + calendar.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Styles a time text such as "05h30m": each run of digits gets numberColorRes and
     * numberSizeRes, each run of other characters (the unit labels) unitColorRes and unitSizeRes.
     * The text itself is unchanged, so callers may cut it by the same indices.
     */
    public static SpannableString buildTimeSpannable(Context context, String time, int numberColorRes,
            int unitColorRes, int numberSizeRes, int unitSizeRes) {
        SpannableString ss = new SpannableString(time);
        int start = 0;
        while (start < time.length()) {
            boolean digit = Character.isDigit(time.charAt(start));
            int end = start + 1;
            while (end < time.length() && Character.isDigit(time.charAt(end)) == digit) {
                end++;
            }
            ss.setSpan(new ForegroundColorSpan(context.getResources().getColor(digit ? numberColorRes : unitColorRes)),
                    start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new AbsoluteSizeSpan(context.getResources().getDimensionPixelSize(digit ? numberSizeRes : unitSizeRes)),
                    start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            start = end;
        }
        return ss;
    }

    public static int dpToPx(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density);
    }

    public static int getStatusBarHeight(Context context) {
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }

    /**
     * False once the activity is finishing or destroyed.
     */
    public static boolean isActivityAlive(Activity activity) {
        return !activity.isFinishing() && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !activity.isDestroyed());
    }

    /**
     * 1 when this process shows a screen in front and the top activity belongs to app id pkg;
     * else 0.
     */
    public static int getForegroundState(Context context, String pkg) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (tasks == null || tasks.isEmpty() || tasks.get(0).topActivity == null
                || !pkg.equals(tasks.get(0).topActivity.getPackageName())) {
            return 0;
        }
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == Process.myPid()) {
                    return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND ? 1 : 0;
                }
            }
        }
        return 0;
    }

    /**
     * Opens the recommended app's store or download page from any context.
     */
    public static void openMarket(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
