/*
 * Checks TimeEstimator's outputs for fixed readings. useMode stores a mode and makes it the
 * current one, and the learned rates are written straight into the battery-data preferences to
 * steer the estimate.
 */
package com.df.mobilebattery;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.df.mobilebattery.config.BatteryPrefs;
import com.df.mobilebattery.core.calculation.TimeEstimator;
import com.df.mobilebattery.data.BTSPFManager;
import com.df.mobilebattery.data.bean.BatteryModeItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The remaining-time estimate every screen shows. */
@RunWith(RobolectricTestRunner.class)
public class TimeEstimatorTest {

    private final Context context = Device.app();

    private void useMode(BatteryModeItem mode) {
        // Saving first gives the row its id, which the next line stores as the current mode.
        mode.save();
        BatteryPrefs.setCurrentModeId(context, mode.getId());
    }

    @Test
    public void onBatteryTheCurrentModeShortensTheTimeUpToItsCapAndFloor() {
        Device.battery(50, 0, 300);
        // Wi-Fi 5 + sync 20 + Bluetooth 1 + brightness 100 * 0.2 + 5 per 10 min of timeout: 51, capped at 50.
        useMode(new BatteryModeItem("Heavy", 2, 100, false, 600000, true, true, false, true, false, 0, false));
        // 30803 s at 50 % is about 616 s per percent, just above the floor used below;
        // formatSeconds shows 8 h 33 min 23 s as 08h33m.
        assertEquals(30803, TimeEstimator.calcSecondsOnBattery(context));
        assertEquals("08h33m", TimeEstimator.formatSeconds(context, TimeEstimator.calcSecondsOnBattery(context)));

        // A low learned rate halved by the drain stops at the floor of 613824 ms per percent.
        BTSPFManager.getInstance(context).batteryDataPrefs
                .putLong(BTSPFManager.EnumBatteryData.battery_discharge_ms_per_percent_shown, 700000L);
        // 50 × 613824 ms is 30691.2 s, which truncates to 30691.
        assertEquals(30691, TimeEstimator.calcSecondsOnBattery(context));
    }

    @Test
    public void whileChargingTheTimeToFullCountsTheMissingPercent() {
        Device.battery(40, 1, 300);
        // The 60 missing percent take 11020 s, about 183.7 s each.
        assertEquals(11020, TimeEstimator.calcTimeToFullCharge(context));

        // Above 90 % a minute of trickle charge is added.
        Device.battery(95, 1, 300);
        // The 5 missing percent at that rate take about 918 s, and the 60 s of trickle charge
        // brings the total to 978.
        assertEquals(978, TimeEstimator.calcTimeToFullCharge(context));

        BTSPFManager.getInstance(context).batteryDataPrefs
                .putLong(BTSPFManager.EnumBatteryData.battery_charge_ms_per_percent_shown, 1000L);
        Device.battery(40, 1, 300);
        // A learned rate of 1000 ms per percent lowers the estimate for the same 60 % to 3748 s.
        assertEquals(3748, TimeEstimator.calcTimeToFullCharge(context));
    }
}
