package com.df.mobilebattery.config;

/**
 * Minute tables read by utils.LevelTableUtils. More apps and more hours left give more minutes.
 */
public class BatteryLevelTables {

    /**
     * Extra minutes after a one-key optimise, as [low, high) ranges.
     * [0 no running apps found, 1 apps killed][hours left above 25, 15, 10, 5, 3, 1, else][low, high].
     */
    public static final int[][][] LEVEL_INTERVAL_RANGES = {
            {{20, 30}, {15, 25}, {10, 20}, {6, 12}, {4, 8}, {2, 5}, {1, 3}},
            {{40, 60}, {30, 45}, {20, 35}, {12, 20}, {8, 14}, {5, 9}, {2, 5}}
    };

    /**
     * Total minutes credited for deep-saving apps.
     * [apps: 1, 2, 3-6, 7-16, 17-20, above 20][hours left above 15, 10, 5, 2, else].
     */
    public static final int[][] DRIVER_TABLE = {
            {10, 8, 6, 4, 2},
            {18, 14, 10, 7, 4},
            {35, 28, 20, 13, 7},
            {60, 48, 35, 22, 12},
            {80, 64, 46, 30, 16},
            {100, 80, 58, 38, 20}
    };
}
