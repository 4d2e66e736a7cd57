/*
 * Stores the settings of one battery mode: screen brightness, automatic brightness, screen
 * timeout, Wi-Fi, Bluetooth, vibration, auto-sync, vibration feedback and mobile data. It extends
 * LitePal's DataSupport, so it can be stored as a row, and it can also be serialized and cloned.
 * The two constructors take the same settings and differ only in how the mode is labelled: one
 * takes an int name id and the other a String name. equals and hashCode use every declared field,
 * including the selection flag and id.
 */
package com.df.mobilebattery.data.bean;

import java.io.Serializable;

import org.litepal.annotation.Column;
import org.litepal.crud.DataSupport;

public class BatteryModeItem extends DataSupport implements Serializable ,Cloneable{
    /**
     * Values meant for mModeType. setType and both constructors accept any int, so nothing forces
     * the type to be one of these three.
     */
    public static final int MODE_TYPE_LONG_STAND_BY = 0;
    public static final int MODE_TYPE_MY_MODE = 1;
    public static final int MODE_TYPE_NORMAL = 2;

    private int mNameId;
    private int mModeType;
    private int mScreenLightness;
    private boolean mAutoLightness;
    private int mScreenTimeout;
    private boolean mWifi;
    private boolean mBlueTooth;
    private boolean mVibra;
    private boolean mAutoSync;
    private boolean mVibraFeedback;
    private int mDetailsId;
    private boolean mMobileData;
    /**
     * A unique column, so two stored modes cannot share the same name string.
     */
    @Column(unique = true)
    private String mName;
    /**
     * Not a setting, but it still counts in equals and hashCode, so selecting a mode makes it
     * unequal to an unselected copy.
     */
    private boolean selected =false;
    /**
     * Also declared unique. It stays 0 until setId is called, because neither constructor sets it.
     */
    @Column(unique = true)
    private long id;


    /**
     * Labels the mode by name id only. mName stays null, id stays 0 and selected stays false.
     */
    public BatteryModeItem(int mNameId, int mModeType, int mScreenLightness,
                    boolean mAutoLightness, int mScreenTimeout, boolean mWifi,
                    boolean mBlueTooth, boolean mVibra, boolean mAutoSync,
                    boolean mVibraFeedback, int mDetailsId, boolean mMobileData) {
        this.mNameId = mNameId;
        this.mModeType = mModeType;
        this.mScreenLightness = mScreenLightness;
        this.mAutoLightness = mAutoLightness;
        this.mScreenTimeout = mScreenTimeout;
        this.mWifi = mWifi;
        this.mBlueTooth = mBlueTooth;
        this.mVibra = mVibra;
        this.mAutoSync = mAutoSync;
        this.mVibraFeedback = mVibraFeedback;
        this.mDetailsId = mDetailsId;
        this.mMobileData = mMobileData;
    }

    /**
     * Labels the mode by name string only. mNameId stays 0, and id and selected keep their
     * defaults.
     */
    public BatteryModeItem(String mName, int mModeType, int mScreenLightness,
                    boolean mAutoLightness, int mScreenTimeout, boolean mWifi,
                    boolean mBlueTooth, boolean mVibra, boolean mAutoSync,
                    boolean mVibraFeedback, int mDetailsId, boolean mMobileData) {
        this.mName = mName;
        this.mModeType = mModeType;
        this.mScreenLightness = mScreenLightness;
        this.mAutoLightness = mAutoLightness;
        this.mScreenTimeout = mScreenTimeout;
        this.mWifi = mWifi;
        this.mBlueTooth = mBlueTooth;
        this.mVibra = mVibra;
        this.mAutoSync = mAutoSync;
        this.mVibraFeedback = mVibraFeedback;
        this.mDetailsId = mDetailsId;
        this.mMobileData = mMobileData;
    }

    public String getName() {
        return mName;
    }

    public void setName(String mName) {
        this.mName = mName;
    }

    public int getType() {
        return mModeType;
    }

    public void setType(int type) {
        mModeType = type;
    }

    public int getScreenLightness() {
        return mScreenLightness;
    }

