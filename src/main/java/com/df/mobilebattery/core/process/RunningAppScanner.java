/*
 * Lists running non-system apps as NqApplication entries. From Android N the list comes from
 * running services, and before that from running app processes. If that process list is empty, or
 * holds only one or two entries led by the package string checked there, it is rebuilt on Lollipop
 * and later by parsing ps output from a shared shell session. Each path drops system apps, names
 * in protectedProcesses and entries without a label or icon; getAppsExcludingHidden then drops
 * white-listed packages. ShellSession keeps one sh process open and ends each command's output
 * with an echoed marker line.
 */
package com.df.mobilebattery.core.process;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.df.mobilebattery.config.BatteryPrefs;
import com.df.mobilebattery.data.bean.NqApplication;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class RunningAppScanner {
    /**
     * Compared by exact equality with process or package names, so an entry like .dataservices
     * only matches that exact string. The list is public and mutable, so additions elsewhere
     * affect every scan.
     */
    public static List<String> protectedProcesses = new ArrayList<>();

    static {
        protectedProcesses.add("com.android.phone");
        protectedProcesses.add("android.process.acore");
        protectedProcesses.add("android.process.media");
        protectedProcesses.add("com.android.providers.telephony");
        protectedProcesses.add("com.zrgiu.antivirus");
        protectedProcesses.add("com.clean.cooler");
        protectedProcesses.add("system");
        protectedProcesses.add(".dataservices");
        protectedProcesses.add("com.battery.saver");
    }

    /**
     * Takes each running service's process name and cuts any colon suffix (com.example:remote
     * becomes com.example). Each non-system, unprotected name is kept once, in first-seen order.
     * Each kept name is then used as a package name for NqApplication.
     */
    public static List<NqApplication> getRunningServiceApps(Context context) {
        List<ActivityManager.RunningServiceInfo> runningServices = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
                .getRunningServices(Integer.MAX_VALUE);

        List<String> processNames = new ArrayList<>();

        for (ActivityManager.RunningServiceInfo service : runningServices) {
            String serviceProcessInfo = service.process;
            String procName = serviceProcessInfo.contains(":") ? serviceProcessInfo.substring(0, serviceProcessInfo.indexOf(":")) : serviceProcessInfo;

            if (!isSystemApp(procName, context)) {
                if (!protectedProcesses.contains(procName)) {
                    if (1 > Collections.frequency(processNames, procName)) {
                        processNames.add(procName);
                    }
                }
            }
        }
        List<NqApplication> results = new ArrayList<>();
        for (String processName : processNames) {
            NqApplication app = new NqApplication(processName);
            if (!TextUtils.isEmpty(app.getLabelName())
                    && app.getIcon() != null) {
                results.add(app);
            }
        }
        return results;
    }

    /**
     * A name PackageManager doesn't know leaves flags at 0, so it counts as not a system app.
     * FLAG_SYSTEM has the value 1, so comparing the masked value with 1 tests that bit.
     */
    private static boolean isSystemApp(String packageName, Context context) {
        int flags = 0;
        try {
            flags = context.getPackageManager().getPackageInfo(packageName, 0).applicationInfo.flags;
        } catch (PackageManager.NameNotFoundException ignored) {

        }
        return (flags & ApplicationInfo.FLAG_SYSTEM) == 1;
    }

    public static List<NqApplication> getRunningApps(Context context) {
        List<NqApplication> processList;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            processList = getRunningServiceApps(context);
        } else {
            List<ActivityManager.RunningAppProcessInfo> runningApps = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
                    .getRunningAppProcesses();

            if (runningApps == null) {
                runningApps = new ArrayList<>();
            }

            // A set, so a package shared by several processes appears once; iteration order is not
            // kept.
            Set<String> packageNames = new HashSet<>();

            // A list of one or two entries whose first process name contains this package string
            // is discarded as incomplete, so the ps fallback below runs.
            if (!runningApps.isEmpty() && runningApps.size() <= 2
                    && runningApps.get(0).processName.contains("com.battery.saver")) {
                runningApps.clear();
            }

            // A failed ps parse is printed and leaves the list empty, giving an empty result.
            if (runningApps.isEmpty() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                try {
                    runningApps.addAll(parsePsProcesses(context));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            for (ActivityManager.RunningAppProcessInfo processInfo : runningApps) {
                if (processInfo.pkgList != null) {
                    Collections.addAll(packageNames, processInfo.pkgList);
                }
            }

            processList = new ArrayList<>();
            for (String packageName : packageNames) {
                if (!isSystemApp(packageName, context) && !protectedProcesses.contains(packageName)) {
                    NqApplication app = new NqApplication(packageName);
                    if (!TextUtils.isEmpty(app.getLabelName())
                            && app.getIcon() != null) {
                        processList.add(app);
                    }
                }
            }
        }
        return processList;
    }

    /**
     * Filters getRunningApps by package name against the white list from BatteryPrefs.
     */
    public static List<NqApplication> getAppsExcludingHidden(Context context) {
        List<NqApplication> nqApplications = getRunningApps(context);
        List<NqApplication> result = new ArrayList<>();
        Set<String> whiteList = BatteryPrefs.getWhiteList(context);
        for (NqApplication app : nqApplications) {
            if (!whiteList.contains(app.packageName)) {
                result.add(app);
            }
        }
        return result;
    }

    /**
     * Runs ps and turns each 9-column line after the header into a RunningAppProcessInfo. The 9th
     * field is taken as the package and the 2nd as the pid, and the process name comes from the
     * package's ApplicationInfo. A line is skipped when its 3rd field is 10 or less or its 4th is
     * 0. If either field fails to parse, the check stops and the line is kept. Lines whose package
     * isn't installed or whose pid doesn't parse are dropped.
     */
    public static List<ActivityManager.RunningAppProcessInfo> parsePsProcesses(Context context) {
        List<ActivityManager.RunningAppProcessInfo> result = new ArrayList<>();
        String response = ShellSession.getInstance().execute("ps").toString();
        String[] columns;
        String[] lines = response.split("\n");
        for (int i = 1; i < lines.length; i++) {
            columns = lines[i].split("[\\s]+");
            if (columns.length == 9) {
                try {
                    if (Integer.parseInt(columns[2]) <= 10) {
                        continue;
                    }
                    if (Integer.parseInt(columns[3]) == 0) {
                        continue;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String packname = columns[8];
                try {
                    PackageManager pm = context.getPackageManager();
                    ApplicationInfo ai = pm.getPackageInfo(packname, 0).applicationInfo;
                    String procname = ai.processName;
                    int pid = Integer.parseInt(columns[1]);
                    ActivityManager.RunningAppProcessInfo proc = new ActivityManager.RunningAppProcessInfo(procname, pid, new String[]{packname});
                    result.add(proc);
                } catch (Exception err) {
                    continue;
                }
            }
        }
        return result;
    }

    /**
     * A class to wrap the behavior of a shell (used to chain commands).
     */
    private static class ShellSession {
        /**
         * Single shared session, created lazily under the class lock in getInstance.
         */
        private static ShellSession instance = null;
        /**
         * Shell command output reader.
         */
        private DataInputStream stdout;
        /**
         * Shell command input writer.
         */
        private DataOutputStream stdin;
        /**
         * Shell process.
         */
        private Process process;

        public static final int ERROR_INT = -1;

        private static final int DEFAULT_PERMISSION_INT = 255;

        /**
         * Result messages (logs)
         */
        public static final String[] resultMessages = {
                "Failure",
                "Success",
                "Permission denied",
                "not allowed to su"
        };

        /**
         * Echoed after each command batch; a line equal to it ends the read, so a command whose
         * own output contains that exact line is cut off there.
         */
        private static final String FINISH = "finish";

        /**
         * Static constructor (singleton).
         *
         * @return a shell session instance.
         */
        public synchronized static ShellSession getInstance() {
            if (instance == null) {
                instance = new ShellSession();
            }
            return instance;
        }

        /**
         * Opening the shell here means the first getInstance call pays for starting the process.
         */
        private ShellSession() {
            openShell();
        }

        /**
         * Execute a shell command.
         *
         * @param command a shell command.
         * @return an output object with the char array of the output.
         */
        public StringBuffer execute(String... command) {
            // Writes every command, then the echoed marker, and reads lines until the marker or
            // end of stream; the returned output excludes the marker. If the shell couldn't be
            // opened, stdin is null and an empty buffer is returned. Errors are printed and
            // whatever was read so far is returned.
            StringBuffer output = new StringBuffer();
            // opens the shell if it is not open yet
            openShell();
            if (null != stdin) {
                ShellResult result = new ShellResult();
                result.exitCode = 0;
                result.success = false;

                String s;
                try {
                    for (String comm : command) {
                        stdin.writeBytes(comm + "\n");
                    }
                    // The marker lets the read loop stop without closing the shell, so the same
                    // process serves later calls.
                    stdin.writeBytes("echo " + FINISH + "\n");
                    stdin.flush();
                    // read any output from stdout
                    BufferedReader stdInput = new BufferedReader(new InputStreamReader(stdout));
                    while ((s = stdInput.readLine()) != null) {
                        if (s.equals(FINISH)) {
                            result.exitCode = 0;
                            break;
                        }
                        output.append(s + "\n");
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    result.exitCode = ShellSession.ERROR_INT;
                } catch (IOException e) {
                    e.printStackTrace();
                    result.exitCode = ShellSession.DEFAULT_PERMISSION_INT;
                } catch (Exception e) {
                    result.exitCode = ShellSession.DEFAULT_PERMISSION_INT;
                    e.printStackTrace();
                }

            }
            return output;
        }

        /**
         * Open the shell command execution with its output and input.
         */
        public synchronized void openShell() {
            // Starts sh only when a stream is missing, with stderr merged into stdout. It then
            // drains start-up output up to the first marker, so the next execute reads only its
            // own output. Failures are printed and leave the streams as they were.
            try {
                if (null == stdin || null == stdout) {
                    this.process = new ProcessBuilder().command("sh").redirectErrorStream(true)
                            .start();
                    stdin = new DataOutputStream(this.process.getOutputStream());
                    stdout = new DataInputStream(this.process.getInputStream());
                    stdin.writeBytes("echo " + FINISH + "\n");
                    stdin.flush();
                    BufferedReader stdInput = new BufferedReader(new InputStreamReader(stdout));
                    String s;
                    // read any output
                    while ((s = stdInput.readLine()) != null) {
                        if (s.equals(FINISH)) {
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * The result type for a shell command that will be executed.
         */
        static class ShellResult {

            /**
             * Operation result. <br>
             * True if operation was successful.<br>
             * False otherwise.
             */
            boolean success;

            /**
             * Operation result code.<br>
             */
            int exitCode;
        }
    }

}
