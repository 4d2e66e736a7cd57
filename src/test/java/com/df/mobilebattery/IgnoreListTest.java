/*
 * Robolectric tests for the ignore list reached from Settings, its add screen, and how the white
 * list filters RunningAppScanner.getAppsExcludingHidden. Device and the package manager shadow set
 * the installed and running apps, and BatteryPrefs holds the white list plus a separate list of
 * removed protected apps. Helpers follow each started intent to the next activity, build fresh row
 * views from the adapters and tap a row's single button. They read the in-layout toast text rather
 * than system toasts.
 */
package com.df.mobilebattery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ServiceInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.battery.saver.R;
import com.df.mobilebattery.activity.normal.IgnoreListActivity;
import com.df.mobilebattery.activity.normal.IgnoreListAddActivity;
import com.df.mobilebattery.activity.normal.SettingsActivity;
import com.df.mobilebattery.config.BatteryPrefs;
import com.df.mobilebattery.core.process.RunningAppScanner;
import com.df.mobilebattery.data.bean.NqApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** The ignore list (white list), its add screen, and its effect on the running-app scan. */
@RunWith(RobolectricTestRunner.class)
public class IgnoreListTest {

    private static final String KEYBOARD = "com.example.keyboard";

    /** Settings -> ignore list screen, as the user opens it. */
    private static ActivityController<IgnoreListActivity> openIgnoreList() {
        // Reaches the screen the way the user does: clicks the Settings row and follows the
        // started intent.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.ignore_list).performClick();
        Device.idle();
        Intent next = shadowOf(settings).getNextStartedActivity();
        return Robolectric.buildActivity(IgnoreListActivity.class, next).setup();
    }

    /** The add screen from the list's add button, once its background load has been delivered. */
    private static IgnoreListAddActivity openAddScreen(Activity list) throws InterruptedException {
        list.findViewById(R.id.add_app).performClick();
        Device.idle();
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(IgnoreListAddActivity.class.getName(), next.getComponent().getClassName());
        IgnoreListAddActivity add = Robolectric.buildActivity(IgnoreListAddActivity.class, next).setup().get();
        // Polls at most 200 times at 10 ms until the progress view is gone, idling each round so
        // the loaded list is delivered; it returns even on timeout, and the assertions that follow
        // catch that.
        for (int i = 0; i < 200 && add.findViewById(R.id.progress).getVisibility() != View.GONE; i++) {
            Thread.sleep(10);
            Device.idle();
        }
        return add;
    }

    private static ListView list(Activity activity) {
        return (ListView) activity.findViewById(R.id.app_list);
    }

