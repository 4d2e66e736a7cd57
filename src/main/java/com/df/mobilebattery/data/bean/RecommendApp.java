/*
 * Holds one app promotion: campaign, package name, logo and big-icon URLs, app name, description,
 * download URL, count and interval. canShow logs the whole object as JSON and then reports whether
 * every field is filled in for display. Identity is the pair of campaign and package name, and
 * both must be non-null for equals and hashCode to work.
 */
package com.df.mobilebattery.data.bean;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.orhanobut.logger.Logger;

import java.io.Serializable;

public class RecommendApp implements Serializable {
    private String campaign;
    private String packageName;
    private String logoUrl;
    private String bigIconUrl;
    private String appName;
    private String desc;
    private String downLoadUrl;
    private int count;
    private int interval;

    /**
     * Returns true only when all seven strings are non-empty and both count and interval are
     * positive. For example, count 3 with interval 0 gives false.
     */
    public boolean canShow() {
        // Serializes and logs the entire object with Gson on every call, before any field is
        // checked.
        Logger.json(new Gson().toJson(this));
        // TextUtils.isEmpty treats null and "" the same, so either one blocks display.
        return !TextUtils.isEmpty(campaign) && !TextUtils.isEmpty(packageName)
                && !TextUtils.isEmpty(logoUrl) && !TextUtils.isEmpty(bigIconUrl)
                && !TextUtils.isEmpty(appName) && !TextUtils.isEmpty(desc)
                && !TextUtils.isEmpty(downLoadUrl) && count > 0 && interval > 0;
    }

    public String getCampaign() {
        return campaign;
    }

    public void setCampaign(String campaign) {
        this.campaign = campaign;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public String getBigIconUrl() {
        return bigIconUrl;
    }

    public void setBigIconUrl(String bigIconUrl) {
        this.bigIconUrl = bigIconUrl;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getDownLoadUrl() {
        return downLoadUrl;
    }

    public void setDownLoadUrl(String downLoadUrl) {
        this.downLoadUrl = downLoadUrl;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getInterval() {
        return interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RecommendApp that = (RecommendApp) o;

        // Compares campaign and package name only, and throws NullPointerException if either is
        // null on this object.
        return campaign.equals(that.campaign) && packageName.equals(that.packageName);
    }

    @Override
    public int hashCode() {
        // Combines the same two fields as equals: 31 times the campaign hash, plus the package
        // hash.
        int result = campaign.hashCode();
        result = 31 * result + packageName.hashCode();
        return result;
    }
}
