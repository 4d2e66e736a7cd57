// Stand-in for the DoFun native ad SDK's entry point, com.nativead.sdk.NativeAdSdk. Nothing leaves
// the device; see PNative for how a load is answered.
package com.nativead.sdk;

import android.content.Context;

public class NativeAdSdk {
    /**
     * Whether loads are filled; set false (by a test or a run) to get no ad.
     */
    public static boolean fill = true;

    public static PNative getNative(Context context, String appId, String placementId) {
        return new PNative(context, appId, placementId);
    }
}
