/*
 * Estimates the power apps draw from the system's internal battery statistics and the device power
 * profile. getBatteryStats pulls a parcelled snapshot from the battery stats service.
 * getTotalAppPower and getUidPower then add three figures per uid: a CPU figure (process time
 * split across speed steps by time spent at each, times each step's active power), a network
 * figure (TCP bytes times a per-byte cost blended from wifi and radio power) and a sensor figure
 * (each sensor's power times its on-time). The PowerProfile and the per-byte network cost live in
 * static fields, so values built on first use are reused by all later calls.
 */
package com.df.mobilebattery.core.calculation;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.BatteryStats;
import android.os.Build;
import android.os.BatteryStats.Uid;
import android.os.Parcel;
import android.os.ServiceManager;
import android.util.SparseArray;

import com.android.internal.app.IBatteryStats;
import com.android.internal.os.BatteryStatsImpl;
import com.android.internal.os.PowerProfile;
import com.df.mobilebattery.utils.AndroidVersion;
import com.df.mobilebattery.utils.FileLogger;

import java.util.Map;

public class PowerCalculator {
    /**
     * Built on first use by getPowerProfile and shared by every lookup afterwards; nothing resets
     * it.
     */
    private static PowerProfile powerProfile = null;
    /**
     * Per-byte network cost from the last getNetworkPowerPerByte run that saw traffic. 0 means not
     * yet computed. Once set above 1e-7 it is returned whatever stats or statistics type is
     * passed.
     */
    private static double cachedNetworkPower = 0;

    /**
     * Reads the profile's active CPU power for one speed step; valid steps run from 0 to
     * getCpuSpeedStepCount minus 1.
     */
    public final static double getCpuActivePower(Context context, int cpuSpeedStep) {
        return getAveragePowerForStep(context, PowerProfile.POWER_CPU_ACTIVE, cpuSpeedStep);
    }

    /**
     * Sums, over every sensor the uid has used, the sensor's power times its on-time in seconds.
     * GPS takes its figure from the power profile and other handles from the SensorManager's
     * default sensor. A handle with no such sensor counts 0.
     */
    public static double getSensorPower(Context context, long uSecNow, Uid u, int whichBatteryStats) {
        final SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Map<Integer, ? extends Uid.Sensor> sensorMap = BatteryStatsImpl.getSensorStats(u);
        double total = 0;
        for (Map.Entry<Integer, ? extends Uid.Sensor> sensorEntry : sensorMap.entrySet()) {
            Uid.Sensor sensor = sensorEntry.getValue();
            final int sensorHandle = sensor.getHandle();
            BatteryStats.Timer timer = sensor.getSensorTime();
            // Convert from microseconds to milliseconds
            long totalTime = timer.getTotalTimeLocked(uSecNow, whichBatteryStats) / 1000;
            double sensorPowerPerMs = 0;
            switch (sensorHandle) {
                case BatteryStats.Uid.Sensor.GPS:
                    sensorPowerPerMs = getGpsPower(context);
                    break;
                default:
                    Sensor androidSensor =
                            sensorManager.getDefaultSensor(sensorHandle);
                    if (androidSensor != null) {
                        sensorPowerPerMs = androidSensor.getPower();
                        FileLogger.writeLog("Got sensor " + androidSensor.getName() + " with power = " + sensorPowerPerMs);
                    }
                    break;

            }
            // totalTime is in ms, so dividing by 1000 scales to seconds; e.g. a 5 mA sensor on for
            // 120000 ms adds 5 * 120000 / 1000 = 600.
            total += sensorPowerPerMs * totalTime / 1000;
        }
        return total;
    }

    /**
     * Computes the per-byte network cost once for the snapshot, then adds CPU, network and sensor
     * power for every uid the filter doesn't exclude; a null filter includes every uid.
     */
    public static double getTotalAppPower(Context context, long uSecNow, BatteryStatsImpl stats,
                                          int batteryStatsType, UidFilter uidFilter) {
        double total = 0;
        double networkPowerPerByte = getNetworkPowerPerByte(context, stats, batteryStatsType);
        final SparseArray<? extends Uid> uidStats = stats.getUidStats();
        for (int i = 0; i < uidStats.size(); i++) {
            Uid uid = uidStats.valueAt(i);
            if (uidFilter != null && uidFilter.isExcluded(uid)) {
                continue;
            }
            double cpuPower = getCpuPowerForUid(context, uid, batteryStatsType);
            double networkPower = getTcpPowerForUid(context, stats, uid, batteryStatsType, networkPowerPerByte);
            double sensorPower = getSensorPower(context, uSecNow, uid, batteryStatsType);
            double uidPower = cpuPower + networkPower + sensorPower;
            total += uidPower;
        }
        return total;
    }

