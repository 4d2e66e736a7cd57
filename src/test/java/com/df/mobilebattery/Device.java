package com.df.mobilebattery;

import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.ArgumentMatchers.anyLong;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.doReturn;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.BatteryStats;
import android.os.Looper;
import android.util.ArrayMap;
import android.util.SparseArray;

import com.android.internal.os.BatteryStatsImpl;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Sets the device state the app reads, as a device would: battery broadcast, installed and running apps, battery stats. */
public final class Device {

    private Device() {
    }

    public static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The sticky ACTION_BATTERY_CHANGED broadcast; plugged 0 means on battery. */
    public static void battery(int level, int plugged, int tenthsCelsius) {
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
        battery.putExtra(BatteryManager.EXTRA_LEVEL, level);
        battery.putExtra(BatteryManager.EXTRA_SCALE, 100);
        battery.putExtra(BatteryManager.EXTRA_TEMPERATURE, tenthsCelsius);
        battery.putExtra(BatteryManager.EXTRA_STATUS, plugged == 0 ? BatteryManager.BATTERY_STATUS_DISCHARGING
                : level >= 100 ? BatteryManager.BATTERY_STATUS_FULL : BatteryManager.BATTERY_STATUS_CHARGING);
        battery.putExtra(BatteryManager.EXTRA_PLUGGED, plugged);
        app().sendStickyBroadcast(battery);
        idle();
    }

    /** Installs user (non-system) apps with a label; the app scanner needs a label and an icon. */
    public static void install(String... packages) {
        for (String pkg : packages) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = pkg;
            info.applicationInfo.name = pkg;
            info.applicationInfo.nonLocalizedLabel = "App " + pkg.substring(pkg.lastIndexOf('.') + 1);
            shadowOf(app().getPackageManager()).installPackage(info);
            // a device falls back to the default icon; Robolectric returns null without one
            shadowOf(app().getPackageManager()).setApplicationIcon(pkg, new ColorDrawable(Color.GRAY));
        }
    }

    /** Installs the apps and reports one running service for each, as ActivityManager does on API 24+. */
    public static void running(String... packages) {
        install(packages);
        List<ActivityManager.RunningServiceInfo> services = new ArrayList<>();
        for (String pkg : packages) {
            ActivityManager.RunningServiceInfo service = new ActivityManager.RunningServiceInfo();
            service.process = pkg;
            services.add(service);
        }
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setServices(services);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the AsyncTasks started so far (PowerLoadTask) have run and posted their results. */
    public static void finishAsyncTasks() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));
        idle();
    }

    /** The battery-stats service's per-uid stats, one uid each from 10001 on. */
    public static void batteryStats(BatteryStats.Uid... uids) {
        SparseArray<BatteryStats.Uid> stats = new SparseArray<>();
        for (int i = 0; i < uids.length; i++) {
            stats.put(10001 + i, uids[i]);
        }
        BatteryStatsImpl.setDeviceStats(stats);
    }

    /**
     * A uid with one process: its CPU time in jiffies, all at the first speed step, its GPS time in ms
     * and its bytes (mobile received, mobile sent, Wi-Fi received, Wi-Fi sent).
     */
    public static BatteryStats.Uid uid(String process, long cpuJiffies, long gpsMs, long... bytes) {
        BatteryStats.Uid.Proc proc = mock(BatteryStats.Uid.Proc.class);
        when(proc.getUserTime(anyInt())).thenReturn(cpuJiffies);
        ArrayMap<String, BatteryStats.Uid.Proc> procs = new ArrayMap<>();
        procs.put(process, proc);
        BatteryStats.Uid uid = mock(BatteryStats.Uid.class);
        doReturn(procs).when(uid).getProcessStats();
        when(uid.getTimeAtCpuSpeed(eq(0), eq(0), anyInt())).thenReturn(cpuJiffies * 10);
        int[] types = {BatteryStats.NETWORK_MOBILE_RX_DATA, BatteryStats.NETWORK_MOBILE_TX_DATA,
                BatteryStats.NETWORK_WIFI_RX_DATA, BatteryStats.NETWORK_WIFI_TX_DATA};
        for (int i = 0; i < bytes.length; i++) {
            when(uid.getNetworkActivityBytes(eq(types[i]), anyInt())).thenReturn(bytes[i]);
        }
        SparseArray<BatteryStats.Uid.Sensor> sensors = new SparseArray<>();
        if (gpsMs > 0) {
            BatteryStats.Timer timer = mock(BatteryStats.Timer.class);
            when(timer.getTotalTimeLocked(anyLong(), anyInt())).thenReturn(gpsMs * 1000);
            BatteryStats.Uid.Sensor gps = mock(BatteryStats.Uid.Sensor.class);
            when(gps.getHandle()).thenReturn(BatteryStats.Uid.Sensor.GPS);
            when(gps.getSensorTime()).thenReturn(timer);
            sensors.put(BatteryStats.Uid.Sensor.GPS, gps);
        }
        doReturn(sensors).when(uid).getSensorStats();
        return uid;
    }
}
