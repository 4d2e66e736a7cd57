/*
 * Runs the launch screen: it shows the splash layout, does start-up work on a background thread,
 * and then opens the main battery screen. On the first resume, one worker thread performs all the
 * work in order. It handles the first-run flag, requests the battery service, adds protected user
 * apps to the white list and records the stored version. It then waits until at least 1.8 s have
 * passed since onCreate. Last, it posts message 0 to SplashHandler, which runs on the main thread.
 * The handler opens BatteryMainActivity only while isActive is true; isActive is set in onCreate
 * and cleared in onDestroy.
 */
package com.df.mobilebattery.activity.launch;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

import com.battery.saver.R;
import com.df.mobilebattery.activity.normal.BatteryMainActivity;
import com.df.mobilebattery.base.AppActivity;
import com.df.mobilebattery.base.BaseFragment;
import com.df.mobilebattery.config.AppHelper;
import com.df.mobilebattery.config.BatteryPrefs;
import com.df.mobilebattery.data.BTSPFManager;
import com.df.mobilebattery.service.BatteryService;
import com.df.mobilebattery.service.CService;
import com.df.mobilebattery.utils.FileLogger;
import com.df.mobilebattery.utils.SystemUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class SplashActivity extends AppActivity
{
    private static final String TAG = "SPlashActivity";
    /**
     * Overwritten with 2 on the worker thread before upgradeIfNeeded compares it with the stored
     * version code.
     */
    private int currentVersion = 1;
    /**
     * onResume runs on every return to the screen, so this flag limits startLoading to one call
     * per activity instance.
     */
    private boolean hasStarted = false;
    /**
     * Set in onCreate; the worker thread measures elapsed splash time from it.
     */
    private long startTime;
    private Context appContext;
    /**
     * Built during field initialisation, which the framework performs on the main thread, so
     * handleMessage runs on the main thread.
     */
    private SplashHandler handler = new SplashHandler(this);

    private boolean isActive = false;

    /**
     * Static, and it holds the activity only weakly, so a queued message does not keep a finished
     * splash activity in memory.
     */
    static class SplashHandler extends Handler
    {
        WeakReference<SplashActivity> activityRef;

        SplashHandler(SplashActivity act)
        {
            activityRef = new WeakReference<SplashActivity>(act);
        }

        @Override
        public void handleMessage(Message msg)
        {
            SplashActivity act = activityRef.get();
            // If the activity was collected or already destroyed, nothing is started and only a
            // log entry is written.
            if (act != null && act.isActive)
            {
                // Only message 0 opens the main screen, but any message that gets this far
                // finishes the splash.
                if (msg.what == 0)
                {
                    Intent i = new Intent(act.appContext, BatteryMainActivity.class);
                    i.putExtra("from_icon", true);
                    act.startActivity(i);
                    FileLogger.writeLogEntryWithTag(TAG, "send empty message end");
                }
                act.finish();
            }
            else
            {
                FileLogger.writeLogEntryWithTag(TAG, "send empty message null");
            }
        }
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.splash;
    }

    @Override
    protected void initWindow()
    {
    }

    @Override
    protected void initViews()
    {

    }

    @Override
    protected void initData()
    {
        setupSystemBars();
    }

    @Override
    protected BaseFragment createFragment()
    {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Stored for the worker thread and the handler, which use it to build intents and read or
        // write preferences.
        appContext = SplashActivity.this.getApplicationContext();

        startTime = System.currentTimeMillis();
        isActive = true;
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        isActive = false;
    }

    /**
     * The back key is swallowed, so the user cannot leave the splash before the hand-off to the
     * main screen.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if (!hasStarted)
        {
            hasStarted = true;
            startLoading();
        }
    }

    private void startLoading()
    {
        new Thread()
        {
            @Override
            public void run()
            {

                // Version code of this build; upgradeIfNeeded runs later on this same thread and
                // reads it.
                currentVersion = 2;

                // The flag defaults to true when absent and is written false before CService is
                // launched, so only the very first run reaches that launch.
                if (BTSPFManager.getInstance(getApplicationContext()).batteryPrefs
                        .getBoolean(BTSPFManager.EnumBattery.isFirstRun, true))
                {
                    BTSPFManager.getInstance(getApplicationContext()).batteryPrefs
                            .putBoolean(BTSPFManager.EnumBattery.isFirstRun, false);
                    CService.launch(getApplicationContext(), 4);
                }

                // The steps run in order on this worker thread. The service start is requested
                // first, then the white-list update, then the version upgrade.
                startBatteryService();

                whiteListProtectedApps();
                upgradeIfNeeded();
                // keep the splash screen visible for at least 1.8 seconds
                long waitTime = System.currentTimeMillis() - startTime;
                if (waitTime < 1800)
                {
                    try
                    {
                        Thread.sleep(1800 - waitTime);
                    } catch (InterruptedException e)
                    {
                        // If interrupted, the thread logs the trace and posts the message earlier
                        // than 1.8 s.
                        e.printStackTrace();
                    }
                }

                FileLogger.writeLogEntryWithTag(TAG, "send empty message");
                handler.sendEmptyMessage(0);
            }
        }.start();
    }

    private void startBatteryService()
    {
        this.startService(BatteryService.createCommandIntent(appContext, -1));
    }

    /**
     * Scans user-installed packages and adds each one that is not a system app, is protected
     * according to AppHelper, and is in neither the white list nor the black-white list. The two
     * lists are read once, before the loop.
     */
    private void whiteListProtectedApps()
    {
        List<String> scannedApps = SystemUtils.getUserAppPackages(this);
        HashSet<String> whiteList = BatteryPrefs.getWhiteList(this);
        ArrayList<String> blackWhite = BatteryPrefs.getBlackWhite(this);
        for (String pkg : scannedApps)
        {
            boolean inWhiteList = whiteList.contains(pkg);
            boolean inBlackWhite = blackWhite.contains(pkg);
            if (SystemUtils.isSystemApp(pkg, this) || !AppHelper.isProtectedApp(this, pkg) ||
                    inBlackWhite || inWhiteList)
            {
                continue;
            }
            BatteryPrefs.addToWhiteList(pkg, this);
        }

    }

    /**
     * Compares the stored current version code with currentVersion (2) and returns when the stored
     * code is equal or higher. Otherwise, when any earlier code exists, it keeps the stored
     * current code as the old code and may reset the mode-entrance flag. It then stores 2 as the
     * current code. Example: stored current 1, old 0 gives old = 1, a flag reset on a non-modern
     * device, then current = 2. A fresh install with both codes 0 only writes current = 2.
     */
    private void upgradeIfNeeded()
    {
        int oldVersionCode = BatteryPrefs.getOldVersionCode(appContext);
        int nowVersionCode = BatteryPrefs.getCurrentVersionCode(appContext);
        FileLogger.writeLogNoteWithTag(TAG, "---get old version code(doUpgradeWork):" + oldVersionCode);
        FileLogger.writeLogNoteWithTag(TAG, "---get now version code(doUpgradeWork):" + nowVersionCode);
        if (currentVersion <= nowVersionCode)
        {
            return;
        }
        // an earlier version was installed before: remember it and reset the mode entrance flag
        if (nowVersionCode != 0 || oldVersionCode != 0)
        {
            if (nowVersionCode != 0)
            {
                BatteryPrefs.setOldVersionCode(appContext, nowVersionCode);
                FileLogger.writeLogNoteWithTag(TAG, "---set old version code(doUpgradeWork):" + nowVersionCode);
            }
            // This branch runs only for stored codes below 2, so the < 7 test passes whenever it
            // is reached.
            if (nowVersionCode < 7 && !SystemUtils.isModernOrSpecialDevice())
            {
                BatteryPrefs.setModeEntranceClicked(appContext, false);
            }
        }
        BatteryPrefs.setCurrentVersionCode(appContext, currentVersion);
    }
}
