/*
 * Drives BatteryMainActivity under Robolectric to check its battery readout, the optimise button's
 * colour and the time it shows after the last one-key run, the charging pulse, the bubble
 * animation, the update prompt and the recommended-app card. Each test seeds battery, running apps
 * and preferences, then calls open(). open() closes the previous activity, builds a fresh one
 * through setup() and drains the main looper, so at most one controller is alive. refresh() opens
 * the screen on the show_mode_anim path and uses await() to poll until the background refresh has
 * shown one of three outcomes. setUp shifts the default time zone to local noon, and tearDown
 * restores it after closing the activity.
 */
package com.df.mobilebattery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.battery.saver.R;
import com.df.mobilebattery.activity.normal.BatteryMainActivity;
import com.df.mobilebattery.activity.normal.ModeListActivity;
import com.df.mobilebattery.activity.normal.SettingsActivity;
import com.df.mobilebattery.activity.normal.event.Label;
import com.df.mobilebattery.activity.normal.homeanimview.OptimizationTransition;
import com.df.mobilebattery.activity.optimize.OneKeyOptimizeActivity;
import com.df.mobilebattery.config.AdConfig;
import com.df.mobilebattery.config.BatteryPrefs;
import com.df.mobilebattery.data.BTSPFManager;
import com.df.mobilebattery.data.remoteconfig.RemoteConfigParams;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/** The main screen, its update prompt and its recommended-app card, all on BatteryMainActivity. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Millisecond units used to back-date the timestamps stored in BatteryPrefs.
     */
    private static final long MINUTE = 60000L;
    private static final long HOUR = 60 * MINUTE;
    private final Context app = Device.app();
    /**
     * The single open activity: open() replaces it and close() destroys it and sets it to null.
     */
    private ActivityController<BatteryMainActivity> controller;
    /**
     * The default zone as it was before setUp, put back in tearDown.
     */
    private TimeZone zone;

    @Before
    public void setUp() {
        // The colour state compares calendar days: a zone where it is now about noon keeps
        // "11 minutes ago" on the same day whenever the test runs.
        zone = TimeZone.getDefault();
        // Minutes since UTC midnight, 0 to 1439. For example, 05:00 UTC gives 300.
        long utcMinute = System.currentTimeMillis() / MINUTE % (24 * 60);
        // The offset is (720 − utcMinute) minutes, so local time is about 12:00. At 300 the offset
        // is 420 minutes (+7 h), so 05:00 UTC reads 12:00 and 11 minutes earlier is still the same
        // day.
        TimeZone.setDefault(new SimpleTimeZone((int) ((12 * 60 - utcMinute) * MINUTE), "noon"));
    }

    @After
    public void tearDown() {
        // Destroys whatever activity the test left open before the zone changes back.
        close();
        TimeZone.setDefault(zone);
    }

    @Test
    public void showsTheBatteryAndLeadsToTheOtherScreens() {
        // Device.battery takes level, plug state and temperature in tenths of a degree: 312 reads
        // as 31.2°C below.
        Device.battery(50, 0, 312);
        Device.running("com.example.chat", "com.example.game", "com.example.notes");
        // Three apps run and one is whitelisted, so the danger text further down counts 2.
        BatteryPrefs.addToWhiteList("com.example.notes", app);

        BatteryMainActivity main = open(new Intent().putExtra("from_icon", true));
        assertEquals("50%", text(main, R.id.home_battery_body_percent));
        assertEquals("31.2°C", text(main, R.id.home_battery_body_temp));
        assertEquals(app.getString(R.string.battery_time_type_useing), text(main, R.id.home_battery_time_type));
        assertEquals("17h06m", text(main, R.id.home_battery_time));
        // No one-key run yet: red, with the two running apps that are not ignored.
        assertEquals(View.VISIBLE, main.findViewById(R.id.home_battery_dangertext).getVisibility());
        assertEquals(app.getString(R.string.home_battery_danger_desc, "2"), text(main, R.id.home_battery_dangertext));
        // background() compares the drawable's source resource id, not its pixels.
        assertEquals(R.drawable.main_btn_bg_red_selector, background(main, R.id.home_opt_btn));
        assertEquals(View.VISIBLE, main.findViewById(R.id.home_red_dot).getVisibility());

        // click() also drains the looper, so the started activity is queued before it is read.
        click(main, R.id.home_opt_btn);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(OneKeyOptimizeActivity.class.getName(), next.getComponent().getClassName());
        // anim_bg is 1 while the screen is in the red state set up above.
        assertEquals(1, next.getIntExtra("anim_bg", -1));
        click(main, R.id.home_action_mode);
        assertEquals(ModeListActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The mode entrance click is persisted in BatteryPrefs, not only in the view.
        assertTrue(BatteryPrefs.isModeEntranceClicked(app));
        click(main, R.id.home_action_overflow);
        assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The red dot was visible before the mode entrance was clicked and is hidden by now.
        assertEquals(View.GONE, main.findViewById(R.id.home_red_dot).getVisibility());
    }

    @Test
    public void timeAndColourFollowTheLastOneKeyRunAndTheCharger() throws Exception {
        Device.battery(50, 0, 300);
        Device.running("com.example.chat");
        // One reference time, so every back-dated preference below is measured from the same
        // instant.
        long now = System.currentTimeMillis();
        // A one-key run that just finished adds its 30 saved minutes and turns the screen blue.
        BatteryPrefs.setOneKeyTime(app, now - MINUTE);
        BatteryPrefs.setLastOptimizeCompleteTime(app, now - MINUTE);
        BatteryPrefs.setOptimizedSavedTime(app, 30);
        BatteryMainActivity main = open(new Intent());
        // The 17h06m shown without a recent run, plus the 30 saved minutes, gives 17h36m.
        assertEquals("17h36m", text(main, R.id.home_battery_time));
        assertEquals(R.drawable.main_btn_bg_blue_selector, background(main, R.id.home_opt_btn));
        assertEquals(View.INVISIBLE, main.findViewById(R.id.home_battery_dangertext).getVisibility());

        // 11 minutes later it is orange and the saved minutes are no longer added.
        BatteryPrefs.setOneKeyTime(app, now - 11 * MINUTE);
        BatteryPrefs.setLastOptimizeCompleteTime(app, now - 11 * MINUTE);
        // The activity is rebuilt so it reads the changed preferences again at creation.
        main = open(new Intent());
        assertEquals("17h06m", text(main, R.id.home_battery_time));
        assertEquals(R.drawable.main_btn_bg_orange_selector, background(main, R.id.home_opt_btn));

        // A run on another day is red again.
        BatteryPrefs.setOneKeyTime(app, now - 24 * HOUR);
        main = open(new Intent());
        assertEquals(R.drawable.main_btn_bg_red_selector, background(main, R.id.home_opt_btn));
        assertEquals(View.VISIBLE, main.findViewById(R.id.home_battery_dangertext).getVisibility());

        // On the charger: time until full, pulsing highlight; at 15 % the wave is red.
        Device.battery(15, 1, 300);
        main = open(new Intent());
        assertEquals(app.getString(R.string.battery_time_type_charging), text(main, R.id.home_battery_time_type));
        assertEquals("4h20m", text(main, R.id.home_battery_time));
        assertEquals(View.VISIBLE, main.findViewById(R.id.home_charging_highlight).getVisibility());
        assertEquals(R.color.deep_save_red_bg, background(main, R.id.home_charging_wave));
        // Each battery update on the charger replaces the pulse instead of starting another beside it.
        EventBus.getDefault().post(new Label("msg_update_bt_data"));
        // The first pulse is captured now so it can be checked after the next update.
        ObjectAnimator pulse = (ObjectAnimator) field(main, "chargingHighlightAnim");
        assertTrue(pulse.isRunning());
        EventBus.getDefault().post(new Label("msg_update_bt_data"));
        // The earlier animator has stopped, and the field now holds a different, running one.
        assertFalse(pulse.isRunning());
        assertTrue(((ObjectAnimator) field(main, "chargingHighlightAnim")).isRunning());
    }

    @Test
    public void bubblesTravelOnBothAxesAndStopWithTheirView() throws Exception {
        Device.battery(50, 0, 300);
        BatteryMainActivity main = open(new Intent());
        // The transition view shows while the battery is not charging.
        OptimizationTransition bubbles = (OptimizationTransition) main.findViewById(R.id.bubble_transition);
        assertEquals(View.VISIBLE, bubbles.getVisibility());
        // Robolectric has run the screen's bubbles to their end; they start again as a refresh on
        // battery, not optimised today, starts them: red and inward. A second later the bubble
        // lies between the centre and a point on a ring, so neither coordinate is 0.
        bubbles.startWithStyle(false, 1);
        // Advances the clock one second, then runs one looper task so the animator computes a
        // frame at that time.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        shadowOf(Looper.getMainLooper()).runOneTask();
        final List<Float> centre = new ArrayList<>();
        // This Canvas subclass records the coordinates passed to drawCircle instead of drawing.
        // Exactly two values means one circle was drawn.
        bubbles.draw(new Canvas() {
            @Override
            public void drawCircle(float x, float y, float radius, Paint paint) {
                centre.add(x);
                centre.add(y);
            }
        });
        assertEquals(2, centre.size());
        // A delta of 0 demands a value strictly different from 0.
        assertNotEquals(0f, centre.get(0), 0f);
        assertNotEquals(0f, centre.get(1), 0f);

        // Taken out of the window, the view stops its endless animator.
        assertTrue(running(bubbles));
        ViewGroup parent = (ViewGroup) bubbles.getParent();
        // Removing the view detaches it from the window, which is what stops the animator.
        parent.removeView(bubbles);
        assertFalse(running(bubbles));
        // A stop that comes before the delayed start has run cancels that start too.
        parent.addView(bubbles);
        final boolean[] started = {false};
        bubbles.setAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                started[0] = true;
            }
        });
        // stopAnimation runs before the looper gets a chance to run the posted start, so the
        // listener must never see a start.
        bubbles.startAnimation(0);
        bubbles.stopAnimation();
        Device.idle();
        assertFalse(started[0]);
    }

    /**
     * Reads a private field by reflection. getDeclaredField looks only at the runtime class
     * itself, so a field from a superclass throws NoSuchFieldException.
     */
    private static Object field(Object owner, String name) throws ReflectiveOperationException {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private static boolean running(OptimizationTransition bubbles) throws ReflectiveOperationException {
        // The field is null if the view never created an animator, and that counts as not running.
        ValueAnimator animator = (ValueAnimator) field(bubbles, "animator");
        return animator != null && animator.isRunning();
    }

    @Test
    public void updatePromptInstallsTheDownloadedApk() throws Exception {
        Device.battery(60, 0, 300);
        // Version 5 is recorded both as the server version and as the downloaded apk's version, so
        // the prompt has something to install.
        File apk = downloadedUpdate(5);

        open(new Intent());
        // The prompt is raised from the background refresh, so the test polls until a dialog
        // exists.
        Dialog dialog = await(ShadowDialog::getLatestDialog);
        // Showing the prompt increments the stored show count from 0 to 1.
        assertEquals(1, BatteryPrefs.getUpdateShowCount(app));
        dialog.findViewById(R.id.now).performClick();
        // The install is started through the application, so it is read from the application's
        // shadow rather than the activity's.
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.fromFile(apk), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());

        // "Later" on a first prompt only dismisses it: no version is ignored and the apk stays.
        dialog.findViewById(R.id.later).performClick();
        Device.idle();
        assertFalse(dialog.isShowing());
        assertEquals(0, BatteryPrefs.getIgnoreVersion(app));
        assertTrue(apk.exists());
    }

    @Test
    public void updatePromptRulesAndTheThirdPromptIgnoringTheVersion() throws Exception {
        Device.battery(60, 0, 300);
        File apk = downloadedUpdate(5);
        // Last prompt 23 h ago: too recent, so the mode tip shows instead.
        BatteryPrefs.setLastShowUpdateTime(app, System.currentTimeMillis() - 23 * HOUR);
        assertEquals("tip", refresh());
        // 25 h is past that gap, but version 5 is marked ignored, so still no prompt.
        BatteryPrefs.setLastShowUpdateTime(app, System.currentTimeMillis() - 25 * HOUR);
        BatteryPrefs.setIgnoreVersion(app, 5);
        assertEquals("tip", refresh());
        BatteryPrefs.setIgnoreVersion(app, 4);
        // Renaming the apk away hides the download from the check; it is renamed back afterwards.
        assertTrue(apk.renameTo(new File(apk.getPath() + ".part")));
        assertEquals("tip", refresh());
        assertTrue(new File(apk.getPath() + ".part").renameTo(apk));

        // The third prompt: answered "later", version 5 is ignored and the apk deleted.
        BatteryPrefs.setUpdateShowCount(app, 2);
        assertEquals("update", refresh());
        ShadowDialog.getLatestDialog().findViewById(R.id.later).performClick();
        Device.idle();
        assertEquals(5, BatteryPrefs.getIgnoreVersion(app));
        // Ignoring the version resets the counter and clears the stored apk path.
        assertEquals(0, BatteryPrefs.getUpdateShowCount(app));
        assertEquals("", BatteryPrefs.getNewVersionApkPath(app));
        assertFalse(apk.exists());
        // Version 5 is now ignored, so later refreshes fall back to the tip.
        assertEquals("tip", refresh());
    }

    @Test
    public void recommendedAppCardOpensTheStore() {
        Device.battery(60, 0, 300);
        // The store app's package is installed so the card may show.
        Device.install("com.android.vending");
        // Arguments: campaign, target package, show count 2 and a 1 h interval.
        recommend("torch", "com.example.torch", 2, 1);

        assertEquals("card", refresh());
        BatteryMainActivity main = controller.get();
        assertEquals("Torch", text(main, R.id.ad_headline));
        assertEquals("A bright torch", text(main, R.id.ad_detail_text));
        // Showing the card records one showing for the campaign.
        assertEquals(1, BatteryPrefs.getShowRecommendCount(app));
        main.findViewById(R.id.ad_button).performClick();
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The button opens the downLoadUrl from the config.
        assertEquals("market://details?id=com.example.torch", store.getDataString());
        // The card hides once its button is clicked.
        assertEquals(View.GONE, main.findViewById(R.id.recommend).getVisibility());
    }

    @Test
    public void recommendedAppRules() {
        Device.battery(60, 0, 300);
        recommend("torch", "com.example.torch", 2, 1);
        assertEquals("tip", refresh()); // no Google Play
        Device.install("com.android.vending");
        RemoteConfigParams.putString(AdConfig.APP_AD_DISPLAY, "false");
        assertEquals("tip", refresh());
        RemoteConfigParams.putString(AdConfig.APP_AD_DISPLAY, "true");
        recommend("torch", "com.example.torch", 0, 1); // count 0 never shows
        assertEquals("tip", refresh());
        recommend("torch", "com.example.torch", 2, 1);
        // The active network is saved here so it can be restored after the no-network case.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network, the card is not shown.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals("tip", refresh());
        shadowOf(cm).setActiveNetworkInfo(network);

        assertEquals("card", refresh());
        assertEquals("tip", refresh()); // within the 1 h interval
        // Back-dating the last showing by 2 h moves it past the 1 h interval.
        BatteryPrefs.setLastRecommendTime(app, System.currentTimeMillis() - 2 * HOUR);
        assertEquals("card", refresh());
        BatteryPrefs.setLastRecommendTime(app, System.currentTimeMillis() - 2 * HOUR);
        assertEquals("tip", refresh()); // shown twice, its count
        recommend("lamp", "com.example.torch", 2, 1); // another campaign starts counting again
        assertEquals("card", refresh());
        BatteryPrefs.setLastRecommendTime(app, System.currentTimeMillis() - 2 * HOUR);
        // Once the advertised package is installed, the card is no longer offered.
        Device.install("com.example.torch");
        assertEquals("tip", refresh());
    }

    /**
     * Writes the remote-config switch and a JSON campaign. count and interval are spliced in as
     * numbers, and the image URLs name files that do not exist.
     */
    private void recommend(String campaign, String pkg, int count, int intervalHours) {
        RemoteConfigParams.putString(AdConfig.APP_AD_DISPLAY, "true");
        RemoteConfigParams.putString(AdConfig.APP_AD_INFO, "{\"campaign\":\"" + campaign + "\",\"packageName\":\"" + pkg
                + "\",\"logoUrl\":\"file:///nonexistent/logo.png\",\"bigIconUrl\":\"file:///nonexistent/big.png\""
                + ",\"appName\":\"Torch\",\"desc\":\"A bright torch\",\"downLoadUrl\":\"market://details?id=" + pkg
                + "\",\"count\":" + count + ",\"interval\":" + intervalHours + "}");
    }

    /** The update the (missing) downloader leaves: server version, apk path and its version. */
    private File downloadedUpdate(int version) throws Exception {
        // An empty file is enough, because the install intent only carries its URI.
        File apk = new File(app.getFilesDir(), "update.apk");
        new FileOutputStream(apk).close();
        // The server version is written directly into the preferences store, which has no
        // BatteryPrefs setter.
        BTSPFManager.getInstance(app).batteryPrefs.putInt(BTSPFManager.EnumBattery.SERVER_NEW_VERSION_CODE, version);
        BatteryPrefs.setNewVersionApkPath(app, apk.getPath());
        BatteryPrefs.setNewVersionApkVersion(app, version);
        return apk;
    }

    /**
     * Opens the main screen as after a one-key run (show_mode_anim) and tells what its background
     * refresh showed: the update prompt, the recommended-app card, or else the mode tip.
     */
    private String refresh() {
        // Only a dialog beyond those already shown counts as a new prompt.
        int dialogs = ShadowDialog.getShownDialogs().size();
        final BatteryMainActivity main = open(new Intent().putExtra("show_mode_anim", true));
        // The checks run in order: a new dialog wins over the card, and the card wins over the
        // tip. null while none has shown keeps await() polling.
        return await(() -> ShadowDialog.getShownDialogs().size() > dialogs ? "update"
                : main.findViewById(R.id.recommend).getVisibility() == View.VISIBLE ? "card"
                : shadowOf(main.findViewById(R.id.mode_tip)).getAnimations().isEmpty() ? null : "tip");
    }

    private BatteryMainActivity open(Intent intent) {
        close();
        // setup() drives the activity through create, start and resume, and the intent keeps the
        // test's extras.
        controller = Robolectric.buildActivity(BatteryMainActivity.class,
                intent.setClass(app, BatteryMainActivity.class)).setup();
        Device.idle();
        return controller.get();
    }

    private void close() {
        if (controller != null) {
            // Takes the activity through pause, stop and destroy in lifecycle order.
            controller.pause().stop().destroy();
            controller = null;
        }
    }

    /**
     * Read repeatedly by await(); a null answer means "not yet".
     */
    private interface Probe<T> {
        T get();
    }

    /** Runs the main looper until the probe answers (the refresh runs on its own thread). */
    private static <T> T await(Probe<T> probe) {
        // 500 passes with a 10 ms sleep each is roughly the 5 s named in the failure message.
        for (int i = 0; i < 500; i++) {
            Device.idle();
            T value = probe.get();
            if (value != null) {
                return value;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of being swallowed.
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("nothing shown in 5 s");
    }

    /** One tap; ButterKnife's listener takes one click per main-looper pass. */
    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        Device.idle();
    }

    private static String text(Activity activity, int id) {
        // Only valid for views that are TextViews; any other view type throws ClassCastException.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int background(Activity activity, int id) {
        return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
    }
}
