/*
 * Robolectric tests that drive BatteryService with command intents from createCommandIntent and
 * read back the foreground notification with id 2 by inflating its RemoteViews. start builds a
 * fresh service whose first onStartCommand carries a command; send passes later commands to the
 * same instance. The tests cover the battery readout and remaining-time figures, the optimize
 * button and the body tap, the red colour at low level, hiding by command 6 and showing by command
 * 1, and the rebuild after a configuration change.
 */
package com.df.mobilebattery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.BatteryManager;
import android.view.View;
import android.widget.TextView;

import com.battery.saver.R;
import com.df.mobilebattery.activity.normal.BatteryMainActivity;
import com.df.mobilebattery.activity.optimize.OneKeyOptimizeActivity;
import com.df.mobilebattery.service.BatteryService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/** The persistent battery notification that BatteryService keeps in the foreground. */
@RunWith(RobolectricTestRunner.class)
public class BatteryServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    private BatteryService start(int command) {
        return Robolectric.buildService(BatteryService.class, BatteryService.createCommandIntent(app, command))
                .create().startCommand(0, 1).get();
    }

    private static void send(BatteryService service, int command) {
        service.onStartCommand(BatteryService.createCommandIntent(service, command), 0, command);
    }

    /** The foreground notification (id 2) as the status bar draws it. */
    private View shown() {
        // contentView.apply inflates the RemoteViews as the status bar would, so ids and texts can
        // be read; null once the notification is cancelled.
        Notification notification = shadowOf(notifications).getNotification(2);
        return notification == null ? null : notification.contentView.apply(app, null);
    }

    private static TextView view(View root, int id) {
        return (TextView) root.findViewById(id);
    }

    private static String text(View root, int id) {
        return view(root, id).getText().toString();
    }

    @Test
    public void notificationShowsTheBatteryAndOpensTheScreens() {
        Device.battery(57, 0, 315);
        BatteryService service = start(8);

        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals(2, shadowOf(service).getLastForegroundNotificationId()); // 0 would not make it foreground
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        View root = shown();
        assertEquals("57%", text(root, R.id.tv_power));
        assertEquals("31°C", text(root, R.id.tv_tem));
        assertEquals("Time left", text(root, R.id.status));
        // 57 % at the default 1,232,125 ms per percent: 70,231 s
        assertEquals("19", text(root, R.id.hours));
        assertEquals("30", text(root, R.id.minute));

        // The optimize button opens OneKeyOptimizeActivity directly, flagged as coming from the
        // notification.
        root.findViewById(R.id.optimize_container).performClick();
        Intent optimize = shadowOf(app).getNextStartedActivity();
        assertEquals(OneKeyOptimizeActivity.class.getName(), optimize.getComponent().getClassName());
        assertTrue(optimize.getBooleanExtra("from_notification", false));

        // The body tap is routed back through the service: its saved intent goes to
        // onStartCommand, which then starts the main screen.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        service.onStartCommand(tap, 0, 2);
        Intent main = shadowOf(service).getNextStartedActivity();
        assertEquals(BatteryMainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(main.getBooleanExtra("from_notification", false));

        // with one of the app's screens already in front, a tap opens nothing more
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, BatteryMainActivity.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        service.onStartCommand(tap, 0, 3);
        assertNull(shadowOf(service).getNextStartedActivity());
    }

    @Test
    public void command10OpensOneKeyOptimizeInANewTask() {
        Device.battery(57, 0, 315);
        BatteryService service = start(10);
        Intent optimize = shadowOf(service).getNextStartedActivity();
        assertEquals(OneKeyOptimizeActivity.class.getName(), optimize.getComponent().getClassName());
        // An activity started from a service needs FLAG_ACTIVITY_NEW_TASK.
        assertTrue((optimize.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void contentFollowsChargingAndLowLevel() {
        Device.battery(57, BatteryManager.BATTERY_PLUGGED_AC, 300);
        BatteryService service = start(8);
        View root = shown();
        assertEquals("Charging, full in", text(root, R.id.status));
        // 43 % missing at the default 183,672 ms per percent: 7,897 s
        assertEquals("2", text(root, R.id.hours));
        assertEquals("11", text(root, R.id.minute));

        // Level 21 keeps the normal colour while 20 turns the percentage red, so the threshold
        // lies between them; command 7 also redraws the content.
        int red = app.getResources().getColor(R.color.status_bar_red);
        Device.battery(21, 0, 300);
        send(service, 8);
        assertNotEquals(red, view(shown(), R.id.tv_power).getCurrentTextColor());
        Device.battery(20, 0, 300);
        send(service, 7);
        assertEquals(red, view(shown(), R.id.tv_power).getCurrentTextColor());
        assertEquals("20%", text(shown(), R.id.tv_power));
    }

    @Test
    public void settingsHideAndShowItAndAConfigurationChangeRebuildsIt() {
        Device.battery(57, 0, 315);
        BatteryService service = start(1);
        assertNotNull(shown());

        // Command 6 cancels the notification, and only command 1 brings it back.
        send(service, 6);
        assertNull(shown());
        send(service, 8); // a battery change does not bring it back
        assertNull(shown());

        send(service, 1);
        assertEquals("57%", text(shown(), R.id.tv_power));

        Notification before = shadowOf(notifications).getNotification(2);
        // The configuration change makes the app start the service with command 16; other queued
        // starts are skipped until that one turns up.
        app.onConfigurationChanged(new Configuration());
        Intent command = shadowOf(app).getNextStartedService();
        while (command.getIntExtra("command_id", -1) != 16) {
            command = shadowOf(app).getNextStartedService();
        }
        // Delivering command 16 posts a new Notification object that still shows the same level.
        service.onStartCommand(command, 0, 5);
        assertNotSame(before, shadowOf(notifications).getNotification(2));
        assertEquals("57%", text(shown(), R.id.tv_power));
    }
}
