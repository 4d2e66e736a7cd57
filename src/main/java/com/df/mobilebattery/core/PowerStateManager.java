/*
 * Process-wide battery watcher. The singleton registers one receiver for USB state, screen on and
 * off and locale changes, plus one for battery changes while any notification switch is on.
 * Battery updates go through onBatteryChanged, which keeps the last level, scale, status and
 * charging flag and tracks the full level in prefs. On a change it asks BatteryService for command
 * 8 and calls onFinished on each CalculationListener. The battery receiver is dropped at screen
 * off and rebuilt at screen on, when the lock screen may also open.
 */
package com.df.mobilebattery.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.text.TextUtils;

import com.df.mobilebattery.activity.screenlock.LockScreenActivity;
import com.df.mobilebattery.config.BatteryPrefs;
import com.df.mobilebattery.core.calculation.CalculationListener;
import com.df.mobilebattery.data.BTSPFManager;
import com.df.mobilebattery.data.TypedPrefs;
import com.df.mobilebattery.service.BatteryCoreService;
import com.df.mobilebattery.service.BatteryService;
import com.df.mobilebattery.utils.FileLogger;

import java.util.ArrayList;
import java.util.List;

public class PowerStateManager {

    private static PowerStateManager instance = null;
    private Context context;
    private TypedPrefs<BTSPFManager.EnumBattery> prefs;

    /**
     * Last values read from ACTION_BATTERY_CHANGED; level and status start at 0 and unknown, so a
     * first update with a level above 0 counts as a change.
     */
    int batteryLevel = 0;
    int batteryScale = 100;
    boolean charging = false;
    int batteryStatus = BatteryManager.BATTERY_STATUS_UNKNOWN;