    public void setScreenLightness(int mScreenLightness) {
        this.mScreenLightness = mScreenLightness;
    }

    public boolean isAutoLightness() {
        return mAutoLightness;
    }

    public void setAutoLightness(boolean mAutoLightness) {
        this.mAutoLightness = mAutoLightness;
    }

    public int getScreenTimeout() {
        return mScreenTimeout;
    }

    public void setScreenTimeout(int mScreenTimeout) {
        this.mScreenTimeout = mScreenTimeout;
    }

    public boolean isWifiOn() {
        return mWifi;
    }

    public void setWifiOn(boolean mWifi) {
        this.mWifi = mWifi;
    }

    public boolean isBluetoothOn() {
        return mBlueTooth;
    }

    public void setBluetoothOn(boolean mBlueTooth) {
        this.mBlueTooth = mBlueTooth;
    }

    public boolean isVibraOn() {
        return mVibra;
    }

    public void setVibraOn(boolean mVibra) {
        this.mVibra = mVibra;
    }

    public boolean isAutoSync() {
        return mAutoSync;
    }

    public void setAutoSync(boolean mAutoSync) {
        this.mAutoSync = mAutoSync;
    }

    public boolean isVibraFeedbackOn() {
        return mVibraFeedback;
    }

    public void setVibraFeedbackOn(boolean mVibraFeedback) {
        this.mVibraFeedback = mVibraFeedback;
    }

    public boolean isMobileData() {
        return mMobileData;
    }

    public void setMobileData(boolean isOpen) {
        mMobileData = isOpen;
    }

    public int getDetails() {
        return mDetailsId;
    }

    public int getNameId() {
        return mNameId;
    }

    public void setNameId(int mNameId) {
        this.mNameId = mNameId;
    }

    public void setDetails(int mDetails) {
        this.mDetailsId = mDetails;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * Two items are equal only when every setting, the name id, the name, the selection flag and
     * the id all match. A null mName matches only another null mName.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        BatteryModeItem that = (BatteryModeItem) o;

        return mModeType==that.mModeType
                && mScreenLightness == that.mScreenLightness
                && mAutoLightness == that.mAutoLightness
                && mScreenTimeout == that.mScreenTimeout
                && mWifi == that.mWifi
                && mBlueTooth == that.mBlueTooth
                && mVibra == that.mVibra
                && mAutoSync == that.mAutoSync
                && mVibraFeedback == that.mVibraFeedback
                && mDetailsId == that.mDetailsId
                && mNameId == that.mNameId
                && mMobileData == that.mMobileData
                && selected == that.selected
                && id == that.id
            && (mName != null ? mName.equals(that.mName) : that.mName == null);
    }

    /**
     * Folds the same fields that equals compares, in a fixed order, with multiplier 31. Booleans
     * count as 1 or 0, and a null name counts as 0, so equal items always hash alike.
     */
    @Override
    public int hashCode() {
        int result = mName != null ? mName.hashCode() : 0;
        result = 31 * result + mModeType;
        result = 31 * result + mScreenLightness;
        result = 31 * result + (mAutoLightness ? 1 : 0);
        result = 31 * result + mScreenTimeout;
        result = 31 * result + (mWifi ? 1 : 0);
        result = 31 * result + (mBlueTooth ? 1 : 0);
        result = 31 * result + (mVibra ? 1 : 0);
        result = 31 * result + (mAutoSync ? 1 : 0);
        result = 31 * result + (mVibraFeedback ? 1 : 0);
        result = 31 * result + mDetailsId;
        result = 31 * result + mNameId;
        result = 31 * result + (mMobileData ? 1 : 0);
        result = 31 * result + (selected?1:0);
        // Mixes the high half of the long id into the low half. For id = 2^32 + 5, id >>> 32 is 1,
        // the XOR is 2^32 + 4, and the int cast keeps 4.
        result = 31 * result + (int) (id ^ (id >>> 32));
        return result;
    }

    /**
     * Object.clone makes a field-by-field copy, and implementing Cloneable lets it succeed. The
     * fields declared here are primitives or Strings, so the copy shares no mutable state through
     * them.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
