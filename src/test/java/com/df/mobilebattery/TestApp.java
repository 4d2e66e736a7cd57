package com.df.mobilebattery;

import com.android.internal.os.BatteryStatsImpl;
import com.df.mobilebattery.base.BTApplication;
import com.df.mobilebattery.core.PowerStateManager;
import com.df.mobilebattery.core.calculation.PowerCalculator;
import com.df.mobilebattery.data.BTSPFManager;

import org.greenrobot.eventbus.EventBus;

import java.lang.reflect.Field;

/**
 * The application Robolectric creates for each test (robolectric.properties): BTApplication itself,
 * started as in a new process. Robolectric keeps static fields from test to test, so the singletons
 * that hold the previous test's context, preferences, receivers, event bus, ads, network cost or the
 * device's battery stats are dropped first, and ButterKnife's click guard, which a dropped looper
 * task may have left shut, is opened.
 */
public class TestApp extends BTApplication {

    @Override
    public void onCreate() {
        reset(BTSPFManager.class.getName(), "instance", null);
        reset(PowerStateManager.class.getName(), "instance", null);
        reset("com.library.ad.core.AdCache", "instance", null);
        reset(EventBus.class.getName(), "defaultInstance", null);
        reset(PowerCalculator.class.getName(), "cachedNetworkPower", 0d);
        BatteryStatsImpl.setDeviceStats(null);
        reset("butterknife.internal.DebouncingOnClickListener", "enabled", true);
        super.onCreate();
    }

    private static void reset(String owner, String field, Object value) {
        try {
            Field f = Class.forName(owner).getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
