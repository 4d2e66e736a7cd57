// Stand-in for the hidden battery-stats API that PowerCalculator was written against: the class
// com.android.internal.os.BatteryStatsImpl (absent from Android 15's framework) and, as static
// helpers, the older members Android 15 dropped from BatteryStats.Uid, BatteryStats.Uid.Proc,
// PowerProfile and IBatteryStats. Android 15 no longer hands out the parcelled stats, so
// getStatistics throws and PowerCalculator.getBatteryStats() returns null.
package com.android.internal.os;

import android.os.BatteryStats;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;
import android.util.SparseArray;

import com.android.internal.app.IBatteryStats;

import java.util.HashMap;
import java.util.Map;

public class BatteryStatsImpl {

    public static final Parcelable.Creator<BatteryStatsImpl> CREATOR = new Parcelable.Creator<BatteryStatsImpl>() {
        public BatteryStatsImpl createFromParcel(Parcel in) {
            return new BatteryStatsImpl();
        }

        public BatteryStatsImpl[] newArray(int size) {
            return new BatteryStatsImpl[size];
        }
    };

    private final SparseArray<BatteryStats.Uid> uidStats = new SparseArray<>();

    public SparseArray<? extends BatteryStats.Uid> getUidStats() {
        return uidStats;
    }

    public long getMobileTcpBytesReceived(int which) {
        return 0;
    }

    public long getMobileTcpBytesSent(int which) {
        return 0;
    }

    public long getTotalTcpBytesReceived(int which) {
        return 0;
    }

    public long getTotalTcpBytesSent(int which) {
        return 0;
    }

    public long getRadioDataUptime() {
        return 0;
    }

    /** IBatteryStats.getStatistics(), which Android 15 no longer has. */
    public static byte[] getStatistics(IBatteryStats service) throws RemoteException {
        throw new RemoteException("IBatteryStats.getStatistics() is not available");
    }

    /** Uid.getSensorStats() as the older Map keyed by sensor handle. */
    public static Map<Integer, BatteryStats.Uid.Sensor> getSensorStats(BatteryStats.Uid u) {
        Map<Integer, BatteryStats.Uid.Sensor> sensors = new HashMap<>();
        SparseArray<? extends BatteryStats.Uid.Sensor> stats = u.getSensorStats();
        for (int i = 0; i < stats.size(); i++) {
            sensors.put(stats.keyAt(i), stats.valueAt(i));
        }
        return sensors;
    }

    /** Proc.getTimeAtCpuSpeedStep(step, which); Android 15 keeps it per uid, for the first cluster. */
    public static long getTimeAtCpuSpeedStep(BatteryStats.Uid u, int step, int which) {
        return u.getTimeAtCpuSpeed(0, step, which);
    }

    /** Uid.getTcpBytesReceived(which): mobile plus Wi-Fi bytes received. */
    public static long getTcpBytesReceived(BatteryStats.Uid u, int which) {
        return u.getNetworkActivityBytes(BatteryStats.NETWORK_MOBILE_RX_DATA, which)
                + u.getNetworkActivityBytes(BatteryStats.NETWORK_WIFI_RX_DATA, which);
    }

    /** Uid.getTcpBytesSent(which): mobile plus Wi-Fi bytes sent. */
    public static long getTcpBytesSent(BatteryStats.Uid u, int which) {
        return u.getNetworkActivityBytes(BatteryStats.NETWORK_MOBILE_TX_DATA, which)
                + u.getNetworkActivityBytes(BatteryStats.NETWORK_WIFI_TX_DATA, which);
    }

    /** PowerProfile.getNumSpeedSteps(): the speed steps of the first CPU cluster. */
    public static int getNumSpeedSteps(PowerProfile profile) {
        return profile.getNumSpeedStepsInCpuCluster(0);
    }
}
