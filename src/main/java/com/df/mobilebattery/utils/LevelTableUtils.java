/*
 * Maps a battery level, together with a direction flag or a step index, to a value from the fixed
 * tables in BatteryLevelTables. randomForLevel picks one of seven level bands and one of two
 * direction rows, then draws a random integer inside that band's pair. tableValueForLevel picks
 * one of five level columns and one of six index rows and returns the stored entry. Neither method
 * keeps state.
 */
package com.df.mobilebattery.utils;

import com.df.mobilebattery.config.BatteryLevelTables;

public class LevelTableUtils {
    /**
     * isIncrease equal to 0 selects row 0 of LEVEL_INTERVAL_RANGES, and any other value selects
     * row 1. currentLevel picks the band: above 25 is 0, 16–25 is 1, 11–15 is 2, 6–10 is 3, 4–5 is
     * 4, 2–3 is 5, and 1 or less (negatives included) is 6. Only entries 0 and 1 of each pair are
     * read, as low and high.
     */
    public static int randomForLevel(int isIncrease, int currentLevel) {
        int tmp = 0;

        // This outer if has no braces. It still branches correctly because the inner if takes the
        // first else and this if takes the second. Adding any statement between them would
        // reattach the else branches.
        if (currentLevel>25)
            if (isIncrease == 0) {
                // Math.random is in [0, 1), so the value runs from low up to just below high
                // before the int cast truncates toward zero. For a pair {2, 5}, a draw of 0.7
                // gives 2 + 0.7*3 = 4.1, which is returned as 4. When both ends are non-negative,
                // high itself is never returned, and equal ends always return low.
                tmp = (int) (BatteryLevelTables.LEVEL_INTERVAL_RANGES[0][0][0] + Math
                        .random()
                        * (BatteryLevelTables.LEVEL_INTERVAL_RANGES[0][0][1] - BatteryLevelTables.LEVEL_INTERVAL_RANGES[0][0][0]));
            }

            else {
                tmp = (int) (BatteryLevelTables.LEVEL_INTERVAL_RANGES[1][0][0] + Math
                        .random()
                        * (BatteryLevelTables.LEVEL_INTERVAL_RANGES[1][0][1] - BatteryLevelTables.LEVEL_INTERVAL_RANGES[1][0][0]));
            }
        else if (currentLevel>15) {
            // 电量大于15
            // 随机取斜率范围
            if (isIncrease == 0) {
                tmp = (int) (BatteryLevelTables.LEVEL_INTERVAL_RANGES[0][1][0] + Math
                        .random()
                        * (BatteryLevelTables.LEVEL_INTERVAL_RANGES[0][1][1] - BatteryLevelTables.LEVEL_INTERVAL_RANGES[0][1][0]));
            } else {
                tmp = (int) (BatteryLevelTables.LEVEL_INTERVAL_RANGES[1][1][0] + Math
                        .random()
                        * (BatteryLevelTables.LEVEL_INTERVAL_RANGES[1][1][1] - BatteryLevelTables.LEVEL_INTERVAL_RANGES[1][1][0]));
            }

        } else if (currentLevel>10) {
            // 电量大于10
            // 随机取斜率范围
            if (isIncrease == 0) {
                tmp = (int) (BatteryLevelTables.LEVEL_INTERVAL_RANGES[0][2][0] + Math
                        .random()
                        * (BatteryLevelTables.LEVEL_INTERVAL_RANGES[0][2][1] - BatteryLevelTables.LEVEL_INTERVAL_RANGES[0][2][0]));
            } else {
                tmp = (int) (BatteryLevelTables.LEVEL_INTERVAL_RANGES[1][2][0] + Math
                        .random()
                        * (BatteryLevelTables.LEVEL_INTERVAL_RANGES[1][2][1] - BatteryLevelTables.LEVEL_INTERVAL_RANGES[1][2][0]));
            }
        } else if (currentLevel>5) {
            // 电量大于5
            // 随机取斜率范围
            if (isIncrease == 0) {
                tmp = (int) (BatteryLevelTables.LEVEL_INTERVAL_RANGES[0][3][0] + Math
                        .random()
                        * (BatteryLevelTables.LEVEL_INTERVAL_RANGES[0][3][1] - BatteryLevelTables.LEVEL_INTERVAL_RANGES[0][3][0]));
            } else {
                tmp = (int) (BatteryLevelTables.LEVEL_INTERVAL_RANGES[1][3][0] + Math
                        .random()
                        * (BatteryLevelTables.LEVEL_INTERVAL_RANGES[1][3][1] - BatteryLevelTables.LEVEL_INTERVAL_RANGES[1][3][0]));
            }
        } else if (currentLevel>3) {
            // 电量大于3
            // 随机取斜率范围
            if (isIncrease == 0) {
                tmp = (int) (BatteryLevelTables.LEVEL_INTERVAL_RANGES[0][4][0] + Math
                        .random()
                        * (BatteryLevelTables.LEVEL_INTERVAL_RANGES[0][4][1] - BatteryLevelTables.LEVEL_INTERVAL_RANGES[0][4][0]));
            } else {
                tmp = (int) (BatteryLevelTables.LEVEL_INTERVAL_RANGES[1][4][0] + Math
                        .random()
                        * (BatteryLevelTables.LEVEL_INTERVAL_RANGES[1][4][1] - BatteryLevelTables.LEVEL_INTERVAL_RANGES[1][4][0]));
            }
        } else if (currentLevel>1) {
            // 电量大于1
            // 随机取斜率范围
            if (isIncrease == 0) {
                tmp = (int) (BatteryLevelTables.LEVEL_INTERVAL_RANGES[0][5][0] + Math
                        .random()
                        * (BatteryLevelTables.LEVEL_INTERVAL_RANGES[0][5][1] - BatteryLevelTables.LEVEL_INTERVAL_RANGES[0][5][0]));
            } else {
                tmp = (int) (BatteryLevelTables.LEVEL_INTERVAL_RANGES[1][5][0] + Math
                        .random()
                        * (BatteryLevelTables.LEVEL_INTERVAL_RANGES[1][5][1] - BatteryLevelTables.LEVEL_INTERVAL_RANGES[1][5][0]));
            }
        } else {
            // 电量不大于1
            // 随机取斜率范围
            if (isIncrease == 0) {
                tmp = (int) (BatteryLevelTables.LEVEL_INTERVAL_RANGES[0][6][0] + Math
                        .random()
                        * (BatteryLevelTables.LEVEL_INTERVAL_RANGES[0][6][1] - BatteryLevelTables.LEVEL_INTERVAL_RANGES[0][6][0]));
            } else {
                tmp = (int) (BatteryLevelTables.LEVEL_INTERVAL_RANGES[1][6][0] + Math
                        .random()
                        * (BatteryLevelTables.LEVEL_INTERVAL_RANGES[1][6][1] - BatteryLevelTables.LEVEL_INTERVAL_RANGES[1][6][0]));
            }
        }
        return tmp;
    }

