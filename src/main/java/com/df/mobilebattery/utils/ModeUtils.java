/*
 * Reads the device's live settings into a BatteryModeItem, applies a stored mode to the device,
 * and fills a dialog that compares the two. applyMode sends a service command, updates prefs, then
 * changes each setting through SystemUtils. selectMode wraps applyMode with the selection flags
 * and saving. bindModeDialog takes a snapshot with getCurrentModeItem and marks the rows whose
 * target differs from it. Mobile data is read into the snapshot, but it is only applied or shown
 * on KitKat and earlier.
 */
package com.df.mobilebattery.utils;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.battery.saver.R;
import com.df.mobilebattery.config.BatteryPrefs;
import com.df.mobilebattery.data.bean.BatteryModeItem;
import com.df.mobilebattery.materialdesign.widget.HorizontalItemView;
import com.df.mobilebattery.materialdesign.widget.WarnDialog;
import com.df.mobilebattery.service.BatteryService;

import java.util.List;

public class ModeUtils {
    public static BatteryModeItem getCurrentModeItem(Context context) {
        int screenLight = SystemUtils.getBrightnessPercent(context);
        FileLogger.writeLogWithTag("mode_save", screenLight+"");
        // The snapshot gets an empty name, the normal type and 0 for the argument before mobile
        // data. The brightness percent is also written to the log file.
        return new BatteryModeItem(
                "",
                BatteryModeItem.MODE_TYPE_NORMAL,
                screenLight,
                SystemUtils.isAutoBrightnessOn(context),
                SystemUtils.getScreenOffTimeout(context),
                SystemUtils.isWifiOn(context),
                SystemUtils.isBluetoothOn(),
                SystemUtils.isVibrateMode(context),
                SystemUtils.isAutoSyncOn(),
                SystemUtils.isHapticFeedbackEnabled(context),
                0,
                SystemUtils.isMobileDataConnected(context)
        );
    }

    // 立即切换模式
    public static void applyMode(BatteryModeItem item, Context context) {
        // A non-empty literal name wins; otherwise the name comes from the item's string resource.
        String modeName = !TextUtils.isEmpty(item.getName()) ? item.getName() : context.getString(item.getNameId());
        FileLogger.writeLogWithTag("mode_save", "应用设置的模式:"+modeName);
        // The service command is sent before any pref or setting changes.
        context.startService(BatteryService.createCommandIntent(context, 8));
        // Choosing any mode other than the long-life one clears the low-power long-life flag. The
        // long-life mode leaves that flag as it is.
        if (item.getNameId() != R.string.long_life_title) {
            BatteryPrefs.setInLowPowerLongLife(context, false);
        }
        BatteryPrefs.setCurrentModeId(context, item.getId());
        // Bluetooth, Wi-Fi, screen timeout and vibrate are written only when they differ from the
        // live value. Brightness, haptic feedback and auto sync are always written.
        if (item.isBluetoothOn() != SystemUtils.isBluetoothOn()){
            SystemUtils.setBluetoothEnabled(item.isBluetoothOn());
        }
        if (item.isWifiOn() != SystemUtils.isWifiOn(context)) {
            SystemUtils.setWifiEnabled(item.isWifiOn(), context);
        }
        // When auto brightness is on, the stored lightness is not applied; otherwise that
        // percentage is written.
        if (item.isAutoLightness()) {
            SystemUtils.setAutoBrightness(context);
        } else {
            SystemUtils.setScreenBrightness(context, item.getScreenLightness());
        }
        if (item.getScreenTimeout() != SystemUtils.getScreenOffTimeout(context)) {
            SystemUtils.setScreenOffTimeout(context, item.getScreenTimeout());
        }
        if (item.isVibraOn() != SystemUtils.isVibrateMode(context)) {
            SystemUtils.setVibrateMode(item.isVibraOn(), context);
        }
        SystemUtils.setHapticFeedback(context, item.isVibraFeedbackOn());
        SystemUtils.setAutoSync(item.isAutoSync());
        // Mobile data is set only where isLegacySdk holds.
        if (isLegacySdk()) {
            SystemUtils.setMobileData(context, item.isMobileData());
        }
    }

    /**
     * Applies the mode and saves it as selected, then deselects and saves every other mode, so
     * only this one stays selected.
     */
    public static void selectMode(BatteryModeItem mode, List<BatteryModeItem> modes, Context context) {
        // The flag is set before applyMode and save, so the saved row already holds it. Other
        // items are matched with equals, so any item equal to mode keeps its flag unchanged.
        mode.setSelected(true);
        applyMode(mode, context);
        mode.save();
        for (BatteryModeItem modeItem : modes) {
            if (!modeItem.equals(mode)) {
                modeItem.setSelected(false);
                modeItem.save();
            }
        }
    }

