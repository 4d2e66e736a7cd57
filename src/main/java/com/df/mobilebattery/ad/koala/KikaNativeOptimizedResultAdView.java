package com.df.mobilebattery.ad.koala;

import android.content.Context;
import android.util.AttributeSet;

import com.battery.saver.R;
import com.df.mobilebattery.base.BTApplication;
import com.df.mobilebattery.utils.SystemUtils;

/**
 * optimized result ad
 */

public class KikaNativeOptimizedResultAdView extends KikaBaseAdView {


    public KikaNativeOptimizedResultAdView(Context context) {
        super(context);
    }

    public KikaNativeOptimizedResultAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Calls the base notification first, then logs the optimize-result event.
     */
    @Override
    protected void notifyListener() {
        super.notifyListener();
        SystemUtils.logEvent(BTApplication.getInstance(), R.string.kika_optimize_result_ad_show);
    }

    /**
     * Base click forwarding runs before the optimize-result click event is logged.
     */
    @Override
    public void onAdClicked(String url) {
        super.onAdClicked(url);
        SystemUtils.logEvent(BTApplication.getInstance(), R.string.kika_optimize_result_ad_click);

    }

    @Override
    int getLayoutId() {
        // This is the same layout that DoFunOptimizedAdView uses.
        return R.layout.kika_optimize_view;
    }
}
