/*
 * Robolectric tests for KillAppService, the accessibility service that, for each given package,
 * opens Settings' app-details page for a result and presses "Force stop" and then the dialog's OK,
 * reporting each outcome to a KillListener. The helpers build fake accessibility node trees whose
 * click actions are written into taps. show puts a tree in the service's active window and sends a
 * window-state-changed event, which is how the service sees each page. detailsRequest takes the
 * next for-result activity start off the queue and checks it, so each call checks the next app's
 * page. Other tests run the flow through DeepSaveActivity and its overlay layer and check the
 * result screen it opens.
 */
package com.df.mobilebattery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityService;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.ListView;

import com.battery.saver.R;
import com.df.mobilebattery.activity.normal.DeepSaveActivity;
import com.df.mobilebattery.activity.normal.DeepSaveResultActivity;
import com.df.mobilebattery.data.bean.NqApplication;
import com.df.mobilebattery.saver.deep.KillAppService;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class KillAppServiceTest {
    private static final String MAIL = "com.example.mail";
    private static final String GAME = "com.example.game";
    private static final String NEWS = "com.example.news";
    private static final String MAPS = "com.example.maps";

    private ServiceController<KillAppService> controller;
    private KillAppService service;

    /**
     * The user has switched the app's accessibility service on, so the system runs it. The kill
     * timeout is a process-wide static that a forced run in an earlier test lowers to 1 s; a new
     * process starts with 10 s.
     */
    @Before
    public void enableService() throws ReflectiveOperationException {
        // Resets the private static through reflection, so a test's outcome does not depend on
        // which tests ran before it in the same process.
        Field scanDelay = DeepSaveActivity.class.getDeclaredField("scanDelay");
        scanDelay.setAccessible(true);
        scanDelay.setLong(null, 10 * 1000);
        ContentResolver resolver = Device.app().getContentResolver();
        // Marks accessibility as on and lists this component in the "package/class" form that
        // Settings uses.
        Settings.Secure.putInt(resolver, Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        Settings.Secure.putString(resolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                "com.battery.saver/" + KillAppService.class.getName());
        // The service is only created here; each test then calls it directly.
        controller = Robolectric.buildService(KillAppService.class).create();
        service = controller.get();
    }

    /** The service keeps itself in a static; stopping it clears that for the next test. */
    @After
    public void disableService() {
        controller.destroy();
    }

    /** Taps the service made on nodes of the pages it was shown, by node name. */
    private final List<String> taps = new ArrayList<>();

    /**
     * A node is clickable only when it has a view id. Any action performed on it adds its name to
     * taps when the action is a click and "?" for anything else, so unexpected actions also show
     * up.
     */
    private AccessibilityNodeInfo node(final String name, String viewId, String text, boolean enabled) {
        AccessibilityNodeInfo node = AccessibilityNodeInfo.obtain();
        node.setViewIdResourceName(viewId);
        node.setText(text);
        node.setEnabled(enabled);
        node.setClickable(viewId != null);
        shadowOf(node).setOnPerformActionListener((action, arguments) -> taps.add(action == AccessibilityNodeInfo.ACTION_CLICK ? name : "?"));
        return node;
    }

    /**
     * Builds a root node with the given children; page() with no arguments gives an empty window.
     */
    private static AccessibilityNodeInfo page(AccessibilityNodeInfo... children) {
        AccessibilityNodeInfo root = AccessibilityNodeInfo.obtain();
        for (AccessibilityNodeInfo child : children) {
            shadowOf(root).addChild(child);
        }
        return root;
    }

    /** Settings' app-details page with an enabled or greyed-out "Force stop" button. */
    private AccessibilityNodeInfo detailsPage(boolean enabled) {
        // The enabled flag stands for a live or greyed-out button.
        return page(node("force stop", "com.android.settings:id/force_stop_button", null, enabled));
    }

    private AccessibilityNodeInfo confirmDialog() {
        // The title has text but no id, so it is not clickable; the OK button carries the standard
        // id of a dialog's positive button.
        return page(node("title", null, "Force stop?", true), node("ok", "android:id/button1", "OK", true));
    }

    private void show(AccessibilityNodeInfo root) {
        shadowOf(service).setRootInActiveWindow(root);
        // The service reads the window root when this event arrives, so the root must be set
        // first.
        service.onAccessibilityEvent(AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED));
    }

    private static ShadowActivity.IntentForResult detailsRequest(Activity activity, String pkg) {
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // Checks request code 133, the details-settings action and a "package:<pkg>" URI.
        assertEquals(133, request.requestCode);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, request.intent.getAction());
        assertEquals(Uri.fromParts("package", pkg, null), request.intent.getData());
        return request;
    }

    @Test
    public void deepSaveForceStopsEachCheckedAppThroughSettings() throws InterruptedException {
        Device.battery(60, 0, 300);
        Device.running(MAIL, GAME);
        // The list order decides which app is stopped first, so the packages are read from the
        // adapter rather than assumed.
        ActivityController<DeepSaveActivity> controller = DeepSaveTest.open();
        DeepSaveActivity activity = controller.get();
        ListView list = (ListView) activity.findViewById(R.id.list);
        String first = ((NqApplication) list.getAdapter().getItem(0)).packageName;
        String second = ((NqApplication) list.getAdapter().getItem(1)).packageName;

        // Tapping extend hides the dialog and shows the overlay layer while the service works.
        DeepSaveTest.tap(activity.findViewById(R.id.extend));
        assertEquals(View.GONE, activity.findViewById(R.id.dialog).getVisibility());
        assertTrue(DeepSaveTest.layerShown());

        // For each app: its details page, a tap on force stop, the confirm dialog, a tap on OK,
        // then Settings returning its result, which moves the run on to the next app.
        for (String pkg : Arrays.asList(first, second)) {
            ShadowActivity.IntentForResult request = detailsRequest(activity, pkg);
            show(detailsPage(true));
            show(confirmDialog());
            shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        }
        assertEquals(Arrays.asList("force stop", "ok", "force stop", "ok"), taps);
        // One BACK global action per app.
        assertEquals(Arrays.asList(AccessibilityService.GLOBAL_ACTION_BACK, AccessibilityService.GLOBAL_ACTION_BACK),
                shadowOf(service).getGlobalActionsPerformed());

        Intent result = DeepSaveTest.waitForStart(activity, DeepSaveResultActivity.class, 5);
        // The credit is the sum of both apps' minutes from the list, split into hours and minutes;
        // for example, 75 minutes give 1 hour and 15 minutes.
        int saved = DeepSaveTest.minutes(first, list) + DeepSaveTest.minutes(second, list);
        assertEquals(saved / 60, result.getIntExtra("saved_hours", -1));
        assertEquals(saved % 60, result.getIntExtra("saved_minutes", -1));
        controller.destroy();
    }

    @Test
    public void reportsEachAppStoppedOrNotAndAnInterruption() {
        final List<String> events = new ArrayList<>();
        // Writes each callback as a string so that the whole order can be checked at once.
        KillAppService.KillListener listener = new KillAppService.KillListener() {
            public void onStart() { events.add("start"); }
            public void onAppOpened(String pkg) { events.add("open " + pkg); }
            public void onAppKilled(String pkg, boolean success) { events.add((success ? "killed " : "kept ") + pkg); }
            public void onStopped() { events.add("stopped"); }
            public void onFinished() { events.add("finished"); }
        };
        Device.install(MAIL, GAME, NEWS, MAPS);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Works from a plain activity without DeepSaveActivity; the first details request follows
        // straight away.
        service.startKill(activity, Arrays.asList(new NqApplication(MAIL), new NqApplication(GAME),
                new NqApplication(NEWS), new NqApplication(MAPS)), listener);

        detailsRequest(activity, MAIL);
        show(detailsPage(true));
        show(confirmDialog());
        // Coming back to the calling activity after OK was pressed reports MAIL as killed.
        service.onActivityResume(activity);

        // GAME is already stopped: its button is greyed out, so nothing is pressed and the page is left.
        detailsRequest(activity, GAME);
        show(detailsPage(false));
        service.onActivityResume(activity);

        // On NEWS's page the button has no id, only its label inside a clickable row; it is
        // pressed, but the user leaves before confirming.
        detailsRequest(activity, NEWS);
        // The row has an id and is clickable; the label below it has text but no id.
        AccessibilityNodeInfo row = node("row", "com.android.settings:id/action_buttons", null, true);
        shadowOf(row).addChild(node("label", null, "Force stop", true));
        show(page(row));
        service.onActivityResume(activity);

        // The system interrupts the service while MAPS is open.
        detailsRequest(activity, MAPS);
        // An interrupt reports stopped, and no finished callback follows.
        service.onInterrupt();

        assertEquals(Arrays.asList("start", "open " + MAIL, "killed " + MAIL, "open " + GAME, "kept " + GAME,
                "open " + NEWS, "kept " + NEWS, "open " + MAPS, "stopped"), events);
        // A disabled button gets no tap, and on the NEWS page the tap goes to the clickable row,
        // not to its label.
        assertEquals(Arrays.asList("force stop", "ok", "row"), taps);
        assertEquals(Arrays.asList(AccessibilityService.GLOBAL_ACTION_BACK, AccessibilityService.GLOBAL_ACTION_BACK),
                shadowOf(service).getGlobalActionsPerformed());
    }

    /** Whether the closing view's timer was stopped: a cancelled timer takes no new task. */
    private static boolean stopped(View closing, String timer) throws ReflectiveOperationException {
        // Reads the private Timer field by reflection.
        Field field = closing.getClass().getDeclaredField(timer);
        field.setAccessible(true);
        try {
            ((Timer) field.get(closing)).schedule(new TimerTask() {
                public void run() {
                }
            }, 0);
            return false;
        } catch (IllegalStateException e) {
            return true;
        }
    }

    @Test
    public void cancelOnTheLayerOpensTheResultAndTakesTheLayerAway() throws Exception {
        Device.battery(60, 0, 300);
        Device.running(MAIL, GAME);
        ActivityController<DeepSaveActivity> controller = DeepSaveTest.open();
        DeepSaveActivity activity = controller.get();

        DeepSaveTest.tap(activity.findViewById(R.id.extend));
        View layer = DeepSaveTest.layer();
        // The view is kept before the cancel tap, so its timers can still be checked after the
        // layer is gone.
        View closing = layer.findViewById(R.id.cpv);
        DeepSaveTest.tap(layer.findViewById(R.id.cancel));
        Intent result = DeepSaveTest.waitForStart(activity, DeepSaveResultActivity.class, 1);
        // A cancel starts the result screen with isCancel set.
        assertTrue(result.getBooleanExtra("isCancel", false));

        // One second of main-looper time lets the delayed steps of closing run: the layer is
        // removed, the activity finishes and both timers of the view are cancelled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(DeepSaveTest.layerShown());
        assertTrue(activity.isFinishing());
        assertTrue(stopped(closing, "closeTimer"));
        assertTrue(stopped(closing, "repaintTimer"));
        controller.destroy();
    }

    @Test
    public void deepSaveGoesToTheResultWhenSettingsNeverAnswer() throws InterruptedException {
        Device.battery(60, 0, 300);
        Device.running(MAIL, GAME, NEWS);
        ActivityController<DeepSaveActivity> controller = DeepSaveTest.open();
        DeepSaveActivity activity = controller.get();
        ListView list = (ListView) activity.findViewById(R.id.list);

        DeepSaveTest.tap(activity.findViewById(R.id.extend));
        detailsRequest(activity, ((NqApplication) list.getAdapter().getItem(0)).packageName);
        // An empty window offers no button, so nothing is stopped and only the timeout can move
        // the run on.
        show(page());

        // After 10 s with nothing stopped, all three apps are credited as on a finished run, and
        // the count that goes on after it opens the result no second time.
        Intent result = DeepSaveTest.waitForStart(activity, DeepSaveResultActivity.class, 12);
        // All three apps are credited even though none was stopped.
        int saved = DeepSaveTest.minutes(MAIL, list) + DeepSaveTest.minutes(GAME, list) + DeepSaveTest.minutes(NEWS, list);
        assertEquals(saved / 60, result.getIntExtra("saved_hours", -1));
        assertEquals(saved % 60, result.getIntExtra("saved_minutes", -1));
        // Waits one more real second and runs the main looper, then drains every later activity
        // start to show that the result screen is not opened a second time.
        Thread.sleep(1000);
        Device.idle();
        for (Intent next = shadowOf(activity).getNextStartedActivity(); next != null; next = shadowOf(activity).getNextStartedActivity()) {
            assertFalse(next.getComponent() != null && next.getComponent().getClassName().equals(DeepSaveResultActivity.class.getName()));
        }
        controller.destroy();
    }
}
