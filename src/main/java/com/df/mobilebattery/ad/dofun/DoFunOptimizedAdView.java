package com.df.mobilebattery.ad.dofun;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.battery.saver.R;
import com.df.mobilebattery.base.BTApplication;
import com.df.mobilebattery.utils.SystemUtils;

/**
 * optimized result ad
 */

public class DoFunOptimizedAdView extends DofunNativeAdView {


    public DoFunOptimizedAdView(Context context) {
        super(context);
    }

    public DoFunOptimizedAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Calls the base notification first, then logs the optimize-result event.
     */
    @Override
    protected void notifyListener() {
        super.notifyListener();
        SystemUtils.logEvent(BTApplication.getInstance(), R.string.dofun_optimize_result_ad_show);
    }

    @Override
    int getContentId() {
        // This is the same layout that KikaNativeOptimizedResultAdView uses.
        return R.layout.kika_optimize_view;
    }

    /**
     * Base click reporting runs before the optimize-result click event is logged.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        SystemUtils.logEvent(BTApplication.getInstance(), R.string.dofun_optimize_result_ad_click);

    }
}
