/*
 * Drives the one-key optimisation end to end under Robolectric. Each scenario seeds the battery
 * and the running apps through the Device helper and the preferences, then starts
 * OneKeyOptimizeActivity from the main screen's button, from a notification-style intent or from a
 * bare intent. runThrough then advances the main looper so the scan, the killing and the result
 * animations finish before the test checks views, started intents and stored preferences. The last
 * test calls RunningAppScanner directly to check which processes count as killable apps.
 * RankManager's static list is the only state the tests share, and dropRanking empties it after
 * each one.
 */
package com.df.mobilebattery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.battery.saver.R;
import com.df.mobilebattery.activity.normal.BatteryMainActivity;
import com.df.mobilebattery.activity.normal.ConsumptionActivity;
import com.df.mobilebattery.activity.normal.DeepSaveActivity;
import com.df.mobilebattery.activity.optimize.OneKeyOptimizeActivity;
import com.df.mobilebattery.config.BatteryLevelTables;
import com.df.mobilebattery.config.BatteryPrefs;
import com.df.mobilebattery.core.RankManager;
import com.df.mobilebattery.core.calculation.TimeEstimator;
import com.df.mobilebattery.core.process.RunningAppScanner;
import com.df.mobilebattery.data.bean.NqApplication;
import com.df.mobilebattery.service.AppPowerDataAdapter.AppPowerInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OneKeyOptimizeTest {

    @After
    public void dropRanking() {
        // RankManager keeps its list in a static field across tests
        RankManager.setRankList(new ArrayList<AppPowerInfo>());
    }

    /** Moves the clock in short steps, so the animations and the countdown take turns as on a device. */
    static void runThrough(long ms) {
        // The clock moves in 50 ms steps, so a length that is not a multiple of 50 rounds up: 1020
        // gives 21 steps (1050 ms of clock), and 15000 gives 300 steps.
        for (long t = 0; t < ms; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    private static String lastKilled() {
        // Robolectric's ActivityManager shadow records the package of the latest
        // killBackgroundProcesses call, so this returns the last app killed, or null when nothing
        // was killed.
        return shadowOf((ActivityManager) Device.app().getSystemService(Context.ACTIVITY_SERVICE)).getBackgroundPackage();
    }

    private static String text(OneKeyOptimizeActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String started(OneKeyOptimizeActivity activity) {
        // Each call takes the next intent off the shadow's queue, so successive calls match
        // successive clicks; if nothing is queued, the chain fails on null.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void optimiseFromMainScreenKillsRunningAppsAndShowsExtendedTime() {
        Context app = Device.app();
        // Seeds 57 % on battery (plug state 0), which is the level the hour band asserted below
        // depends on.
        Device.battery(57, 0, 315);
        Device.running("com.example.game", "com.example.chat", "com.example.keep");
        // Puts this package on the ignore list, so the scan must skip it.
        BatteryPrefs.addToWhiteList("com.example.keep", app);

        BatteryMainActivity main = Robolectric.buildActivity(BatteryMainActivity.class).setup().get();
        main.findViewById(R.id.home_opt_btn).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(OneKeyOptimizeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.hasExtra("anim_bg"));

        // Taken before the activity exists, so any completion time stamped during the run is at or
        // after this value.
        long before = System.currentTimeMillis();
        OneKeyOptimizeActivity opt = Robolectric.buildActivity(OneKeyOptimizeActivity.class, next).setup().get();
        // Fifteen seconds of clock must cover the scan, the killing and the result animation,
        // because every assertion below reads their end state.
        runThrough(15000);

        // the ignored app is neither listed nor killed; the others are killed in scan order
        assertEquals(Arrays.asList("com.example.game", "com.example.chat"), BatteryPrefs.getKilledApps(app));
        assertEquals("com.example.chat", lastKilled());
        assertTrue(BatteryPrefs.getLastOptimizeCompleteTime(app) >= before);
        // 57% leaves more than 15 and at most 25 hours: band 1 of the "apps killed" row
        int hours = TimeEstimator.getHoursLeft(app);
        assertTrue("hours left " + hours, hours > 15 && hours <= 25);
        // The saved time is in minutes, and the shown text splits it into hours and minutes: 95
        // minutes becomes "1h 35m".
        int saved = BatteryPrefs.getOptimizedSavedTime(app);
        int[] range = BatteryLevelTables.LEVEL_INTERVAL_RANGES[1][1];
        assertTrue("saved " + saved, saved >= range[0] && saved < range[1]);

        assertEquals(View.VISIBLE, opt.findViewById(R.id.optimize_result_page).getVisibility());
        assertEquals(app.getString(R.string.extended_time), text(opt, R.id.optimize_result_time_type));
        assertEquals(String.format("%dh %02dm", saved / 60, saved % 60), text(opt, R.id.optimize_result_time_desc));

        // the title's back arrow on the result page goes to the main screen, asking for the mode animation
        opt.findViewById(R.id.navi_go_up).performClick();
        Device.idle(); // lets ButterKnife's click debouncing (a static flag) re-enable clicks for later tests
        Intent back = shadowOf(opt).getNextStartedActivity();
        assertEquals(BatteryMainActivity.class.getName(), back.getComponent().getClassName());
        assertTrue(back.getBooleanExtra("show_mode_anim", false));
        assertTrue(opt.isFinishing());
    }

    @Test
    public void resultCardsOpenDeepSaveTurnOnChargingBoosterAndOpenRanking() {
        Context app = Device.app();
        Device.battery(57, 0, 315);
        Device.running("com.example.game", "com.example.chat");
        // Game drains 12.5 and chat drains 30.0, so chat must head the ranking card.
        RankManager.setRankList(new ArrayList<>(Arrays.asList(
                new AppPowerInfo("com.example.game", 12.5), new AppPowerInfo("com.example.chat", 30.0))));

        // as the notification's optimise button starts it
        Intent fromNotification = new Intent(app, OneKeyOptimizeActivity.class).putExtra("from_notification", true);
        OneKeyOptimizeActivity opt = Robolectric.buildActivity(OneKeyOptimizeActivity.class, fromNotification).setup().get();
        runThrough(15000);
        // Empties the intents queued during the run, so started() below sees only the ones that
        // come from the card clicks.
        shadowOf(opt).clearNextStartedActivities();

        // cards: advanced saving, spacer, charging booster, spacer, ranking (biggest drainer first), spacer
        ViewGroup cards = (ViewGroup) opt.findViewById(R.id.optimize_result_card_parent_add_view);
        View advanced = cards.getChildAt(0);
        View charging = cards.getChildAt(2);
        View rank = cards.getChildAt(4);
        // Chat is set second but appears on top, so the card sorts by drain, largest first.
        assertEquals("App chat", ((TextView) rank.findViewById(R.id.title)).getText().toString());
        assertEquals("App game", ((TextView) rank.findViewById(R.id.title2)).getText().toString());

        advanced.findViewById(R.id.result_item_btn).performClick();
        assertEquals(DeepSaveActivity.class.getName(), started(opt));
        rank.performClick();
        assertEquals(ConsumptionActivity.class.getName(), started(opt));

        // The lock screen starts off, so the true asserted after the click can only come from the
        // charging card's button.
        assertFalse(BatteryPrefs.isShowLockScreen(app));
        charging.findViewById(R.id.result_item_btn).performClick();
        assertTrue(BatteryPrefs.isShowLockScreen(app));
        assertEquals(app.getString(R.string.charging_boost_card_click_toast), ShadowToast.getTextOfLatestToast());
        runThrough(1000);
        // Within a second of the click the charging card is removed from its parent, so
        // indexOfChild reports -1.
        assertEquals(-1, cards.indexOfChild(charging));
    }

    @Test
    public void backDuringScanJumpsToOkPageWithoutKilling() {
        Device.battery(57, 0, 315);
        Device.running("com.example.game");
        // frames run only as the clock moves, so setup() stops at the start of the scan
        ShadowChoreographer.setPaused(true);
        // Because frames are paused, the activity is still scanning when Back arrives.
        OneKeyOptimizeActivity opt = Robolectric.buildActivity(OneKeyOptimizeActivity.class,
                new Intent(Device.app(), OneKeyOptimizeActivity.class)).setup().get();

        opt.onBackPressed();
        runThrough(1000);
        // Back swaps the progress view for the OK page instead of leaving the activity.
        assertEquals(View.VISIBLE, opt.findViewById(R.id.optimize_ok_parent_view).getVisibility());
        assertEquals(View.GONE, opt.findViewById(R.id.optimize_progress_parent_view).getVisibility());
        // Back again while the OK page shows is ignored
        opt.onBackPressed();
        runThrough(15000);
        assertFalse(opt.isFinishing());
        // Skipping the scan means killBackgroundProcesses was never called.
        assertNull(lastKilled());
        // The flow still moves on from the OK page to the result page.
        assertEquals(View.VISIBLE, opt.findViewById(R.id.optimize_result_page).getVisibility());
    }

    @Test
    public void optimiseWithinTwoMinutesOfTheLastOneOnlyShowsTheTime() {
        Context app = Device.app();
        Device.battery(57, 0, 315);
        Device.running("com.example.game");
        // One minute ago is inside the two-minute window, so the activity takes the shortcut path.
        long last = System.currentTimeMillis() - 60 * 1000;
        BatteryPrefs.setLastOptimizeCompleteTime(app, last);
        BatteryPrefs.setOptimizedSavedTime(app, 30);

        OneKeyOptimizeActivity opt = Robolectric.buildActivity(OneKeyOptimizeActivity.class,
                new Intent(app, OneKeyOptimizeActivity.class)).setup().get();
        runThrough(15000);

        assertNull(lastKilled());
        assertTrue(BatteryPrefs.getKilledApps(app).isEmpty());
        // The stored completion time and the saved minutes both stay as seeded, so the shortcut
        // path writes neither.
        assertEquals(last, BatteryPrefs.getLastOptimizeCompleteTime(app));
        assertEquals(30, BatteryPrefs.getOptimizedSavedTime(app));
        // remaining time plus the 30 minutes the last run saved
        int seconds = TimeEstimator.calcSecondsOnBattery(app) + 30 * 60;
        assertEquals(app.getString(R.string.battery_time_type_useing), text(opt, R.id.optimize_result_time_type));
        // The seconds are split into hours and minutes: 30803 + 1800 = 32603 s gives "9h 03m".
        assertEquals(String.format("%dh %02dm", seconds / 3600, seconds % 3600 / 60), text(opt, R.id.optimize_result_time_desc));
    }

    @Test
    public void scanLeavesOutIgnoredProtectedSystemAndUnknownApps() {
        Context app = Device.app();
        Device.install("com.android.phone");
        PackageInfo system = new PackageInfo();
        system.packageName = "com.example.systemapp";
        system.applicationInfo = new ApplicationInfo();
        system.applicationInfo.packageName = "com.example.systemapp";
        // FLAG_SYSTEM marks the package as a system app, which the expected result leaves out.
        system.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
        system.applicationInfo.nonLocalizedLabel = "System app";
        shadowOf(app.getPackageManager()).installPackage(system);
        // a package with two service processes, one ignored, one not installed, one protected, one system
        Device.running("com.example.game", "com.example.game:push", "com.example.keep", "com.example.chat");
        // Copying the services Device.running already registered keeps them in the list, so the
        // three added below are appended rather than replacing them.
        List<ActivityManager.RunningServiceInfo> services = new ArrayList<>(
                ((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).getRunningServices(100));
        for (String process : new String[]{"com.example.gone", "com.android.phone", "com.example.systemapp"}) {
            ActivityManager.RunningServiceInfo service = new ActivityManager.RunningServiceInfo();
            // Only the process name is set, so the scan has to map each process back to a package
            // name.
            service.process = process;
            services.add(service);
        }
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(services);
        BatteryPrefs.addToWhiteList("com.example.keep", app);

        List<String> found = new ArrayList<>();
        for (NqApplication running : RunningAppScanner.getAppsExcludingHidden(app)) {
            found.add(running.packageName);
        }
        // Game appears only once even though it has two processes, and the order follows the order
        // of the services.
        assertEquals(Arrays.asList("com.example.game", "com.example.chat"), found);
    }
}
