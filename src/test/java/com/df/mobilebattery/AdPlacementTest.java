/*
 * Robolectric tests of which ad each screen places: the one-key optimize result, the deep-save
 * result and the lock screen, driven by remote-config request rules, the DoFun priority flag and
 * the static fill switches on PlutoAds and NativeAdSdk. Each test sets battery state and config,
 * builds an Activity or BatteryService, advances the main looper's clock, and inspects the first
 * child of R.id.ad_container. The fill switches and TCAgent logging are static, so the @After
 * method resets them before the next test.
 */
package com.df.mobilebattery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.battery.saver.R;
import com.df.mobilebattery.activity.normal.DeepSaveResultActivity;
import com.df.mobilebattery.activity.optimize.OneKeyOptimizeActivity;
import com.df.mobilebattery.activity.screenlock.LockScreenActivity;
import com.df.mobilebattery.ad.dofun.DoFunAdvancedAdView;
import com.df.mobilebattery.ad.dofun.DoFunLockScreenAdView;
import com.df.mobilebattery.ad.dofun.DoFunOptimizedAdView;
import com.df.mobilebattery.ad.koala.KikaLockScreenView;
import com.df.mobilebattery.config.AdConfig;
import com.df.mobilebattery.config.BatteryPrefs;
import com.df.mobilebattery.data.remoteconfig.RemoteConfigParams;
import com.df.mobilebattery.service.BatteryService;
import com.kika.pluto.ad.PlutoAds;
import com.library.ad.core.AdPositionListener;
import com.library.ad.core.AdRequests;
import com.library.ad.core.BaseAdView;
import com.nativead.sdk.NativeAdSdk;
import com.tendcloud.tenddata.TCAgent;
import com.xinmei.adsdk.nativeads.NativeAd;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class AdPlacementTest {

    /**
     * Static switches outlive a test, so each test starts with both networks filling and TCAgent
     * logging off.
     */
    @After
    public void fillAgain() {
        PlutoAds.fill = true;
        NativeAdSdk.fill = true;
        TCAgent.LOG_ON = false;
    }

    /**
     * Advances the main looper's clock by whole seconds, running every task posted or delayed up
     * to that time.
     */
    private static void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * The placed ad view, or null while the container is empty; only the first child is looked at.
     */
    private static View ad(Activity activity) {
        ViewGroup container = activity.findViewById(R.id.ad_container);
        return container.getChildCount() > 0 ? container.getChildAt(0) : null;
    }

    /**
     * Throws if no ad was placed, since ad(activity) is then null.
     */
    private static String headline(Activity activity) {
        return ((TextView) ad(activity).findViewById(R.id.ad_headline)).getText().toString();
    }

    @Test
    public void oneKeyResultShowsTheAdOfThePreferredNetwork() {
        Device.battery(60, 0, 300);
        RemoteConfigParams.putString(AdConfig.ONKEY_REQUEST_RULE, "3");
        RemoteConfigParams.putString(AdConfig.DOFUN_PRIOR_DISPLAY, "true");
        BatteryPrefs.setLastOptimizeCompleteTime(Device.app(), System.currentTimeMillis());
        OneKeyOptimizeActivity oneKey = Robolectric.buildActivity(OneKeyOptimizeActivity.class).setup().get();
        // Polls one second at a time for up to 20 s, stopping as soon as an ad appears.
        for (int i = 0; i < 20 && ad(oneKey) == null; i++) {
            idleFor(1);
        }
        // With DOFUN_PRIOR_DISPLAY true and rule 3, the DoFun optimized view is expected.
        assertTrue(ad(oneKey) instanceof DoFunOptimizedAdView);
        assertEquals("d6319", headline(oneKey));
    }

    @Test
    public void deepSaveFallsThroughToTheNextNetworkThenToItsFailureBranch() {
        Device.battery(60, 0, 300);
        RemoteConfigParams.putString(AdConfig.ADVANCED_REQUEST_RULE, "3");
        // With PlutoAds refusing fill, the request chain must fall through to the network whose
        // view is DoFunAdvancedAdView.
        PlutoAds.fill = false;
        DeepSaveResultActivity result = Robolectric.buildActivity(DeepSaveResultActivity.class).setup().get();
        idleFor(6);
        assertTrue(ad(result) instanceof DoFunAdvancedAdView);
        assertEquals("d6326", headline(result));

        // Both networks now refuse fill: no ad is placed, yet the close button must still finish
        // the screen.
        NativeAdSdk.fill = false;
        result = Robolectric.buildActivity(DeepSaveResultActivity.class).setup().get();
        idleFor(6);
        assertNull(ad(result));
        result.findViewById(R.id.close).performClick();
        assertTrue(result.isFinishing());
    }

    @Test
    public void lockScreenRuleChoosesTheNetwork() {
        Device.battery(60, BatteryManager.BATTERY_PLUGGED_AC, 300);
        // DoFun is preferred throughout, so rule 1 shows that DoFun is not even asked.
        RemoteConfigParams.putString(AdConfig.DOFUN_PRIOR_DISPLAY, "true");
        RemoteConfigParams.putString(AdConfig.LOCKSCREEN_REQUEST_RULE, "1");
        LockScreenActivity lock = Robolectric.buildActivity(LockScreenActivity.class).setup().get();
        idleFor(4);
        assertTrue(ad(lock) instanceof KikaLockScreenView);

        // Rules 2 and 3 both end on the DoFun lock-screen view here.
        RemoteConfigParams.putString(AdConfig.LOCKSCREEN_REQUEST_RULE, "2");
        lock = Robolectric.buildActivity(LockScreenActivity.class).setup().get();
        idleFor(4);
        assertTrue(ad(lock) instanceof DoFunLockScreenAdView);

        RemoteConfigParams.putString(AdConfig.LOCKSCREEN_REQUEST_RULE, "3");
        lock = Robolectric.buildActivity(LockScreenActivity.class).setup().get();
        idleFor(4);
        assertTrue(ad(lock) instanceof DoFunLockScreenAdView);

        // Rule 0 places no ad at all.
        RemoteConfigParams.putString(AdConfig.LOCKSCREEN_REQUEST_RULE, "0");
        lock = Robolectric.buildActivity(LockScreenActivity.class).setup().get();
        idleFor(4);
        assertNull(ad(lock));
    }

    @Test
    public void chargingPreloadIsReusedByTheLockScreen() {
        Device.battery(60, BatteryManager.BATTERY_PLUGGED_AC, 300);
        RemoteConfigParams.putString(AdConfig.LOCKSCREEN_REQUEST_RULE, "2");
        BatteryPrefs.setShowLockScreen(Device.app(), true);
        // Creating BatteryService while plugged in with the lock screen enabled preloads unit
        // d6320 into the cache.
        Robolectric.buildService(BatteryService.class).create();
        idleFor(4);
        assertTrue(AdRequests.isCached("d6320"));

        // NativeAdSdk now refuses fill, so the DoFun view shown must come from the preload, and
        // taking it removes that cache entry.
        NativeAdSdk.fill = false;
        LockScreenActivity lock = Robolectric.buildActivity(LockScreenActivity.class).setup().get();
        idleFor(1);
        assertTrue(ad(lock) instanceof DoFunLockScreenAdView);
        assertFalse(AdRequests.isCached("d6320"));
        // A DoFun click reaches the lock screen's listener too.
        ad(lock).performClick();
        assertTrue(lock.isFinishing());
    }

    @Test
    public void aSecondKikaAdInTheSameViewReplacesTheFirst() throws Exception {
        KikaLockScreenView view = new KikaLockScreenView(Device.app());
        // bind is not public, so reflection calls it with a null listener to bind two ads in turn
        // to one view.
        Method bind = BaseAdView.class.getDeclaredMethod("bind", Object.class, AdPositionListener.class);
        bind.setAccessible(true);
        bind.invoke(view, new NativeAd("first", "", "", "", new HashMap<String, String>()), null);
        bind.invoke(view, new NativeAd("second", "", "", "", new HashMap<String, String>()), null);
        // The second bind must replace the inflated content and the ad-choices child rather than
        // add beside them.
        assertEquals(1, view.getChildCount());
        assertEquals(1, ((ViewGroup) view.findViewById(R.id.ad_choices_container)).getChildCount());
        assertEquals("second", ((TextView) view.findViewById(R.id.ad_headline)).getText().toString());
    }

    @Test
    public void lockScreenAdReportsItsImpressionAndAClickClosesTheScreen() {
        Device.battery(60, BatteryManager.BATTERY_PLUGGED_AC, 300);
        RemoteConfigParams.putString(AdConfig.LOCKSCREEN_REQUEST_RULE, "1");
        // With logging on, each TCAgent event reaches ShadowLog under the tag TCAgent as "onEvent
        // <name>".
        TCAgent.LOG_ON = true;
        LockScreenActivity lock = Robolectric.buildActivity(LockScreenActivity.class).setup().get();
        idleFor(1);
        assertEquals(View.VISIBLE, lock.findViewById(R.id.ad_container).getVisibility());
        String shown = "onEvent " + lock.getString(R.string.kika_charge_ad_show);
        boolean reported = false;
        // Any matching log line counts; the show event must be logged once the ad is visible,
        // while the screen stays open until the click.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TCAgent")) {
            reported |= item.msg.equals(shown);
        }
        assertTrue(reported);
        assertFalse(lock.isFinishing());

        ad(lock).performClick();
        assertTrue(lock.isFinishing());
    }
}
