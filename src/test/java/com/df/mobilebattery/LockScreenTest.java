/*
 * Robolectric tests for LockScreenActivity, which PowerStateManager starts when SCREEN_ON arrives
 * while the device is charging or full and the lock screen is enabled in BatteryPrefs. screenOn
 * makes sure the manager exists, clears earlier activity starts, sends the broadcast and builds
 * the started activity from its intent. It keeps the activity's controller in a static so tests
 * can drive its lifecycle later. The tests check the percentage, time left, stage alphas,
 * full-charge tip, clock and date, closing by a slide, turning the screen off from its menu, and
 * the Back and Home keys.
 */
package com.df.mobilebattery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.battery.saver.R;
import com.df.mobilebattery.activity.screenlock.LockScreenActivity;
import com.df.mobilebattery.config.BatteryPrefs;
import com.df.mobilebattery.core.PowerStateManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {

    /** The controller of the lock screen that screenOn returned last. */
    private static ActivityController<LockScreenActivity> shown;

    /** Sends SCREEN_ON to PowerStateManager's receiver and returns the lock screen it started, or null. */
    private static LockScreenActivity screenOn() {
        // Creating the manager first means its receiver exists before the broadcast goes out.
        PowerStateManager.getInstance(Device.app());
        // Clears earlier starts, so a leftover start is not taken as a new lock screen.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        Device.app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        Device.idle();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // No start means the lock screen was not shown in this state.
        if (next == null) {
            return null;
        }
        assertEquals(LockScreenActivity.class.getName(), next.getComponent().getClassName());
        // setup runs the activity through to resumed; each call replaces shown.
        shown = Robolectric.buildActivity(LockScreenActivity.class, next).setup();
        Device.idle();
        return shown.get();
    }

    private static String text(LockScreenActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void touch(View v, int action, float x) {
        // Down time and event time are the same; y stays at 200, so only x moves.
        MotionEvent e = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, 200, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    @Test
    public void screenOnWhileChargingShowsLockScreenAndASlideClosesIt() {
        Device.battery(40, BatteryManager.BATTERY_PLUGGED_AC, 300);
        BatteryPrefs.setShowLockScreen(Device.app(), true);

        LockScreenActivity lock = screenOn();
        assertNotNull(lock);
        // At 40 % the first stage is fully lit and the next one is dimmed to 0.4.
        assertEquals("40", text(lock, R.id.percent));
        // 60 % to go at the default 183672 ms per percent: 11020 s.
        assertEquals("3h 03m", text(lock, R.id.left_time));
        assertEquals(1f, lock.findViewById(R.id.first_tv).getAlpha(), 0);
        assertEquals(0.4f, lock.findViewById(R.id.second_tv).getAlpha(), 0);
        // The clock reads hours:minutes, and the date reads weekday, day and month in English.
        assertTrue(text(lock, R.id.time).matches("\\d\\d:\\d\\d"));
        assertEquals(new SimpleDateFormat("EEE, d MMM", Locale.ENGLISH).format(new Date()), text(lock, R.id.date));

        View panel = ((ViewGroup) lock.findViewById(android.R.id.content)).getChildAt(0);
        int width = panel.getWidth();
        assertTrue(width > 0);
        assertFalse(lock.isFinishing());
        // A slide to the right of 60 % of the panel's width, through a stop at 20 %. After one
        // second of main-looper time the activity finishes.
        touch(panel, MotionEvent.ACTION_DOWN, 10);
        touch(panel, MotionEvent.ACTION_MOVE, 10 + width * 0.2f);
        touch(panel, MotionEvent.ACTION_MOVE, 10 + width * 0.6f);
        touch(panel, MotionEvent.ACTION_UP, 10 + width * 0.6f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(lock.isFinishing());
    }

    @Test
    public void showsOnlyWhileChargingOrFullAndEnabled() {
        BatteryPrefs.setShowLockScreen(Device.app(), true);
        // Unplugged gives no lock screen even when it is enabled.
        Device.battery(40, 0, 300);
        assertNull(screenOn());

        // Plugged in but turned off in BatteryPrefs gives no lock screen.
        Device.battery(40, BatteryManager.BATTERY_PLUGGED_USB, 300);
        BatteryPrefs.setShowLockScreen(Device.app(), false);
        assertNull(screenOn());

        BatteryPrefs.setShowLockScreen(Device.app(), true);
        // At 100 % on AC it is shown.
        Device.battery(100, BatteryManager.BATTERY_PLUGGED_AC, 300);
        assertNotNull(screenOn());
    }

    @Test
    public void stagesAndFullTipFollowTheLevel() {
        Device.battery(90, BatteryManager.BATTERY_PLUGGED_AC, 300);
        BatteryPrefs.setShowLockScreen(Device.app(), true);
        LockScreenActivity lock = screenOn();
        assertEquals("90", text(lock, R.id.percent));
        // At 90 % the second stage is lit and the third is dimmed.
        assertEquals(1f, lock.findViewById(R.id.second_tv).getAlpha(), 0);
        assertEquals(0.4f, lock.findViewById(R.id.third_tv).getAlpha(), 0);
        assertEquals(View.GONE, lock.findViewById(R.id.full_tip).getVisibility());

        // Full, and the trickle minute is over: the tip replaces the time to full.
        BatteryPrefs.setFullChargingStatus(Device.app(), true);
        // The new battery state reaches the running lock screen without another SCREEN_ON.
        Device.battery(100, BatteryManager.BATTERY_PLUGGED_AC, 300);
        assertEquals("100", text(lock, R.id.percent));
        assertEquals(1f, lock.findViewById(R.id.third_tv).getAlpha(), 0);
        assertEquals(View.VISIBLE, lock.findViewById(R.id.full_tip).getVisibility());
        assertEquals("", text(lock, R.id.left_time));

        // Once stopped, the lock screen no longer follows the level.
        shown.pause().stop();
        Device.battery(95, BatteryManager.BATTERY_PLUGGED_AC, 300);
        assertEquals("100", text(lock, R.id.percent));
    }

    @Test
    public void disableFromTheMenuStoresOffAndStopsTheLockScreen() {
        Device.battery(50, BatteryManager.BATTERY_PLUGGED_AC, 300);
        BatteryPrefs.setShowLockScreen(Device.app(), true);
        LockScreenActivity lock = screenOn();

        // The menu shows the disable item; tapping it opens a warning dialog, and that dialog's
        // own disable button completes the action.
        lock.findViewById(R.id.menu).performClick();
        Device.idle();
        assertEquals(View.VISIBLE, lock.findViewById(R.id.disable).getVisibility());
        lock.findViewById(R.id.disable).performClick();
        Dialog warn = ShadowDialog.getLatestDialog();
        assertTrue(warn.isShowing());
        warn.findViewById(R.id.disable).performClick();
        Device.idle();

        // The stored setting is off, the lock screen finishes and a later SCREEN_ON starts
        // nothing.
        assertFalse(BatteryPrefs.isShowLockScreen(Device.app()));
        assertTrue(lock.isFinishing());
        assertNull(screenOn());
    }

    @Test
    public void backIsSwallowedAndHomeCloses() {
        Device.battery(50, BatteryManager.BATTERY_PLUGGED_AC, 300);
        BatteryPrefs.setShowLockScreen(Device.app(), true);
        LockScreenActivity lock = screenOn();

        // Back, as a down event and an up event, leaves the lock screen open.
        lock.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        lock.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(lock.isFinishing());
        // A close-system-dialogs broadcast with reason "homekey" closes it.
        Device.app().sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        Device.idle();
        assertTrue(lock.isFinishing());
    }
}