    /**
     * For each process of the uid, converts user plus system time to ms and splits it across CPU
     * speed steps in proportion to the uid's time at each step, weighting each share by that
     * step's active power. Step times come from the uid, not the process, so every process uses
     * the same split. Example: steps at power 100 and 200 with step times 30 and 10, and 200
     * jiffies, give 2000 * (0.75 * 100 + 0.25 * 200) = 250000, returned as 250.
     */
    public static double getCpuPowerForUid(Context context, Uid uid, int batteryStatsType) {
        double cpuPower = 0;
        final int steps = getCpuSpeedStepCount(context);

        double powerSteps[] = new double[steps];
        long stepsTimes[] = new long[steps];

        for (int step = 0; step < steps; ++step) {
            powerSteps[step] = getCpuActivePower(context, step);
        }

        Map<String, ? extends Uid.Proc> processStats = uid.getProcessStats();
        if (processStats.size() > 0) {
            // Process CPU time
            for (Map.Entry<String, ? extends Uid.Proc> procEntry : processStats.entrySet()) {

                Uid.Proc ps = procEntry.getValue();
                // Process time is based on 10ms jiffy
                long totalTime = ps.getUserTime(batteryStatsType) +
                        ps.getSystemTime(batteryStatsType);

                totalTime *= 10;

                int totalTimeAtSpeeds = 0;
                // Get the total first
                for (int step = 0; step < steps; ++step) {
                    stepsTimes[step] = BatteryStatsImpl.getTimeAtCpuSpeedStep(uid, step, batteryStatsType);
                    totalTimeAtSpeeds += stepsTimes[step];
                }
                // Guards the division below; with no recorded step time every ratio becomes 0 and
                // the process adds nothing.
                if (totalTimeAtSpeeds == 0) totalTimeAtSpeeds = 1;

                // Then compute the ratio of time spent at each speed
                double processPower = 0;
                for (int step = 0; step < steps; ++step) {
                    double ratio = (double) stepsTimes[step] / totalTimeAtSpeeds;
                    processPower += ratio * totalTime * powerSteps[step];
                }

                cpuPower += processPower;
            }
        }

        // The sum is weighted by ms, so dividing by 1000 puts it on a seconds scale like the
        // sensor figure.
        return cpuPower / 1000.0;
    }

    /**
     * Same sum as one iteration of getTotalAppPower, for a single uid and with no filter.
     */
    public static double getUidPower(Context context, Uid uid, long uSecNow,
                                     BatteryStatsImpl stats, int batteryStatsType) {
        double networkPowerPerByte = getNetworkPowerPerByte(context, stats, batteryStatsType);
        final double cpuPower = getCpuPowerForUid(context, uid, batteryStatsType);
        final double networkPower = getTcpPowerForUid(context, stats, uid, batteryStatsType, networkPowerPerByte);
        final double sensorPower = getSensorPower(context, uSecNow, uid, batteryStatsType);
        return networkPower + (sensorPower + cpuPower);
    }

    /**
     * Returns the cached cost when one is set. Otherwise it blends a wifi and a mobile cost per
     * byte, each being the profile's active power divided by 3600 and then by a throughput,
     * weighted by the bytes each carried. Wifi bytes are total TCP bytes minus mobile ones. With
     * no traffic it returns 0 and leaves the cache unset, so the next call computes again.
     */
    public static double getNetworkPowerPerByte(Context context, BatteryStatsImpl stats, int batteryStatsType) {
        double networkPowerPerByte = 0;
        if (cachedNetworkPower > 1e-7) {
            // Cache hit
            networkPowerPerByte = cachedNetworkPower;
        } else {
            double wifiWakePower = getWifiPower(context) / 3600.0;
            double radioWakePower = getRadioPower(context) / 3600.0;

            // Mobile bytes
            long mobileData =
                    stats.getMobileTcpBytesReceived(batteryStatsType)
                            + stats.getMobileTcpBytesSent(batteryStatsType);
            long wifiData =
                    stats.getTotalTcpBytesReceived(batteryStatsType)
                            + stats.getTotalTcpBytesSent(batteryStatsType) - mobileData;

            // Example for the throughput below: 1000000 mobile bytes over an uptime value of 10000
            // give 8 * 1000000 * 1000 / 10000 = 800000, then / 8 = 100000. Without uptime or
            // mobile bytes the default gives 200000 / 8 = 25000.
            long radioDataUptime = stats.getRadioDataUptime() / 1000;

            // Mobile throughput, with a default bitrate when the radio uptime is unknown or no
            // mobile bytes moved (a zero throughput would make the cost per byte infinite)
            double radioKbps = ((radioDataUptime != 0 && mobileData != 0)
                    ? (8L * mobileData * 1000L) / radioDataUptime : 200000L) / 8D;
            double mobilePowerPerByte = radioWakePower / radioKbps;
            // Assumed wifi throughput
            double wifiKbps = 125000D;
            double wifiPowerPerByte = wifiWakePower / wifiKbps;
            // Only a snapshot with traffic produces a cached value; with zero bytes the weighted
            // average would divide by zero.
            if (wifiData + mobileData != 0) {
                networkPowerPerByte = (wifiPowerPerByte * wifiData
                        + mobilePowerPerByte * mobileData) / (wifiData + mobileData);
                cachedNetworkPower = networkPowerPerByte;
            }
        }
        return networkPowerPerByte;
    }