    /**
     * Unlike randomForLevel, here the level picks the second index (column) of DRIVER_TABLE and
     * the step index picks the first (row). Columns: level above 15 is 0, 11–15 is 1, 6–10 is 2,
     * 3–5 is 3, and 2 or less is 4. Rows: index above 20 is 5, 17–20 is 4, 7–16 is 3, 3–6 is 2, 2
     * is 1, and 1 is 0. For index 10 and level 12 the result is DRIVER_TABLE[3][1].
     */
    public static int tableValueForLevel(int index, int currentLevel){
        int currentslope = 0;
        // Levels above 25 also land in this column, because the cut-offs here stop at 15 rather
        // than 25.
        if (currentLevel>15) {
            // 电量大于15
            if (index>20) {
                currentslope = BatteryLevelTables.DRIVER_TABLE[5][0];
            } else if (index>16){
                currentslope = BatteryLevelTables.DRIVER_TABLE[4][0];
            }else if (index>6){
                currentslope = BatteryLevelTables.DRIVER_TABLE[3][0];
            }else if (index>=3){
                currentslope = BatteryLevelTables.DRIVER_TABLE[2][0];
            }else if (index==2){
                currentslope = BatteryLevelTables.DRIVER_TABLE[1][0];
            }else if (index==1){
                currentslope = BatteryLevelTables.DRIVER_TABLE[0][0];
            }

        } else if (currentLevel>10) {
            // 电量大于10
            if (index>20) {
                currentslope = BatteryLevelTables.DRIVER_TABLE[5][1];
            } else if (index>16){
                currentslope = BatteryLevelTables.DRIVER_TABLE[4][1];
            }else if (index>6){
                currentslope = BatteryLevelTables.DRIVER_TABLE[3][1];
            }else if (index>=3){
                currentslope = BatteryLevelTables.DRIVER_TABLE[2][1];
            }else if (index==2){
                currentslope = BatteryLevelTables.DRIVER_TABLE[1][1];
            }else if (index==1){
                currentslope = BatteryLevelTables.DRIVER_TABLE[0][1];
            }
        } else if (currentLevel>5) {
            // 电量大于5
            if (index>20) {
                currentslope = BatteryLevelTables.DRIVER_TABLE[5][2];
            } else if (index>16){
                currentslope = BatteryLevelTables.DRIVER_TABLE[4][2];
            }else if (index>6){
                currentslope = BatteryLevelTables.DRIVER_TABLE[3][2];
            }else if (index>=3){
                currentslope = BatteryLevelTables.DRIVER_TABLE[2][2];
            }else if (index==2){
                currentslope = BatteryLevelTables.DRIVER_TABLE[1][2];
            }else if (index==1){
                currentslope = BatteryLevelTables.DRIVER_TABLE[0][2];
            }
        } else if (currentLevel>2) {
            // 电量大于2
            if (index>20) {
                currentslope = BatteryLevelTables.DRIVER_TABLE[5][3];
            } else if (index>16){
                currentslope = BatteryLevelTables.DRIVER_TABLE[4][3];
            }else if (index>6){
                currentslope = BatteryLevelTables.DRIVER_TABLE[3][3];
            }else if (index>=3){
                currentslope = BatteryLevelTables.DRIVER_TABLE[2][3];
            }else if (index==2){
                currentslope = BatteryLevelTables.DRIVER_TABLE[1][3];
            }else if (index==1){
                currentslope = BatteryLevelTables.DRIVER_TABLE[0][3];
            }
        } else {
            // 电量不大于2
            if (index>20) {
                currentslope = BatteryLevelTables.DRIVER_TABLE[5][4];
            } else if (index>16){
                currentslope = BatteryLevelTables.DRIVER_TABLE[4][4];
            }else if (index>6){
                currentslope = BatteryLevelTables.DRIVER_TABLE[3][4];
            }else if (index>=3){
                currentslope = BatteryLevelTables.DRIVER_TABLE[2][4];
            }else if (index==2){
                currentslope = BatteryLevelTables.DRIVER_TABLE[1][4];
            }else if (index==1){
                currentslope = BatteryLevelTables.DRIVER_TABLE[0][4];
            }
        }
        // An index of 0 or below matches no branch at any level, so currentslope stays 0 and 0 is
        // returned without reading the table.
        return currentslope;
    }
}
