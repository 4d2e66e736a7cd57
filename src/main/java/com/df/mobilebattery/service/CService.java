package com.df.mobilebattery.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.df.mobilebattery.data.bean.CResponse;
import com.df.mobilebattery.data.remoteconfig.RemoteConfigParams;
import com.df.mobilebattery.utils.FileLogger;
import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.net.URLConnection;

/**
 * Refreshes the remote config that AdConfig reads. Every command (4 on the first run, 6 on each
 * main-process start) fetches a CResponse as JSON from the address stored under CONFIG_URL in
 * RemoteConfigParams (any URL java.net.URL opens, e.g. http:// or file://) and records each ads
 * entry with RemoteConfigParams.putString(placement, ad). With no address set, or when the fetch
 * fails, the stored values stay.
 */
public class CService extends Service {

    /** RemoteConfigParams key holding the remote config address. */
    public static final String CONFIG_URL = "config_url";

    private static final String EXTRA_COMMAND = "command";

    public static void launch(Context context, int command) {
        Intent intent = new Intent(context, CService.class);
        intent.putExtra(EXTRA_COMMAND, command);
        try {
            context.startService(intent);
        } catch (IllegalStateException e) {
            // Android 8+ refuses a service start while the app is in the background.
            FileLogger.writeLogWithTag("Remote_Config", "CService not started: " + e.getMessage());
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        int command = intent == null ? -1 : intent.getIntExtra(EXTRA_COMMAND, -1);
        FileLogger.writeLogWithTag("Remote_Config", "CService command " + command);
        new Thread(new Runnable() {
            @Override
            public void run() {
                refreshConfig();
                stopSelf(startId);
            }
        }).start();
        return START_NOT_STICKY;
    }

    private void refreshConfig() {
        String address = RemoteConfigParams.getString(CONFIG_URL, null);
        if (TextUtils.isEmpty(address)) {
            FileLogger.writeLogWithTag("Remote_Config", "no config address, keeping the stored config");
            return;
        }
        try {
            URLConnection connection = new URL(address).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            CResponse response;
            try (Reader reader = new InputStreamReader(connection.getInputStream(), "UTF-8")) {
                response = new Gson().fromJson(reader, CResponse.class);
            }
            FileLogger.writeLogWithTag("Remote_Config", "config: " + response);
            if (response == null || response.getAds() == null) {
                return;
            }
            for (CResponse.AdsBean ads : response.getAds()) {
                if (!TextUtils.isEmpty(ads.getPlacement())) {
                    RemoteConfigParams.putString(ads.getPlacement(), ads.getAd());
                }
            }
        } catch (Exception e) {
            FileLogger.writeLogWithTag("Remote_Config", "config fetch failed: " + e);
        }
    }
}
