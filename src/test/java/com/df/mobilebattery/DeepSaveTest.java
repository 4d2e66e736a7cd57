/*
 * Robolectric tests for the deep-save screen and its result screen, on device state set through
 * Device: the running apps, the white list and the last-killed apps kept in BatteryPrefs. open()
 * builds the activity and advances the main looper's clock so its delayed steps run. The other
 * helpers find the deep-save layer among the window manager's views, read per-app minutes from the
 * list adapter, and read the total from three ticker views. Results started from timer threads are
 * collected by waitForStart, which alternates looper idles with short sleeps.
 */
package com.df.mobilebattery;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.battery.saver.R;
import com.df.mobilebattery.activity.normal.DeepSaveActivity;
import com.df.mobilebattery.activity.normal.DeepSaveResultActivity;
import com.df.mobilebattery.config.BatteryPrefs;
import com.df.mobilebattery.data.bean.NqApplication;
import com.df.mobilebattery.materialdesign.widget.DeepSaveLayerLayout;
import com.df.mobilebattery.service.BatteryService;
import com.df.mobilebattery.utils.EventMsg;
import com.robinhood.ticker.TickerView;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class DeepSaveTest {
    /**
     * Device.install labels each package "App " plus its last segment, so MAIL shows as "App
     * mail".
     */
    private static final String MAIL = "com.example.mail";
    private static final String GAME = "com.example.game";
    private static final String NEWS = "com.example.news";

    /** Opens deep save as the one-key result card does and lets the 2 s progress and the list slide run. */
    static ActivityController<DeepSaveActivity> open() {
        // setup() takes the activity through create, start and resume before the clock is
        // advanced.
        ActivityController<DeepSaveActivity> controller = Robolectric.buildActivity(DeepSaveActivity.class,
                new Intent(Device.app(), DeepSaveActivity.class)).setup();
        // idleFor moves the main looper's clock forward and runs every message due within that
        // span, so 4 s covers the 2 s progress plus the slide with room to spare.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(4));
        return controller;
    }

    /** The deep-save layer among the windows added to the window manager, or null. */
    static View layer() {
        // The Robolectric shadow of the window manager lists each view added through it; the layer
        // is matched by type and the first match is returned.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(Device.app().getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            if (view instanceof DeepSaveLayerLayout) {
                return view;
            }
        }
        return null;
    }

    static boolean layerShown() {
        return layer() != null;
    }

    /** A tap; ButterKnife ignores taps until the main looper has run after the previous one. */
    static void tap(View view) {
        view.performClick();
        Device.idle();
    }

    /**
     * Maps an adapter position to a child index by subtracting the first visible position; null
     * when the package is not listed or its row is scrolled off, because getChildAt returns null
     * out of range.
     */
    static View row(ListView list, String pkg) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((NqApplication) list.getAdapter().getItem(i)).packageName.equals(pkg)) {
                return list.getChildAt(i - list.getFirstVisiblePosition());
            }
        }
        return null;
    }

    /**
     * Throws rather than returning zero, so a missing package fails the test instead of silently
     * changing a sum.
     */
    static int minutes(String pkg, ListView list) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            NqApplication app = (NqApplication) list.getAdapter().getItem(i);
            if (app.packageName.equals(pkg)) {
                return app.getTime();
            }
        }
        throw new AssertionError(pkg + " not listed");
    }

    /**
     * Hours times 60, plus the tens-of-minutes digit times 10, plus the units digit: tickers "1",
     * "2", "5" give 60 + 20 + 5 = 85; parseInt throws if a ticker shows anything but digits.
     */
    static int shownTotal(DeepSaveActivity activity) {
        return Integer.parseInt(((TickerView) activity.findViewById(R.id.tv_hours)).getText()) * 60
                + Integer.parseInt(((TickerView) activity.findViewById(R.id.tv_min1)).getText()) * 10
                + Integer.parseInt(((TickerView) activity.findViewById(R.id.tv_min2)).getText());
    }

    /** Waits up to the given seconds for a start made from deep save's timer threads. */
    static Intent waitForStart(DeepSaveActivity activity, Class<?> target, int seconds) throws InterruptedException {
        // Twenty rounds of 50 ms per second, so 5 seconds means at most 100 polls; each round
        // first idles the looper so starts posted from other threads are delivered.
        for (int i = 0; i < seconds * 20; i++) {
            Device.idle();
            // getNextStartedActivity removes the intent from the queue, so starts of other
            // activities are dropped while waiting.
            Intent next = shadowOf(activity).getNextStartedActivity();
            // Implicit intents, such as the accessibility-settings action, have no component and
            // are skipped.
            if (next != null && next.getComponent() != null && next.getComponent().getClassName().equals(target.getName())) {
                return next;
            }
            Thread.sleep(50);
        }
        throw new AssertionError(target.getSimpleName() + " not started");
    }

    @Test
    public void entriesForOnePackageAreOneInASet() {
        Device.install(MAIL);
        // Equal objects must also hash alike, or the set below would keep both entries.
        NqApplication named = new NqApplication(MAIL);
        named.setLabelName("Mail");
        NqApplication looked = new NqApplication(MAIL); // "App mail", from the package manager
        assertEquals(named, looked);
        assertEquals(1, new HashSet<>(Arrays.asList(named, looked)).size());
    }

    @Test
    public void listsRunningAndLastKilledAppsAndTotalsTheChecked() {
        // On battery at 60 %, 30.0 °C.
        Device.battery(60, 0, 300);
        Device.running(MAIL, GAME);
        Device.install(NEWS);
        BatteryPrefs.saveKilledApps(Device.app(), Collections.singletonList(new NqApplication(NEWS)));
        BatteryPrefs.addToWhiteList(GAME, Device.app());

        DeepSaveActivity activity = open().get();
        ListView list = (ListView) activity.findViewById(R.id.list);
        // Three rows: the two running apps plus NEWS from the last-killed list.
        assertEquals(3, list.getAdapter().getCount());
        assertFalse(((NqApplication) list.getAdapter().getItem(2)).isChecked);
        // The starting total counts MAIL and NEWS only, because the white-listed GAME starts
        // unchecked.
        assertEquals(minutes(MAIL, list) + minutes(NEWS, list), shownTotal(activity));

        // A row click toggles that app's check, and the total follows it at once without a looper
        // idle.
        row(list, GAME).performClick();
        assertEquals(minutes(MAIL, list) + minutes(NEWS, list) + minutes(GAME, list), shownTotal(activity));
        row(list, MAIL).performClick();
        assertEquals(minutes(NEWS, list) + minutes(GAME, list), shownTotal(activity));

        tap(activity.findViewById(R.id.extend));
        // After the tap the white list matches the unchecked rows: GAME left it and MAIL, now
        // unchecked, joined it.
        assertEquals(new HashSet<>(Collections.singletonList(MAIL)), BatteryPrefs.getWhiteList(Device.app()));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.dialog).getVisibility());
    }

    @Test
    public void notNowStopsTheAppsWithoutAccessibility() throws InterruptedException {
        Device.battery(60, 0, 300);
        Device.running(MAIL, GAME);
        BatteryPrefs.addToWhiteList(GAME, Device.app());
        ActivityController<DeepSaveActivity> controller = open();
        DeepSaveActivity activity = controller.get();
        ListView list = (ListView) activity.findViewById(R.id.list);

        tap(activity.findViewById(R.id.extend));
        // enable sends the user to the system accessibility settings.
        tap(activity.findViewById(R.id.enable));
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        // Returning from Settings without turning the service on hides the dialog and shows a
        // warning dialog instead.
        controller.pause().resume();
        assertEquals(View.GONE, activity.findViewById(R.id.dialog).getVisibility());
        Dialog warn = ShadowDialog.getLatestDialog();
        assertTrue(warn.isShowing());
        tap(warn.findViewById(R.id.notnow));

        assertTrue(layerShown());
        Intent result = waitForStart(activity, DeepSaveResultActivity.class, 5);
        // MAIL is the only checked app, so its minutes are split into hours and remainder; for
        // example 65 gives 1 and 5.
        assertEquals(minutes(MAIL, list) / 60, result.getIntExtra("saved_hours", -1));
        assertEquals(minutes(MAIL, list) % 60, result.getIntExtra("saved_minutes", -1));
        // The default is true, so a missing extra fails the assertion.
        assertFalse(result.getBooleanExtra("noneed_clean", true));
        controller.destroy();
    }

    @Test
    public void startingWithNothingCheckedIsRefused() {
        Device.battery(60, 0, 300);
        Device.running(MAIL);
        // The only running app is white-listed, so no row starts checked.
        BatteryPrefs.addToWhiteList(MAIL, Device.app());
        DeepSaveActivity activity = open().get();

        tap(activity.findViewById(R.id.extend));
        assertEquals(activity.getString(R.string.deep_save_not_selected), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.dialog).getVisibility());
        // A refused start leaves no layer and keeps the white list as it was.
        assertFalse(layerShown());
        assertTrue(BatteryPrefs.getWhiteList(Device.app()).contains(MAIL));
    }

    @Test
    public void withinTwoMinutesOfTheLastDeepSaveThereIsNothingToClean() {
        Device.battery(60, 0, 300);
        Device.running(MAIL);
        // A completion one minute ago falls inside the two-minute window.
        BatteryPrefs.setLastDeepKillCompleteTime(Device.app(), System.currentTimeMillis() - 60 * 1000);
        // A first-save value of 30 is stored to show that this path leaves it untouched.
        BatteryPrefs.setDeepSaveFirstSave(Device.app(), 30);
        DeepSaveActivity activity = open().get();

        // The activity gives up during open() and hands over to the result screen.
        assertTrue(activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DeepSaveResultActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("noneed_clean", false));

        DeepSaveResultActivity result = Robolectric.buildActivity(DeepSaveResultActivity.class, next).setup().get();
        assertEquals(result.getString(R.string.time_left), ((TextView) result.findViewById(R.id.extend_time)).getText().toString());
        assertEquals(30, BatteryPrefs.getDeepSaveFirstSave(Device.app()));
        // In the nothing-to-clean case close does not finish the screen, unlike the path that
        // saved time.
        tap(result.findViewById(R.id.close));
        assertFalse(result.isFinishing());
    }

    @Test
    public void resultStoresTheSavedTimeAndClosesAtOnce() {
        Device.battery(60, 0, 300);
        // 1 h 5 min of saved time, with cleaning done.
        Intent intent = new Intent(Device.app(), DeepSaveResultActivity.class)
                .putExtra("saved_hours", 1).putExtra("saved_minutes", 5).putExtra("noneed_clean", false);
        DeepSaveResultActivity result = Robolectric.buildActivity(DeepSaveResultActivity.class, intent).setup().get();

        // The saved time is stored in minutes: 1 × 60 + 5 = 65.
        assertEquals(65, BatteryPrefs.getDeepSaveFirstSave(Device.app()));
        assertTrue(System.currentTimeMillis() - BatteryPrefs.getLastDeepKillCompleteTime(Device.app()) < 60 * 1000);
        assertEquals(result.getString(R.string.extended_time), ((TextView) result.findViewById(R.id.extend_time)).getText().toString());
        // Minutes are zero-padded to two digits.
        assertEquals("1h 05m", ((TextView) result.findViewById(R.id.time)).getText().toString());

        // Services started so far are skipped; then the deep-save layer closes, which starts the
        // medal animation and refreshes the notification.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null) {
        }
        // The result screen reacts to the layer-removed event on the default EventBus.
        EventBus.getDefault().post(EventMsg.TOP_LAYER_REMOVED);
        Intent command = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(BatteryService.class.getName(), command.getComponent().getClassName());
        // The command id must be 7; the test checks only this value.
        assertEquals(7, command.getIntExtra("command_id", -1));

        tap(result.findViewById(R.id.close));
        assertTrue(result.isFinishing());
    }
}
