package com.df.mobilebattery;

import static org.junit.Assert.assertEquals;

import com.df.mobilebattery.config.BatteryLevelTables;
import com.df.mobilebattery.utils.LevelTableUtils;

import org.junit.Test;

public class LevelTableTest {

    @Test
    public void optimiseMinutesAreDrawnFromTheRangeOfTheHoursBandAndWhetherAppsWereFound() {
        // hours left around each band bound (above 25, 15, 10, 5, 3, 1, else) and the band it falls in
        int[] hours = {26, 25, 16, 15, 11, 10, 6, 5, 4, 3, 2, 1, 0};
        int[] bands = {0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6};
        for (int i = 0; i < hours.length; i++) {
            for (int apps : new int[]{0, 1, 9}) {
                int[] range = BatteryLevelTables.LEVEL_INTERVAL_RANGES[apps == 0 ? 0 : 1][bands[i]];
                int min = Integer.MAX_VALUE;
                int max = Integer.MIN_VALUE;
                for (int draw = 0; draw < 500; draw++) {
                    int minutes = LevelTableUtils.randomForLevel(apps, hours[i]);
                    min = Math.min(min, minutes);
                    max = Math.max(max, minutes);
                }
                // [low, high): every value from low to high - 1 can come, nothing else
                String what = apps + " apps, " + hours[i] + " h";
                assertEquals(what, range[0], min);
                assertEquals(what, range[1] - 1, max);
            }
        }
    }

    @Test
    public void deepSaveMinutesAreReadByAppCountRowAndHoursColumn() {
        // app count around each row bound (1, 2, 3-6, 7-16, 17-20, above 20), with hours above 15
        int[] apps = {1, 2, 3, 6, 7, 16, 17, 20, 21};
        int[] rows = {0, 1, 2, 2, 3, 3, 4, 4, 5};
        for (int i = 0; i < apps.length; i++) {
            assertEquals(apps[i] + " apps", BatteryLevelTables.DRIVER_TABLE[rows[i]][0],
                    LevelTableUtils.tableValueForLevel(apps[i], 16));
        }
        // hours left around each column bound (above 15, 10, 5, 2, else), for 7 apps
        int[] hours = {16, 15, 11, 10, 6, 5, 3, 2, 0};
        int[] columns = {0, 1, 1, 2, 2, 3, 3, 4, 4};
        for (int i = 0; i < hours.length; i++) {
            assertEquals(hours[i] + " h", BatteryLevelTables.DRIVER_TABLE[3][columns[i]],
                    LevelTableUtils.tableValueForLevel(7, hours[i]));
        }
        // no apps credits nothing
        assertEquals(0, LevelTableUtils.tableValueForLevel(0, 16));
    }
}
