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
import android.os.BatteryManager;
import android.os.PowerManager;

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

/** Jobs 19 (full charge), 20 (keep-alive and system listeners) and 23 (background ranking). */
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
        assertEquals(BatteryCoreService.class.getName(), jobs.get(0).getService().getClassName());

        coreService.onStartJob(null);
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
    public void rankingLoadsInTheBackgroundAndTopListSkipsSystemApps() throws Exception {
        AppPowerInfo busy = new AppPowerInfo("com.example.busy", 30);
        AppPowerInfo quiet = new AppPowerInfo("com.example.quiet", 5);
        AppPowerInfo system = new AppPowerInfo("android", 60);
        system.setSystem(true);
        RankManager.setRankList(new ArrayList<>(Arrays.asList(quiet, system, busy)));
        List<AppPowerInfo> top = RankManager.getTopRankList();
        assertEquals(Arrays.asList(busy, quiet), top);

        RankManager.loadRankList(); // battery stats cannot be read on this host: the list empties
        for (int i = 0; i < 250 && !RankManager.getRankList().isEmpty(); i++) {
            Thread.sleep(20);
            Device.idle();
        }
        assertTrue(RankManager.getRankList().isEmpty());
        assertTrue(RankManager.getTopRankList().isEmpty());
    }
}
