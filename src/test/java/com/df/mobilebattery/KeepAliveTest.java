package com.df.mobilebattery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.BatteryManager;
import android.os.PowerManager;

import com.android.internal.os.BatteryStatsImpl;
import com.df.mobilebattery.config.BatteryPrefs;
import com.df.mobilebattery.core.PowerStateManager;
import com.df.mobilebattery.core.RankManager;
import com.df.mobilebattery.core.calculation.CalculationListener;
import com.df.mobilebattery.core.calculation.TimeEstimator;
import com.df.mobilebattery.service.AppPowerDataAdapter.AppPowerInfo;
import com.df.mobilebattery.service.BatteryCoreService;
import com.df.mobilebattery.service.BatteryService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Full charge, keep-alive and system listeners, and the background ranking. */
@RunWith(RobolectricTestRunner.class)
public class KeepAliveTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** The commands sent to BatteryService since the last call, in order. */
    private List<Integer> commands() {
        List<Integer> ids = new ArrayList<>();
        for (Intent intent = shadowOf(app).getNextStartedService(); intent != null; intent = shadowOf(app).getNextStartedService()) {
            if (BatteryService.class.getName().equals(intent.getComponent().getClassName())) {
                ids.add(intent.getIntExtra("command_id", -1));
            }
        }
        return ids;
    }

    @Test
    public void fullChargeIsMarkedAMinuteAfterReachingFull() throws Exception {
        Device.battery(100, BatteryManager.BATTERY_PLUGGED_AC, 300);
        BatteryService service = Robolectric.buildService(BatteryService.class).create().get();
        commands();

        assertEquals(60, TimeEstimator.calcTimeToFullCharge(app));
        assertEquals(60, TimeEstimator.calcTimeToFullCharge(app));
        assertEquals(Arrays.asList(11), commands()); // started once only

        service.onStartCommand(BatteryService.createCommandIntent(app, 11), 0, 2);
        PowerManager.WakeLock flash = null; // the screen flash ends the service's own one-minute timer task
        for (int i = 0; i < 750 && (flash == null || shadowOf(flash).getTimesHeld() == 0 || flash.isHeld()); i++) {
            Thread.sleep(100);
            flash = ShadowPowerManager.getLatestWakeLock();
        }
        assertEquals("bright", shadowOf(flash).getTag());
        assertFalse(flash.isHeld());
        assertTrue(BatteryPrefs.isFullChargingStatus(app));
        assertEquals(0, TimeEstimator.calcTimeToFullCharge(app));
        assertEquals(Arrays.asList(12), commands());
        service.onStartCommand(BatteryService.createCommandIntent(app, 12), 0, 3); // stops the timer, refreshes
        assertEquals(Arrays.asList(8), commands());

        Device.battery(99, BatteryManager.BATTERY_PLUGGED_AC, 300);
        assertTrue(TimeEstimator.calcTimeToFullCharge(app) > 0);
        assertFalse(BatteryPrefs.isFullChargingStatus(app));
        assertFalse(BatteryPrefs.isFullTaskStatus(app));
    }

    @Test
    public void serviceStaysAliveThroughAnHourlyJob() {
        Device.battery(57, 0, 300);
        BatteryService service = Robolectric.buildService(BatteryService.class).create().get();
        assertEquals(Service.START_STICKY, service.onStartCommand(null, 0, 1)); // a restart by the system

        Intent core = shadowOf(app).getNextStartedService();
        while (!BatteryCoreService.class.getName().equals(core.getComponent().getClassName())) {
            core = shadowOf(app).getNextStartedService();
        }
        BatteryCoreService coreService = Robolectric.buildService(BatteryCoreService.class, core).create().startCommand(0, 1).get();
        List<JobInfo> jobs = ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs();
        assertEquals(1, jobs.size());
        assertTrue(jobs.get(0).isPersisted());
        assertTrue(jobs.get(0).isPeriodic());
        assertEquals(60 * 60 * 1000L, jobs.get(0).getIntervalMillis());
        assertEquals(JobInfo.NETWORK_TYPE_NONE, jobs.get(0).getNetworkType()); // runs offline too
        assertEquals(BatteryCoreService.class.getName(), jobs.get(0).getService().getClassName());

        assertFalse(coreService.onStartJob(null)); // done at once: the job holds no wakelock on
        assertEquals(BatteryService.class.getName(), shadowOf(coreService).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void batteryChangesReachTheServiceAndListenersOnlyWhenTheScreenIsOn() {
        Device.battery(57, 0, 300);
        Robolectric.buildService(BatteryService.class).create();
        final int[] finished = {0};
        PowerStateManager.getInstance(app).addListener(new CalculationListener() {
            @Override
            public void onStarted() {
            }

            @Override
            public void onFinished() {
                finished[0]++;
            }
        });
        commands();

        Device.battery(56, 0, 300);
        assertEquals(Arrays.asList(8), commands());
        assertEquals(1, finished[0]);
        Device.battery(56, 0, 300); // nothing changed
        assertEquals(Arrays.asList(), commands());
        Device.battery(56, BatteryManager.BATTERY_PLUGGED_USB, 300);
        assertEquals(Arrays.asList(8), commands());
        assertEquals(2, finished[0]);

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        Device.idle();
        Device.battery(55, 0, 300);
        assertEquals(Arrays.asList(), commands());
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        Device.idle();
        assertEquals(Arrays.asList(8), commands());
        assertEquals(3, finished[0]);
    }

    @Test
    public void backgroundRankingFlagsThisAppAndSystemAppsAndDropsSystemProcesses() throws Exception {
        Device.install("com.example.busy", "com.example.quiet", "com.example.phone");
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo("com.example.phone")
                .applicationInfo.flags |= ApplicationInfo.FLAG_SYSTEM;
        Device.batteryStats(Device.uid("com.example.quiet", 1000, 0), Device.uid("system", 9000, 0),
                Device.uid("com.battery.saver", 8000, 0), Device.uid("com.example.phone", 7000, 0),
                Device.uid(".dataservices", 6000, 0), Device.uid("com.example.busy", 3000, 0));

        RankManager.loadRankList();
        Device.finishAsyncTasks();
        List<String> ranked = new ArrayList<>();
        for (AppPowerInfo info : RankManager.getTopRankList()) {
            ranked.add(info.getPackageName());
        }
        assertEquals(Arrays.asList("com.example.busy", "com.example.quiet"), ranked);
        assertEquals(4, RankManager.getRankList().size());
        assertEquals("com.battery.saver", RankManager.getRankList().get(0).getPackageName());
        assertTrue(RankManager.getRankList().get(1).isSystem());

        BatteryStatsImpl.setDeviceStats(null); // no stats: the next load empties the list
        RankManager.loadRankList();
        Device.finishAsyncTasks();
        assertTrue(RankManager.getRankList().isEmpty());
        assertTrue(RankManager.getTopRankList().isEmpty());
    }
}