    /**
     * Fills a WarnDialog's rows to preview modeItem against the live settings. A row gets the
     * warning color when applying would change it, and toggle rows then read will-be-on/off
     * instead of on/off. Cancel dismisses the dialog, while the apply view only gets
     * okClickListener; nothing here applies the mode.
     */
    public static void bindModeDialog(final WarnDialog dialog, BatteryModeItem modeItem,
                                      View.OnClickListener okClickListener) {
        ViewHolder viewHolder = new ViewHolder(dialog);
        BatteryModeItem current = getCurrentModeItem(dialog.getContext());
        viewHolder.modeName.setText(modeItem.getNameId());
        // Brightness warns when the auto setting differs. When both are manual it warns on a
        // different percent, and when both are auto it never warns. Example: live manual 40
        // against mode manual 60 gives a warning, and the text shows 60 through percent_number.
        if(current.isAutoLightness() != modeItem.isAutoLightness()){
            viewHolder.bright.setWarningColor();
        }
        else if (!modeItem.isAutoLightness()){
            if(current.getScreenLightness() != modeItem.getScreenLightness()){
                    viewHolder.bright.setWarningColor();
            }
        }
        if (modeItem.isAutoLightness()) {
            viewHolder.bright.setText(R.string.auto);
        } else {
            viewHolder.bright.setText(dialog.getContext().getString(R.string.percent_number,
                    modeItem.getScreenLightness()));
        }
        // Uses the same KitKat test as isLegacySdk. On newer versions the mobile data row is
        // hidden, which matches applyMode not setting mobile data there.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            if (current.isMobileData() != modeItem.isMobileData()) {
                viewHolder.mobileData.setWarningColor();
                viewHolder.mobileData.setText(modeItem.isMobileData() ?
                        R.string.will_be_on : R.string.will_be_off);
            } else {
                viewHolder.mobileData.setText(modeItem.isMobileData() ?
                        R.string.on : R.string.off);
            }
        } else {
            viewHolder.mobileData.setVisibility(View.GONE);
        }
        if (current.isAutoSync() != modeItem.isAutoSync()) {
            viewHolder.autosync.setText(modeItem.isAutoSync() ?
                    R.string.will_be_on : R.string.will_be_off);
            viewHolder.autosync.setWarningColor();
        } else {
            viewHolder.autosync.setText(modeItem.isAutoSync() ? R.string.on : R.string.off);
        }
        if (current.getScreenTimeout() != modeItem.getScreenTimeout()) {
            viewHolder.timeout.setWarningColor();
        }
        // Integer.MAX_VALUE shows the never-close text. Any other timeout is divided by 1000 and
        // truncated, so 30000 shows 30 and 1500 shows 1.
        if (Integer.MAX_VALUE == modeItem.getScreenTimeout()) {
            viewHolder.timeout.setText(R.string.mode_screen_never_close);
        } else {
            viewHolder.timeout.setText(dialog.getContext().getString(R.string.mode_screen_timeout,
                    modeItem.getScreenTimeout() / 1000));
        }
        if (current.isWifiOn() != modeItem.isWifiOn()) {
            viewHolder.wifi.setWarningColor();
            viewHolder.wifi.setText(modeItem.isWifiOn() ? R.string.will_be_on : R.string.will_be_off);
        } else {
            viewHolder.wifi.setText(modeItem.isWifiOn() ? R.string.on : R.string.off);
        }
        if (current.isBluetoothOn() != modeItem.isBluetoothOn()) {
            viewHolder.bluetooth.setWarningColor();
            viewHolder.bluetooth.setText(modeItem.isBluetoothOn() ? R.string.will_be_on : R.string.will_be_off);
        } else {
            viewHolder.bluetooth.setText(modeItem.isBluetoothOn() ? R.string.on : R.string.off);
        }
        if (current.isVibraOn() != modeItem.isVibraOn()) {
            viewHolder.vibrate.setWarningColor();
            viewHolder.vibrate.setText(modeItem.isVibraOn() ? R.string.will_be_on : R.string.will_be_off);
        } else {
            viewHolder.vibrate.setText(modeItem.isVibraOn() ? R.string.on : R.string.off);
        }
        if (current.isVibraFeedbackOn() != modeItem.isVibraFeedbackOn()) {
            viewHolder.haptic.setWarningColor();
            viewHolder.haptic.setText(modeItem.isVibraFeedbackOn()  ? R.string.will_be_on : R.string.will_be_off);
        } else {
            viewHolder.haptic.setText(modeItem.isVibraFeedbackOn()  ? R.string.on : R.string.off);
        }
        viewHolder.cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        viewHolder.apply.setOnClickListener(okClickListener);
    }

    /**
     * True on KitKat (API 19) and earlier. It gates the mobile data write in applyMode.
     */
    public static boolean isLegacySdk() {
        return Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT;
    }

    static class ViewHolder {
        @BindView(R.id.mode_name)
        TextView modeName;
        @BindView(R.id.bright)
        HorizontalItemView bright;
        @BindView(R.id.timeout)
        HorizontalItemView timeout;
        @BindView(R.id.vibrate)
        HorizontalItemView vibrate;
        @BindView(R.id.wifi)
        HorizontalItemView wifi;
        @BindView(R.id.bluetooth)
        HorizontalItemView bluetooth;
        @BindView(R.id.autosync)
        HorizontalItemView autosync;
        @BindView(R.id.haptic)
        HorizontalItemView haptic;
        @BindView(R.id.mobile_data)
        HorizontalItemView mobileData;
        @BindView(R.id.cancel)
        TextView cancel;
        @BindView(R.id.apply)
        TextView apply;

        ViewHolder(WarnDialog dialog) {
            ButterKnife.bind(this, dialog);
        }
    }
}
