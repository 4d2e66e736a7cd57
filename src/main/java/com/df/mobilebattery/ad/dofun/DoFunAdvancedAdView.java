package com.df.mobilebattery.ad.dofun;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.battery.saver.R;
import com.df.mobilebattery.activity.normal.DeepSaveResultActivity;
import com.df.mobilebattery.base.BTApplication;
import com.df.mobilebattery.utils.SystemUtils;

/**
 * Advanced Saving ad
 */

public class DoFunAdvancedAdView extends DofunNativeAdView {


    public DoFunAdvancedAdView(Context context) {
        super(context);
    }

    public DoFunAdvancedAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The base notification runs first, then an event records that the ad was shown.
     */
    @Override
    protected void notifyListener() {
        super.notifyListener();
        SystemUtils.logEvent(BTApplication.getInstance(), R.string.dofun_advaced_saving_result_ad_show);
    }

    /**
     * The new layout is used only when noNeedClean is false, the API level is 18 or higher, and
     * isModernOrSpecialDevice() is false. Any other case falls back to the old layout.
     */
    @Override
    int getContentId() {
        return (!DeepSaveResultActivity.noNeedClean && Build.VERSION.SDK_INT >= 18 && !SystemUtils.isModernOrSpecialDevice()) ? R.layout.ad_advance_saving_view_new : R.layout.ad_advance_saving_view_old;
    }

    /**
     * Base click handling reports the click before the event is logged.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        SystemUtils.logEvent(BTApplication.getInstance(), R.string.dofun_advaced_saving_result_ad_click);

    }
}
