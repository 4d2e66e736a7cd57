/*
 * Drives SettingsActivity and AboutActivity through their views. Each click is followed by
 * Device.idle so the work it posted runs. The test then checks the stored preference and, for the
 * toggles, the command id of the next BatteryService start. nextCommand drains the activity's
 * started-service queue as it reads, so the assertions must follow the order in which the commands
 * were sent.
 */
package com.df.mobilebattery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.battery.saver.R;
import com.df.mobilebattery.activity.normal.AboutActivity;
import com.df.mobilebattery.activity.normal.IgnoreListActivity;
import com.df.mobilebattery.activity.normal.SettingsActivity;
import com.df.mobilebattery.config.BatteryPrefs;
import com.df.mobilebattery.service.BatteryService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The Settings toggles and links, and the About screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /** The command of the next BatteryService start (other services skipped), or -1 when none was sent. */
    private static int nextCommand(ShadowActivity settings) {
        // Starts of services other than BatteryService are consumed and dropped; an empty queue
        // yields -1.
        for (Intent started; (started = settings.getNextStartedService()) != null; ) {
            if (BatteryService.class.getName().equals(started.getComponent().getClassName())) {
                return started.getIntExtra("command_id", -1);
            }
        }
        return -1;
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling lets the work the click posted run before the caller asserts.
        Device.idle();
    }

    @Test
    public void togglesStoreTheChoicesAndSendServiceCommands() {
        Device.battery(60, 0, 300);
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ShadowActivity settings = shadowOf(activity);
        // defaults: notification bar and low-power alert on, lock screen off
        assertTrue(((CheckBox) activity.findViewById(R.id.notifi_toggle)).isChecked());
        assertFalse(((CheckBox) activity.findViewById(R.id.charge_boost)).isChecked());
        assertTrue(((CheckBox) activity.findViewById(R.id.lowpower_toggle)).isChecked());
        // ticking the boxes on resume already sent commands 1 and 13
        assertEquals(1, nextCommand(settings));
        // Each call consumes one start, so these two read the commands sent on resume, in order.
        assertEquals(13, nextCommand(settings));

        click(activity, R.id.notifi_toggle);
        assertFalse(BatteryPrefs.isSwitchNotificationBarShow(activity));
        // Switching the bar off sends command 6, and switching it back on sends 1 again.
        assertEquals(6, nextCommand(settings));
        click(activity, R.id.notifi_toggle);
        assertTrue(BatteryPrefs.isSwitchNotificationBarShow(activity));
        assertEquals(1, nextCommand(settings));

        click(activity, R.id.charge_boost);
        assertTrue(BatteryPrefs.isShowLockScreen(activity));
        // The lock-screen toggle stores the choice but starts no BatteryService command.
        assertEquals(-1, nextCommand(settings));

        click(activity, R.id.lowpower_toggle);
        assertFalse(BatteryPrefs.isLowPowerNotification(activity));
    }

    @Test
    public void linksOpenAboutAndIgnoreListAndClose() {
        Device.battery(60, 0, 300);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        click(settings, R.id.ignore_list);
        assertEquals(IgnoreListActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        click(settings, R.id.about);
        Intent about = shadowOf(settings).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
        AboutActivity aboutScreen = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        assertEquals("V1.0.02", ((TextView) aboutScreen.findViewById(R.id.tv_version)).getText().toString());
        click(aboutScreen, R.id.close);
        assertTrue(aboutScreen.isFinishing());

        // Closing About started nothing on the Settings side, so its queue is now empty.
        assertNull(shadowOf(settings).getNextStartedActivity());
        click(settings, R.id.close);
        assertTrue(settings.isFinishing());
    }
}
