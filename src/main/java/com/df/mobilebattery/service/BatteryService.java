/*
 * Runs as a sticky Android service that keeps a battery status notification in the foreground,
 * reacts to battery updates from PowerStateManager, and raises low-charge and high-charge alerts.
 * Other components drive it with start intents built by createCommandIntent, and handleCommand
 * dispatches on their integer "command_id" extra. onCreate gets the notification manager, may show
 * the status notification, adds the service as a PowerStateManager listener and reapplies the
 * stored mode. onFinished is the listener callback where level and plug state decide alerts, mode
 * restoration and ad requests. The builder, notification and remoteViews fields are shared:
 * showForegroundNotification creates them, and the refresh commands reuse them only after a
 * notification exists.
 */
package com.df.mobilebattery.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.annotation.Nullable;
import android.support.v7.app.NotificationCompat;
import android.text.Html;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.battery.saver.R;
import com.df.mobilebattery.activity.normal.BatteryMainActivity;
import com.df.mobilebattery.activity.normal.ModeListActivity;
import com.df.mobilebattery.activity.optimize.OneKeyOptimizeActivity;
import com.df.mobilebattery.ad.dofun.DoFunAdLoader;
import com.df.mobilebattery.ad.koala.KikaAdLoader;
import com.df.mobilebattery.base.BTApplication;
import com.df.mobilebattery.config.AdConfig;
import com.df.mobilebattery.config.AppHelper;
import com.df.mobilebattery.config.BatteryPrefs;
import com.df.mobilebattery.core.RankManager;
import com.df.mobilebattery.core.PowerStateManager;
import com.df.mobilebattery.core.calculation.CalculationListener;
import com.df.mobilebattery.core.calculation.TimeEstimator;
import com.df.mobilebattery.data.bean.BatteryModeItem;
import com.df.mobilebattery.utils.FileLogger;
import com.df.mobilebattery.utils.ModeUtils;
import com.df.mobilebattery.utils.SystemUtils;
import com.library.ad.core.AdRequests;
import com.library.ad.core.AdRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.litepal.crud.DataSupport;

public class BatteryService extends Service implements CalculationListener
{

    /**
     * Set to the service itself in onCreate; getNotificationBackgroundRes and updateTimeLeft read
     * preferences through it.
     */
    private Context appContext;
    /**
     * Singleton taken in onCreate; onDestroy calls unregister on it.
     */
    private PowerStateManager batteryStateManager;

    /**
     * Log tag for the entries written when the high-charge and low-charge alerts are shown.
     */
    final String modeSaveTag = "mode_save";
    private final String logTag = "BatteryService";

    /**
     * 通知管理员
     */
    NotificationManager notificationManager;

    /**
     * 前台运行
     */
    Notification notification;

    /**
     * 提醒通知
     */
    Notification alertNotification;

    /**
     * 计数使用
     */
    Timer timer;

    /**
     * 通知ID. startForeground needs an id other than 0, and the alerts use 1.
     */
    int notificationId = 2;

    /**
     * 提醒通知的阈值
     */
    int lowPowerThreshold = 20;

    /**
     * 电量高的阈值
     */
    int highPowerThreshold = 80;

    /**
     * 提醒通知ID
     */
    int alertNotificationId = 1;

    /**
     * notify customized view
     */
    RemoteViews remoteViews;

    /**
     * 低电量提醒重置广播, registered by showLowPowerNotification
     */
    BroadcastReceiver lowPowerClearReceiver;

    /**
     * Created by showForegroundNotification and reused by commands 7 and 8, which rebuild the
     * notification from it with fresh views.
     */
    NotificationCompat.Builder builder;

    /**
     * 创建用于前台运行服务的{@link Intent}
     *
     * @param context
     *            {@link Context}
     * @param commandId
     *            用于处理对应的任务
     * @return {@link Intent}
     */
    public static Intent createCommandIntent(Context context, int commandId)
    {

        // The id is read back in handleCommand with -1 as the default, so an intent without the
        // extra falls through to the default case.
        Intent intent = new Intent(context, BatteryService.class);
        intent.putExtra("command_id", commandId);
        return intent;

    }

