// Stand-in for the hidden battery-stats API that PowerCalculator was written against: the class
// com.android.internal.os.BatteryStatsImpl (absent from Android 15's framework) and, as static
// helpers, the older members Android 15 dropped from BatteryStats.Uid, BatteryStats.Uid.Proc,
// PowerProfile and IBatteryStats. Android 15 no longer hands out the parcelled stats: the stand-in
// holds the per-uid stats a device would report, set with setDeviceStats. getStatistics parcels their
// uids and CREATOR reads them back, with network totals summed from the uids' own bytes; with none set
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
            BatteryStatsImpl stats = new BatteryStatsImpl();
            for (int i = in.readInt(); i > 0; i--) {
                int uid = in.readInt();
                stats.uidStats.put(uid, deviceStats.get(uid));
            }
            return stats;
        }

        public BatteryStatsImpl[] newArray(int size) {
            return new BatteryStatsImpl[size];
        }
    };

    private static SparseArray<BatteryStats.Uid> deviceStats;

    private final SparseArray<BatteryStats.Uid> uidStats = new SparseArray<>();

    /** The per-uid stats the device reports; null for none. */
    public static void setDeviceStats(SparseArray<BatteryStats.Uid> stats) {
        deviceStats = stats;
    }

    public SparseArray<? extends BatteryStats.Uid> getUidStats() {
        return uidStats;
    }

    public long getMobileTcpBytesReceived(int which) {
        return sum(BatteryStats.NETWORK_MOBILE_RX_DATA, which);
    }

    public long getMobileTcpBytesSent(int which) {
        return sum(BatteryStats.NETWORK_MOBILE_TX_DATA, which);
    }

    public long getTotalTcpBytesReceived(int which) {
        return getMobileTcpBytesReceived(which) + sum(BatteryStats.NETWORK_WIFI_RX_DATA, which);
    }

    public long getTotalTcpBytesSent(int which) {
        return getMobileTcpBytesSent(which) + sum(BatteryStats.NETWORK_WIFI_TX_DATA, which);
    }

    private long sum(int type, int which) {
        long bytes = 0;
        for (int i = 0; i < uidStats.size(); i++) {
            bytes += uidStats.valueAt(i).getNetworkActivityBytes(type, which);
        }
        return bytes;
    }

    public long getRadioDataUptime() {
        return 0;
    }

    /** IBatteryStats.getStatistics(), which Android 15 no longer has. */
    public static byte[] getStatistics(IBatteryStats service) throws RemoteException {
        if (deviceStats == null) {
            throw new RemoteException("IBatteryStats.getStatistics() is not available");
        }
        Parcel parcel = Parcel.obtain();
        parcel.writeInt(deviceStats.size());
        for (int i = 0; i < deviceStats.size(); i++) {
            parcel.writeInt(deviceStats.keyAt(i));
        }
        byte[] data = parcel.marshall();
        parcel.recycle();
        return data;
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