    private static String title(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.title)).getText().toString();
    }

    /** Taps the row's button (Add or Remove). */
    private static void tap(ListView list, int position) {
        // One button id serves as Add on the add screen and Remove on the list.
        list.getAdapter().getView(position, null, list).findViewById(R.id.remove).performClick();
        Device.idle();
    }

    private static String toast(Activity activity) {
        TextView toast = (TextView) activity.findViewById(R.id.toast);
        // The toast is a view in the activity's layout, so it must be visible before its text
        // counts.
        assertEquals(View.VISIBLE, toast.getVisibility());
        return toast.getText().toString();
    }

    private static List<String> packages(List<NqApplication> apps) {
        List<String> names = new ArrayList<>();
        for (NqApplication app : apps) {
            names.add(app.packageName);
        }
        return names;
    }

    @Test
    public void listsAddsAndRemovesIgnoredApps() throws Exception {
        Device.battery(60, 0, 300);
        Device.running("com.example.mail", "com.example.chat");
        // A system app is never offered on the add screen.
        installSystemApp("com.example.vendor");
        BatteryPrefs.addToWhiteList("com.example.mail", Device.app());
        // an ignored package that is no longer installed has no label: not listed, but kept
        BatteryPrefs.addToWhiteList("com.example.gone", Device.app());

        ActivityController<IgnoreListActivity> controller = openIgnoreList();
        IgnoreListActivity ignoreList = controller.get();
        // One row: the uninstalled package is not shown.
        assertEquals(1, list(ignoreList).getAdapter().getCount());
        assertEquals("App mail", title(list(ignoreList), 0));

        // offered: installed user apps not yet ignored (no system app, no listed app)
        IgnoreListAddActivity add = openAddScreen(ignoreList);
        assertEquals(1, list(add).getAdapter().getCount());
        assertEquals("App chat", title(list(add), 0));
        tap(list(add), 0);
        assertEquals("App chat added to the ignore list", toast(add));
        assertEquals(0, list(add).getAdapter().getCount());
        assertTrue(BatteryPrefs.getWhiteList(Device.app()).contains("com.example.chat"));
        // With mail and chat both ignored, the scan returns no apps.
        assertEquals(new ArrayList<String>(), packages(RunningAppScanner.getAppsExcludingHidden(Device.app())));

        // Pausing and resuming reloads the list, which now holds chat and mail.
        controller.pause().resume();
        assertEquals(2, list(ignoreList).getAdapter().getCount());
        // The row order is not assumed; mail's position is looked up.
        int mail = title(list(ignoreList), 0).equals("App mail") ? 0 : 1;
        tap(list(ignoreList), mail);
        assertEquals("App mail removed from the ignore list", toast(ignoreList));
        assertEquals(1, list(ignoreList).getAdapter().getCount());
        assertFalse(BatteryPrefs.getWhiteList(Device.app()).contains("com.example.mail"));
        assertTrue(BatteryPrefs.getWhiteList(Device.app()).contains("com.example.gone"));
        // After the removal only mail is scanned again; the uninstalled package stays in the white
        // list.
        assertEquals(List.of("com.example.mail"), packages(RunningAppScanner.getAppsExcludingHidden(Device.app())));
    }

    @Test
    public void removingAProtectedAppRecordsTheChoiceAndAddingItForgetsIt() throws Exception {
        Device.battery(60, 0, 300);
        PackageInfo keyboard = userApp(KEYBOARD);
        ServiceInfo ime = new ServiceInfo();
        ime.name = KEYBOARD + ".Ime";
        ime.packageName = KEYBOARD;
        ime.applicationInfo = keyboard.applicationInfo;
        // A service guarded by BIND_INPUT_METHOD marks the package as a keyboard.
        ime.permission = "android.permission.BIND_INPUT_METHOD";
        keyboard.services = new ServiceInfo[] {ime};
        shadowOf(Device.app().getPackageManager()).installPackage(keyboard);
        BatteryPrefs.addToWhiteList(KEYBOARD, Device.app());

        IgnoreListActivity ignoreList = openIgnoreList().get();
        tap(list(ignoreList), 0);
        assertFalse(BatteryPrefs.getWhiteList(Device.app()).contains(KEYBOARD));
        // Removing this app both drops it from the white list and records it in the black-white
        // list.
        assertEquals(List.of(KEYBOARD), BatteryPrefs.getBlackWhite(Device.app()));

        IgnoreListAddActivity add = openAddScreen(ignoreList);
        assertEquals("App keyboard", title(list(add), 0));
        tap(list(add), 0);
        assertTrue(BatteryPrefs.getWhiteList(Device.app()).contains(KEYBOARD));
        // Adding it back clears that record.
        assertTrue(BatteryPrefs.getBlackWhite(Device.app()).isEmpty());
    }

    /**
     * Like Device.install's packages but with no icon and no applicationInfo.name, installed by
     * the caller.
     */
    private static PackageInfo userApp(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = "App " + pkg.substring(pkg.lastIndexOf('.') + 1);
        return info;
    }

    private static void installSystemApp(String pkg) {
        PackageInfo info = userApp(pkg);
        // FLAG_SYSTEM marks the package as a system app, which the add screen leaves out.
        info.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
        shadowOf(Device.app().getPackageManager()).installPackage(info);
    }
}
