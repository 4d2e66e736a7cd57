package com.df.mobilebattery.saver.deep;

import android.accessibilityservice.AccessibilityService;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.provider.Settings;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.df.mobilebattery.data.bean.NqApplication;
import com.df.mobilebattery.utils.FileLogger;

import java.util.List;

/**
 * The accessibility service behind deep save. For each app it opens the app's details page with
 * request 133, presses force stop, confirms the dialog and goes back. The caller's
 * onActivityResult(133) then calls onActivityResume, which moves on to the next app.
 */
public class KillAppService extends AccessibilityService {

    private static final int REQUEST_KILL = 133;
    private static final String SETTINGS_PACKAGE = "com.android.settings";
    private static final String FORCE_STOP_ID = "com.android.settings:id/force_stop_button";
    private static final String CONFIRM_ID = "android:id/button1";

    private static final int STEP_IDLE = 0;
    private static final int STEP_FORCE_STOP = 1;
    private static final int STEP_CONFIRM = 2;
    private static final int STEP_BACK = 3;

    private static KillAppService instance;

    private List<NqApplication> apps;
    private KillListener listener;
    private int index;
    private int step = STEP_IDLE;
    private String forceStopText;

    /**
     * The running service, or null when accessibility has not started it.
     */
    public static KillAppService getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    @Override
    public void onDestroy() {
        stop();
        instance = null;
        super.onDestroy();
    }

    @Override
    public void onInterrupt() {
        stop();
    }

    public void startKill(Activity activity, List<NqApplication> apps, KillListener listener) {
        this.apps = apps;
        this.listener = listener;
        index = 0;
        forceStopText = getSettingsText("force_stop", "Force stop");
        listener.onStart();
        openApp(activity);
    }

    /**
     * Called when the details page of the current app has returned; an app left before force stop
     * was confirmed counts as not killed.
     */
    public void onActivityResume(Activity activity) {
        if (step == STEP_IDLE) {
            return;
        }
        if (step != STEP_BACK) {
            listener.onAppKilled(apps.get(index).packageName, false);
        }
        index++;
        openApp(activity);
    }

    private void openApp(Activity activity) {
        if (index >= apps.size()) {
            step = STEP_IDLE;
            listener.onFinished();
            return;
        }
        String pkg = apps.get(index).packageName;
        FileLogger.writeLogWithTag("KillAppService", "open " + pkg);
        step = STEP_FORCE_STOP;
        activity.startActivityForResult(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", pkg, null)), REQUEST_KILL);
        listener.onAppOpened(pkg);
    }

    private void stop() {
        if (step != STEP_IDLE) {
            step = STEP_IDLE;
            listener.onStopped();
        }
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        if (step != STEP_FORCE_STOP && step != STEP_CONFIRM) {
            return;
        }
        AccessibilityNodeInfo root = getRootInActiveWindow();
        String pkg = apps.get(index).packageName;
        if (step == STEP_FORCE_STOP) {
            AccessibilityNodeInfo button = findNode(root, FORCE_STOP_ID, forceStopText);
            if (button == null) {
                return;
            }
            if (button.isEnabled()) {
                click(button);
                step = STEP_CONFIRM;
            } else {
                // Force stop is disabled when the app is already stopped.
                step = STEP_BACK;
                listener.onAppKilled(pkg, false);
                performGlobalAction(GLOBAL_ACTION_BACK);
            }
        } else {
            AccessibilityNodeInfo confirm = findNode(root, CONFIRM_ID, null);
            if (confirm == null) {
                return;
            }
            click(confirm);
            step = STEP_BACK;
            listener.onAppKilled(pkg, true);
            performGlobalAction(GLOBAL_ACTION_BACK);
        }
    }

    /**
     * Depth-first search for a node with the given view id or, when text is not null, that text.
     */
    private static AccessibilityNodeInfo findNode(AccessibilityNodeInfo node, String viewId, String text) {
        if (node == null) {
            return null;
        }
        if (viewId.equals(node.getViewIdResourceName())
                || (text != null && node.getText() != null && text.equalsIgnoreCase(node.getText().toString()))) {
            return node;
        }
        for (int i = 0; i < node.getChildCount(); i++) {
            AccessibilityNodeInfo found = findNode(node.getChild(i), viewId, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Clicks the node, or its nearest clickable parent when the node itself is only a label.
     */
    private static void click(AccessibilityNodeInfo node) {
        while (node != null && !node.isClickable()) {
            node = node.getParent();
        }
        if (node != null) {
            node.performAction(AccessibilityNodeInfo.ACTION_CLICK);
        }
    }

    /**
     * The Settings app's own (localized) label, or the fallback when it cannot be read.
     */
    private String getSettingsText(String name, String fallback) {
        try {
            Resources res = getPackageManager().getResourcesForApplication(SETTINGS_PACKAGE);
            int id = res.getIdentifier(name, "string", SETTINGS_PACKAGE);
            if (id != 0) {
                return res.getString(id);
            }
        } catch (PackageManager.NameNotFoundException e) {
            FileLogger.writeLogWithTag("KillAppService", "no settings label " + name);
        }
        return fallback;
    }

    public interface KillListener {
        void onStart();

        void onAppOpened(String pkg);

        void onAppKilled(String pkg, boolean success);

        void onStopped();

        void onFinished();
    }
}
