/*
 * Keeps a static map from each Activity to the AdLifecycle objects bound to it, and calls destroy
 * on them when that Activity is destroyed. register binds an object and makes sure one shared
 * ActivityLifecycleCallbacks instance is registered on the Activity's Application, moving it there
 * if the Application differs from the last one seen. unregister takes one object out and drops the
 * Activity's entry once its list is empty. Only the destroyed callback does any work, and it
 * removes the entry before calling destroy, so an unregister made from inside destroy finds
 * nothing.
 */
package com.library.ad.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;

import com.library.ad.lifecycle.base.AdLifecycle;
import com.library.ad.util.AdUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Ties AdLifecycle objects to an Activity; when the Activity is destroyed, each one is destroyed.
 * Used on the main thread only.
 */
public class LifecycleBinder {
    /**
     * Holds strong references to each Activity until it is destroyed or its last object is
     * unregistered; every list here is non-empty.
     */
    private static final HashMap<Activity, List<AdLifecycle>> bound = new HashMap<>();
    /**
     * Application the callbacks are registered on; null until the first successful register.
     */
    private static Application watched;

    private static final Application.ActivityLifecycleCallbacks callbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityDestroyed(Activity activity) {
            List<AdLifecycle> lifecycles = bound.remove(activity);
            if (lifecycles != null) {
                AdUtil.log("Activity destroyed, destroying its ad objects", activity.getClass().getSimpleName(), lifecycles.size());
                // Removed from the map first, so the unregister inside destroy() finds nothing.
                for (AdLifecycle lifecycle : lifecycles) {
                    lifecycle.destroy();
                }
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }
    };

    /**
     * @return false for a finishing or destroyed Activity, which is then not bound
     */
    public static boolean register(Activity activity, AdLifecycle lifecycle) {
        // isDestroyed exists only from API 17, so older devices rely on isFinishing alone; a
        // destroyed Activity would never fire onActivityDestroyed again, so binding it would leak.
        if (activity.isFinishing() || (Build.VERSION.SDK_INT >= 17 && activity.isDestroyed())) {
            return false;
        }
        Application application = activity.getApplication();
        if (watched != application) {
            if (watched != null) {
                watched.unregisterActivityLifecycleCallbacks(callbacks);
            }
            application.registerActivityLifecycleCallbacks(callbacks);
            watched = application;
        }
        List<AdLifecycle> lifecycles = bound.get(activity);
        if (lifecycles == null) {
            lifecycles = new ArrayList<>();
            bound.put(activity, lifecycles);
        }
        // Binding the same object twice keeps one entry, so its destroy runs once per Activity
        // destroy.
        if (!lifecycles.contains(lifecycle)) {
            lifecycles.add(lifecycle);
        }
        return true;
    }

    public static boolean unregister(Activity activity, AdLifecycle lifecycle) {
        List<AdLifecycle> lifecycles = bound.get(activity);
        // False when nothing was bound, for example after onActivityDestroyed already removed the
        // Activity's entry.
        if (lifecycles == null || !lifecycles.remove(lifecycle)) {
            return false;
        }
        if (lifecycles.isEmpty()) {
            bound.remove(activity);
        }
        return true;
    }
}
