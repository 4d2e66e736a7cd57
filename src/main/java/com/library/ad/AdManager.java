package com.library.ad;

import android.content.Context;

/**
 * Access to the context the ad library was initialised with (see AdApplication.init).
 */
public class AdManager {

    public static Context getContext() {
        return AdApplication.getContext();
    }
}
