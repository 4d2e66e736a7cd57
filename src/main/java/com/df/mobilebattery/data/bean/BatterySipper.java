/*
 * Records how much battery one drain source has used, together with a display name and icon, and
 * sorts entries so the largest drain comes first. One constructor builds the entry from a
 * BatteryStats.Uid and an array of values, whose first element becomes the drain value. That
 * constructor resolves the name and icon by uid through PackageManager, using the per-instance
 * cache mUidCache. The other two constructors take a package name, with an optional uid, and look
 * up the label and icon of that one package. The percentage of the total drain is not computed
 * here; callers supply it through setPercent.
 */
package com.df.mobilebattery.data.bean;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.BatteryStats;

import java.util.HashMap;

/**
 * A helper class to retain the power usage information for an application.
 */
public class BatterySipper implements Comparable<BatterySipper>{
    /**
     * Keyed by the uid written as a decimal string. getNameIcon fills it, and
     * getQuickNameIconForUid reads it. As an instance field, it lasts only as long as this object.
     */
    private final HashMap<String, UidToDetail> mUidCache = new HashMap<String, UidToDetail>();
    private final Context mContext;
    private String name;
    private Drawable icon;
    private String defaultPackageName;
    private BatteryInfo.DrainType drainType;
    private BatteryStats.Uid uidObj;
    private double[] values;
    private double value;
    private double percent;
    private String mPkgName;
    private int mUid;

    long usageTime;
    long cpuTime;
    long wakeLockTime;
    long cpuFgTime;
    long wifiRunningTime;
    long gpsTime;
    long tcpBytesReceived;
    long tcpBytesSent;
    double noCoveragePercent;

    /**
     * A null values array leaves value at 0.0. A null uid leaves name and icon null and drainType
     * as passed.
     */
    public BatterySipper(Context context, BatteryInfo.DrainType dt, BatteryStats.Uid u, double[] v) {
        super();
        mContext = context;
        values = v;
        drainType = dt;
        // Takes element 0 as the drain value, so a non-null but empty array throws
        // ArrayIndexOutOfBoundsException here.
        if (values != null)
            value = values[0];
        uidObj = u;
        if (u != null) {
            getQuickNameIconForUid(u);
        }
    }

    /**
     * Always an APP drain. mUid stays 0, and if the package is not installed, name and icon stay
     * null.
     */
    public BatterySipper(Context context, String pkgName, double value) {
        super();
        mContext = context;
        this.value = value;
        drainType = BatteryInfo.DrainType.APP;
        mPkgName = pkgName;
        getQuickNameIcon(pkgName);
    }

