/*
 * Application start-up that does its setup only in the main process. It finds the current process
 * name by matching its pid against the running processes. When that name is empty or the main
 * package name, it sets the shared instance and starts LitePal, the ad libraries, the default
 * EventBus and TalkingData. It then seeds the battery-mode table on a worker thread. Other
 * processes only log, so getInstance stays null there, and any configuration change sends
 * BatteryService a command.
 */
package com.df.mobilebattery.base;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.battery.saver.R;
import com.df.mobilebattery.config.BatteryPrefs;
import com.df.mobilebattery.data.bean.BatteryModeItem;
import com.df.mobilebattery.service.BatteryService;
import com.df.mobilebattery.service.CService;
import com.df.mobilebattery.utils.FileLogger;
import com.df.mobilebattery.utils.ModeUtils;
import com.library.ad.AdApplication;
import com.orhanobut.logger.LogLevel;
import com.orhanobut.logger.Logger;
import com.tendcloud.tenddata.TCAgent;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.litepal.LitePal;
import org.litepal.crud.DataSupport;

public class BTApplication extends Application {

    /**
     * Stays null in non-main processes, and until onCreate reaches its assignment.
     */
    private static BTApplication instance = null;

    public static BTApplication getInstance() {
        return instance;
    }

    private void initTalkingData(Context context) {
        TCAgent.LOG_ON = false;
        TCAgent.init(context);
        FileLogger.writeLogWithTag("Talking Data", " Initialize Success");
        TCAgent.setReportUncaughtExceptions(true);
    }

    /**
     * Returns null when no running process has this pid, which onCreate treats as the main
     * process.
     */
    private String getCurrentProcessName() {
        ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
        int pid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
            if (procInfo.pid == pid) {
                return procInfo.processName;
            }
        }
        return null;
    }

    private void initDatabase() {
        // Seeds or upgrades the saved battery modes: an empty table gets four preset modes, and a
        // non-empty one gets names and details rewritten when the stored old version code is below
        // 2.
        final Runnable dbTask = new Runnable() {
            @Override
            public void run() {
                FileLogger.writeLogWithTag("dbInit", "在子线程中初始化数据库");
                List<BatteryModeItem> list;
                try {
                    list = DataSupport.findAll(BatteryModeItem.class);
                } catch (Exception e) {
                    // If the LitePal query throws, the task logs and returns without writing
                    // anything.
                    FileLogger.writeLogNoteWithTag("dbInit", "在子线程中初始化数据库失败，初始化延后");
                    return;
                }
                if (list != null && list.isEmpty()) {
                    BatteryModeItem longLifeMode = new BatteryModeItem(R.string.long_life_title,
                            0,
                            10,
                            false,
                            15 * 1000,
                            false,
                            false,
                            false,
                            false,
                            false,
                            R.string.saving_mode_long_life_details,
                            false);
                    BatteryModeItem generalMode = new BatteryModeItem(R.string.general_title,
                            0,
                            10,
                            true,
                            30 * 1000,
                            true,
                            false,
                            false,
                            false,
                            false,
                            R.string.saving_mode_general_details,
                            true);
                    BatteryModeItem sleepMode = new BatteryModeItem(R.string.sleep_title,
                            0,
                            20,
                            false,
                            15 * 1000,
                            false,
                            false,
                            true,
                            false,
                            false,
                            R.string.saving_mode_sleep_details,
                            false);
                    // My mode is built by ModeUtils.getCurrentModeItem rather than from fixed
                    // values, then renamed, typed as my mode and marked selected.
                    BatteryModeItem myMode = ModeUtils.getCurrentModeItem(instance);
                    myMode.setNameId(R.string.my_mode);
                    myMode.setType(BatteryModeItem.MODE_TYPE_MY_MODE);
                    myMode.setDetails(R.string.saving_mode_my_mode_details);
                    myMode.setSelected(true);
                    // The save order general, long life, sleep, my mode matches the ids 1 to 4
                    // that the upgrade branch below maps back to those same names.
                    generalMode.save();
                    longLifeMode.save();
                    sleepMode.save();
                    myMode.save();
                } else {
                    if (BatteryPrefs.getOldVersionCode(instance) < 2) {
                        for (BatteryModeItem item : list) {
                            // Only items whose type is not MODE_TYPE_NORMAL are rewritten and
                            // saved; such an item with an id outside 1 to 4 keeps its name and
                            // details but is still saved again.
                            if (item.getType() != BatteryModeItem.MODE_TYPE_NORMAL) {
                                if (item.getId() == 1L) {
                                    item.setNameId(R.string.general_title);
                                    item.setDetails(R.string.saving_mode_general_details);
                                } else if (item.getId() == 2L) {
                                    item.setNameId(R.string.long_life_title);
                                    item.setDetails(R.string.saving_mode_long_life_details);
                                } else if (item.getId() == 3L) {
                                    item.setNameId(R.string.sleep_title);
                                    item.setDetails(R.string.saving_mode_sleep_details);
                                } else if (item.getId() == 4L) {
                                    item.setNameId(R.string.my_mode);
                                    item.setDetails(R.string.saving_mode_my_mode_details);
                                }
                                item.save();
                            }
                        }
                    }
                }
            }
        };
        // A fresh single-thread executor runs the task off the main thread; shutdown still lets
        // the already queued task finish.
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.execute(dbTask);//在新的子线程中执行数据库初始化
        executorService.shutdown();// the thread ends once the task is done
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Sends BatteryService the command code 16 on every configuration change, such as a locale
        // change.
        startService(BatteryService.createCommandIntent(this, 16));
        FileLogger.writeLog("配置有变化，刷新通知栏");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        String processName = getCurrentProcessName();
        // An empty name, from getCurrentProcessName returning null, counts as the main process
        // too, so setup still runs when the lookup fails.
        if (TextUtils.isEmpty(processName) || processName.equals("com.battery.saver")) {//当前是主进程被启动的
            FileLogger.writeLogWithTag("Remote_Config", "主进程启动");
            Logger.init("Remote_Config").hideThreadInfo().methodCount(0).logLevel(LogLevel.NONE);
            CService.launch(BTApplication.this, 6);
            // The instance must be set and LitePal initialized before initDatabase, because the
            // database task reads both.
            instance = this;
            LitePal.initialize(this);
            AdApplication.init(this, false);
            com.kika.pluto.ad.b.a(this);
            EventBus.builder().installDefaultEventBus();
            initDatabase();
            initTalkingData(this);
        } else {
            FileLogger.writeLogWithTag("process", "非主进程启动，无需其他初始化");
        }
    }
}
