/*
 * Robolectric tests of the app power ranking screen and of PowerCalculator. Most tests set running
 * and installed packages and battery stats through Device, open ConsumptionActivity, wait for its
 * background work, and read rows from the app list adapter; one also checks that the top two apps
 * reach a OneKeyOptimize result card. Others feed a cached ranking through RankManager, check the
 * per-byte network cost against a mocked BatteryStatsImpl, and cover the fallback list of running
 * apps when no battery stats exist. The cached ranking is static, so @After empties it between
 * tests.
 */
package com.df.mobilebattery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.battery.saver.R;
import com.android.internal.os.BatteryStatsImpl;
import com.android.internal.os.PowerProfile;
import com.df.mobilebattery.activity.normal.ConsumptionActivity;
import com.df.mobilebattery.activity.optimize.OneKeyOptimizeActivity;
import com.df.mobilebattery.config.BatteryPrefs;
import com.df.mobilebattery.core.RankManager;
import com.df.mobilebattery.core.calculation.PowerCalculator;
import com.df.mobilebattery.service.AppPowerDataAdapter.AppPowerInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;

/** The app power ranking and the power calculation from the device's battery stats. */
@RunWith(RobolectricTestRunner.class)
public class ConsumptionTest {

    @After
    public void clearRankCache() {
        RankManager.setRankList(new ArrayList<AppPowerInfo>());
    }

    /**
     * Asks the adapter for a fresh row view, so rows not on screen can be read too.
     */
    private static String row(ListView list, int position, int id) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Clicks through the ListView so its item-click listener runs, then returns the activity that
     * listener started, or null.
     */
    private static Intent clickRow(ConsumptionActivity activity, ListView list, int position) {
        ListAdapter adapter = list.getAdapter();
        list.performItemClick(adapter.getView(position, null, list), position, adapter.getItemId(position));
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Counts the windows currently added to the window manager that contain the close_app_info_tip
     * view.
     */
    private static int tips(ShadowWindowManagerImpl windows) {
        int tips = 0;
        for (View window : windows.getViews()) {
            tips += window.findViewById(R.id.close_app_info_tip) != null ? 1 : 0;
        }
        return tips;
    }

    @Test
    public void ranksAppsByTheShareOfPowerTheirStatsGiveAndOneKeyNamesTheTopTwo() throws Exception {
        Device.battery(60, 0, 300);
        Device.running("com.example.game", "com.example.chat");
        Device.install("com.example.mail");
        // Here every PowerProfile current is 0.1 mA, with one CPU speed step: a jiffy (10 ms) of CPU
        // costs 0.001, a GPS second 0.1. Wi-Fi moves 125000 bytes/s, mobile data 25000 bytes/s, so a
        // Wi-Fi byte costs 0.1 / 3600 / 125000 and a mobile byte five times that; half the bytes are
        // mobile, so each byte costs the mean, 1 / 1.5e9.
        PowerProfile profile = PowerCalculator.getPowerProfile(Device.app());
        assertEquals(1, profile.getNumSpeedStepsInCpuCluster(0));
        for (String current : new String[]{PowerProfile.POWER_CPU_ACTIVE, PowerProfile.POWER_GPS_ON,
                PowerProfile.POWER_WIFI_ACTIVE, PowerProfile.POWER_RADIO_ACTIVE}) {
            assertEquals(0.1, profile.getAveragePower(current, 0), 1e-9);
        }
        // By the trailing comments the three apps cost 9, 22 and 19, together 50, giving the 18%,
        // 44% and 38% shares asserted below.
        Device.batteryStats(
                Device.uid("com.example.chat", 5000, 0, 3000000000L, 1500000000L, 0, 1500000000L), // 5 + 4
                Device.uid("com.example.game", 20000, 0, 0, 0, 3000000000L), // 20 + 2
                Device.uid("com.example.mail", 9000, 100000)); // 9 + 10, of 50 in all

        ConsumptionActivity activity = Robolectric.buildActivity(ConsumptionActivity.class,
                new Intent(Device.app(), ConsumptionActivity.class)).setup().get();
        // Waits for background loading so the adapter holds the ranking before any row is read.
        Device.finishAsyncTasks();
        ListView list = (ListView) activity.findViewById(R.id.app_list);
        assertEquals(View.GONE, activity.findViewById(R.id.empty_view).getVisibility());
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("App game", row(list, 0, R.id.title));
        // Shares are printed as percentages with two decimals.
        assertEquals("44.00%", row(list, 0, R.id.percent));
        // Stop marks a running package, Closed an installed one that is not running.
        assertEquals("Stop", row(list, 0, R.id.btn_stop));
        assertEquals("App mail", row(list, 1, R.id.title));
        assertEquals("38.00%", row(list, 1, R.id.percent));
        assertEquals("Closed", row(list, 1, R.id.btn_stop));
        assertEquals("18.00%", row(list, 2, R.id.percent));
        // Tapping a row starts an activity whose data is the package: URI of that app.
        assertEquals("package:com.example.game", clickRow(activity, list, 0).getDataString());

        OneKeyOptimizeActivity opt = Robolectric.buildActivity(OneKeyOptimizeActivity.class,
                new Intent(Device.app(), OneKeyOptimizeActivity.class)).setup().get();
        OneKeyOptimizeTest.runThrough(15000);
        // cards: advanced saving, spacer, charging booster, spacer, ranking
        View rank = ((ViewGroup) opt.findViewById(R.id.optimize_result_card_parent_add_view)).getChildAt(4);
        assertEquals("App game", ((TextView) rank.findViewById(R.id.title)).getText().toString());
        assertEquals("44.00%", ((TextView) rank.findViewById(R.id.percent)).getText().toString());
        // The rank card shows the same ranking: the list's top row in the first title and share,
        // the runner-up in title2.
        assertEquals("App mail", ((TextView) rank.findViewById(R.id.title2)).getText().toString());
    }

    @Test
    public void ranksCachedAppsHidesSystemAppsAndOpensAppInfo() {
        Device.battery(60, 0, 300);
        Device.running("com.example.mail");
        Device.install("com.example.game", "com.example.phone");
        ArrayList<AppPowerInfo> cache = new ArrayList<>();
        // A share of 0.003 is shown as 0.01%, not 0.00%.
        cache.add(new AppPowerInfo("com.example.game", 0.003));
        AppPowerInfo system = new AppPowerInfo("com.example.phone", 12.9);
        system.setSystem(true);
        cache.add(system);
        cache.add(new AppPowerInfo("com.example.mail", 30.5));
        // This package is neither running nor installed, so it is dropped despite having the
        // highest share.
        cache.add(new AppPowerInfo("com.example.gone", 50));
        RankManager.setRankList(cache);

        ConsumptionActivity activity = Robolectric.buildActivity(ConsumptionActivity.class,
                new Intent(Device.app(), ConsumptionActivity.class)).setup().get();
        Device.idle();
        ListView list = (ListView) activity.findViewById(R.id.app_list);
        assertEquals(View.GONE, activity.findViewById(R.id.empty_view).getVisibility());
        // highest drain first; the uninstalled package is dropped; running, system and stopped rows get their buttons
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("App mail", row(list, 0, R.id.title));
        assertEquals("30.50%", row(list, 0, R.id.percent));
        assertEquals("Stop", row(list, 0, R.id.btn_stop));
        // The system app's button reads View instead of Stop or Closed.
        assertEquals("View", row(list, 1, R.id.btn_stop));
        assertEquals("0.01%", row(list, 2, R.id.percent));
        assertEquals("Closed", row(list, 2, R.id.btn_stop));

        // The checkbox stores the hide-system choice in BatteryPrefs and shrinks the list from 3
        // rows to 2, moving game up to second.
        activity.findViewById(R.id.cbk).performClick();
        assertTrue(BatteryPrefs.isHideSystemConsumptionApp(activity));
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("App game", row(list, 1, R.id.title));

        Intent info = clickRow(activity, list, 0);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, info.getAction());
        assertEquals("package:com.example.mail", info.getDataString());
        // for a running app a tip floats over App info after 200 ms and goes away after 10 s
        ShadowWindowManagerImpl windows = (ShadowWindowManagerImpl) Shadow.extract(
                Device.app().getSystemService(Context.WINDOW_SERVICE));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(1, tips(windows));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(0, tips(windows));
    }

