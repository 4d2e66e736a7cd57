package com.df.mobilebattery.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.List;

/**
 * Package manager queries about installed packages.
 */
public class PackageQuery {
    private static final String GOOGLE_PLAY_PACKAGE = "com.android.vending";

    /**
     * Every installed package, without extra flags, so only packageName and applicationInfo are
     * filled.
     */
    public static List<PackageInfo> getInstalledPackages(Context context) {
        return context.getPackageManager().getInstalledPackages(0);
    }

    /**
     * Whether the Google Play store app is installed, so a market link can be opened.
     */
    public static boolean isGooglePlayInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(GOOGLE_PLAY_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
