package com.library.ad;

import android.content.Context;

import com.library.ad.util.AdUtil;

/**
 * 广告库的初始化入口，保存应用的Context
 */
public class AdApplication {
    private static Context context;

    /**
     * @param debug turns the library's debug log (AdUtil.log) on or off
     */
    public static void init(Context context, boolean debug) {
        AdApplication.context = context.getApplicationContext();
        AdUtil.debugEnabled = debug;
    }

    public static Context getContext() {
        return context;
    }
}
