/*
 * Keeps a shared static ranking of per-app power use. loadRankList runs a PowerLoadTask, refills
 * rankList with its results minus the ignored package names, marks system entries, and schedules
 * itself again. getTopRankList sorts that shared list by power and returns only the non-system
 * entries.
 */
package com.df.mobilebattery.core;

import com.df.mobilebattery.base.BTApplication;
import com.df.mobilebattery.service.AppPowerDataAdapter.AppPowerInfo;
import com.df.mobilebattery.service.PowerLoadTask;
import com.df.mobilebattery.utils.FileLogger;
import com.df.mobilebattery.utils.SystemUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class RankManager {
    private static ArrayList<AppPowerInfo> rankList = new ArrayList<>();
    /**
     * Matched with contains, so only package names exactly equal to these strings are skipped.
     */
    private static final ArrayList<String> ignoredPackages = new ArrayList<>();
    static {
        ignoredPackages.add("system");
        ignoredPackages.add(".dataservices");
    }

    public static void loadRankList() {
        FileLogger.writeLogWithTag("rankList", "开始获取电量排行");
        new PowerLoadTask(new PowerLoadTask.PowerLoadListener() {
            @Override
            public void onProgress() {

            }

            @Override
            public void onResult(ArrayList<AppPowerInfo> results) {
                // The shared list is cleared and refilled in place, so a list already returned by
                // getRankList shows the new results.
                if (rankList == null) {
                    rankList = new ArrayList<>();
                } else if (!rankList.isEmpty()){
                    rankList.clear();
                }
                for (AppPowerInfo result : results) {
                    if (!ignoredPackages.contains(result.getPackageName())) {
                        rankList.add(result);
                        boolean isSystem = SystemUtils.isSystemApp(result.getPackageName(), BTApplication.getInstance());
                        String packageName = result.getPackageName();
                        // System apps and the two listed package names are flagged as system,
                        // which keeps them in getRankList but out of getTopRankList.
                        if (isSystem || "com.battery.saver".equals(packageName) || "com.zrgiu.antivirus".equals(packageName)) {
                            result.setSystem(true);
                        } else {
                            result.setSystem(false);
                        }
                    }
                }
                FileLogger.writeLogWithTag("rankList", "后台获取到电量排行:" + rankList.size());
                // Each finished load schedules another one 900000 ms (15 minutes) later, so one
                // call starts a repeating chain. Each round makes a new executor, shut down at
                // once so that its thread ends after the one task.
                ScheduledExecutorService executorService = Executors.newSingleThreadScheduledExecutor();
                executorService.schedule(new RankRefreshTask(), 900000L, TimeUnit.MILLISECONDS);
                executorService.shutdown();
            }
        }).execute();
    }

    /**
     * Replaces the shared list reference; the next load clears and refills whatever list is set
     * here.
     */
    public static void setRankList(ArrayList<AppPowerInfo> rankList) {
        RankManager.rankList = rankList;
    }

    public static ArrayList<AppPowerInfo> getRankList() {
        FileLogger.writeLogWithTag("rankList", "getRankData:" + rankList.size());
        return rankList;
    }

    public static ArrayList<AppPowerInfo> getTopRankList() {
        FileLogger.writeLogWithTag("rankList", "getRankTop2Data");
        ArrayList<AppPowerInfo> temps = new ArrayList<>();
        if (rankList != null && !rankList.isEmpty()){
            // Sorting reorders the shared rankList itself, highest power first; for example,
            // powers 2.5, 9.0 and 4.1 end up as 9.0, 4.1, 2.5, and getRankList callers see that
            // order too.
            Collections.sort(rankList, new Comparator<AppPowerInfo>() {
                public int compare(AppPowerInfo info1, AppPowerInfo info2) {
                    return Double.compare(info2.getPower(), info1.getPower());
                }
            });//排序
            // The result is a new list on each call; it is empty when rankList is null or empty.
            for (AppPowerInfo info : rankList) {
                if (!info.isSystem()) {
                    temps.add(info);
                }
            }
        }
        return temps;
    }
    /**
     * Used only as a Runnable for the scheduled executor, where it starts the next load.
     */
    private static class RankRefreshTask extends TimerTask {
        @Override
        public void run() {
            loadRankList();
        }
    }
}