    @Test
    public void wifiOnlyTrafficWithRadioUptimeCostsTheWifiRatePerByte() {
        BatteryStatsImpl stats = mock(BatteryStatsImpl.class);
        // With radio uptime but no mobile bytes, only the Wi-Fi rate applies: 0.1 / 3600 / 125000
        // ≈ 2.22e-10 per byte.
        when(stats.getRadioDataUptime()).thenReturn(60000000L); // a minute of radio, in microseconds
        when(stats.getTotalTcpBytesReceived(anyInt())).thenReturn(1000000L); // no mobile bytes
        assertEquals(0.1 / 3600 / 125000, PowerCalculator.getNetworkPowerPerByte(Device.app(), stats, 0), 1e-18);
    }

    @Test
    public void withoutBatteryStatsListsTheRunningApps() throws Exception {
        Device.battery(60, 0, 300);
        Device.running("com.example.mail", "com.example.chat");
        // Without battery stats the activity shows the empty view and a second list of running
        // apps instead of a ranking.
        assertNull(PowerCalculator.getBatteryStats());

        ActivityController<ConsumptionActivity> controller = Robolectric.buildActivity(ConsumptionActivity.class,
                new Intent(Device.app(), ConsumptionActivity.class)).setup();
        ConsumptionActivity activity = controller.get();
        Device.finishAsyncTasks();
        assertEquals(0, ((ListView) activity.findViewById(R.id.app_list)).getAdapter().getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_view).getVisibility());
        ListView empty = (ListView) activity.findViewById(R.id.empty_list);
        assertEquals(2, empty.getAdapter().getCount());
        // The fallback list keeps the running order, so chat, given second, is at position 1.
        assertEquals("App chat", row(empty, 1, R.id.title));
        Intent info = clickRow(activity, empty, 1);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, info.getAction());
        assertEquals("package:com.example.chat", info.getDataString());

        // Back from App info after mail and chat were stopped: the list shows, and a tap opens, what runs now.
        Device.running("com.example.news");
        // Pausing and resuming reloads the running list, so the stopped apps give way to the one
        // running now.
        controller.pause().resume();
        Device.finishAsyncTasks();
        assertEquals(1, empty.getAdapter().getCount());
        assertEquals("App news", row(empty, 0, R.id.title));
        assertEquals("package:com.example.news", clickRow(activity, empty, 0).getDataString());
    }
}
