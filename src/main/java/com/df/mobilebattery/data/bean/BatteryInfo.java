package com.df.mobilebattery.data.bean;

/**
 * Battery usage categories a BatterySipper can be charged to.
 */
public class BatteryInfo {
    /**
     * APP is one application uid; KERNEL is uid 0 and MEDIASERVER the media server, both without
     * packages. The others are hardware consumers.
     */
    public enum DrainType {
        IDLE,
        CELL,
        PHONE,
        WIFI,
        BLUETOOTH,
        SCREEN,
        APP,
        KERNEL,
        MEDIASERVER
    }
}
