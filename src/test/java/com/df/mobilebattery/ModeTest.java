/*
 * Checks power modes from the seeded defaults through to device settings. A mode can be applied by
 * tapping its row in the mode list, through the confirm dialog behind the row's first area,
 * through ModeMenuWindow, or directly with ModeUtils.applyMode. setUp puts the device in touch
 * mode at 57 % battery and waits until all four default rows are in the database. everythingOn()
 * turns on every setting that Long life turns off, so assertLongLifeApplied() can only pass if the
 * mode was really applied. selectedId() also checks that at most one row is marked selected.
 */
package com.df.mobilebattery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.battery.saver.R;
import com.df.mobilebattery.activity.normal.BatteryMainActivity;
import com.df.mobilebattery.activity.normal.ModeListActivity;
import com.df.mobilebattery.config.BatteryPrefs;
import com.df.mobilebattery.data.bean.BatteryModeItem;
import com.df.mobilebattery.materialdesign.widget.ModeMenuWindow;
import com.df.mobilebattery.service.BatteryService;
import com.df.mobilebattery.utils.ModeUtils;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Choosing and applying a power mode, and the default modes it starts from. */
@RunWith(RobolectricTestRunner.class)
public class ModeTest {

    private Context app;
    private ContentResolver resolver;

    @Before
    public void setUp() throws Exception {
        app = Device.app();
        resolver = app.getContentResolver();
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true); // the user taps the screen
        Device.battery(57, 0, 300);
        // Called for its wait; the rows are read again in each test.
        modes();
    }

    /** The four default rows that BTApplication seeds on its own thread. */
    private static List<BatteryModeItem> modes() throws InterruptedException {
        List<BatteryModeItem> modes = DataSupport.findAll(BatteryModeItem.class);
        // Polls up to 500 times at 20 ms, about 10 s, and stops as soon as four rows exist.
        for (int i = 0; i < 500 && modes.size() < 4; i++) {
            Thread.sleep(20);
            modes = DataSupport.findAll(BatteryModeItem.class);
        }
        // Fails the test if seeding has not finished within the wait.
        assertEquals(4, modes.size());
        return modes;
    }

    /** Everything on: the opposite of Long life. */
    private void everythingOn() {
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        // Ten minutes, far from the 15000 ms that Long life sets, so a change is visible.
        Settings.System.putInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT, 600000);
        Settings.System.putInt(resolver, Settings.System.HAPTIC_FEEDBACK_ENABLED, 1);
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
        BluetoothAdapter.getDefaultAdapter().enable();
        ContentResolver.setMasterSyncAutomatically(true);
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
    }

    private static int setting(ContentResolver resolver, String name) {
        // -1 means the setting was never written.
        return Settings.System.getInt(resolver, name, -1);
    }

    private ModeListActivity openModeListFromMain() {
        // Opens the list the way a user does, through the main screen's mode button.
        BatteryMainActivity main = Robolectric.buildActivity(BatteryMainActivity.class).setup().get();
        main.findViewById(R.id.home_action_mode).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ModeListActivity.class.getName(), next.getComponent().getClassName());
        // The list activity is built from the very intent the main screen started.
        ModeListActivity list = Robolectric.buildActivity(ModeListActivity.class, next).setup().get();
        Device.idle();
        return list;
    }

    private static View row(ListView list, int position) {
        // A null convertView makes the adapter inflate a fresh row, which can be clicked without
        // being attached to the list.
        return list.getAdapter().getView(position, null, list);
    }

    private void assertLongLifeApplied() {
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL, setting(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE));
        // Long life is 10 %, and 10 * 225 / 100 + 30 = 22 + 30 = 52, using integer division.
        assertEquals(10 * 225 / 100 + 30, setting(resolver, Settings.System.SCREEN_BRIGHTNESS));
        assertEquals(15000, setting(resolver, Settings.System.SCREEN_OFF_TIMEOUT));
        assertEquals(0, setting(resolver, Settings.System.HAPTIC_FEEDBACK_ENABLED));
        assertFalse(((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).isWifiEnabled());
        assertFalse(BluetoothAdapter.getDefaultAdapter().isEnabled());
        assertFalse(ContentResolver.getMasterSyncAutomatically());
        assertEquals(AudioManager.RINGER_MODE_NORMAL,
                ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).getRingerMode());
        // Long life is the row with id 2.
        assertEquals(2L, BatteryPrefs.getCurrentModeId(app));
    }

    /** The id of the selected row(s) in the table, -1 when none. */
    private static long selectedId() {
        long id = -1;
        for (BatteryModeItem item : DataSupport.findAll(BatteryModeItem.class)) {
            if (item.isSelected()) {
                // A second selected row fails here, so the result is unique.
                assertEquals(-1, id);
                id = item.getId();
            }
        }
        return id;
    }

    @Test
    public void tappingAModeRowAppliesItAtOnce() {
        everythingOn();
        ModeListActivity activity = openModeListFromMain();
        assertEquals("My mode", ((TextView) activity.findViewById(R.id.mode_type)).getText().toString());
        // The empty loop drains the queue of started services, so the next read shows only what
        // applying the mode starts.
        while (shadowOf(activity.getApplication()).getNextStartedService() != null) {
            // drop the services started while opening the screens
        }

        ListView list = (ListView) activity.findViewById(R.id.mode_list);
        // Position 1 is Long life. The same number is passed as the row id.
        list.performItemClick(row(list, 1), 1, 1);
        Device.idle();

        assertLongLifeApplied();
        assertEquals(2L, selectedId());
        assertEquals("Long life", ((TextView) activity.findViewById(R.id.mode_type)).getText().toString());
        Intent command = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals(BatteryService.class.getName(), command.getComponent().getClassName());
        assertEquals(8, command.getIntExtra("command_id", -1));
    }

    @Test
    public void builtInRowAppliesOnlyThroughTheConfirmDialog() {
        everythingOn();
        ModeListActivity activity = openModeListFromMain();
        ListView list = (ListView) activity.findViewById(R.id.mode_list);

        // Clicking this area opens the confirm dialog without applying anything.
        row(list, 1).findViewById(R.id.rl_first).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        View wifi = dialog.findViewById(R.id.wifi);
        assertEquals("Will be off", ((TextView) wifi.findViewById(R.id.tv_text)).getText().toString());
        // My mode, id 4, is still the selected row.
        assertEquals(4L, selectedId()); // nothing applied yet
        assertTrue(((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).isWifiEnabled());

        dialog.findViewById(R.id.apply).performClick();
        Device.idle();

        assertFalse(dialog.isShowing());
        assertLongLifeApplied();
        assertEquals(2L, selectedId());
        assertEquals("Long life", ((TextView) activity.findViewById(R.id.mode_type)).getText().toString());
    }

    @Test
    public void modeMenuWindowAppliesThePickedMode() {
        everythingOn();
        Activity activity = Robolectric.buildActivity(BatteryMainActivity.class).setup().get();
        // The menu is anchored to the main screen's overflow button.
        ModeMenuWindow menu = new ModeMenuWindow(activity);
        menu.showAsDropDown(activity.findViewById(R.id.home_action_overflow), 0, 0);
        assertTrue(menu.isShowing());
        LinearLayout rows = (LinearLayout) menu.getContentView().findViewById(R.id.mode_menu_list);
        // One child per default mode, in table order.
        assertEquals(4, rows.getChildCount());
        assertEquals("Long life", ((TextView) rows.getChildAt(1).findViewById(R.id.mode_name)).getText().toString());

        rows.getChildAt(1).performClick();
        Device.idle();

        assertFalse(menu.isShowing());
        assertLongLifeApplied();
        assertEquals(2L, selectedId());
    }

    @Test
    public void applyModeMapsBrightnessAndKeepsTheLongLifeFlagOnlyForLongLife() throws Exception {
        // Index 2 is the sleep row, whose vibrate ringer is checked below.
        BatteryModeItem mode = modes().get(2); // sleep: 20 %, vibrate
        BatteryPrefs.setInLowPowerLongLife(app, true);
        // Percent maps to level as percent * 225 / 100 + 30: 20 gives 45 + 30 = 75, 50 gives 112 +
        // 30 = 142, and 100 gives 225 + 30 = 255.
        int[][] percentToLevel = {{0, 30}, {20, 75}, {50, 142}, {100, 255}};
        for (int[] pair : percentToLevel) {
            mode.setScreenLightness(pair[0]);
            ModeUtils.applyMode(mode, app);
            assertEquals(pair[1], setting(resolver, Settings.System.SCREEN_BRIGHTNESS));
            assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL, setting(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE));
        }
        // Applying a mode other than Long life clears the long-life flag.
        assertFalse(BatteryPrefs.isInLowPowerLongLife(app));
        assertEquals(AudioManager.RINGER_MODE_VIBRATE,
                ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).getRingerMode());

        mode.setAutoLightness(true);
        ModeUtils.applyMode(mode, app);
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC, setting(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE));
        // Automatic brightness leaves the level from the last loop pass, which was 255.
        assertEquals(255, setting(resolver, Settings.System.SCREEN_BRIGHTNESS)); // level left as it was

        BatteryPrefs.setInLowPowerLongLife(app, true);
        // Index 1 is Long life, which keeps the flag set.
        ModeUtils.applyMode(modes().get(1), app);
        assertTrue(BatteryPrefs.isInLowPowerLongLife(app));
    }

    @Test
    public void applicationSeedsTheFourDefaultModes() throws Exception {
        List<BatteryModeItem> modes = modes();
        // findAll returns the rows in id order, matching the four defaults.
        BatteryModeItem general = modes.get(0), longLife = modes.get(1), sleep = modes.get(2), mine = modes.get(3);
        assertEquals(R.string.general_title, general.getNameId());
        assertTrue(general.isAutoLightness());
        assertEquals(30000, general.getScreenTimeout());
        assertTrue(general.isWifiOn());
        assertTrue(general.isMobileData());

        assertEquals(R.string.long_life_title, longLife.getNameId());
        assertEquals(10, longLife.getScreenLightness());
        assertFalse(longLife.isAutoLightness());
        assertEquals(15000, longLife.getScreenTimeout());
        assertFalse(longLife.isWifiOn() || longLife.isBluetoothOn() || longLife.isVibraOn() || longLife.isAutoSync()
                || longLife.isVibraFeedbackOn() || longLife.isMobileData());

        assertEquals(R.string.sleep_title, sleep.getNameId());
        assertEquals(20, sleep.getScreenLightness());
        assertEquals(15000, sleep.getScreenTimeout());
        assertTrue(sleep.isVibraOn());
        assertFalse(sleep.isWifiOn());

        assertEquals(R.string.my_mode, mine.getNameId());
        assertEquals(1, mine.getType());
        assertEquals(4L, mine.getId());
        // The user's own mode starts out as the selected one.
        assertEquals(4L, selectedId());
        // My mode is seeded from the device's current settings, so it matches what
        // getCurrentModeItem reads now.
        BatteryModeItem now = ModeUtils.getCurrentModeItem(app);
        assertEquals(now.getScreenTimeout(), mine.getScreenTimeout());
        assertEquals(now.isWifiOn(), mine.isWifiOn());
        assertEquals(now.isVibraFeedbackOn(), mine.isVibraFeedbackOn());
    }
}
