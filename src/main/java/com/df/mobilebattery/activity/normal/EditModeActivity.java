/*
 * Lets the user create a battery mode or edit a stored one. handleIntent loads either a copy of
 * the current mode settings (type 1) or a stored mode by id (type 0), keeps a clone of it, and
 * fills the views. The brightness and timeout dialogs, the row clicks and the checkbox listeners
 * all write straight into the shared mode object, so the views and mode stay in step while the
 * user edits. save persists mode through LitePal and finishes with RESULT_OK. onBackPressed
 * compares mode against the clone and asks through a dialog before discarding changes.
 */
package com.df.mobilebattery.activity.normal;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.battery.saver.R;
import com.df.mobilebattery.base.AppActivity;
import com.df.mobilebattery.base.BaseFragment;
import com.df.mobilebattery.data.bean.BatteryModeItem;
import com.df.mobilebattery.materialdesign.widget.AdvancedCheckBox;
import com.df.mobilebattery.materialdesign.widget.RippleLayout;
import com.df.mobilebattery.materialdesign.widget.WarnDialog;
import com.df.mobilebattery.utils.FileLogger;
import com.df.mobilebattery.utils.ModeUtils;

import org.litepal.crud.DataSupport;

/**
 * Listens to its own checkboxes so that each toggle is copied into mode as it happens.
 */