    /**
     * Updates are ignored while the notification bar, recharge-complete and low-power notification
     * switches are all off, the same switches registerBatteryReceiver checks; all three default to
     * on.
     */
    private final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (prefs.getBoolean(BTSPFManager.EnumBattery.switch_notification_bar_show, true)
                    || prefs.getBoolean(BTSPFManager.EnumBattery.switch_notification_recharge_complete_show, true)
                    || BatteryPrefs.isLowPowerNotification(context)) {
                onBatteryChanged(context, intent);
            }
        }
    };

    private final BroadcastReceiver systemReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Battery updates stop while the screen is off; an exception from unregistering is
            // caught and printed.
            if (TextUtils.equals(action, Intent.ACTION_SCREEN_OFF)) {
                try {
                    context.unregisterReceiver(batteryReceiver);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (TextUtils.equals(action, Intent.ACTION_SCREEN_ON)) {
                // On screen on, the battery receiver is rebuilt, which also reads the current
                // battery state at once, before the lock screen check.
                registerBatteryReceiver();
                checkLockScreen();
            } else if ("android.hardware.usb.action.USB_STATE".equals(action)) {
                // A USB state change calls onStarted on each listener and asks BatteryService for
                // command 8, the same code sent for a locale change.
                if (listeners != null && listeners.size() > 0) {
                    for (CalculationListener listener : listeners) {
                        listener.onStarted();
                    }
                }
                context.startService(BatteryService.createCommandIntent(context, 8));
            } else if (TextUtils.equals(action, Intent.ACTION_LOCALE_CHANGED)) {
                context.startService(BatteryService.createCommandIntent(context, 8));
            }
        }
    };
    private List<CalculationListener> listeners;


    private PowerStateManager(Context context) {
        this.context = context;
        prefs = BTSPFManager.getInstance(context).batteryPrefs;
        // The constructor registers both receivers, so the first getInstance call starts
        // monitoring; on Lollipop and later it also starts BatteryCoreService.
        IntentFilter systemFilter = new IntentFilter("android.hardware.usb.action.USB_STATE");
        systemFilter.addAction(Intent.ACTION_SCREEN_ON);
        systemFilter.addAction(Intent.ACTION_SCREEN_OFF);
        systemFilter.addAction(Intent.ACTION_LOCALE_CHANGED);// 注册接收语言变化的广播
        context.registerReceiver(systemReceiver, systemFilter);
        registerBatteryReceiver();
        FileLogger.writeLogNote("Build.VERSION.SDK_INT=" + Build.VERSION.SDK_INT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.context.startService(new Intent(this.context,BatteryCoreService.class));
        }

    }

    public synchronized static PowerStateManager getInstance(Context context) {
        if (instance == null) {
            // Only the application context is kept, so the singleton does not hold on to the
            // caller's activity.
            instance = new PowerStateManager(context.getApplicationContext());
        }
        return instance;
    }

    private void registerBatteryReceiver() {
        try {
            // Unregistering first keeps the receiver from being registered twice; the exception
            // thrown when it was not registered is ignored.
            context.unregisterReceiver(batteryReceiver);
        } catch (Exception e) {

        }
        if (prefs.getBoolean(BTSPFManager.EnumBattery.switch_notification_bar_show, true)
                || prefs.getBoolean(BTSPFManager.EnumBattery.switch_notification_recharge_complete_show, true)
                || BatteryPrefs.isLowPowerNotification(context)) {
            try {
                // For this sticky broadcast registerReceiver returns the last battery intent,
                // which is processed at once so state is current without waiting for the next
                // broadcast.
                Intent intent = context.registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
                onBatteryChanged(context, intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 检测锁屏
     */
    private void checkLockScreen() {
        if (BatteryPrefs.isShowLockScreen(context)) {
            // A null receiver only reads the sticky battery intent without registering anything.
            Intent intent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
            switch (status) {
                // Only a full or charging battery opens LockScreenActivity; NEW_TASK is needed
                // because the context is not an activity.
                case BatteryManager.BATTERY_STATUS_FULL:
                case BatteryManager.BATTERY_STATUS_CHARGING:
                    if (BatteryPrefs.isShowLockScreen(context)) {
                        Intent lockIntent = new Intent(context, LockScreenActivity.class);
                        lockIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(lockIntent);
                    }
                    break;
            }
        }
    }

    public void unregister() {
        try {
            if (context != null) {
                context.unregisterReceiver(systemReceiver);
                context.unregisterReceiver(batteryReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onBatteryChanged(Context context, Intent intent) {
        if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);// 电量
            int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
            // Example: with stored level 57 and status discharging, an intent with 58 and charging
            // sends command 8 and calls onFinished; repeating 57 and discharging sends nothing but
            // still runs the updates below.
            if (batteryLevel != level || batteryStatus != status) {
                batteryStatus = status;
                context.startService(BatteryService.createCommandIntent(context, 8));
                if (listeners != null && listeners.size() > 0) {
                    for (CalculationListener listener : listeners) {
                        listener.onFinished();
                    }
                }
            }
            batteryLevel = level;
            batteryScale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            // full_level falls back to the scale when never stored. With scale 100, level 100
            // stores 100 and clears charging, while level 80 charging sets lasttime_not_full and
            // charging; other statuses below full leave charging unchanged.
            int fullLevel = prefs.getInt(BTSPFManager.EnumBattery.full_level, -1);
            if (fullLevel < 0) {
                fullLevel = batteryScale;
            }
            if (batteryLevel < fullLevel) {
                prefs.putBoolean(BTSPFManager.EnumBattery.lasttime_not_full, true);
            }
            if (batteryLevel >= fullLevel) {
                if (prefs.getBoolean(BTSPFManager.EnumBattery.lasttime_not_full, false)) {
                    prefs.putBoolean(BTSPFManager.EnumBattery.lasttime_not_full, false);
                }
                prefs.putInt(BTSPFManager.EnumBattery.full_level, batteryLevel);
                charging = false;// 设置未充电
            } else {
                if (status == BatteryManager.BATTERY_STATUS_NOT_CHARGING) {
                    charging = false;
                } else if (status == BatteryManager.BATTERY_STATUS_CHARGING) {
                    charging = true;
                } else if (status == BatteryManager.BATTERY_STATUS_DISCHARGING) {
                    charging = false;
                }
            }
        }
    }

    public void addListener(CalculationListener listener) {
        // The list is made on first add; a listener already in it, by equals, is not added again.
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(CalculationListener listener) {
        if (listeners != null && listeners.size() > 0) {
            listeners.remove(listener);
        }
    }
}
