package com.df.mobilebattery.ad.dofun;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.battery.saver.R;
import com.df.mobilebattery.base.BTApplication;
import com.df.mobilebattery.utils.SystemUtils;

/**
 * charge ad
 */
public class DoFunLockScreenAdView extends DofunNativeAdView {


    public DoFunLockScreenAdView(Context context) {
        super(context);
    }

    public DoFunLockScreenAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Calls the base notification first, then logs the charge-ad event.
     */
    @Override
    protected void notifyListener() {
        super.notifyListener();
        SystemUtils.logEvent(BTApplication.getInstance(), R.string.dofun_charge_ad_show);
    }

    /**
     * The layout is fixed and does not vary by device, unlike the advanced-saving view.
     */
    @Override
    int getContentId() {
        return R.layout.ad_lock_screen_view;
    }

    /**
     * Base click reporting runs before the charge-ad click event is logged.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        SystemUtils.logEvent(BTApplication.getInstance(), R.string.dofun_charge_ad_click);

    }
}
