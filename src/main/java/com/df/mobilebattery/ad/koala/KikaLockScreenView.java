package com.df.mobilebattery.ad.koala;

import android.content.Context;
import android.util.AttributeSet;

import com.battery.saver.R;
import com.df.mobilebattery.base.BTApplication;
import com.df.mobilebattery.utils.SystemUtils;

/**
 * charge ad
 */
public class KikaLockScreenView extends KikaBaseAdView {


    public KikaLockScreenView(Context context) {
        super(context);
    }

    public KikaLockScreenView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Calls the base notification first, then logs the charge-ad event.
     */
    @Override
    protected void notifyListener() {
        super.notifyListener();
        SystemUtils.logEvent(BTApplication.getInstance(), R.string.kika_charge_ad_show);
    }

    /**
     * Base click forwarding runs before the charge-ad click event is logged.
     */
    @Override
    public void onAdClicked(String url) {
        super.onAdClicked(url);
        SystemUtils.logEvent(BTApplication.getInstance(), R.string.kika_charge_ad_click);

    }

    @Override
    int getLayoutId() {
        return R.layout.kika_lock_screen_view;
    }
}
