/*
 * Represents one installed app, identified by its package name, along with a checked flag (true by
 * default), pid, uid and a time value. The label is fetched lazily from PackageManager and kept in
 * labelName. The icon is fetched again on every call. A single PackageManager, taken from the
 * BTApplication instance on first use, is shared by all instances.
 */
package com.df.mobilebattery.data.bean;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.df.mobilebattery.base.BTApplication;

public class NqApplication {
    public String packageName;
    /**
     * An empty string means the label has not been loaded yet. It must stay non-null, because
     * getLabelName calls isEmpty on it.
     */
    public String labelName = "";
    public boolean isChecked = true;
    public int pid;
    public int uid;
    private Drawable icon;
    private int time;

    public NqApplication(String packageName) {
        this.packageName = packageName;
    }

    /**
     * Static, so it is fetched once and then shared across all entries.
     */
    private static PackageManager mPackageManager;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        NqApplication that = (NqApplication) o;

        // Identity is the package name alone, which must be non-null or this throws
        // NullPointerException.
        return packageName.equals(that.packageName);

    }

    @Override
    public int hashCode() {
        // By package name only, as equals, so equal entries hash alike whatever their labels.
        return packageName.hashCode();
    }

    /**
     * Returns the cached label when there is one. If the lookup fails, labelName stays empty, so
     * the next call tries the lookup again.
     */
    public String getLabelName() {
        if (!labelName.isEmpty()) {
            return labelName;
        }

        if (mPackageManager == null) {
            mPackageManager = BTApplication.getInstance().getPackageManager();
        }

        try {
            ApplicationInfo info = mPackageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            labelName = mPackageManager.getApplicationLabel(info).toString();
        } catch (PackageManager.NameNotFoundException e) {
        }
        return labelName;
    }

    public void setLabelName(String labelName) {
        this.labelName = labelName;
    }

    @Override
    public String toString() {
        // Calls getLabelName, so printing an entry can trigger a PackageManager lookup.
        return getLabelName() + "--" + packageName;
    }

    /**
     * Queries PackageManager on every call. If the package is not found, it returns whatever icon
     * was stored before, which may be null.
     */
    public Drawable getIcon() {
        if (mPackageManager == null) {
            mPackageManager = BTApplication.getInstance().getPackageManager();
        }

        try {
            icon = mPackageManager.getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }
}
