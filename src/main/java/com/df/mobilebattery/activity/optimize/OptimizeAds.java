/*
 * Turns a remotely configured rule into ad requests. Rule 0 requests nothing, 1 a Kika loader
 * only, 2 a DoFun loader only, 3 both, and any other value yields an empty list. When the
 * DoFun-prior flag is set, DoFun gets priority 1 and Kika 2; otherwise the order is reversed.
 * loadAds starts each request on its own without a view. showAds adds a view class to each request
 * and runs them as one batch into the container, reporting to the listener.
 */
package com.df.mobilebattery.activity.optimize;

import android.widget.LinearLayout;

import com.df.mobilebattery.ad.dofun.DoFunAdLoader;
import com.df.mobilebattery.ad.dofun.DoFunOptimizedAdView;
import com.df.mobilebattery.ad.koala.KikaAdLoader;
import com.df.mobilebattery.ad.koala.KikaNativeOptimizedResultAdView;
import com.df.mobilebattery.config.AdConfig;
import com.df.mobilebattery.utils.FileLogger;
import com.library.ad.core.AdRequest;
import com.library.ad.core.AdRequests;
import com.library.ad.core.AdViewBaseContainer;

import java.util.ArrayList;
import java.util.List;

public class OptimizeAds {

    public static void loadAds() {
        // The rule is read on each call, so a changed config applies on the next load.
        int rule = AdConfig.getOnkeyRequestRule();
        if (rule == 0) {
            FileLogger.writeLogWithTag("Remote_Config", "配置不请求广告");
            return;
        }
        List<AdRequest> adRequests = new ArrayList<>();
        if (rule == 1) {
            // 3600000 ms is a one-hour cache time.
            adRequests.add(new KikaAdLoader("ad1").setCacheTime(3600000L)
                    .setPriority(AdConfig.isDofunPriorDisplay() ? 1 : 2));
        } else if (rule == 2) {
            adRequests.add(new DoFunAdLoader("d6319").setCacheTime(3600000L)
                    .setPriority(!AdConfig.isDofunPriorDisplay() ? 1 : 2));
        } else if (rule == 3) {
            AdRequest kikaRequest = new KikaAdLoader("ad1").setCacheTime(3600000L)
                    .setPriority(AdConfig.isDofunPriorDisplay() ? 1 : 2);
            AdRequest doFunRequest = new DoFunAdLoader("d6319").setCacheTime(3600000L)
                    .setPriority(!AdConfig.isDofunPriorDisplay() ? 1 : 2);
            adRequests.add(kikaRequest);
            adRequests.add(doFunRequest);
        }
        // For a rule outside 0 to 3 the list is empty and nothing is started.
        for (AdRequest adRequest : adRequests) {
            AdRequests.newRequest(adRequest).start();
        }
    }

    static void showAds(LinearLayout container, AdViewBaseContainer.AdLoadListener adLoadListener) {
        int rule = AdConfig.getOnkeyRequestRule();
        if (rule == 0) {
            FileLogger.writeLogWithTag("Remote_Config", "配置不展示广告");
            // Rule 0 reports failure to the listener at once instead of leaving it without any
            // callback.
            adLoadListener.onAdLoadFailed();
            return;
        }
        List<AdRequest> adRequests = new ArrayList<>();
        if (rule == 1) {
            adRequests.add(new KikaAdLoader("ad1").setAdViewClass(KikaNativeOptimizedResultAdView.class).setCacheTime(3600000L)
                    .setPriority(AdConfig.isDofunPriorDisplay() ? 1 : 2));
        } else if (rule == 2) {
            adRequests.add(new DoFunAdLoader("d6319").setAdViewClass(DoFunOptimizedAdView.class).setCacheTime(3600000L)
                    .setPriority(!AdConfig.isDofunPriorDisplay() ? 1 : 2));
        } else if (rule == 3) {
            AdRequest kikaRequest = new KikaAdLoader("ad1").setAdViewClass(KikaNativeOptimizedResultAdView.class).setCacheTime(3600000L)
                    .setPriority(AdConfig.isDofunPriorDisplay() ? 1 : 2);
            AdRequest doFunRequest = new DoFunAdLoader("d6319").setAdViewClass(DoFunOptimizedAdView.class).setCacheTime(3600000L)
                    .setPriority(!AdConfig.isDofunPriorDisplay() ? 1 : 2);
            adRequests.add(kikaRequest);
            adRequests.add(doFunRequest);
        }
        // A rule outside 0 to 3 reaches here with an empty list, and this method itself sends no
        // failure callback for it.
        AdRequests.newBatchRequest(adRequests).attach(container).addCallback(adLoadListener).start();
    }
}
