// Stand-in for the Kika (xinmei) ad SDK's listener holder com.xinmei.adsdk.nativeads.AdListeners.
package com.xinmei.adsdk.nativeads;

import java.util.List;

public class AdListeners {

    public interface NativeAdLoadListener {
        void onLoaded(NativeAd nativeAd);

        void onFailure(String msg, int errorCode);
    }

    public interface NativeAdListLoadListener {
        void onListLoaded(List<NativeAd> list);
    }

    public interface ClickListener {
        void onAdClicked(String url);

        void onAdClickFinished(String url);
    }
}