    /**
     * Returning null means the service can only be started with commands, not bound.
     */
    @Override
    @Nullable
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        // Must be assigned before showForegroundNotification, because building the views reads
        // preferences through appContext.
        appContext = this;

        // The manager has to exist before showForegroundNotification calls notify on it.
        if (notificationManager == null)
        {
            notificationManager = (NotificationManager) getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        }

        // The same singleton receives this service as a listener in registerBatteryListener.
        batteryStateManager = PowerStateManager.getInstance(getApplicationContext());
        // The status notification is only shown at creation when the notification-bar preference
        // is on; command 1 can show it later.
        boolean isshow = BatteryPrefs.isSwitchNotificationBarShow(BatteryService.this);
        if (isshow)
        {
            showForegroundNotification();
        }
        // Besides adding the listener, this runs onFinished once, so alerts are checked against
        // the current battery state at startup.
        registerBatteryListener();
        // Reapplies the mode stored in preferences each time the service is created.
        applySelectedMode();
        // 开机去低优加载排行表
        scheduleDeferredInit();

    }

    /**
     * 延迟初始化，排行加载在开机5秒后开始
     */
    private void scheduleDeferredInit()
    {
        // The rank list is only loaded on devices where isModernOrSpecialDevice is false. The
        // single-thread executor runs the load 5 seconds later, off the main thread, and is shut
        // down at once, so its thread ends after that one task.
        if (!SystemUtils.isModernOrSpecialDevice())
        {
            ScheduledExecutorService executorService = Executors.newSingleThreadScheduledExecutor();

            executorService.schedule(new Runnable()
            {
                @Override
                public void run()
                {
                    RankManager.loadRankList();
                }
            }, 5000, TimeUnit.MILLISECONDS);
            executorService.shutdown();
        }
    }

    /**
     * Nothing happens when a calculation starts; only onFinished reacts to results.
     */
    @Override
    public void onStarted()
    {

    }

    /**
     * 应用用户选择的模式
     */
    private void applySelectedMode()
    {
        // An id of 0 means no mode has been stored, so no database lookup is made.
        long currentModeId = BatteryPrefs.getCurrentModeId(this);
        if (currentModeId != 0)
        {
            BatteryModeItem modeItem = DataSupport.find(BatteryModeItem.class, currentModeId);
            // A stored id without a matching record leaves the current settings unchanged.
            if (modeItem != null)
            {
                ModeUtils.applyMode(modeItem, this);
            }
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Stops PowerStateManager from delivering further callbacks to a destroyed service.
        if (batteryStateManager != null)
        {
            batteryStateManager.unregister();
        }
        // A pending one-minute timer (command 11) ends with the service; clearing the task flag
        // lets the next full-charge check start it again.
        if (timer != null)
        {
            timer.cancel();
            timer = null;
            BatteryPrefs.setFullTaskStatus(this, false);
        }
        if (lowPowerClearReceiver != null)
        {
            // Drops the dismissal receiver left by the most recent low-charge alert.
            unregisterReceiver(lowPowerClearReceiver);
        }
        // Removes the status notification and nulls the notification field.
        cancelForegroundNotification();
    }

    /** 命令处理 */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // A START_STICKY restart can deliver a null intent, so no command is handled in that case.
        if (intent != null)
            handleCommand(intent);
        // Asks the system to recreate the service if its process is killed.
        return Service.START_STICKY;
    }

    /**
     * 根据命令类型进行处理
     *
     * @param intent
     *            包含命令数据的Intent
     */
    private void handleCommand(Intent intent)
    {
        // Ids that match no case, including the default -1, are ignored.
        final int commandId = intent.getIntExtra("command_id", -1);
        switch (commandId)
        {
            case 1:// 前台显示
                showForegroundNotification();
                break;
            // Command 4 only writes a log entry.
            case 4:
                FileLogger.writeLogEntryWithTag(logTag, "--------------------onMessageEvent---" + "COMMON_ID_USB_STATE_CHANGE" + "-----------");
                break;
            case 6:// 取消前台显示
                cancelForegroundNotification();
                break;
            // 更新电池状态
            case 7:
            case 8:
                // Refreshing needs a notification that was already shown, because builder is only
                // created by showForegroundNotification. registerReceiver with a null receiver
                // just returns the sticky battery intent.
                if (notificationManager != null && notification != null)
                {
                    IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
                    Intent powerIntent = registerReceiver(null, ifilter);

                    buildNotificationViews(powerIntent, builder);
                    notification = builder.build();

                    // Tapping the notification sends command 9 back to this service instead of
                    // opening an activity directly.
                    Intent showHome = createCommandIntent(this, 9);
                    PendingIntent showHomePIntent = PendingIntent.getService(this, 0, showHome, PendingIntent.FLAG_UPDATE_CURRENT);
                    notification.contentIntent = showHomePIntent;

                    notificationManager.notify(notificationId, notification);
                    // Calling startForeground again keeps the service in the foreground with the
                    // rebuilt notification.
                    startForeground(notificationId, notification);
                }
                break;
            case 9:
                /**
                 * 判断是否是后台
                 */
                if (AppHelper.getForegroundState(BTApplication.getInstance().getApplicationContext(), getPackageName()) != 1)
                {
                    Intent mainIntent = new Intent(this, BatteryMainActivity.class);
                    mainIntent.putExtra("from_notification", true);
                    mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(mainIntent);
                }
                break;
            case 10:
            {
                // Command 10 opens the one-key optimize screen and marks it as coming from the
                // notification.
                Intent optimizeIntent = new Intent(this, OneKeyOptimizeActivity.class);
                optimizeIntent.putExtra("from_notification", true);
                optimizeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                startActivity(optimizeIntent);
                break;
            }
            // 开启计时1分钟
            case 11:
                // The null check means that a repeated command 11 does not restart a countdown
                // already pending. The task runs once, 60000 ms (one minute) later.
                if (timer == null)
                {
                    timer = new Timer();
                    timer.schedule(new TimerTask()
                    {
                        @Override
                        public void run()
                        {
                            // Runs on the Timer thread. It marks full charge, pushes a fresh
                            // battery intent into PowerStateManager, sends command 12 so the main
                            // thread clears the timer, then wakes the screen.
                            BatteryPrefs.setFullChargingStatus(getApplication(), true);
                            IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
                            Intent powerIntent = getApplication().registerReceiver(null, ifilter);
                            PowerStateManager.getInstance(getApplication()).onBatteryChanged(getApplicationContext(), powerIntent);
                            // 通知本服务结束计时
                            startService(createCommandIntent(getApplicationContext(), 12));
                            onFullyCharged();
                        }
                    }, 60000L);
                }
                break;
            // 结束计时
            case 12:
                // When no timer is pending, command 12 does nothing, so no refresh is sent.
                if (timer != null)
                {
                    timer.cancel();
                    timer = null;
                    // 通知本服务刷新通知栏
                    startService(createCommandIntent(getApplicationContext(), 8));
                }
                break;
            case 15:
                // Both alert kinds use alertNotificationId, so this removes whichever alert is
                // showing.
                notificationManager.cancel(alertNotificationId);// 移除提示
                break;
            case 16:
                // Command 16 rebuilds the status notification from a new builder, and only does so
                // if one is showing.
                if (notificationManager != null && notification != null)
                {
                    notificationManager.cancel(notificationId);
                    showForegroundNotification();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 构建显示model
     *
     * @param powerIntent
     * @param builder
     */
    private void buildNotificationViews(Intent powerIntent, NotificationCompat.Builder builder)
    {
        // Each build replaces remoteViews and the builder content with fresh views, so every field
        // below is set again each time.
        remoteViews = new RemoteViews("com.battery.saver", R.layout.noti);
        builder.setContent(remoteViews);
        // Every rebuild (commands 7, 8 and 16 too) gets a fresh RemoteViews, so the button is set here.
        /** 优化处理 */
        Intent optimizeIntent = new Intent(BatteryService.this, OneKeyOptimizeActivity.class);
        optimizeIntent.putExtra("from_notification", true);
        PendingIntent intent = PendingIntent.getActivity(BatteryService.this, 0, optimizeIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.optimize_container, intent);

        // Missing extras read as 0, so a missing level shows 0% and is treated as low.
        int btStatus = powerIntent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
        int btIntLevel = powerIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        int temperature = powerIntent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
        if (btStatus == BatteryManager.BATTERY_STATUS_CHARGING)
        {
            remoteViews.setTextViewText(R.id.status, getResources().getString(R.string.charging_left2));
            // The time to full is in seconds. For example, 5430 gives hour 1, and 5430 % 3600 =
            // 1830 gives minute 30. 3900 gives 1 and 5, shown as "05".
            int totalSecond = TimeEstimator.calcTimeToFullCharge(BatteryService.this);
            int hour = totalSecond / 3600;
            int minute = totalSecond % 3600 / 60;
            remoteViews.setTextViewText(R.id.hours, "" + hour);
            String min = minute < 10 ? "0" + minute : "" + minute;
            remoteViews.setTextViewText(R.id.minute, min);
            // A result under 60 seconds shows 0:00, so the display switches to the time left on
            // battery instead.
            if (hour == 0 && minute == 0)
            {
                remoteViews.setTextViewText(R.id.status, getResources().getString(R.string.time_left));
                // updateTimeLeft writes into remoteViews only when a notification already exists.
                updateTimeLeft();
            }

        }
        else
        {
            remoteViews.setTextViewText(R.id.status, getResources().getString(R.string.time_left));
            updateTimeLeft();
        }

        // The battery extra is in tenths of a degree Celsius, and integer division truncates: 315
        // shows as 31.
        int tem = temperature / 10;
        remoteViews.setTextViewText(R.id.tv_optimize, getString(R.string.noti_optimize));
        remoteViews.setTextViewText(R.id.tv_tem, tem + "" + getResources().getString(R.string.tempertura_unit));
        remoteViews.setTextViewText(R.id.tv_power, btIntLevel + "%");

        // At 20% or below the percentage and the icon turn red; from 21% they are blue.
        if (btIntLevel <= 20)
        {
            remoteViews.setTextColor(R.id.tv_power, getResources().getColor(R.color.status_bar_red));
            remoteViews.setImageViewResource(R.id.power, R.drawable.noti_bar_power_red);
        }
        else
        {
            remoteViews.setTextColor(R.id.tv_power, getResources().getColor(R.color.status_bar_blue));
            remoteViews.setImageViewResource(R.id.power, R.drawable.noti_bar_power_blue);
        }
        // The optimize button background depends on how long ago the last one-key optimization
        // ran.
        int resource = getNotificationBackgroundRes();

        remoteViews.setImageViewResource(R.id.optimize_bg, resource);

        // The second argument sets the icon drawable's level to the battery percentage.
        builder.setSmallIcon(R.drawable.notify_icon_style, btIntLevel);
    }

    /**
     * The battery state is read here from the sticky intent, not from the caller. A missing level
     * becomes -1, which passes the low-level check.
     */
    @Override
    public void onFinished()
    {
        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        Intent powerIntent = registerReceiver(null, ifilter);
        int btIntLevel = powerIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);

        // 0 means unplugged
        int plugged = powerIntent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);

        // While plugged in, the dismissal flag is reset so that the next discharge can raise the
        // low alert again. Ads are requested only when the lock-screen preference is on.
        if (plugged != 0)
        {
            // 重置低电量通知状态
            BatteryPrefs.setLowPowerNotificationClear(BatteryService.this, false);
            if (BatteryPrefs.isShowLockScreen(BatteryService.this))
            {
                requestAdsWhileCharging();
            }
        }

        // 低电量通知

        long currentModeId = BatteryPrefs.getCurrentModeId(BatteryService.this);
        boolean isLL = BatteryPrefs.isInLowPowerLongLife(BatteryService.this);
        boolean isSwitchLowPowerNotification = BatteryPrefs.isLowPowerNotification(BatteryService.this);
        boolean isLowPowerClear = BatteryPrefs.getLowPowerNotificationClear(BatteryService.this);

        // All six conditions must hold. For example, 18% unplugged, with the switch on, mode id 1,
        // no long-life flag and no dismissal, shows the alert. Each later callback that still
        // qualifies notifies again under the same id, replacing the alert.
        if ((btIntLevel <= lowPowerThreshold) && isSwitchLowPowerNotification && currentModeId != 2 && !isLL && !isLowPowerClear && plugged == 0)
        {

            showLowPowerNotification();

        }

        // 高电量通知
        boolean isHP = BatteryPrefs.getLastModeBeforeLl(BatteryService.this) != 2;
        // restoreModeSelection clears the long-life flag when it applies a mode, so later
        // callbacks fail the isLL check and the alert is not repeated.
        if (btIntLevel >= highPowerThreshold && currentModeId == 2 && isHP && isLL)
        {
            showHighPowerNotification();
            restoreModeSelection();

        }

    }

    /**
     * 恢复进入长续航模式前选择的模式
     */
    private void restoreModeSelection()
    {
        // Reapplies the stored mode and marks it selected, and deselects any record whose name id
        // is long_life_title. Other records keep their selected flag.
        long lastModeBeforeLl = BatteryPrefs.getLastModeBeforeLl(BatteryService.this);
        List<BatteryModeItem> modeList = DataSupport.findAll(BatteryModeItem.class);
        boolean found = false;
        for (int i = 0; i < modeList.size(); i++)
        {
            BatteryModeItem modeItem = modeList.get(i);
            if (lastModeBeforeLl == modeItem.getId())
            {
                ModeUtils.applyMode(modeItem, BatteryService.this);
                modeItem.setSelected(true);
                modeItem.save();
                BatteryPrefs.setInLowPowerLongLife(BatteryService.this, false);
                found = true;
            }
            if (modeItem.getNameId() == R.string.long_life_title)
            {
                modeItem.setSelected(false);
                modeItem.save();
            }
        }
        // 恢复至自定义
        if (!found)
        {
            for (BatteryModeItem mode : modeList)
            {
                if (mode.getNameId() == R.string.my_mode)
                {
                    ModeUtils.applyMode(mode, BatteryService.this);
                    mode.setSelected(true);
                    mode.save();
                    BatteryPrefs.setInLowPowerLongLife(BatteryService.this, false);
                }
            }
        }

    }

    /**
     * 显示80%电量提醒
     */
    private void showHighPowerNotification()
    {
        // The alert names the mode being returned to: the stored record's custom name or its name
        // resource. Without that record it uses the first my-mode record's name, or the my_mode
        // string.
        FileLogger.writeLogWithTag(modeSaveTag, "显示80%电量提醒");
        NotificationCompat.Builder builder = new NotificationCompat.Builder(BatteryService.this);
        RemoteViews remoteViews = new RemoteViews("com.battery.saver", R.layout.noti_high_power);

        /**
         * 白色icon
         */
        builder.setSmallIcon(R.drawable.noti_bar_logo_white);

        BatteryModeItem item = DataSupport.find(BatteryModeItem.class, BatteryPrefs.getLastModeBeforeLl(BatteryService.this));
        String hightPowerTip = getString(R.string.my_mode);
        if (item != null)
        {

            hightPowerTip = TextUtils.isEmpty(item.getName()) ? getString(item.getNameId()) : item.getName();

        }
        else
        {
            BatteryModeItem modeItem = DataSupport.where("mModeType = ?", String.valueOf(BatteryModeItem.MODE_TYPE_MY_MODE)).findFirst(BatteryModeItem.class);
            if (modeItem != null)
            {
                hightPowerTip = TextUtils.isEmpty(modeItem.getName()) ? getString(R.string.my_mode) : modeItem.getName();
            }
        }
        // Html.fromHtml renders any markup in the formatted string resource.
        remoteViews.setTextViewText(R.id.status, Html.fromHtml(getString(R.string.power_hight_tip, hightPowerTip)));

        builder.setContent(remoteViews);
        // Unlike the low alert, this one is removed when tapped.
        builder.setAutoCancel(true);

        alertNotification = builder.build();

        Intent intent = new Intent(BatteryService.this, ModeListActivity.class);

        intent.putExtra("extta_from_type", 2);

        // Both alerts create their PendingIntent for ModeListActivity with request code 0. Extras
        // don't make PendingIntents distinct, so FLAG_UPDATE_CURRENT leaves the latest alert's
        // extra in effect.
        PendingIntent pintent = PendingIntent.getActivity(BatteryService.this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        alertNotification.contentIntent = pintent;
        // Using the shared alert id replaces a low-charge alert that is still showing.
        notificationManager.notify(alertNotificationId, alertNotification);
    }

    /**
     * 显示提示
     */
    private void showLowPowerNotification()
    {
        // The alert is not auto-cancel; tapping opens the mode list with extra 1, and SINGLE_TOP
        // reuses an instance already on top.
        FileLogger.writeLogWithTag(modeSaveTag, "显示20%低电量提醒");
        NotificationCompat.Builder builder = new NotificationCompat.Builder(BatteryService.this);
        RemoteViews remoteViews = new RemoteViews("com.battery.saver", R.layout.noti_low_power);
        remoteViews.setTextViewText(R.id.detail, Html.fromHtml(getString(R.string.low_power_details)));
        Intent intent = new Intent(BatteryService.this, ModeListActivity.class);
        intent.putExtra("extta_from_type", 1);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        /**
         * 白色icon
         */
        builder.setSmallIcon(R.drawable.noti_bar_logo_white);
        builder.setContent(remoteViews);

        alertNotification = builder.build();

        PendingIntent pintent = PendingIntent.getActivity(BatteryService.this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        alertNotification.contentIntent = pintent;

        // The delete intent broadcasts this action when the user clears the alert. Cancelling it
        // in code, as command 15 does, sends nothing.
        Intent notificationIntent = new Intent("low_power_notify_clear_action");
        PendingIntent resetPIntent = PendingIntent.getBroadcast(BatteryService.this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        alertNotification.deleteIntent = resetPIntent;
        notificationManager.notify(alertNotificationId, alertNotification);

        // 低电量提醒重置广播

        IntentFilter intentFilter = new IntentFilter("low_power_notify_clear_action");
        // Each call replaces the receiver an earlier alert registered, and onDestroy unregisters
        // the last one. It only marks the alert as dismissed if the battery is still at or below
        // 20% when the alert is removed.
        if (lowPowerClearReceiver != null)
        {
            unregisterReceiver(lowPowerClearReceiver);
        }
        lowPowerClearReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                // The level is read when the alert is cleared. At 20% or below the dismissal flag
                // is set, which blocks further low alerts until the device is plugged in.
                Intent powerChargeIntent = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
                int btLevel = powerChargeIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                if (btLevel <= 20)
                {
                    BatteryPrefs.setLowPowerNotificationClear(context, true);
                }
            }
        };
        // The receiver is registered at runtime, so it only works while this service is alive.
        registerReceiver(lowPowerClearReceiver, intentFilter);

    }

    /**
     * 注册电量变化监听器
     */
    private void registerBatteryListener()
    {
        // Any exception while adding the listener or running the first check is swallowed, and the
        // service keeps running without them.
        try
        {
            PowerStateManager.getInstance(BatteryService.this).addListener(this);
            onFinished();
        }
        catch (Exception e)
        {
        }
    }

    /**
     * 显示前台运行
     */
    private void showForegroundNotification()
    {
        // A new builder is made on each call, so any extra settings from earlier calls are not
        // carried over.
        builder = new NotificationCompat.Builder(this);

        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        Intent powerIntent = registerReceiver(null, ifilter);

        buildNotificationViews(powerIntent, builder);

        // remoteViews was just replaced inside buildNotificationViews, so this sets the same views
        // again.
        builder.setContent(remoteViews);

        builder.setAutoCancel(false);
        // The ongoing, non-auto-cancel notification cannot be swiped away and has no timestamp.
        builder.setOngoing(true);
        builder.setShowWhen(false);

        notification = builder.build();

        Intent showHome = createCommandIntent(this, 9);
        PendingIntent showHomePIntent = PendingIntent.getService(this, 0, showHome, PendingIntent.FLAG_UPDATE_CURRENT);
        notification.contentIntent = showHomePIntent;

        notificationManager.notify(notificationId, notification);
        // Runs the service in the foreground using the same id as the posted notification.
        startForeground(notificationId, notification);
    }

    private int getNotificationBackgroundRes()
    {
        // 上次一键优化的时间
        long lastOptimizeStartTime = BatteryPrefs.getOneKeyTime(appContext);
        long currentTime = System.currentTimeMillis();
        // When AppHelper.toDateKey gives keys that differ by at least 1, the red background is
        // used.
        int lastOptimizeTimeKey = AppHelper.toDateKey(lastOptimizeStartTime);
        int currentTimeKey = AppHelper.toDateKey(currentTime);

        // 是否已相隔至少1天
        if (Math.abs(currentTimeKey - lastOptimizeTimeKey) >= 1)
        {
            return R.drawable.noti_btn_bg_red;
        }
        else
        {
            // With equal keys, the choice depends on elapsed time against 600000 ms. For example,
            // an optimization 5 minutes ago gives the normal background, and one 11 minutes ago
            // gives the other one.
            long gapTime = 10 * 60 * 1000;
            if (currentTime - lastOptimizeStartTime > gapTime)
            {
                return R.drawable.noti_btn_bg_other;
            }
            return R.drawable.noti_btn_bg_normal;
        }
    }

    /**
     * 充电充满时，屏幕闪亮一下
     */
    private void onFullyCharged()
    {
        // ACQUIRE_CAUSES_WAKEUP turns the screen on as the lock is acquired. Releasing it at once
        // lets the screen follow its usual timeout. This runs on the Timer thread from command 11.
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock fullLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "bright");

        fullLock.acquire();
        fullLock.release();
        FileLogger.writeLogWithTag("GA_AD", "充满电了！！！亮屏一下！");
    }

    /**
     * 刷新通知栏剩余时间
     */
    private void updateTimeLeft()
    {
        if (notification != null && remoteViews != null)
        {
            long beginTime = BatteryPrefs.getLastOptimizeCompleteTime(appContext);// 上次优化完成时间
            long deepBeginTime = BatteryPrefs.getLastDeepKillCompleteTime(appContext);// 上次深度省电完成时间
            // A save or optimization that finished within the last 120000 ms adds its stored
            // minutes to the estimate.
            long premin = 2 * 60 * 1000;// 2分钟
            long nowTime = System.currentTimeMillis();
            int bonusMinutes = 0;
            if (nowTime - deepBeginTime <= premin)
            {// 距离上一次省电时间
                bonusMinutes += BatteryPrefs.getDeepSaveFirstSave(appContext);
            }
            if (nowTime - beginTime <= premin)
            {// 距离上次优化
                bonusMinutes += BatteryPrefs.getOptimizedSavedTime(appContext);
            }
            int baseSeconds = TimeEstimator.calcSecondsOnBattery(appContext);
            // For example, a base of 7200 seconds plus 15 bonus minutes gives 7200 + 900 = 8100
            // seconds before formatting.
            String timeLeft = TimeEstimator.formatSeconds(appContext, baseSeconds + bonusMinutes * 60);

            remoteViews.setTextViewText(R.id.status, getResources().getString(R.string.time_left));// 剩余使用时间
            // The parsing expects two hour digits, one separator and two minute digits, as in
            // "02:15". A leading zero is dropped from the hours, so "2" and "15" are shown.
            if (timeLeft.startsWith("0"))
            {
                remoteViews.setTextViewText(R.id.hours, timeLeft.substring(1, 2));
            }
            else
            {
                remoteViews.setTextViewText(R.id.hours, timeLeft.substring(0, 2));
            }
            remoteViews.setTextViewText(R.id.minute, timeLeft.substring(3, 5));
        }
    }

    /**
     * 移除前台运行
     */
    private void cancelForegroundNotification()
    {
        // Nulling the field makes commands 7, 8 and 16 skip their refresh until the notification
        // is shown again.
        if (notification != null)
        {
            notificationManager.cancel(notificationId);
            notification = null;
        }
    }

    /**
     * 充电时请求广告
     */
    private void requestAdsWhileCharging()
    {
        // No request is made when either placement already has a cached ad.
        if (AdRequests.isCached("ad3") || AdRequests.isCached("d6320"))
        {
            FileLogger.writeLogWithTag("GA_AD", "充电中但已有缓存，不请求广告");
            return;
        }

        FileLogger.writeLogWithTag("GA_AD", "充电中无缓存，请求广告");

        // Rule 0 requests nothing, 1 uses the ad3 loader, 2 uses the d6320 loader, and 3 uses
        // both. Any other value starts a request with an empty list.
        int rule = AdConfig.getLockscreenRequestRule();

        if (rule == 0)
        {
            FileLogger.writeLogWithTag("Remote_Config", "配置不请求广告");
            return;
        }
        else
        {
            FileLogger.writeLogNoteWithTag("adrule_", rule + "");
            List<AdRequest> adRequests = new ArrayList<>();

            if (rule == 1)
            {
                // Cached for 14400000 ms (four hours), with a 10000 ms timeout.
                // isDofunPriorDisplay decides which loader gets priority 1 and which gets 2.
                AdRequest request = new KikaAdLoader("ad3")
                        .setCacheTime(14400000L)
                        .setTimeout(10000L)
                        .setPriority(AdConfig.isDofunPriorDisplay() ? 1 : 2);
                adRequests.add(request);
            }
            else if (rule == 2)
            {
                AdRequest doFunAdLoader = new DoFunAdLoader("d6320")
                        .setCacheTime(14400000L)
                        .setTimeout(10000L)
                        .setPriority(AdConfig.isDofunPriorDisplay() ? 2 : 1);
                adRequests.add(doFunAdLoader);
            }
            else if (rule == 3)
            {
                AdRequest request = new KikaAdLoader("ad3")
                        .setCacheTime(14400000L)
                        .setTimeout(10000L)
                        .setPriority(AdConfig.isDofunPriorDisplay() ? 1 : 2);

                AdRequest doFunAdLoader = new DoFunAdLoader("d6320")
                        .setCacheTime(14400000L)
                        .setTimeout(10000L)
                        .setPriority(AdConfig.isDofunPriorDisplay() ? 2 : 1);

                adRequests.add(request);
                adRequests.add(doFunAdLoader);
            }
            // The list goes to AdRequests in the order it was built: for rule 3, the ad3 request
            // first.
            AdRequests.newRequest(adRequests).startRequest(true);
        }
    }

}
