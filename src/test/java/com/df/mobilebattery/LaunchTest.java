/*
 * One end-to-end test of a first launch, from SplashActivity to BatteryMainActivity. It sends a
 * sticky battery broadcast, installs a user app and an app that answers the HOME intent, and shows
 * the splash screen, which swallows Back. Only resuming the splash screen starts the work, so the
 * test then polls for the next activity. It checks the first-run flags, the version codes, the
 * white list, the services started with their command extras and the four BatteryModeItem rows
 * stored through LitePal. It ends by opening the main screen with the intent that was returned and
 * printing three of its texts.
 */
package com.df.mobilebattery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import com.battery.saver.R;
import com.df.mobilebattery.activity.launch.SplashActivity;
import com.df.mobilebattery.activity.normal.BatteryMainActivity;
import com.df.mobilebattery.config.BatteryPrefs;
import com.df.mobilebattery.data.BTSPFManager;
import com.df.mobilebattery.data.bean.BatteryModeItem;
import com.df.mobilebattery.service.BatteryService;
import com.df.mobilebattery.service.CService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.litepal.crud.DataSupport;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void startsFromTheLauncher() throws Exception {
        // The broadcast is sticky so that later reads of the battery state get it: level 57 of a
        // scale of 100, temperature 315 in tenths of a degree (31.5 °C), discharging and
        // unplugged.
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
        battery.putExtra(BatteryManager.EXTRA_LEVEL, 57);
        battery.putExtra(BatteryManager.EXTRA_SCALE, 100);
        battery.putExtra(BatteryManager.EXTRA_TEMPERATURE, 315);
        battery.putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING);
        battery.putExtra(BatteryManager.EXTRA_PLUGGED, 0);
        RuntimeEnvironment.getApplication().sendStickyBroadcast(battery);
        // A user app and a launcher (a protected app, kept out of optimising from the start).
        Device.install("com.example.chat", "com.example.home");
        // Registers com.example.home as an answer to the HOME intent, which makes it the launcher.
        ResolveInfo home = new ResolveInfo();
        home.activityInfo = new ActivityInfo();
        home.activityInfo.applicationInfo = new ApplicationInfo();
        home.activityInfo.applicationInfo.packageName = "com.example.home";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);

        // Shown, Back pressed (swallowed), then resumed: the startup work starts in onResume.
        ActivityController<SplashActivity> launch = Robolectric.buildActivity(SplashActivity.class)
                .create().start().postCreate(null).visible();
        SplashActivity splash = launch.get();
        splash.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        splash.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Back, sent as a down event and an up event, does not finish the splash screen.
        assertFalse(splash.isFinishing());
        launch.resume();
        Intent next = null;
        // Polls for at most 100 rounds of 50 ms, idling the main looper each time so that work
        // posted to it can run.
        for (int i = 0; i < 100 && next == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(splash).getNextStartedActivity();
        }
        assertNotNull(next);
        assertEquals(BatteryMainActivity.class.getName(), next.getComponent().getClassName());

        // After handing over, the splash screen finishes and the first-run flag is cleared.
        assertTrue(splash.isFinishing());
        assertFalse(BTSPFManager.getInstance(splash).batteryPrefs.getBoolean(BTSPFManager.EnumBattery.isFirstRun, true));
        // The current version code is stored as 2 and the old one as 0.
        assertEquals(2, BatteryPrefs.getCurrentVersionCode(splash));
        assertEquals(0, BatteryPrefs.getOldVersionCode(splash));
        // The launcher is on the white list and the user app is not.
        assertTrue(BatteryPrefs.getWhiteList(splash).contains("com.example.home"));
        assertFalse(BatteryPrefs.getWhiteList(splash).contains("com.example.chat"));
        boolean firstRunConfig = false;
        boolean batteryService = false;
        for (Intent started : shadowOf(splash).getAllStartedServices()) {
            String service = started.getComponent().getClassName();
            // CService must have been started with command 4. getIntExtra falls back to 0 here, so
            // a -1 for BatteryService must have been put into the intent on purpose.
            firstRunConfig |= service.equals(CService.class.getName()) && started.getIntExtra("command", 0) == 4;
            batteryService |= service.equals(BatteryService.class.getName()) && started.getIntExtra("command_id", 0) == -1;
        }
        assertTrue(firstRunConfig);
        assertTrue(batteryService);
        // The four rows can appear after the handover, so this polls up to 100 times every 20 ms.
        for (int i = 0; i < 100 && DataSupport.findAll(BatteryModeItem.class).size() < 4; i++) {
            Thread.sleep(20);
        }
        assertEquals(4, DataSupport.findAll(BatteryModeItem.class).size());

        ActivityController<BatteryMainActivity> controller = Robolectric.buildActivity(BatteryMainActivity.class, next).setup();
        BatteryMainActivity main = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        // The three texts are only printed and not asserted.
        String level = ((TextView) main.findViewById(R.id.home_battery_body_percent)).getText().toString();
        String temp = ((TextView) main.findViewById(R.id.home_battery_body_temp)).getText().toString();
        String time = ((TextView) main.findViewById(R.id.home_battery_time)).getText().toString();
        System.out.println("Main screen: level " + level + ", temperature " + temp + ", time left " + time);
        controller.pause().stop().destroy();
    }
}
