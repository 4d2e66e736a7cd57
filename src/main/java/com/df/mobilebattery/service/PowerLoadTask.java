package com.df.mobilebattery.service;

import android.content.Context;
import android.os.AsyncTask;
import android.os.BatteryStats;
import android.os.SystemClock;
import android.util.SparseArray;

import com.android.internal.os.BatteryStatsImpl;
import com.df.mobilebattery.base.BTApplication;
import com.df.mobilebattery.core.calculation.PowerCalculator;
import com.df.mobilebattery.service.AppPowerDataAdapter.AppPowerInfo;
import com.df.mobilebattery.utils.FileLogger;

import java.util.ArrayList;
import java.util.Map;

/**
 * Reads the battery stats in the background and hands the listener, on the main thread, one
 * entry per uid: its busiest process name and its share of the total app power in percent.
 * Without readable stats the list is empty.
 */
public class PowerLoadTask extends AsyncTask<Void, Void, ArrayList<AppPowerInfo>> {

    private final PowerLoadListener listener;

    public PowerLoadTask(PowerLoadListener listener) {
        this.listener = listener;
    }

    @Override
    protected ArrayList<AppPowerInfo> doInBackground(Void... params) {
        ArrayList<AppPowerInfo> results = new ArrayList<>();
        BatteryStatsImpl stats = PowerCalculator.getBatteryStats();
        if (stats == null) {
            FileLogger.writeLogWithTag("rankList", "no battery stats");
            return results;
        }
        Context context = BTApplication.getInstance();
        int type = BatteryStats.STATS_SINCE_CHARGED;
        long uSecNow = SystemClock.elapsedRealtime() * 1000L;
        double total = PowerCalculator.getTotalAppPower(context, uSecNow, stats, type, null);
        SparseArray<? extends BatteryStats.Uid> uidStats = stats.getUidStats();
        for (int i = 0; i < uidStats.size(); i++) {
            BatteryStats.Uid uid = uidStats.valueAt(i);
            String name = getBusiestProcess(uid, type);
            if (name != null) {
                double power = PowerCalculator.getUidPower(context, uid, uSecNow, stats, type);
                results.add(new AppPowerInfo(name, total > 0 ? power * 100 / total : 0));
                publishProgress();
            }
        }
        return results;
    }

    /**
     * The process of the uid with the most user plus system time, or null when it has none.
     */
    private static String getBusiestProcess(BatteryStats.Uid uid, int type) {
        String name = null;
        long maxTime = -1;
        for (Map.Entry<String, ? extends BatteryStats.Uid.Proc> entry : uid.getProcessStats().entrySet()) {
            long time = entry.getValue().getUserTime(type) + entry.getValue().getSystemTime(type);
            if (time > maxTime) {
                maxTime = time;
                name = entry.getKey();
            }
        }
        return name;
    }

    @Override
    protected void onProgressUpdate(Void... values) {
        listener.onProgress();
    }

    @Override
    protected void onPostExecute(ArrayList<AppPowerInfo> results) {
        listener.onResult(results);
    }

    public interface PowerLoadListener {
        void onProgress();

        void onResult(ArrayList<AppPowerInfo> results);
    }
}
