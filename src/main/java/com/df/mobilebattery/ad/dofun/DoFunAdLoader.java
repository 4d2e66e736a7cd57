/*
 * Requests a native ad from NativeAdSdk and reports it to AdRequest after a fixed wait, not
 * through an SDK callback. loadAd gets a PNative for unitId, starts caching, logs a request event
 * for the known placements and schedules timeoutRunnable. When the runnable runs, it reports a
 * cached ad as a network success and otherwise reports a local timeout. Before results are cached,
 * the constructor's cache listener downloads each ad's icon and image through Ion so they are
 * ready when shown.
 */
package com.df.mobilebattery.ad.dofun;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.battery.saver.R;
import com.df.mobilebattery.base.BTApplication;
import com.df.mobilebattery.utils.SystemUtils;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.library.ad.AdApplication;
import com.library.ad.core.AdRequest;
import com.library.ad.util.AdUtil;
import com.nativead.sdk.NativeAdSdk;
import com.nativead.sdk.PData;
import com.nativead.sdk.PNative;

import java.util.List;

/**
 * dofun ad loader
 */

public class DoFunAdLoader extends AdRequest<PData> {


    private PNative nativeAd;
    /**
     * Delay in milliseconds between the load request and the cache check; 3000 gives the SDK three
     * seconds to fill its cache.
     */
    private long timeoutMillis = 3000;


    /**
     * Reads nativeAd, so it relies on loadAd having set it first. It posts exactly one result:
     * either the cached ad wrapped in a one-element array, or a timeout with the value 0.
     */
    private final Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {

            // check if nativeAd has cache
            if (nativeAd.isCached()) {
                PData data = nativeAd.getData();
                notifyResult("network_success", wrapArray(new PData[]{data}));
            } else {
                notifyResult("local_timeout", 0);
            }
        }
    };

    public DoFunAdLoader(@NonNull String unitId) {
        super(unitId);

        setOnCacheListener(new OnCacheListener<PData>() {
            @Override
            public void onBeforeCache(List<PData> list) {

                // preload the images so they are cached before the ad is shown
                for (PData data : list) {
                    // Both downloads use empty callbacks; they only fill Ion's cache, and any
                    // failure is ignored.
                    Ion.with(BTApplication.getInstance()).load(data.getIconUrl()).asBitmap()
                            .setCallback(new FutureCallback<Bitmap>() {
                                @Override
                                public void onCompleted(Exception e, Bitmap bitmap) {

                                }
                            });

                    Ion.with(BTApplication.getInstance()).load(data.getImageUrl()).asBitmap()
                            .setCallback(new FutureCallback<Bitmap>() {
                                @Override
                                public void onCompleted(Exception e, Bitmap bitmap) {

                                }
                            });
                }
            }
        });
    }


    /**
     * Logs a request event only for the three listed placement codes. Any other code logs
     * nothing.
     */
    private void showRequestTip(String code){
        switch (code){
            case "d6326":
                SystemUtils.logEvent(BTApplication.getInstance(), R.string.dofun_advaced_saving_result_ad_request);
                break;
            case "d6319":
                SystemUtils.logEvent(BTApplication.getInstance(), R.string.dofun_optimize_result_ad_request);
                break;
            case "d6320":
                SystemUtils.logEvent(BTApplication.getInstance(), R.string.dofun_charge_ad_request);
                break;
        }
    }

    @Override
    protected boolean loadAd(int count) {

        nativeAd = NativeAdSdk.getNative(AdApplication.getContext(), "YOUR_APP_ID", unitId);
        nativeAd.cacheData();

        showRequestTip(unitId);

        // Returning true only means the request started; the outcome arrives when this delayed
        // check runs.
        AdUtil.runDelayed(timeoutRunnable, timeoutMillis);

        return true;
    }
}