public class EditModeActivity extends AppActivity implements CompoundButton.OnCheckedChangeListener {
    @BindView(R.id.close)
    RippleLayout close;
    @BindView(R.id.name)
    EditText modeName;
    @BindView(R.id.tv_bright)
    TextView tvBright;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.tv_timeout)
    TextView tvTimeout;
    @BindView(R.id.cb_vibrate)
    CheckBox cbVibrate;
    @BindView(R.id.cb_mobile_data)
    CheckBox cbMobileData;
    @BindView(R.id.rl_mb)
    RelativeLayout rlMb;
    @BindView(R.id.cb_wifi)
    CheckBox cbWifi;
    @BindView(R.id.cb_bluetooth)
    CheckBox cbBluetooth;
    @BindView(R.id.cb_sync)
    CheckBox cbSync;
    @BindView(R.id.cb_haptic)
    CheckBox cbHaptic;

    /**
     * The mode being edited; every dialog, checkbox and the name field write into this object, and
     * save persists it as it stands.
     */
    private BatteryModeItem mode;
    /**
     * Snapshot taken once after loading, used only as the baseline for the equality check in
     * onBackPressed.
     */
    private BatteryModeItem originalMode;

    /**
     * Holds whichever dialog was shown last; each show method replaces it, and the option
     * listeners dismiss the dialog through this field.
     */
    private WarnDialog dialog;
    /**
     * 1 creates a mode and 0 edits a stored one; handleIntent reads it from the intent.
     */
    int modeType;
    /**
     * Largest stored mode id, read only when creating a mode and used to number the default name.
     */
    long maxId;

    /**
     * Pushes mode into the views. An empty custom name falls back to the string resource from
     * getNameId, and the cursor is moved to the end of the name.
     */
    private void bindModeToViews() {
        if (TextUtils.isEmpty(mode.getName())) {
            modeName.setText(mode.getNameId());
        } else {
            modeName.setText(mode.getName());
        }
        modeName.setSelection(modeName.length());
        if (mode.isAutoLightness()) {
            tvBright.setText(R.string.auto);
        } else {
            tvBright.setText(getString(R.string.percent_number, mode.getScreenLightness()));
        }
        // The timeout is in milliseconds. Zero, a negative value or Integer.MAX_VALUE reads as
        // never. Under a minute shows seconds, e.g. 30000 gives 30. Exactly 60000 uses its own
        // string. Above that, whole minutes come from integer division, e.g. 120000 gives 2 and
        // 90000 gives 1.
        int screenTimeout = mode.getScreenTimeout();
        if (screenTimeout == Integer.MAX_VALUE || screenTimeout <= 0) {
            tvTimeout.setText(R.string.mode_screen_never_close);
        } else {
            if (screenTimeout < 60 * 1000) {
                tvTimeout.setText(getString(R.string.mode_edit_secs, screenTimeout / 1000));
            } else if (screenTimeout == 60 * 1000) {
                tvTimeout.setText(getString(R.string.minutes_demo));
            } else {
                tvTimeout.setText(getString(R.string.mode_edit_mins, screenTimeout / 60 / 1000));
            }
        }
        // If the listeners are already attached, setChecked fires onCheckedChanged, which writes
        // the same value back into mode.
        cbBluetooth.setChecked(mode.isBluetoothOn());
        cbHaptic.setChecked(mode.isVibraFeedbackOn());
        cbVibrate.setChecked(mode.isVibraOn());
        cbWifi.setChecked(mode.isWifiOn());
        cbSync.setChecked(mode.isAutoSync());
        // The mobile data row is shown only on legacy SDKs (see initData), so its box is filled
        // only there.
        if (ModeUtils.isLegacySdk()) {
            cbMobileData.setChecked(mode.isMobileData());
        }
    }

    /**
     * Shown when the user leaves with unsaved changes. Cancel discards the edits and returns
     * RESULT_CANCELED. Apply runs save, which finishes only if the name is non-empty and the save
     * succeeds; otherwise the dialog stays up.
     */
    private void showBackDialog() {
        dialog = new WarnDialog(this, R.layout.mode_edited_back_dialog);
        dialog.show();
        dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });
        dialog.findViewById(R.id.apply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        // Pressing back while this dialog is open also discards the edits, closing the screen
        // without setting a result.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                    finish();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Offers seven fixed timeouts. Each option's tag holds its value in milliseconds as a string,
     * which is parsed when the option is selected.
     */
    private void showTimeoutDialog() {
        dialog = new WarnDialog(this, R.layout.mode_edited_timeout_dialog);
        dialog.show();
        AdvancedCheckBox.OnSelectedListener listener = new AdvancedCheckBox.OnSelectedListener() {
            @Override
            public void onSelected(AdvancedCheckBox checkBox) {
                int timeout = Integer.parseInt((String) checkBox.getTag());
                // Same label rules as bindModeToViews; the choice is then stored in mode and the
                // dialog closed.
                if (timeout < 60000) {
                    tvTimeout.setText(getString(R.string.mode_edit_secs, timeout / 1000));
                } else if (timeout == 60000) {
                    tvTimeout.setText(getString(R.string.minutes_demo));
                } else {
                    tvTimeout.setText(getString(R.string.mode_edit_mins, timeout / 60 / 1000));
                }
                mode.setScreenTimeout(timeout);
                dialog.dismiss();
            }
        };
        AdvancedCheckBox rl15s = dialog.findViewById(R.id.rl_15secs);
        AdvancedCheckBox rl30s = dialog.findViewById(R.id.rl_30secs);
        AdvancedCheckBox rl1m = dialog.findViewById(R.id.rl_1min);
        AdvancedCheckBox rl2m = dialog.findViewById(R.id.rl_2mins);
        AdvancedCheckBox rl5m = dialog.findViewById(R.id.rl_5mins);
        AdvancedCheckBox rl10m = dialog.findViewById(R.id.rl_10mins);
        AdvancedCheckBox rl30m = dialog.findViewById(R.id.rl_30mins);
        // Pre-checks the option equal to the current timeout; any other value, such as never,
        // leaves no option checked.
        switch (mode.getScreenTimeout()) {
            case 15000:
                rl15s.setChecked(true);
                break;
            case 30000:
                rl30s.setChecked(true);
                break;
            case 60000:
                rl1m.setChecked(true);
                break;
            case 120000:
                rl2m.setChecked(true);
                break;
            case 300000:
                rl5m.setChecked(true);
                break;
            case 600000:
                rl10m.setChecked(true);
                break;
            case 1800000:
                rl30m.setChecked(true);
                break;
        }
        rl15s.setOnSelectedListener(listener);
        rl30s.setOnSelectedListener(listener);
        rl1m.setOnSelectedListener(listener);
        rl2m.setOnSelectedListener(listener);
        rl5m.setOnSelectedListener(listener);
        rl10m.setOnSelectedListener(listener);
        rl30m.setOnSelectedListener(listener);
    }

    /**
     * Offers auto and six percentages. A tag of zero or less means auto: it only turns the auto
     * flag on and keeps the previous percentage. A positive tag, e.g. 50, turns auto off and
     * stores 50.
     */
    private void showBrightnessDialog() {
        dialog = new WarnDialog(this, R.layout.mode_edited_bright_dialog);
        dialog.show();
        AdvancedCheckBox.OnSelectedListener listener = new AdvancedCheckBox.OnSelectedListener() {
            @Override
            public void onSelected(AdvancedCheckBox checkBox) {
                String tag = (String) checkBox.getTag();
                int level = Integer.parseInt(tag);
                if (level <= 0) {
                    mode.setAutoLightness(true);
                    tvBright.setText(R.string.auto);
                } else {
                    mode.setAutoLightness(false);
                    mode.setScreenLightness(level);
                    tvBright.setText(getString(R.string.percent_number, level));
                }
                dialog.dismiss();
            }
        };

        AdvancedCheckBox rlAuto = dialog.findViewById(R.id.rl_auto);
        AdvancedCheckBox rl10 = dialog.findViewById(R.id.rl_ten);
        AdvancedCheckBox rl20 = dialog.findViewById(R.id.rl_twenty);
        AdvancedCheckBox rl30 = dialog.findViewById(R.id.rl_thirty);
        AdvancedCheckBox rl50 = dialog.findViewById(R.id.rl_fifty);
        AdvancedCheckBox rl80 = dialog.findViewById(R.id.rl_eighty);
        AdvancedCheckBox rl100 = dialog.findViewById(R.id.rl_hundred);

        // Auto takes precedence over the stored percentage when picking the option to pre-check; a
        // percentage not in the list checks nothing.
        if (mode.isAutoLightness()) {
            rlAuto.setChecked(true);
        } else {
            switch (mode.getScreenLightness()) {
                case 10:
                    rl10.setChecked(true);
                    break;
                case 20:
                    rl20.setChecked(true);
                    break;
                case 30:
                    rl30.setChecked(true);
                    break;
                case 50:
                    rl50.setChecked(true);
                    break;
                case 80:
                    rl80.setChecked(true);
                    break;
                case 100:
                    rl100.setChecked(true);
                    break;
            }
        }
        rl10.setOnSelectedListener(listener);
        rlAuto.setOnSelectedListener(listener);
        rl20.setOnSelectedListener(listener);
        rl30.setOnSelectedListener(listener);
        rl50.setOnSelectedListener(listener);
        rl80.setOnSelectedListener(listener);
        rl100.setOnSelectedListener(listener);
    }

    @Override
    protected void handleIntent(Intent intent) {
        modeType = intent.getIntExtra("mode_type", 1);
        if (modeType == 1) {
            title.setText(R.string.add_new_mode);
            mode = ModeUtils.getCurrentModeItem(this);
            // mode comes from ModeUtils.getCurrentModeItem, so a new mode starts from the current
            // settings. Its name is formatted with the largest stored id minus 3, e.g. a largest
            // id of 5 gives 2.
            maxId = DataSupport.max(BatteryModeItem.class, "id", Long.class);
            mode.setName(getResources().getString(R.string.mode_name_new, maxId - 3));
        } else if (modeType == 0) {
            title.setText(R.string.edit_mode);
            // Falls back to id 4 when the extra is missing; the id is logged under the mode_save
            // tag before the lookup.
            long modeId = intent.getLongExtra("extra_mode_edited", 4);
            FileLogger.writeLogWithTag("mode_save", "编辑模式获取到的id:" + modeId);
            mode = DataSupport.find(BatteryModeItem.class, modeId);
        }
        // Keep an untouched copy so unsaved changes can be detected on back
        try {
            originalMode = (BatteryModeItem) mode.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        bindModeToViews();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mode_edit;
    }

    @Override
    protected BaseFragment createFragment() {
        return null;
    }

    @Override
    protected void initData() {
        // Attaches the checkbox listeners. The mobile data row is shown and listened to only on
        // legacy SDKs and is hidden otherwise.
        setupSystemBars();
        if (ModeUtils.isLegacySdk()) {
            rlMb.setVisibility(View.VISIBLE);
            cbMobileData.setOnCheckedChangeListener(this);
        } else {
            rlMb.setVisibility(View.GONE);
        }
        cbHaptic.setOnCheckedChangeListener(this);
        cbWifi.setOnCheckedChangeListener(this);
        cbBluetooth.setOnCheckedChangeListener(this);
        cbSync.setOnCheckedChangeListener(this);
        cbVibrate.setOnCheckedChangeListener(this);
    }

    @Override
    protected void initWindow() {
        // Keeps the keyboard from popping up for the name field when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    @OnClick({R.id.close, R.id.name_delete, R.id.bright, R.id.timeout, R.id.arror3
            , R.id.rl_vibrate, R.id.rl_mb, R.id.rl_wifi, R.id.rl_bluetooth, R.id.rl_sync, R.id.rl_haptic})
    public void onClick(View view) {
        // Row clicks only toggle the matching checkbox, and the change then reaches mode through
        // onCheckedChanged. close goes through onBackPressed, so the unsaved-change check still
        // runs.
        switch (view.getId()) {
            case R.id.close:
                onBackPressed();
                break;
            case R.id.name_delete:
                // Clears only the field; mode's name is taken from it later, on save or back.
                modeName.setText("");
                break;
            case R.id.bright:
                showBrightnessDialog();
                break;
            case R.id.timeout:
                showTimeoutDialog();
                break;
            case R.id.rl_vibrate:
                cbVibrate.setChecked(!cbVibrate.isChecked());
                break;
            case R.id.rl_mb:
                cbMobileData.setChecked(!cbMobileData.isChecked());
                break;
            case R.id.rl_wifi:
                cbWifi.setChecked(!cbWifi.isChecked());
                break;
            case R.id.rl_bluetooth:
                cbBluetooth.setChecked(!cbBluetooth.isChecked());
                break;
            case R.id.rl_sync:
                cbSync.setChecked(!cbSync.isChecked());
                break;
            case R.id.rl_haptic:
                cbHaptic.setChecked(!cbHaptic.isChecked());
                break;
        }
    }

    @OnClick(R.id.save)
    public void save() {
        String newName = modeName.getText().toString().trim();
        mode.setName(newName);
        if (TextUtils.isEmpty(mode.getName())) {
            Toast.makeText(this, R.string.mode_new_name_empty, Toast.LENGTH_SHORT).show();
        } else {
            if (!mode.save()) {
                Toast.makeText(this, R.string.mode_edit_name_empty, Toast.LENGTH_SHORT).show();
            } else {
                setResult(Activity.RESULT_OK);
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        String editedName = modeName.getText().toString().trim();
        // A type 1 mode still showing its built-in name keeps that name unset
        if (!(mode.getType() == BatteryModeItem.MODE_TYPE_MY_MODE && editedName.equals(getString(mode.getNameId()))))
            mode.setName(editedName);
        if (!mode.equals(originalMode))
            showBackDialog();
        else
            super.onBackPressed();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.cb_vibrate:
                mode.setVibraOn(isChecked);
                break;
            case R.id.cb_mobile_data:
                mode.setMobileData(isChecked);
                break;
            case R.id.cb_wifi:
                mode.setWifiOn(isChecked);
                break;
            case R.id.cb_bluetooth:
                mode.setBluetoothOn(isChecked);
                break;
            case R.id.cb_sync:
                mode.setAutoSync(isChecked);
                break;
            case R.id.cb_haptic:
                mode.setVibraFeedbackOn(isChecked);
                break;
        }
    }
}
