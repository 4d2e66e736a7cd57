/*
 * Robolectric tests run AdRequests chains against in-process FakeRequest networks and check the
 * order of loads, the result each chain reports, the ad cache and how ads are shown. Each
 * FakeRequest adds its unit id to loads when it is asked to load, and each recorder callback adds
 * a line to results, so the tests assert on those two lists. Answers and timeouts arrive through
 * the main looper, which the tests either drain with idle() or move forward in time with idleFor.
 * ExpiringEntry's use limit is tested directly, through reflection.
 */
package com.library.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.library.ad.core.AdPositionListener;
import com.library.ad.core.AdRequest;
import com.library.ad.core.AdRequests;
import com.library.ad.core.BaseAdView;
import com.library.ad.core.ChainCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdChainTest {

    /**
     * Gets one unit id each time a FakeRequest's loadAd runs, so its size counts network loads and
     * its order shows the order of priority. JUnit 4 creates a new test instance for each test, so
     * both lists start empty every time.
     */
    private final List<String> loads = new ArrayList<>();
    private final List<String> results = new ArrayList<>();

    /** An ad network answering with one ad (its unit id), no fill, or nothing until answer(). */
    private class FakeRequest extends AdRequest<String> {
        /**
         * True answers at once inside loadAd with one ad, false answers at once with no fill, and
         * null leaves the load open until the test calls answer(); the null case is how the tests
         * set up timeouts and in-flight joins.
         */
        final Boolean fill;

        FakeRequest(String unitId, Boolean fill) {
            super(unitId);
            this.fill = fill;
        }

        @Override
        protected boolean loadAd(int count) {
            loads.add(getUnitId());
            if (fill != null) {
                answer(fill);
            }
            return true;
        }

        /**
         * A filled answer carries a one-element list holding the unit id, so the data a view
         * renders is the unit id itself; no fill passes null.
         */
        void answer(boolean filled) {
            notifyResult("fake", filled ? wrapList(Collections.singletonList(getUnitId())) : null);
        }
    }

    /**
     * Test view that renders the ad's string into a new TextView; the display test finds this view
     * at index 0 of its container, with the TextView as its first child.
     */
    public static class TextAdView extends BaseAdView<String> {
        public TextAdView(Context context) {
            super(context);
        }

        @Override
        protected void renderData(@NonNull String data) {
            TextView text = new TextView(getContext());
            text.setText(data);
            addView(text);
        }
    }

    private ChainCallback recorder(final String name) {
        return new ChainCallback.AdLoadListener() {
            @Override
            public void onLoaded() {
                results.add(name + " loaded");
            }

            @Override
            public void onFailed() {
                results.add(name + " failed");
            }
        };
    }

    /**
     * Runs only the main-looper tasks that are already due and does not move the clock, so posted
     * answers arrive but timeouts do not fire.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void requestsRunByPriorityFallThroughAndStopAtTheFirstAd() {
        // Priorities are given out of order: the chain runs 3 ("high", no fill), then 2 ("mid",
        // filled) and stops there, so "low" is never loaded.
        AdRequests.newRequest(new FakeRequest("low", true).setPriority(1),
                new FakeRequest("high", false).setPriority(3),
                new FakeRequest("mid", true).setPriority(2)).addCallback(recorder("chain")).start();
        idle();
        assertEquals(List.of("high", "mid"), loads);
        assertEquals(List.of("chain loaded"), results);
        // The ad that "mid" returned is held under its unit id; "low" was never loaded, so it has
        // no entry.
        assertTrue(AdRequests.isCached("mid"));
        assertFalse(AdRequests.isCached("low"));

        // A network that never answers times out and the chain goes on; when all fail, the chain fails.
        loads.clear();
        results.clear();
        // "silent" has the higher priority, so it loads first and holds up the chain until its
        // 1000 ms timeout ends.
        AdRequests.newRequest(new FakeRequest("silent", null).setTimeout(1000).setPriority(2),
                new FakeRequest("empty", false).setPriority(1)).addCallback(recorder("chain")).start();
        idle();
        assertEquals(List.of("silent"), loads);
        // One second on, the timeout fires and the chain moves to "empty"; that fails at once, and
        // the chain reports a single failure.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(List.of("silent", "empty"), loads);
        assertEquals(List.of("chain failed"), results);

        // A chain with no requests fails synchronously: there is no idle() between start() and the
        // assertion.
        AdRequests.newRequest().addCallback(recorder("none")).start();
        assertEquals(List.of("chain failed", "none failed"), results);
    }

    @Test
    public void cachedAdsExpireAndAreUsedOnce() throws Exception {
        // Cache time 0: expired at once (valid only while now < expireAt), and purged by isCached.
        AdRequests.newRequest(new FakeRequest("u", true).setCacheTime(0)).start();
        idle();
        assertFalse(AdRequests.isCached("u"));
        assertEquals(0, AdRequests.getCachedCount("u"));

        AdRequests.newRequest(new FakeRequest("u", true).setCacheTime(60000)).start();
        idle();
        assertEquals(1, AdRequests.getCachedCount("u"));
        // Two loads: the entry that had already expired did not stop the second request from
        // loading again.
        assertEquals(2, loads.size());

        // Shown from the cache without a new load; one use ends the entry.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout container = new LinearLayout(activity);
        activity.setContentView(container);
        AdRequests.newRequest(new FakeRequest("u", true).setAdViewClass(TextAdView.class)).attach(container)
                .addCallback(recorder("show")).start();
        idle();
        assertEquals(List.of("show loaded"), results);
        // Still two loads, because the ad came from the entry cached by the 60000 ms request
        // rather than from a new load.
        assertEquals(2, loads.size());
        // Container child 0 is the TextAdView, and its child 0 is the TextView that renderData
        // added; the text "u" is the unit id from FakeRequest.answer.
        assertEquals("u", ((TextView) ((TextAdView) container.getChildAt(0)).getChildAt(0)).getText().toString());
        assertFalse(AdRequests.isCached("u"));

        // maxUses: 2 allows one use() more; a negative limit never runs out.
        Class<?> entry = Class.forName("com.library.ad.core.ExpiringEntry");
        Constructor<?> make = entry.getDeclaredConstructor(List.class, long.class, int.class);
        Method use = entry.getDeclaredMethod("use");
        Method valid = entry.getDeclaredMethod("isValid");
        // ExpiringEntry and its members are reached from outside their package, so Class.forName
        // and setAccessible are needed.
        make.setAccessible(true);
        use.setAccessible(true);
        valid.setAccessible(true);
        // Expiry is set a minute ahead, so isValid here depends only on the use count.
        long later = System.currentTimeMillis() + 60000;
        Object twice = make.newInstance(new ArrayList<>(List.of("a")), later, 2);
        Object unlimited = make.newInstance(new ArrayList<>(List.of("a")), later, -1);
        use.invoke(twice);
        assertTrue((Boolean) valid.invoke(twice));
        use.invoke(twice);
        assertFalse((Boolean) valid.invoke(twice));
        for (int i = 0; i < 5; i++) {
            use.invoke(unlimited);
        }
        assertTrue((Boolean) valid.invoke(unlimited));
    }

    @Test
    public void aViewLaidOutOnScreenReportsItIsShown() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout container = new LinearLayout(activity);
        activity.setContentView(container);
        AdRequests.newRequest(new FakeRequest("seen", true).setAdViewClass(TextAdView.class).setAdListener(new AdPositionListener() {
            @Override
            public void onAdShown(int position) {
                results.add("shown " + position);
            }

            @Override
            public void onAdHidden(int position) {
                results.add("hidden " + position);
            }
        })).attach(container).start();
        // idleFor both runs the posted work and moves the clock 100 ms on, so any delayed
        // visibility check is due; the assertion expects exactly one "shown 0" and no hidden line.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(List.of("shown 0"), results);
    }

    @Test
    public void aRequestJoinsTheOneInFlightUnlessReloading() {
        FakeRequest first = new FakeRequest("same", null);
        AdRequests.newRequest(first).addCallback(recorder("first")).start();
        // Same unit id while the first load is still open: loads stays at one entry.
        AdRequests.newRequest(new FakeRequest("same", null)).addCallback(recorder("second")).start();
        assertEquals(1, loads.size());

        // The running load answers the chain that joined it.
        first.answer(true);
        idle();
        // Only the joining chain's recorder fires; the first chain records nothing.
        assertEquals(List.of("second loaded"), results);

        // A batch request always loads anew.
        FakeRequest third = new FakeRequest("other", null);
        AdRequests.newRequest(third).start();
        FakeRequest batch = new FakeRequest("other", null);
        AdRequests.newBatchRequest(List.of(batch)).addCallback(recorder("batch")).start();
        // Three loads ("same", "other", "other"): the batch did not join the open load for
        // "other".
        assertEquals(3, loads.size());
        batch.answer(true);
        // The open load for "other" fails after the batch has already loaded; its chain has no
        // callback, so results do not change.
        third.answer(false);
        idle();
        assertEquals(List.of("second loaded", "batch loaded"), results);
    }
}
