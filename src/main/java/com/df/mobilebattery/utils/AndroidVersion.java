package com.df.mobilebattery.utils;

import android.content.Context;
import android.os.Build;

/**
 * The Android release the app runs on.
 */
public class AndroidVersion {
    /**
     * The oldest release the app supports, the manifest's minSdkVersion (Ice Cream Sandwich).
     */
    private static final int MIN_SUPPORTED_SDK = Build.VERSION_CODES.ICE_CREAM_SANDWICH;

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * Whether this release is one the app supports, that is API 14 or later.
     */
    public static boolean isSupported(Context context) {
        return getSdkVersion() >= MIN_SUPPORTED_SDK;
    }
}
