package com.df.mobilebattery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.widget.TextView;

import com.battery.saver.R;
import com.df.mobilebattery.activity.normal.BatteryMainActivity;
import com.df.mobilebattery.activity.normal.ModeListActivity;
import com.df.mobilebattery.config.BatteryPrefs;
import com.df.mobilebattery.data.BTSPFManager;
import com.df.mobilebattery.data.bean.BatteryModeItem;
import com.df.mobilebattery.service.BatteryService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

/** The low-battery alert that switches to Long life, and the 80 % alert that switches back. */
@RunWith(RobolectricTestRunner.class)
public class PowerAlertTest {

    private static final int AC = BatteryManager.BATTERY_PLUGGED_AC;
    private final Context app = Device.app();
    private NotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (int i = 0; i < 500 && DataSupport.findAll(BatteryModeItem.class).size() < 4; i++) {
            Thread.sleep(20);
        }
        assertEquals(4, DataSupport.findAll(BatteryModeItem.class).size());
    }

    /** The alert (id 1) the service posts, or null. */
    private Notification alert() {
        return shadowOf(notifications).getNotification(1);
    }

    private static String text(Notification n, int id) {
        return ((TextView) n.contentView.apply(Device.app(), null).findViewById(id)).getText().toString();
    }

    private static boolean selected(long id) {
        return DataSupport.find(BatteryModeItem.class, id).isSelected();
    }

    /** After the low-battery alert: Long life (id 2) selected in place of the remembered mode. */
    private void inLongLifeAfterAlert(long remembered) {
        for (BatteryModeItem item : DataSupport.findAll(BatteryModeItem.class)) {
            item.setSelected(item.getId() == 2);
            item.save();
        }
        BatteryPrefs.setCurrentModeId(app, 2);
        BatteryPrefs.setLastModeBeforeLl(app, remembered);
        BatteryPrefs.setInLowPowerLongLife(app, true);
    }

    @Test
    public void lowBatteryAlertSwitchesToLongLife() {
        Device.battery(50, 0, 300);
        BatteryService service = Robolectric.buildService(BatteryService.class).create().get();
        assertNull(alert());

        Device.battery(20, 0, 300);
        Notification alert = alert();
        assertEquals("Battery is low. Switch to Long life mode?", text(alert, R.id.detail));

        Intent tap = shadowOf(alert.contentIntent).getSavedIntent();
        assertEquals(ModeListActivity.class.getName(), tap.getComponent().getClassName());
        ModeListActivity modeList = Robolectric.buildActivity(ModeListActivity.class, tap).setup().get();
        assertEquals("Long life", ((TextView) modeList.findViewById(R.id.mode_type)).getText().toString());
        assertTrue(selected(2));
        assertFalse(selected(4));
        assertEquals(2, BatteryPrefs.getCurrentModeId(app));
        assertEquals(4, BatteryPrefs.getLastModeBeforeLl(app));
        assertTrue(BatteryPrefs.isInLowPowerLongLife(app));

        Intent command = shadowOf(modeList).getNextStartedService();
        while (command.getIntExtra("command_id", -1) != 15) {
            command = shadowOf(modeList).getNextStartedService();
        }
        service.onStartCommand(command, 0, 2);
        assertNull(alert());
    }

    @Test
    public void lowBatteryAlertNeedsEveryCondition() {
        Device.battery(50, 0, 300);
        Robolectric.buildService(BatteryService.class).create();

        Device.battery(21, 0, 300);
        assertNull("above 20 %", alert());
        Device.battery(20, AC, 300);
        assertNull("plugged in", alert());
        BatteryPrefs.setLowPowerNotification(app, false);
        Device.battery(19, 0, 300);
        assertNull("alert switched off", alert());
        BatteryPrefs.setLowPowerNotification(app, true);
        BatteryPrefs.setCurrentModeId(app, 2);
        Device.battery(18, 0, 300);
        assertNull("already in Long life", alert());
        BatteryPrefs.setCurrentModeId(app, 4);
        Device.battery(17, 0, 300);
        assertNotNull(alert());
    }

    @Test
    public void lowBatteryAlertComesWithBothNotificationSwitchesOff() {
        BatteryPrefs.setSwitchNotificationBarShow(app, false);
        BTSPFManager.getInstance(app).batteryPrefs.putBoolean(BTSPFManager.EnumBattery.switch_notification_recharge_complete_show, false);
        Device.battery(50, 0, 300);
        Robolectric.buildService(BatteryService.class).create();
        assertNull(alert());

        Device.battery(20, 0, 300);
        assertNotNull(alert());
    }

    /** The receivers registered for the swipe of the low alert. */
    private int clearReceivers() {
        int count = 0;
        for (ShadowApplication.Wrapper wrapper : shadowOf((Application) app).getRegisteredReceivers()) {
            count += wrapper.getIntentFilter().hasAction("low_power_notify_clear_action") ? 1 : 0;
        }
        return count;
    }

    @Test
    public void repeatedLowAlertsKeepOneSwipeReceiverUntilTheServiceEnds() {
        Device.battery(15, 0, 300);
        ServiceController<BatteryService> service = Robolectric.buildService(BatteryService.class).create();
        Device.battery(14, 0, 300);
        Device.battery(13, 0, 300);
        assertEquals(1, clearReceivers());

        service.destroy();
        assertEquals(0, clearReceivers());
    }

    @Test
    public void swipedAlertStaysAwayUntilPluggedIn() throws Exception {
        Device.battery(15, 0, 300);
        Robolectric.buildService(BatteryService.class).create();
        Notification alert = alert();

        alert.deleteIntent.send(); // the user swipes the alert away
        notifications.cancel(1);
        Device.idle();
        assertTrue(BatteryPrefs.getLowPowerNotificationClear(app));
        Device.battery(14, 0, 300);
        assertNull(alert());

        Device.battery(14, AC, 300);
        assertFalse(BatteryPrefs.getLowPowerNotificationClear(app));
        Device.battery(13, 0, 300);
        assertNotNull(alert());
    }

    @Test
    public void backAt80RestoresTheEarlierMode() {
        inLongLifeAfterAlert(1);
        Device.battery(50, 0, 300);
        Robolectric.buildService(BatteryService.class).create();
        assertNull(alert());

        Device.battery(80, AC, 300);
        Notification alert = alert();
        assertEquals("Battery is above 80%. Back to mode General?", text(alert, R.id.status));
        assertEquals(1, BatteryPrefs.getCurrentModeId(app));
        assertTrue(selected(1));
        assertFalse(selected(2));
        assertFalse(BatteryPrefs.isInLowPowerLongLife(app));

        Intent tap = shadowOf(alert.contentIntent).getSavedIntent();
        assertEquals(2, tap.getIntExtra("extta_from_type", 0));
        ModeListActivity modeList = Robolectric.buildActivity(ModeListActivity.class, tap).setup().get();
        modeList.onBackPressed();
        assertEquals(BatteryMainActivity.class.getName(),
                shadowOf(modeList).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void highAlertWaitsFor80AndFallsBackToMyMode() {
        inLongLifeAfterAlert(3);
        DataSupport.delete(BatteryModeItem.class, 3); // the remembered mode was deleted meanwhile
        Device.battery(50, 0, 300);
        Robolectric.buildService(BatteryService.class).create();

        Device.battery(79, AC, 300);
        assertNull(alert());
        assertEquals(2, BatteryPrefs.getCurrentModeId(app));

        Device.battery(80, AC, 300);
        assertEquals("Battery is above 80%. Back to mode My mode?", text(alert(), R.id.status));
        assertEquals(4, BatteryPrefs.getCurrentModeId(app));
        assertTrue(selected(4));
        assertFalse(selected(2));
    }
}
