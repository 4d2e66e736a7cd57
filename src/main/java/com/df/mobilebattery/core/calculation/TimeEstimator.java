/*
 * Estimates remaining charge and discharge time in seconds from the sticky battery broadcast, and
 * formats results as zero-padded hours and minutes. Both directions go through
 * calcTimeLeftByLevel. It multiplies a stored milliseconds-per-percent rate by the percent to gain
 * or left; the rate is clamped to a floor and, for discharge, shortened by the current battery
 * mode's settings. calcTimeToFullCharge also drives a full-battery sequence kept in BatteryPrefs:
 * on first reaching full it sets a task flag and starts BatteryService, and any reading below full
 * resets those flags through resetChargeStats.
 */
package com.df.mobilebattery.core.calculation;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.SystemClock;

import com.battery.saver.R;
import com.df.mobilebattery.base.BTApplication;
import com.df.mobilebattery.config.BatteryPrefs;
import com.df.mobilebattery.data.BTSPFManager;
import com.df.mobilebattery.data.TypedPrefs;
import com.df.mobilebattery.data.bean.BatteryModeItem;
import com.df.mobilebattery.service.BatteryService;
import com.df.mobilebattery.utils.FileLogger;
import com.df.mobilebattery.utils.SystemUtils;

import org.litepal.crud.DataSupport;