    /**
     * The name argument is used as a package name, both for getPkgName and for the label and icon
     * lookup.
     */
    public BatterySipper(Context context, String name, int uid, double value) {
        super();
        mContext = context;
        this.value = value;
        mUid = uid;
        mPkgName = name;
        drainType = BatteryInfo.DrainType.APP;
        getQuickNameIcon(name);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    /**
     * The arguments are swapped so larger values sort first. With this at 5.0 and other at 2.0,
     * Double.compare(2.0, 5.0) returns -1, so this entry comes earlier.
     */
    @Override
    public int compareTo(BatterySipper other) {
        // Return bigger drains to the top
        return Double.compare(other.getValue(), getValue());
    }

    public double[] getValues() {
        return values;
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }

    public BatteryStats.Uid getUidObj() {
        return uidObj;
    }

    public String getDefaultPackageName() {
        return defaultPackageName;
    }

    public BatteryInfo.DrainType getDrainType() {
        return drainType;
    }

    public double getPercentOfTotal() {
        return percent;
    }

    public void setPercent(double percentOfTotal) {
        percent = percentOfTotal;
    }

    /**
     * Resolves a name and icon for every package sharing this uid. A single package supplies its
     * own label. Several packages are named by the first shared-user label found. The result is
     * stored in mUidCache.
     */
    private void getNameIcon() {
        final PackageManager pm = mContext.getPackageManager();

        final int uid = uidObj.getUid();

        Drawable defaultActivityIcon = pm.getDefaultActivityIcon();
        String[] packages = pm.getPackagesForUid(uid);
        if (packages != null) {
            // Works on a copy so labels can replace entries while packages keeps the raw names,
            // which defaultPackageName and the shared-user loop still need.
            String[] packageLabels = new String[packages.length];
            System.arraycopy(packages, 0, packageLabels, 0, packages.length);

            // Convert package names to user-facing labels where possible
            for (int i = 0; i < packageLabels.length; i++) {
                try {
                    ApplicationInfo ai = pm.getApplicationInfo(packageLabels[i], 0);
                    CharSequence label = ai.loadLabel(pm);
                    if (label != null) {
                        packageLabels[i] = label.toString();
                    }
                    // The first package that has an icon supplies both the icon and
                    // defaultPackageName. The break leaves any later entries unconverted, still
                    // holding package names.
                    if (ai.icon != 0) {
                        defaultPackageName = packages[i];
                        icon = ai.loadIcon(pm);
                        break;
                    }
                } catch (PackageManager.NameNotFoundException e) {
                }
            }
            // Falls back to the system's default activity icon when no package yielded one.
            if (icon == null) {
                icon = defaultActivityIcon;
            }
            // With one package, the name is its label, or its package name if the lookup failed.
            if (packageLabels.length == 1) {
                name = packageLabels[0];
            } else {
                for (String pkgName : packages) {
                    try {
                        PackageInfo pi = pm.getPackageInfo(pkgName, 0);
                        // A sharedUserLabel of 0 means the package declares no shared-user label.
                        // If no package has one, name is left unchanged.
                        if (pi.sharedUserLabel != 0) {
                            final CharSequence nm = pm.getText(pkgName,
                                    pi.sharedUserLabel, pi.applicationInfo);
                            if (nm != null) {
                                name = nm.toString();
                                if (pi.applicationInfo.icon != 0) {
                                    defaultPackageName = pkgName;
                                    icon = pi.applicationInfo.loadIcon(pm);
                                }
                                break;
                            }
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                    }
                }
            }
            // Caches the resolved name, icon and package under the uid string.
            final String uidStr = Integer.toString(uidObj.getUid());
            final UidToDetail utd = new UidToDetail();
            utd.name = name;
            utd.icon = icon;
            utd.packageName = defaultPackageName;
            mUidCache.put(uidStr, utd);
        } else {
            // With no packages, the uid number itself becomes the name, for example "1000".
            name = Integer.toString(uid);
        }
    }

    private void getQuickNameIcon(String pkgName) {
        final PackageManager pm = mContext.getPackageManager();
        try {
            ApplicationInfo appInfo = pm.getApplicationInfo(pkgName, 0);
            icon = appInfo.loadIcon(pm);
            // loadLabel then toString. A missing package is logged, and name and icon are left
            // unchanged.
            name = appInfo.loadLabel(pm).toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * On a cache hit, copies the stored details. Otherwise, a uid with no packages is classified
     * rather than named, and uid 0 becomes a KERNEL drain.
     */
    private void getQuickNameIconForUid(BatteryStats.Uid uidObj) {
        final int uid = uidObj.getUid();
        final String uidString = Integer.toString(uid);
        if (mUidCache.containsKey(uidString)) {
            final UidToDetail utd = mUidCache.get(uidString);
            defaultPackageName = utd.packageName;
            name = utd.name;
            icon = utd.icon;
        } else {
            final PackageManager pm = mContext.getPackageManager();
            String[] packages = pm.getPackagesForUid(uid);
            if (packages == null) {
                if (uid == 0) {
                    drainType = BatteryInfo.DrainType.KERNEL;
                } else if ("mediaserver".equals(name)) {
                    drainType = BatteryInfo.DrainType.MEDIASERVER;
                }
            } else {
                getNameIcon();
            }
        }
    }

    public String getPkgName() {
        return mPkgName;
    }

    /**
     * The three details cached per uid in mUidCache.
     */
    static class UidToDetail {
        String name;
        Drawable icon;
        String packageName;
    }

    /**
     * Non-zero only when the name-and-uid constructor was used.
     */
    public int getUid() {
        return mUid;
    }
}