    /**
     * Uid's TCP bytes received plus sent, times the cost per byte from getNetworkPowerPerByte;
     * context is not used.
     */
    public static double getTcpPowerForUid(Context context, BatteryStatsImpl stats, Uid u, int batteryStatsType, double networkPowerPerByte) {
        double networkPower = 0;
        long tcpBytes = BatteryStatsImpl.getTcpBytesReceived(u, batteryStatsType) + BatteryStatsImpl.getTcpBytesSent(u, batteryStatsType);
        networkPower += tcpBytes * networkPowerPerByte;

        return networkPower;
    }

    private static double getAveragePower(Context context, String key) {
        PowerProfile profile = getPowerProfile(context);
        return profile.getAveragePower(key);
    }

    private static double getAveragePowerForStep(Context context, String key, int cpuSpeedStep) {
        PowerProfile profile = getPowerProfile(context);
        return profile.getAveragePower(key, cpuSpeedStep);
    }

    /**
     * Fetches the serialized statistics from the battery stats service, loads the bytes into a
     * Parcel and rebuilds a BatteryStatsImpl from it. Any exception is logged and null returned,
     * which TimeEstimator reads as no stats available.
     */
    public static BatteryStatsImpl getBatteryStats() {
        BatteryStatsImpl stats = null;
        IBatteryStats batteryStatsService = IBatteryStats.Stub.asInterface(ServiceManager.getService(getBatteryServiceName()));
        try {
            byte[] data = BatteryStatsImpl.getStatistics(batteryStatsService);
            Parcel parcel = Parcel.obtain();
            parcel.unmarshall(data, 0, data.length);
            // unmarshall leaves the read position at the end of the data, so it must be rewound
            // before createFromParcel reads it.
            parcel.setDataPosition(0);
            stats =
                    BatteryStatsImpl.CREATOR
                            .createFromParcel(parcel);
        } catch (Exception e) {
            FileLogger.writeLogNote("RemoteException:" + e);
        }
        return stats;
    }

    /**
     * The first caller's context builds the profile; contexts passed later are ignored.
     */
    public static PowerProfile getPowerProfile(Context context) {
        if (powerProfile == null) {
            powerProfile = new PowerProfile(context);
        }
        return powerProfile;
    }

    public static double getRadioPower(Context context) {
        return getAveragePower(context, PowerProfile.POWER_RADIO_ACTIVE);
    }

    private static String getBatteryServiceName() {
        return AndroidVersion.getSdkVersion() > Build.VERSION_CODES.JELLY_BEAN_MR2 ? "batterystats" : "batteryinfo";
    }

    public static double getWifiPower(Context context) {
        return getAveragePower(context, PowerProfile.POWER_WIFI_ACTIVE);
    }

    public final static int getCpuSpeedStepCount(Context context) {
        // Step count comes from the power profile and sets the array sizes in getCpuPowerForUid.
        return BatteryStatsImpl.getNumSpeedSteps(getPowerProfile(context));
    }

    public final static double getGpsPower(Context context) {
        return getAveragePower(context, PowerProfile.POWER_GPS_ON);
    }

    /**
     * Lets getTotalAppPower skip uids: returning true leaves that uid out of the total.
     */
    public static interface UidFilter {
        boolean isExcluded(Uid uid);
    }

}
