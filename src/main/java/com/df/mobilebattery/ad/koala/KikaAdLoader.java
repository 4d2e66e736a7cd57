/*
 * Loads Kika native ads through PlutoAds and reports them to the AdRequest base class. loadAd
 * builds a NativeAdRequest for unitId with fixed icon and creative sizes and the requested count,
 * starts the load with this loader as listener and logs a request event. The SDK then calls
 * onLoaded, onListLoaded or onFailure, and each turns its outcome into one notifyResult call.
 * Before results are cached, the constructor's listener downloads each ad's icon and 1200x628
 * cover with Ion.
 */
package com.df.mobilebattery.ad.koala;

import android.support.annotation.NonNull;

import com.battery.saver.R;
import com.df.mobilebattery.base.BTApplication;
import com.df.mobilebattery.utils.FileLogger;
import com.df.mobilebattery.utils.SystemUtils;
import com.kika.pluto.ad.PlutoAds;
import com.koushikdutta.ion.Ion;
import com.library.ad.core.AdRequest;
import com.library.ad.util.AdUtil;
import com.xinmei.adsdk.nativeads.AdListeners;
import com.xinmei.adsdk.nativeads.NativeAd;
import com.xinmei.adsdk.nativeads.NativeAdRequest;

import java.util.List;
import java.util.Map;

/**
 * kika ad loader
 */

public class KikaAdLoader extends AdRequest<NativeAd> implements AdListeners.NativeAdLoadListener,
        AdListeners.NativeAdListLoadListener {

    /**
     * ad category, set through setCategory()
     */
    private String category = KikaAdCategory.ALL;

    public KikaAdLoader(@NonNull String unitId) {
        super(unitId);

        setOnCacheListener(new OnCacheListener<NativeAd>() {
            @Override
            public void onBeforeCache(List<NativeAd> list) {

                // A null or empty list only writes a log line; nothing is downloaded.
                if (list == null || list.isEmpty()) {
                    FileLogger.writeLogWithTag("GA_AD", "kika图片List为空");
                } else {
                    for (NativeAd item : list) {
                        String iconUrl = item.getIcon();
                        Ion.with(BTApplication.getInstance()).load(iconUrl).asBitmap().setCallback(null);
                        AdUtil.log("数据放入缓存之前，开始下载小图片，地址是：" + iconUrl);

                        // The 1200x628 key matches the creative size loadAd requests, so that
                        // cover is the one downloaded.
                        Map<String, String> covers = item.getCreatives();
                        if (!covers.isEmpty() && covers.size() > 0) {

                            String coverUrl = covers.get("1200x628");
                            Ion.with(BTApplication.getInstance()).load(coverUrl).asBitmap().setCallback(null);
                            AdUtil.log("数据放入缓存之前，开始下载大图片，地址是：" + coverUrl);
                        }
                    }
                }
            }
        });
    }


    /**
     * Returns this so the call can be chained after the constructor.
     */
    public KikaAdLoader setCategory(String category) {
        this.category = category;
        return this;
    }


    @Override
    public void onLoaded(NativeAd adData) {
        notifyResult("network_success", wrapArray(new NativeAd[]{adData}));
    }

    @Override
    public void onFailure(String msg, int errorCode) {

        String error = "Other error";
        // Maps SDK error codes to short labels for the failure message; for example, code 1005
        // yields "No internet", and any unlisted code keeps "Other error".
        switch (errorCode) {
            case 1001:
                error = "No fill";
                break;
            case 1004:
                error = "Oid is null";
                break;
            case 1005:
                error = "No internet";
                break;
            case 1019:
                error = "Sdk no init";
                break;
            case 1024:
                error = "Quest too frequently";
                break;
        }

        notifyResult("network_failure", "kika 原生广告加载失败: " + msg + ", error: " + error);
    }

    @Override
    public void onListLoaded(List<NativeAd> list) {
        // wrapList hands the whole batch to the base class as one success.
        notifyResult("network_success", wrapList(list));
    }

    private void showRequestTip(String code){
        switch (code){
            case "ad2":
                SystemUtils.logEvent(BTApplication.getInstance(), R.string.kika_advaced_saving_result_ad_request);
                break;
            case "ad1":
                SystemUtils.logEvent(BTApplication.getInstance(), R.string.kika_optimize_result_ad_request);
                break;
            case "ad3":
                SystemUtils.logEvent(BTApplication.getInstance(), R.string.kika_charge_ad_request);
                break;
        }
    }
    @Override
    protected boolean loadAd(int count) {


        // Icon size w100 and creative size 1200x628 are fixed; only the ad count changes per call.
        NativeAdRequest.Builder builder = NativeAdRequest.newBuilder(unitId)
                .setIconSize("w100")
                .setCreativeSize("1200x628");

        builder.setAdCount(count);

        // The cast picks which listener interface this loader is passed as, since it implements
        // both the single-ad and the list listener.
        PlutoAds.loadNativeAd(builder, (AdListeners.NativeAdLoadListener) this);
        showRequestTip(unitId);
        return true;
    }
}
