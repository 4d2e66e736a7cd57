/*
 * Settings screen with three check boxes backed by BatteryPrefs. onResume loads their state from
 * the prefs and onCheckedChanged writes each change back; for two of the boxes it also sends a
 * command to BatteryService. Clicks on about and ignore list open the matching screen, and close
 * finishes.
 */
package com.df.mobilebattery.activity.normal;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import butterknife.BindView;
import butterknife.OnClick;

import com.battery.saver.R;
import com.df.mobilebattery.base.AppActivity;
import com.df.mobilebattery.base.BaseFragment;
import com.df.mobilebattery.config.BatteryPrefs;
import com.df.mobilebattery.service.BatteryService;

public class SettingsActivity extends AppActivity implements CompoundButton.OnCheckedChangeListener {
    @BindView(R.id.notifi_toggle)
    CheckBox notifiToggle;
    @BindView(R.id.charge_boost)
    CheckBox chargeBoost;
    @BindView(R.id.lowpower_toggle)
    CheckBox lowpower;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_settings;
    }

    @Override
    protected BaseFragment createFragment() {
        return null;
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initData() {
        setupSystemBars();
        notifiToggle.setOnCheckedChangeListener(this);
        chargeBoost.setOnCheckedChangeListener(this);
        lowpower.setOnCheckedChangeListener(this);
    }

    @Override
    protected void initWindow() {

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The notification toggle sends command 1 when checked and 6 when unchecked, and the
        // low-power toggle sends 13 or 14. charge_boost only stores the lock screen pref and sends
        // nothing.
        switch (buttonView.getId()){
            case R.id.notifi_toggle:
                BatteryPrefs.setSwitchNotificationBarShow(this,isChecked);
                startService(BatteryService.createCommandIntent(this,isChecked?1:6));
                break;
            case R.id.charge_boost:
                BatteryPrefs.setShowLockScreen(this,isChecked);
                break;
            case R.id.lowpower_toggle:
                BatteryPrefs.setLowPowerNotification(this,isChecked);
                startService(BatteryService.createCommandIntent(this,isChecked?13:14));
                break;
        }
    }

    @OnClick({R.id.about, R.id.ignore_list,R.id.close})
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.about:
                startActivity(new Intent(this,AboutActivity.class));
                break;
            case R.id.ignore_list:
                startActivity(new Intent(this,IgnoreListActivity.class));
                break;
            case R.id.close:
                finish();
                break;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // setChecked calls onCheckedChanged only when a box's state actually changes, and initData
        // attaches the listeners. If initData ran first, a box whose state differs from its pref
        // rewrites the same pref and resends its service command.
        notifiToggle.setChecked(BatteryPrefs.isSwitchNotificationBarShow(this));
        chargeBoost.setChecked(BatteryPrefs.isShowLockScreen(this));
        lowpower.setChecked(BatteryPrefs.isLowPowerNotification(this));
    }
}
