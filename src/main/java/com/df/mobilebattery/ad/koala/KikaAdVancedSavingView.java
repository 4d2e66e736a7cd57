package com.df.mobilebattery.ad.koala;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;

import com.battery.saver.R;
import com.df.mobilebattery.activity.normal.DeepSaveResultActivity;
import com.df.mobilebattery.base.BTApplication;
import com.df.mobilebattery.utils.SystemUtils;

/**
 * Advanced Saving ad
 */

public class KikaAdVancedSavingView extends KikaBaseAdView {


    public KikaAdVancedSavingView(Context context) {
        super(context);
    }

    public KikaAdVancedSavingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The base notification runs first, then an event records that the ad was shown.
     */
    @Override
    protected void notifyListener() {
        super.notifyListener();
        SystemUtils.logEvent(BTApplication.getInstance(), R.string.kika_advaced_saving_result_ad_show);
    }

    /**
     * Base click forwarding runs before the click event is logged.
     */
    @Override
    public void onAdClicked(String url) {
        super.onAdClicked(url);
        SystemUtils.logEvent(BTApplication.getInstance(), R.string.kika_advaced_saving_result_ad_click);

    }

    /**
     * The new layout is used only when noNeedClean is false, the API level is 18 or higher, and
     * isModernOrSpecialDevice() is false. Otherwise the old layout is used.
     */
    @Override
    int getLayoutId() {
        return (!DeepSaveResultActivity.noNeedClean && Build.VERSION.SDK_INT >= 18 && !SystemUtils.isModernOrSpecialDevice()) ? R.layout.ad_advance_saving_view_new : R.layout.ad_advance_saving_view_old;
    }
}
