/*
 * Static helpers for main-thread scheduling, connectivity checks, and debug logging that stays off
 * unless debugEnabled is set.
 */
package com.library.ad.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.library.ad.AdManager;
import com.library.ad.core.AdRequest;
import com.library.ad.core.RequestChain;

import java.util.Arrays;

public class AdUtil {
    // main thread Handler
    private final static Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void cancelTask(final Runnable task) {

        mainHandler.removeCallbacks(task);
    }

    public static void runDelayed(final Runnable task, long defer) {

        mainHandler.postDelayed(task, defer);
    }

    /**
     * 判断网络是否连接
     */
    public static boolean isNetworkConnected() {

        ConnectivityManager cm = (ConnectivityManager) AdManager.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netWorkInfo = cm.getActiveNetworkInfo();
        // False when there is no active network; AdManager.getContext must return a context for
        // the service lookup.
        return (netWorkInfo != null && netWorkInfo.isConnected());
    }

    /**
     * 是否输出调试日志
     */
    public static boolean debugEnabled = false;

    public static void log(Object... args) {
        if (debugEnabled) {
            final Object[] logs = new Object[args.length];

            for (int i = 0; i < args.length; i++) {
                Object arg = args[i];
                // Requests are logged as their class name and chains as class name plus hashCode,
                // which tells separate chain instances apart.
                if (arg instanceof AdRequest) {
                    arg = arg.getClass().getSimpleName();
                } else if (arg instanceof RequestChain) {
                    arg = arg.getClass().getSimpleName() + arg.hashCode();
                }
                logs[i] = arg;
            }

            Log.d("GA_AD", Arrays.toString(logs));
        }
    }
}
