package com.df.mobilebattery;

import com.df.mobilebattery.base.BTApplication;
import com.df.mobilebattery.core.PowerStateManager;
import com.df.mobilebattery.data.BTSPFManager;

import org.greenrobot.eventbus.EventBus;

import java.lang.reflect.Field;

/**
 * The application Robolectric creates for each test (robolectric.properties): BTApplication itself,
 * started as in a new process. Robolectric keeps static fields from test to test, so the singletons
 * that hold the previous test's context, preferences, receivers, event bus or ads are dropped first.
 */
public class TestApp extends BTApplication {

    @Override
    public void onCreate() {
        drop(BTSPFManager.class.getName(), "instance");
        drop(PowerStateManager.class.getName(), "instance");
        drop("com.library.ad.core.AdCache", "instance");
        drop(EventBus.class.getName(), "defaultInstance");
        super.onCreate();
    }

    private static void drop(String owner, String field) {
        try {
            Field f = Class.forName(owner).getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