public class TimeEstimator {
	/**
	 * Returns seconds until full. The sticky ACTION_BATTERY_CHANGED intent is read with a null
	 * receiver, so nothing stays registered.
	 */
	public static int calcTimeToFullCharge(Context context) {
		Intent batteryIntent = context.registerReceiver(null,
				new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
		int status = batteryIntent.getIntExtra(BatteryManager.EXTRA_STATUS,
				BatteryManager.BATTERY_STATUS_UNKNOWN);
		FileLogger.writeLogNoteWithTag("CalculateTime", "calcTimeToFullCharge level="
				+ level + " scale=" + scale + " status=" + status);
		int diffLevel = 100 - level;
		// Fallback used when scale is unusable, treating level as a percent; e.g. level 40 gives
		// 60 * 14400 / 100 = 8640 seconds.
		int timeLeft = (int) (diffLevel * 14400 / 100.0f);
		if (scale <= 0) {
			return timeLeft;
		}
		// At full, returns 0 once the full-charging flag is set, otherwise 60. The first full
		// reading also marks the task started and sends command 11 to BatteryService, so later
		// full readings don't send it again.
		if (level == scale) {
			boolean isCheckTask = BatteryPrefs.isFullTaskStatus(context);
			if (BatteryPrefs.isFullChargingStatus(context)) {
				return 0;
			} else if (isCheckTask == false) {
				BatteryPrefs.setFullTaskStatus(context, true);
				context.startService(BatteryService.createCommandIntent(context, 11));
			}
			return 60;
		} else {
			resetChargeStats(context);
		}
		// Rescales to a percent; e.g. level 160 on scale 200 gives 80.
		int batteryLevel = (int) (level * 100.0f / scale);
		timeLeft = calcTimeLeftByLevel(true, batteryLevel, context);
		if (timeLeft != -1) {
			FileLogger.writeLogNoteWithTag("CalculateTime", "calcTimeToFullCharge timeLeft=" + timeLeft);
			// Above 90 percent, another 60 seconds is added to the estimate.
			if (batteryLevel > 90) {
				timeLeft += 60;
			}
		} else {
			FileLogger.writeLogNoteWithTag("CalculateTime", "calcTimeToFullCharge batteryLevel=" + batteryLevel);
			if (batteryLevel > 90) {
				timeLeft = (100 - batteryLevel) * 14400 / 100 + 60;
			} else {
				timeLeft = (100 - batteryLevel) * 14400 / 100;
			}
		}
		return timeLeft;
	}

	/**
	 * Charging: seconds = rate * (100 - level) / 1000, with the stored rate defaulting to 183672
	 * ms per percent and floored at 62481; e.g. level 80 at the default gives 183672 * 20 / 1000 =
	 * 3673. Discharging: seconds = rate * level / 1000, with the rate defaulting to 1232125,
	 * reduced by applyUsageDrain and floored at 613824.
	 */
	public static int calcTimeLeftByLevel(boolean charging, int level,
										  Context context) {
		int timeLeft = -1;
		// Preferences are read through the application context; the passed context is only used
		// for the mode lookup.
		TypedPrefs<BTSPFManager.EnumBatteryData> pref = BTSPFManager.getInstance(
				BTApplication.getInstance().getApplicationContext())
				.batteryDataPrefs;
		if (charging) {
			long maxPerPercent = 183672L;
			long msPerPercent = pref.getLong(
					BTSPFManager.EnumBatteryData.battery_charge_ms_per_percent_shown,
					maxPerPercent);
			if (msPerPercent < 62481L) {
				msPerPercent = 62481L;
			}
			timeLeft = (int) (msPerPercent * (100 - level) / 1000L);
		} else if (!charging) {
			long maxPerPercent = 1232125L;
			long msPerPercent = pref.getLong(
					BTSPFManager.EnumBatteryData.battery_discharge_ms_per_percent_shown,
					maxPerPercent);
			msPerPercent = applyUsageDrain(msPerPercent, context);
			if (msPerPercent < 613824L) {
				msPerPercent = 613824L;
			}
			timeLeft = (int) (msPerPercent * level / 1000L);
		}
		return timeLeft;
	}

	/**
	 * Shortens the per-percent time by a drain percentage summed from the current mode's settings
	 * and capped at 50, so the reduction is at most half. Example: wifi and mobile data on with
	 * brightness 100 give 5 + 5 + 20 = 30, turning 1000000 into 700000. A mode id with no stored
	 * mode leaves the time unchanged.
	 */
	private static long applyUsageDrain(long timePerPercentage, Context context) {
		int drain = 0;
		long modeId = BatteryPrefs.getCurrentModeId(context);
		BatteryModeItem batteryModeItem = DataSupport.find(
				BatteryModeItem.class, modeId);
		if (batteryModeItem != null) {
			if (batteryModeItem.isWifiOn()) {
				drain += 5;
			}
			if (batteryModeItem.isAutoSync()) {
				drain += 20;
			}
			if (batteryModeItem.isBluetoothOn()) {
				drain += 1;
			}
			if (batteryModeItem.isMobileData()) {
				drain += 5;
			}
			if (batteryModeItem.isVibraFeedbackOn()) {
				drain += 1;
			}
			if (batteryModeItem.isVibraOn()) {
				drain += 1;
			}
			drain += batteryModeItem.getScreenLightness() * 20 / 100;
			// Timeout adds 5 points per 600000, truncated; e.g. 1200000 adds 10.
			drain += (int) (batteryModeItem.getScreenTimeout() * 5 / 600000);
		}
		if (drain > 50) {
			drain = 50;
		}
		return timePerPercentage - drain * timePerPercentage / 100;
	}

	/**
	 * Pads hours and minutes below 10 with a zero and drops leftover seconds; e.g. 3725 seconds
	 * gives 01 hours 02 minutes in the localized units.
	 */
	public static String formatSeconds(Context context, int seconds) {
		int hours = seconds / 3600;
		int minutes = (seconds % 3600) / 60;
		String hur = "";
		String min = "";
		if (hours < 10) {
			hur = "0";
		}
		if (minutes < 10) {
			min = "0";
		}
		return hur + hours
				+ context.getString(R.string.bm_ihours)
				+ "" + min + minutes + context.getString(R.string.bm_iminutes);
	}

	/**
	 * Same formatting as formatSeconds, applied to calcTimeToFullCharge, so calling it also
	 * triggers that method's preference updates and service start.
	 */
	public static String formatTimeToFullCharge(Context context) {
		int timeToFullCharge = calcTimeToFullCharge(context);
		int hours = timeToFullCharge / 3600;
		int minutes = (timeToFullCharge % 3600) / 60;
		String hur = "";
		String min = "";
		if (hours < 10) {
			hur = "0";
		}
		if (minutes < 10) {
			min = "0";
		}
		return hur + hours
				+ context.getString(R.string.bm_ihours)
				+ "" + min + minutes + context.getString(R.string.bm_iminutes);
	}

	/**
	 * Converts to seconds first; e.g. 125 minutes gives 7500 seconds, shown as 02 hours 05
	 * minutes.
	 */
	public static String formatMinutes(Context context, int minutes) {
		int hours = minutes * 60 / 3600;
		int mins = minutes * 60 % 3600 / 60;
		String hur = "";
		String min = "";
		if (hours < 10) {
			hur = "0";
		}
		if (mins < 10) {
			min = "0";
		}
		return hur + hours
				+ context.getString(R.string.bm_ihours)
				+ "" + min + mins + context.getString(R.string.bm_iminutes);

	}

	/**
	 * Whole hours of discharge time, truncated.
	 */
	public static int getHoursLeft(Context context) {
		long secsleft = calcSecondsOnBattery(context);
		return (int) (secsleft / 3600);
	}

	/**
	 * Seconds left on battery, from the level as a fraction of scale turned into a percent. If
	 * calcTimeLeftByLevel gives -1, it falls back to 172800 times that fraction when a stats
	 * snapshot can be fetched and to 0 when it can't; e.g. half charge with stats gives 86400.
	 */
	public static int calcSecondsOnBattery(Context context) {
		Intent batteryIntent = context.registerReceiver(null,
				new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
		FileLogger.writeLogEntryWithTag("CalculateTime",
				"#f levellevel val: " + level);
		FileLogger.writeLogEntryWithTag("CalculateTime",
				"#f scalescale val: " + scale);
		float batteryLevel = (float) level / (float) scale;

		int secondsLeft = calcTimeLeftByLevel(false,
				(int) (100.0f * batteryLevel), context);
		FileLogger.writeLogEntryWithTag(
				"CalculateTime",
				"#time left: " + secondsLeft + "----------------" + SystemUtils.formatDuration(secondsLeft, context));

		if (secondsLeft == -1) {

			// Only logged; the fallback below doesn't use it.
			long uSecTime = SystemClock.elapsedRealtime() * 1000L;

			FileLogger.writeLogEntryWithTag("CalculateTime", "#f uSecTimeval: " + uSecTime);

			boolean hasStats = true;
			if (PowerCalculator.getBatteryStats() == null)
				hasStats = false;
			if (hasStats) {
				secondsLeft = (int) (172800 * batteryLevel);
			} else {
				secondsLeft = 0;
			}
		}
		return secondsLeft;
	}

	/**
	 * Clears both full-charge flags and the trickle time, so the next time the battery reaches
	 * full, calcTimeToFullCharge starts its sequence again.
	 */
	private static void resetChargeStats(Context context) {
		BatteryPrefs.setFullChargingStatus(context, false);
		BatteryPrefs.setFullTaskStatus(context, false);
		BatteryPrefs.setTrickleTime(context, 0L);
	}
}
