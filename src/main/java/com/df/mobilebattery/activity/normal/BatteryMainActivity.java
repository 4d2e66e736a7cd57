/*
 * Home screen of a battery app: it reads the sticky battery broadcast, shows level, temperature
 * and remaining time, and colors the battery graphic by how recently the one-key optimization ran.
 * refreshBatteryData drives the display, chaining loadBatteryIntent, updateBatteryTexts and
 * refreshRemainingTime, which runs on through updateDangerText, applyModeColors and
 * updateChargingAnim to updateWaveView. It is called from onResume and onNewIntent, and through
 * EventBus Label events posted by onCreate and by the CalculationListener callbacks. On each
 * resume, refreshTask runs on a background executor and only posts ViewType events, which onEvent
 * handles on the main thread by showing an update dialog, a recommended-app card or the mode-tip
 * animation. The updatePromptShowing flag keeps refreshTask from running again while a dialog or
 * card is up, and isResumed gates Label handling and the tip replay.
 */
package com.df.mobilebattery.activity.normal;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.OnClick;

import com.battery.saver.R;
import com.df.mobilebattery.activity.normal.event.Label;
import com.df.mobilebattery.activity.normal.homeanimview.OptimizationTransition;
import com.df.mobilebattery.activity.optimize.OneKeyOptimizeActivity;
import com.df.mobilebattery.activity.views.MarqueeTextView;
import com.df.mobilebattery.base.AppActivity;
import com.df.mobilebattery.base.BTApplication;
import com.df.mobilebattery.base.BaseFragment;
import com.df.mobilebattery.config.AdConfig;
import com.df.mobilebattery.config.AppHelper;
import com.df.mobilebattery.config.BatteryPrefs;
import com.df.mobilebattery.core.PowerStateManager;
import com.df.mobilebattery.core.calculation.CalculationListener;
import com.df.mobilebattery.core.calculation.TimeEstimator;
import com.df.mobilebattery.core.process.RunningAppScanner;
import com.df.mobilebattery.data.bean.NqApplication;
import com.df.mobilebattery.data.bean.RecommendApp;
import com.df.mobilebattery.materialdesign.widget.ModeMenuWindow;
import com.df.mobilebattery.materialdesign.widget.WarnDialog;
import com.df.mobilebattery.service.BatteryService;
import com.df.mobilebattery.utils.AndroidVersion;
import com.df.mobilebattery.utils.BitmapUtils;
import com.df.mobilebattery.utils.EventMsg;
import com.df.mobilebattery.utils.FileLogger;
import com.df.mobilebattery.utils.PackageQuery;
import com.df.mobilebattery.utils.StatusBarUtils;
import com.df.mobilebattery.utils.SystemUtils;
import com.koushikdutta.ion.bitmap.Transform;
import com.koushikdutta.ion.Ion;
import com.library.ad.util.AdUtil;
import com.orhanobut.logger.Logger;

import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;

public class BatteryMainActivity extends AppActivity implements CalculationListener {
   /**
    * 3 × 24 × 3600 × 1000 ms (3 days).
    */
   private final int redDotIntervalMillis = 259200000;
   /**
    * Label text that triggers refreshBatteryData; posted from onCreate and onFinished.
    */
   private final String updateDataAction = "msg_update_bt_data";
   /**
    * Label text posted by onStarted; onMessageEvent handles it the same way as updateDataAction.
    */
   private final String usbChangeAction = "msg_service_usb_change";
   private final long refreshIntervalMillis = 10000L;
   /**
    * Upper bound on update prompts: shouldShowUpdate refuses once this many have been shown, and
    * the cancel handler of the last allowed prompt ignores the version and resets the counters.
    */
   private final int maxUpdatePromptCount = 3;
   @BindView(R.id.bubble_transition)
   OptimizationTransition mBubbleAnimView;
   /**
    * Armed by the "show_mode_anim" intent extra or by a RESULT_CANCELED return; refreshTask reads
    * it to decide between the recommendation and the mode tip.
    */
   boolean showModeAnim = false;
   /**
    * True while the update dialog or the recommend card is showing; onResume skips refreshTask
    * while it is set. It is cleared by the dialog's cancel handler, the card's close and click
    * handlers, onBackPressed and onStop.
    */
   boolean updatePromptShowing = false;
   @BindView(R.id.home_action_mode)
   View actionMode;
   @BindView(R.id.home_action_mode_icon)
   ImageView actionModeIcon;
   Animation modeTipAnim;
   /**
    * Counts starts of the mode-tip animation; the tip's replay loop resets it to 0 once it reaches
    * 2.
    */
   int modeTipShowCount;
   /**
    * Repeating alpha animation on the charging highlight; kept so the next refresh or onDestroy
    * can stop it.
    */
   ObjectAnimator chargingHighlightAnim;
   @BindView(R.id.home_battery_body_percent)
   TextView mBateryPercent;
   @BindView(R.id.home_battery_body)
   RelativeLayout mBatteryBody_bg;
   @BindView(R.id.home_battery_body_temp)
   TextView mBatteryTemp;
   @BindView(R.id.home_battery_time_type)
   TextView mBatteryTimeType;
   @BindView(R.id.home_battery_body_electric_bg_gradient)
   RelativeLayout mBatteryTopGradientView;
   @BindView(R.id.home_battery_body_card_bg)
   LinearLayout mBodyCardBg;
   @BindView(R.id.home_battery_body_electric_bg)
   RelativeLayout mBodyElectric_bg;
   @BindView(R.id.home_charging_highlight)
   ImageView mChargingHighLight;
   @BindView(R.id.home_charging_wave)
   RelativeLayout mChargingWave;
   @BindView(R.id.home_battery_dangertext)
   MarqueeTextView mDraingAppText;
   @BindView(R.id.home_opt_btn)
   TextView mOptimizeBtn;
   @BindView(R.id.home_btn_parentview)
   LinearLayout mOptimizeBtnParentView;
   @BindString(R.string.percent_unit)
   String mPercentUnit;
   @BindView(R.id.home_battery_body_electric_parent)
   FrameLayout mPercentViewFram;
   @BindView(R.id.home_red_dot)
   View mRedDot;
   @BindString(R.string.tempertura_unit)
   String mTempertureUnit;
   @BindView(R.id.home_battery_time)
   TextView mTime;
   @BindView(R.id.mode_tip)
   View modeTip;
   @BindView(R.id.recommend)
   View recommend;
   /**
    * Set by shouldShowUpdate on the refreshTask thread; used later by the dialog's install button
    * and cancel handler.
    */
   File updateApkFile;
   private boolean isCharging = false;
   private boolean isResumed = false;
   /**
    * Mode chosen by applyModeColors (1 red, 2 orange, 3 blue); stays -1 until the first refresh,
    * and goOptimizeAct passes it on as "anim_bg".
    */
   private int currentModeType = -1;
   private int baseRemainingSeconds = 0;
   private ModeMenuWindow overflowMenu;
   View overflowAnchor;
   private Timer refreshTimer;
   private Context appContext;
   /**
    * Raw values from the battery broadcast: level defaults to -1 and temperature to -1 when the
    * extra is missing, and temperature is in tenths of a degree.
    */
   private int batteryLevel;
   private float batteryTemperature;
   private int plugType;
   /**
    * Runs off the main thread, so it only reads prefs and posts events. The update dialog takes
    * priority. Otherwise, when showModeAnim is set, a recommendable app is posted and the flag is
    * left set; if no app can be recommended, the flag is cleared and the mode tip is posted,
    * unless the mode entrance was already clicked.
    */
   private Runnable refreshTask = new Runnable() {
      @Override
      public void run() {
         if(BatteryMainActivity.this.shouldShowUpdate()) {
            EventBus.getDefault().post(BatteryMainActivity.ViewType.UPDATE_VIEW);
         } else if(BatteryMainActivity.this.showModeAnim) {
            if(BatteryMainActivity.this.canShowRecommend()) {
               EventBus.getDefault().post(BatteryMainActivity.ViewType.RECOMMEND_APP);
            } else {
               BatteryMainActivity.this.showModeAnim = false;
               if(!BatteryPrefs.isModeEntranceClicked(BTApplication.getInstance())) {
                  EventBus.getDefault().post(BatteryMainActivity.ViewType.MODE_ANIM);
               }
            }
         }

      }
   };

   /**
    * Passing a null receiver returns the current sticky ACTION_BATTERY_CHANGED intent without
    * registering anything.
    */
   private void loadBatteryIntent() {
      IntentFilter batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
      Intent batteryStatus = this.appContext.registerReceiver(null, batteryFilter);
      this.batteryLevel = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
      this.batteryTemperature = batteryStatus.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1);
      this.plugType = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
      FileLogger.writeLogEntryWithTag("BatteryMainActivity", "initBatteryData:plugged =" + this.plugType);
      // Only STATUS_CHARGING counts as charging; a full or plugged-but-not-charging battery gives
      // false, and a missing extra defaults to 1 (unknown).
      this.isCharging = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, 1) == BatteryManager.BATTERY_STATUS_CHARGING;
   }

   private void updateBatteryTexts() {
      // Temperature is scaled from tenths, so 315 shows as "31.5" plus the unit; a level of 87
      // shows as "87" plus the percent unit.
      this.mBatteryTemp.setText(String.format("%s%s", this.batteryTemperature / 10.0F, this.mTempertureUnit));
      this.mBateryPercent.setText(String.format("%s%s", this.batteryLevel, this.mPercentUnit));
   }

   /**
    * Picks the label and time, and sets chargingType for the animation. Charging with a remaining
    * charge time gives -1 (bubbles plus highlight). Charging whose estimate formats as "00h00m"
    * falls back to the on-battery time with type 1 (no bubbles). Not charging but plugged, for
    * example when full, keeps 1. Unplugged gives 2 (bubbles, no highlight).
    */
   private void refreshRemainingTime() {
      int chargingType = 1;
      String timeStr;
      if(this.isCharging) {
         this.mBatteryTimeType.setText(R.string.battery_time_type_charging);
         // baseRemainingSeconds is passed to formatSeconds, and computeRemainingTime adds minutes
         // × 60 to it, so it holds seconds.
         this.baseRemainingSeconds = TimeEstimator.calcTimeToFullCharge(this.appContext);
         timeStr = TimeEstimator.formatSeconds(this.appContext, this.baseRemainingSeconds);
         // Compares against the exact text formatSeconds produces for zero, so a change in that
         // format would stop this fallback.
         if(timeStr.equals("00h00m")) {
            this.mBatteryTimeType.setText(R.string.battery_time_type_useing);
            this.baseRemainingSeconds = TimeEstimator.calcSecondsOnBattery(this.appContext);
            timeStr = this.computeRemainingTime();
         } else {
            chargingType = -1;
         }
      } else {
         this.mBatteryTimeType.setText(R.string.battery_time_type_useing);
         this.baseRemainingSeconds = TimeEstimator.calcSecondsOnBattery(this.appContext);
         timeStr = this.computeRemainingTime();
         if(this.plugType == 0) {
            chargingType = 2;
         }
      }

      this.showRemainingTime(timeStr);
      this.updateDangerText(chargingType);
   }

   /**
    * Mode 1 swaps in red resources, mode 2 orange or yellow, and any other value keeps the blue
    * defaults. The battery level then overrides only the wave: at 20% or below, the wave and its
    * backdrop are red whatever the mode. For example, mode 3 at 15% gives a blue button, card and
    * body with a red wave.
    */
   private void applyModeColors(int modeType, int chargingType) {
      int deepSaveColor = R.color.deep_save_red_bg;
      int deepSaveNormal = R.color.deep_save_normal_bg;
      int btnBg = R.drawable.main_btn_bg_blue_selector;
      int cardBg = R.drawable.home_card_blue;
      int batteryBg = R.drawable.home_battery_blue;
      this.currentModeType = modeType;
      int waveColor = R.color.wave_behind_bg_blue;
      switch(modeType) {
      case 1:
         waveColor = R.color.wave_behind_bg_red;
         btnBg = R.drawable.main_btn_bg_red_selector;
         batteryBg = R.drawable.home_battery_red;
         cardBg = R.drawable.home_card_red;
         deepSaveNormal = R.color.deep_save_red_bg;
         break;
      case 2:
         btnBg = R.drawable.main_btn_bg_orange_selector;
         batteryBg = R.drawable.home_battery_orange;
         cardBg = R.drawable.home_card_yellow;
         deepSaveNormal = R.color.deep_save_yellow_bg;
         waveColor = R.color.wave_behind_bg_yellow;
         break;
      case 3:
         waveColor = R.color.wave_behind_bg_blue;
      }

      // Low battery always uses the red wave and red background
      if(this.batteryLevel <= 20) {
         waveColor = R.color.wave_behind_bg_red;
      } else {
         // Above 20%, the wave backdrop follows the mode color instead of the red default.
         deepSaveColor = deepSaveNormal;
      }

      this.mOptimizeBtn.setBackgroundResource(btnBg);
      this.mBatteryBody_bg.setBackgroundResource(batteryBg);
      this.mBodyCardBg.setBackgroundResource(cardBg);
      this.updateChargingAnim(chargingType, modeType, deepSaveColor, waveColor);
   }

   /**
    * chargingType 1 hides and stops the bubbles; 2 and -1 run them, styled by isCharging and the
    * mode. Only -1, charging with time left, turns on the pulsing highlight.
    */
   private void updateChargingAnim(int chargingType, int modeType, int deepSaveColor, int waveColor) {
      FileLogger.writeLogWithTag("BatteryMainActivity", "startOrStopBubbleAnim mChargingType =" + chargingType);
      if(chargingType == 1) {
         this.mBubbleAnimView.stopAnimation();
         this.mBubbleAnimView.setVisibility(View.GONE);
         this.setWaveColor(false, deepSaveColor, waveColor);
      } else {
         this.mBubbleAnimView.setVisibility(View.VISIBLE);
         this.mBubbleAnimView.startWithStyle(this.isCharging, modeType);
         this.setWaveColor(chargingType < 0, deepSaveColor, waveColor);
      }

   }

   /**
    * beerColour is a resource id applied as the wave background. isWave toggles the highlight
    * pulse, and the wave height then follows the battery level.
    */
   private void updateWaveView(int beerColour, int waveColor, boolean isWave) {
      FileLogger.writeLogNoteWithTag("BatteryMainActivity", "--pourWave isWave =" + isWave + "beerColour=" + beerColour);
      if(isWave) {
         this.mChargingHighLight.setVisibility(View.VISIBLE);
         this.mChargingHighLight.setAlpha(0.8F);
         // Fades between 0.8 and 0.2 alpha, 500 ms per pass, repeating Integer.MAX_VALUE times
         // until ended in the else branch or in onDestroy, or cancelled here by the next refresh.
         if(this.chargingHighlightAnim != null) {
            this.chargingHighlightAnim.cancel();
         }
         this.chargingHighlightAnim = ObjectAnimator.ofFloat(this.mChargingHighLight, "alpha", 0.8F, 0.2F);
         this.chargingHighlightAnim.setDuration(500L);
         this.chargingHighlightAnim.setRepeatCount(Integer.MAX_VALUE);
         this.chargingHighlightAnim.setRepeatMode(ValueAnimator.REVERSE);
         this.chargingHighlightAnim.start();
      } else {
         this.mChargingHighLight.setVisibility(View.GONE);
         if(this.chargingHighlightAnim != null && this.chargingHighlightAnim.isRunning()) {
            this.chargingHighlightAnim.end();
         }
      }

      // Clamps the fill so the wave never collapses or reaches the top: 1% becomes 3%, and 97% or
      // more becomes 98%.
      int level = this.batteryLevel;
      if(level <= 3) {
         level = 3;
      } else if(level >= 97) {
         level = 98;
      }

      this.mChargingWave.setVisibility(View.VISIBLE);
      this.mChargingWave.setBackgroundResource(beerColour);
      // Inner height is the battery height minus the top and bottom wave margins, and the width
      // drops a 10dip margin on each side. With a 200 px inner height at 45%, the wave is 90 px
      // tall.
      int heightOfBattery = this.getResources().getDimensionPixelOffset(R.dimen.home_bt_height) - this.getResources().getDimensionPixelOffset(R.dimen.home_wave_margin_bottom) - this.getResources().getDimensionPixelOffset(R.dimen.home_wave_margin_top);
      int widthOfBattery = this.getResources().getDimensionPixelOffset(R.dimen.home_bt_width) - this.getResources().getDimensionPixelOffset(R.dimen.nq_margin_10dip) * 2;
      FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)this.mChargingWave.getLayoutParams();
      layoutParams.height = (int)(level / 100.0F * heightOfBattery);
      layoutParams.width = widthOfBattery;
      this.mChargingWave.setLayoutParams(layoutParams);
   }

   /**
    * When the time string begins with "0", the first character of the styled text is cut off, so a
    * leading zero hour digit is not shown.
    */
   private void showRemainingTime(String timeStr) {
      SpannableString sp = AppHelper.buildTimeSpannable(this.appContext, timeStr, R.color.nq_242424, R.color.nq_242424, R.dimen.main_time_number_size, R.dimen.nq_margin_24sp);
      if(timeStr.startsWith("0")) {
         this.mTime.setText(sp.subSequence(1, sp.length()));
      } else {
         this.mTime.setText(sp.subSequence(0, sp.length()));
      }

   }

   /**
    * Resolves the wave color resource to a color int before handing it to updateWaveView.
    */
   private void setWaveColor(boolean isWave, int deepSaveColor, int waveColor) {
      this.updateWaveView(deepSaveColor, this.getResources().getColor(waveColor), isWave);
   }

   /**
    * Compares the day keys of the last one-key optimization and now. A different day gives red
    * mode 1 and, if any running apps are found, a count of them in the danger text; an empty or
    * null list leaves that text as it was. On the same day, more than 600000 ms (10 minutes) since
    * optimizing gives orange mode 2, and within 10 minutes blue mode 3 with the text hidden.
    */
   private void updateDangerText(int chargingType) {
      long oneKeyTime = BatteryPrefs.getOneKeyTime(this.appContext);
      long curTime = System.currentTimeMillis();
      int oneKeyDay = AppHelper.toDateKey(oneKeyTime);
      int curDay = AppHelper.toDateKey(curTime);
      // Not optimized today: show the red state and the draining apps
      if(Math.abs(curDay - oneKeyDay) >= 1) {
         this.applyModeColors(1, chargingType);
         List<NqApplication> runningApps = RunningAppScanner.getAppsExcludingHidden(this);
         if(runningApps != null && runningApps.size() > 0) {
            this.mDraingAppText.setText(this.getResources().getString(R.string.home_battery_danger_desc, "" + runningApps.size()));
            this.mDraingAppText.setVisibility(View.VISIBLE);
         }
      } else {
         if(curTime - oneKeyTime > 600000L) {
            this.applyModeColors(2, chargingType);
         } else {
            this.applyModeColors(3, chargingType);
         }

         this.mDraingAppText.setVisibility(View.INVISIBLE);
      }

   }

   /**
    * Called from initWindow. Below API 21 it pads the content by the system status bar height and
    * lets the window lay out under the status bar.
    */
   private void setLegacyStatusBarPadding() {
      if(Build.VERSION.SDK_INT < 21) {
         ViewGroup contentView = (ViewGroup)this.findViewById(android.R.id.content);
         int statusBarHeightResourceId = this.getResources().getIdentifier("status_bar_height", "dimen", "android");
         contentView.setPadding(0, this.getResources().getDimensionPixelSize(statusBarHeightResourceId), 0, 0);
         this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
         this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
      }

   }

   /**
    * Gates checked in order: at most once per 86400000 ms (24 hours), a recorded apk path, fewer
    * than maxUpdatePromptCount prompts, server and unpacked apk versions both above 2, and a
    * server version above the ignored one. Only if the apk file exists does it keep that file in
    * updateApkFile and return true. It runs on the refreshTask thread.
    */
   private boolean shouldShowUpdate() {
      if(System.currentTimeMillis() - BatteryPrefs.getLastShowUpdateTime(this.appContext) < 86400000L) {
         Logger.d("更新界面距上次展示时间不到一天");
         return false;
      } else if(TextUtils.isEmpty(BatteryPrefs.getNewVersionApkPath(this))) {
         Logger.d("App无更新");
         return false;
      } else if(BatteryPrefs.getUpdateShowCount(this.appContext) >= maxUpdatePromptCount) {
         Logger.d("showCount >= 3");
         return false;
      } else if(BatteryPrefs.getServerNewVersionCode(this.appContext) <= 2) {
         Logger.d("新版本 <= 当前版本");
         return false;
      } else if(BatteryPrefs.getServerNewVersionCode(this.appContext) <= BatteryPrefs.getIgnoreVersion(this.appContext)) {
         Logger.d("新版本 <= 忽略版本");
         return false;
      } else if(BatteryPrefs.getNewVersionApkVersion(this) <= 2) {
         Logger.d("新版本解压后版本号 <= 当前版本");
         return false;
      } else {
         String apkPath = BatteryPrefs.getNewVersionApkPath(this);
         if(TextUtils.isEmpty(apkPath)) {
            Logger.d("apk path 为空");
            return false;
         } else {
            this.updateApkFile = new File(apkPath);
            if(!this.updateApkFile.exists()) {
               Logger.d("更新apk文件不存在");
               return false;
            } else {
               return true;
            }
         }
      }
   }

   /**
    * The count and time are stored before the dialog shows, so every display counts toward the
    * limit and the 24-hour gap. "Later" cancels the dialog and so goes through the cancel
    * listener; touching outside does not dismiss it.
    */
   private void showUpdateDialog() {
      final int showCount = 1 + BatteryPrefs.getUpdateShowCount(this.appContext);
      FileLogger.writeLogWithTag("Remote_Config", String.format(Locale.getDefault(), "当前为第%d次显示更新弹框", showCount));
      BatteryPrefs.setUpdateShowCount(this.appContext, showCount);
      BatteryPrefs.setLastShowUpdateTime(this.appContext, System.currentTimeMillis());
      final WarnDialog dialog = new WarnDialog(this, R.layout.update_layout);
      dialog.setCanceledOnTouchOutside(false);
      dialog.show();
      dialog.findViewById(R.id.later).setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            dialog.cancel();
         }
      });
      dialog.findViewById(R.id.now).setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            SystemUtils.installApk(BatteryMainActivity.this.appContext, BatteryMainActivity.this.updateApkFile);
         }
      });
      dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
         @Override
         public void onCancel(DialogInterface dialog) {
            BatteryMainActivity.this.updatePromptShowing = false;
            // After the last allowed prompt, ignore this version and drop the downloaded apk
            if(showCount >= maxUpdatePromptCount) {
               // Storing the server version as ignored makes the ignore-version check in
               // shouldShowUpdate fail for this version, even after the counters are reset.
               BatteryPrefs.setIgnoreVersion(BatteryMainActivity.this.appContext, BatteryPrefs.getServerNewVersionCode(BatteryMainActivity.this.appContext));
               BatteryPrefs.setUpdateShowCount(BatteryMainActivity.this.appContext, 0);
               BatteryPrefs.setLastShowUpdateTime(BatteryMainActivity.this.appContext, 0L);
               BatteryPrefs.setNewVersionApkVersion(BatteryMainActivity.this.appContext, 0);
               BatteryPrefs.setNewVersionApkPath(BatteryMainActivity.this.appContext, "");
               BatteryPrefs.setServerDownloadedServerId(BatteryMainActivity.this.appContext, "");
               if(BatteryMainActivity.this.updateApkFile != null && BatteryMainActivity.this.updateApkFile.exists()) {
                  BatteryMainActivity.this.updateApkFile.delete();
               }
            }

         }
      });
   }

   /**
    * Returns true only if ads are enabled, an app is configured and can show, it is not installed,
    * shows remain, its interval has passed, Google Play is installed and the network is connected.
    * The interval is in hours, so 24 means 86400000 ms since the last recommendation. This check
    * also writes prefs, resetting the counter when the app changes.
    */
   private boolean canShowRecommend() {
      if(!AdConfig.isAppAdDisplay()) {
         FileLogger.writeLogNoteWithTag("Remote_Config", "no show recommend app");
         return false;
      } else {
         RecommendApp app = AdConfig.getAppAdInfo();
         if(app == null) {
            FileLogger.writeLogNoteWithTag("Remote_Config", "app is null");
            return false;
         } else if(!app.canShow()) {
            FileLogger.writeLogNoteWithTag("Remote_Config", "app can not show");
            return false;
         } else if(AppHelper.isPackageInstalled(this.appContext, app.getPackageName())) {
            FileLogger.writeLogNoteWithTag("Remote_Config", "app has been already installed");
            return false;
         } else {
            // A different recommended app resets the show counter
            if(BatteryPrefs.getShowRecommendHash(this.appContext) != app.hashCode()) {
               BatteryPrefs.setShowRecommendHash(this.appContext, app.hashCode());
               BatteryPrefs.setShowRecommendCount(this.appContext, 0);
            }

            // Allows showing while the stored count is below the app's count: with a count of 3,
            // the card can be shown three times.
            if(app.getCount() <= BatteryPrefs.getShowRecommendCount(this.appContext)) {
               FileLogger.writeLogNoteWithTag("Remote_Config", "app count not enough");
               return false;
            } else if(System.currentTimeMillis() - BatteryPrefs.getLastRecommendTime(this.appContext) < app.getInterval() * 60 * 60 * 1000) {
               FileLogger.writeLogNoteWithTag("Remote_Config", "the recommend interval is shorter than the default value");
               return false;
            } else if(!PackageQuery.isGooglePlayInstalled(this.appContext)) {
               FileLogger.writeLogNoteWithTag("Remote_Config", "no google play store in the device");
               return false;
            } else if(!AdUtil.isNetworkConnected()) {
               FileLogger.writeLogNoteWithTag("Remote_Config", "network invalid");
               return false;
            } else {
               return true;
            }
         }
      }
   }

   /**
    * The time and count are recorded at display, matching the checks in canShowRecommend. Both the
    * button and the whole card open the market link, and closing or clicking the card clears
    * updatePromptShowing so the next resume can run refreshTask.
    */
   private void showRecommendAd() {
      final RecommendApp app = AdConfig.getAppAdInfo();
      this.recommend.setVisibility(View.VISIBLE);
      BatteryPrefs.setLastRecommendTime(this.appContext, System.currentTimeMillis());
      int showCount = 1 + BatteryPrefs.getShowRecommendCount(this.appContext);
      BatteryPrefs.setShowRecommendCount(this.appContext, showCount);
      FileLogger.writeLogWithTag("Remote_Config", "自有广告当前展示第" + showCount + "次");
      ImageView iconView = (ImageView)this.findViewById(R.id.ad_app_icon);
      ImageView imageView = (ImageView)this.findViewById(R.id.ad_big_img);
      Ion.with(iconView).load(app.getLogoUrl());
      // Rounds only the top two corners of the large image; the key identifies this transform to
      // Ion.
      Ion.with(imageView).transform(new Transform() {
         @Override
         public Bitmap transform(Bitmap srcBitmap) {
            return BitmapUtils.toRoundBitmap(srcBitmap, BatteryMainActivity.this.getResources().getDimensionPixelSize(R.dimen.recommend_circle_radius), BitmapUtils.CORNER_TOP_LEFT | BitmapUtils.CORNER_TOP_RIGHT);
         }

         @Override
         public String key() {
            return "circle";
         }
      }).load(app.getBigIconUrl());
      ((TextView)this.findViewById(R.id.ad_headline)).setText(app.getAppName());
      ((TextView)this.findViewById(R.id.ad_detail_text)).setText(app.getDesc());
      this.findViewById(R.id.ad_close).setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            BatteryMainActivity.this.recommend.setVisibility(View.GONE);
            BatteryMainActivity.this.updatePromptShowing = false;
         }
      });
      View.OnClickListener recommendClick = new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            // Analytics events are logged only when the app has a non-empty name, both here on
            // click and below on show.
            if(!app.getAppName().isEmpty()) {
               SystemUtils.logEvent(BTApplication.getInstance(), BatteryMainActivity.this.getString(R.string.recommend_app_click, app.getCampaign()));
            }

            AppHelper.openMarket(BatteryMainActivity.this.getApplicationContext(), app.getDownLoadUrl());
            BatteryMainActivity.this.recommend.setVisibility(View.GONE);
            BatteryMainActivity.this.updatePromptShowing = false;
         }
      };
      this.findViewById(R.id.ad_button).setOnClickListener(recommendClick);
      this.findViewById(R.id.ll_recommend).setOnClickListener(recommendClick);
      if(!app.getAppName().isEmpty()) {
         SystemUtils.logEvent(BTApplication.getInstance(), this.getString(R.string.recommend_app_show, app.getCampaign()));
      }

   }

   /**
    * The listener shows the tip and bumps the counter on start, then hides it on end and replays
    * it 1000 ms later if the activity is resumed. After the second run, the listener is detached
    * and the counter reset before the replay, so that last run neither toggles visibility nor
    * schedules another, which ends the loop.
    */
   private void playModeTipAnim() {
      this.modeTipAnim = AnimationUtils.loadAnimation(this, R.anim.mode_actionbar_scale);
      this.modeTipAnim.setAnimationListener(new Animation.AnimationListener() {
         @Override
         public void onAnimationStart(Animation animation) {
            BatteryMainActivity.this.modeTip.setVisibility(View.VISIBLE);
            ++BatteryMainActivity.this.modeTipShowCount;
         }

         @Override
         public void onAnimationRepeat(Animation animation) {
         }

         @Override
         public void onAnimationEnd(final Animation animation) {
            BatteryMainActivity.this.modeTip.setVisibility(View.INVISIBLE);
            // Replay the tip after a pause; the listener is detached after the second run
            BatteryMainActivity.this.modeTip.postDelayed(new Runnable() {
               @Override
               public void run() {
                  if(BatteryMainActivity.this.modeTip != null) {
                     if(BatteryMainActivity.this.modeTipShowCount == 2) {
                        animation.setAnimationListener(null);
                        BatteryMainActivity.this.modeTipShowCount = 0;
                     }

                     if(BatteryMainActivity.this.isResumed) {
                        BatteryMainActivity.this.modeTip.startAnimation(animation);
                     }
                  }

               }
            }, 1000L);
         }
      });
      this.modeTip.startAnimation(this.modeTipAnim);
   }

   /**
    * Example: 18000 s base, a deep save of 30 minutes and an optimization of 10 minutes, both
    * finished in the last two minutes, give 18000 + 40 × 60 = 20400 s.
    */
   private String computeRemainingTime() {
      long optimizeTime = BatteryPrefs.getLastOptimizeCompleteTime(this.appContext);
      long deepKillTime = BatteryPrefs.getLastDeepKillCompleteTime(this.appContext);
      int extraMinutes = 0;
      // Minutes saved by a deep save or optimization finished within the last two minutes
      if(System.currentTimeMillis() - deepKillTime <= 120000L) {
         extraMinutes = BatteryPrefs.getDeepSaveFirstSave(this.appContext);
      }

      if(System.currentTimeMillis() - optimizeTime <= 120000L) {
         extraMinutes += BatteryPrefs.getOptimizedSavedTime(this.appContext);
      }

      return TimeEstimator.formatSeconds(this.appContext, this.baseRemainingSeconds + extraMinutes * 60);
   }

   /**
    * Recording the click stops refreshTask and SHOW_MODE_ENTRANCE_ANIM from playing the tip again.
    * Some devices open the mode list screen; others toggle a popup that is created once and
    * reused, shown 4 px above the overflow view and shifted left by its measured width less 64 px.
    */
   @OnClick({2131624175})
   void goModeSettings() {
      BatteryPrefs.setModeEntranceClicked(this, true);
      if(SystemUtils.isModernOrSpecialDevice()) {
         this.startActivity(new Intent(this, ModeListActivity.class));
      } else {
         this.overflowAnchor = this.findViewById(R.id.home_action_overflow);
         if(this.overflowMenu == null) {
            this.overflowMenu = new ModeMenuWindow(this);
         }

         if(this.overflowMenu.isShowing()) {
            this.overflowMenu.dismiss();
         } else {
            int menuWidth = this.overflowMenu.getContentView().getMeasuredWidth();
            this.overflowMenu.showAsDropDown(this.overflowAnchor, 64 - menuWidth, -4);
         }
      }

   }

   /**
    * The click time hides the red dot in onResume for the next three days. A RESULT_CANCELED
    * return from settings arms showModeAnim in onActivityResult.
    */
   @OnClick({2131624172})
   void goMoreAct() {
      this.startActivityForResult(new Intent(this, SettingsActivity.class), 0);
      this.mRedDot.setVisibility(View.GONE);
      BatteryPrefs.setLastRedDotClick(this, System.currentTimeMillis());
   }

   /**
    * Both bound views open the optimize screen, passing the current mode, or -1 if no refresh has
    * run.
    */
   @OnClick({2131624077, 2131624067})
   void goOptimizeAct(View view) {
      Intent intent = new Intent(this, OneKeyOptimizeActivity.class);
      intent.putExtra("anim_bg", this.currentModeType);
      this.startActivity(intent);
   }

   /**
    * From API 19, the status bar is made translucent, a view of the status bar's height in the
    * given color is added to the decor view, and the root is set to fit system windows so content
    * sits below it. The MIUI dark-icon flag is applied on every version.
    */
   public void setStatusBarColor(int colorRes) {
      if(Build.VERSION.SDK_INT >= 19) {
         this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
         int statusBarHeightResourceId = this.getResources().getIdentifier("status_bar_height", "dimen", "android");
         int statusBarHeight = this.getResources().getDimensionPixelSize(statusBarHeightResourceId);
         View statusBarView = new View(this);
         statusBarView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, statusBarHeight));
         statusBarView.setBackgroundColor(this.getResources().getColor(colorRes));
         ViewGroup decorView = (ViewGroup)this.getWindow().getDecorView();
         decorView.addView(statusBarView);
         ViewGroup contentView = (ViewGroup)this.findViewById(android.R.id.content);
         ViewGroup rootView = (ViewGroup)contentView.getChildAt(0);
         rootView.setFitsSystemWindows(true);
         rootView.setClipToPadding(true);
      }

      StatusBarUtils.setMiuiStatusBarDark(this.getWindow(), true);
   }

   @Override
   protected void handleIntent(Intent intent) {
      super.handleIntent(intent);
      // Missing extra means false, so a plain intent disarms a flag that an earlier intent set.
      this.showModeAnim = intent.getBooleanExtra("show_mode_anim", false);
   }

   @Override
   protected int getLayoutId() {
      return R.layout.activity_home;
   }

   @Override
   protected BaseFragment createFragment() {
      return null;
   }

   /**
    * Only the status bar is set up here.
    */
   @Override
   protected void initViews() {
      this.setStatusBarColor(R.color.common_act_bg);
   }

   @Override
   protected void initWindow() {
      this.setLegacyStatusBarPadding();
   }

   @Override
   protected void initData() {
   }

   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      // RESULT_CANCELED arms showModeAnim, so the refreshTask
      // started by the following onResume can show the recommendation or the mode tip.
      if(resultCode == RESULT_CANCELED) {
         this.showModeAnim = true;
      }

   }

   /**
    * A visible recommend card takes the first back press and clears updatePromptShowing.
    */
   @Override
   public void onBackPressed() {
      if(this.recommend.getVisibility() == View.VISIBLE) {
         this.updatePromptShowing = false;
         this.recommend.setVisibility(View.GONE);
      } else {
         super.onBackPressed();
      }

   }

   /**
    * isResumed is set before the first Label is posted so onMessageEvent does not drop it.
    * Listener registration and the post are wrapped so a failure there does not abort creation.
    * The icon choice matches the branch in goModeSettings.
    */
   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.appContext = this.getApplicationContext();
      this.isResumed = true;
      EventBus.getDefault().register(this);

      try {
         PowerStateManager.getInstance(this.appContext.getApplicationContext()).addListener(this);
         EventBus.getDefault().post(new Label(updateDataAction));
      } catch (Exception e) {
         e.printStackTrace();
      }

      if(SystemUtils.isModernOrSpecialDevice()) {
         this.actionModeIcon.setImageResource(R.drawable.home_mode_grey);
      } else {
         this.actionModeIcon.setImageResource(R.drawable.home_function);
      }

   }

   /**
    * Undoes the registrations from onCreate and stops the bubble and highlight animations so none
    * run after the screen is gone.
    */
   @Override
   protected void onDestroy() {
      this.isResumed = false;
      if(this.mBubbleAnimView != null) {
         this.mBubbleAnimView.stopAnimation();
         this.mBubbleAnimView.setVisibility(View.GONE);
      }

      if(this.refreshTimer != null) {
         this.refreshTimer.cancel();
         this.refreshTimer = null;
      }

      if(this.chargingHighlightAnim != null) {
         this.chargingHighlightAnim.end();
      }

      PowerStateManager.getInstance(this.appContext.getApplicationContext()).removeListener(this);
      EventBus.getDefault().unregister(this);
      super.onDestroy();
   }

   /**
    * Main-thread handler for refreshTask's events. Update and recommendation set
    * updatePromptShowing after showing; the mode tip does not.
    */
   @Subscribe(
      threadMode = ThreadMode.MAIN
   )
   public void onEvent(BatteryMainActivity.ViewType item) {
      if(item == BatteryMainActivity.ViewType.UPDATE_VIEW) {
         this.showUpdateDialog();
         this.updatePromptShowing = true;
      } else if(item == BatteryMainActivity.ViewType.RECOMMEND_APP) {
         this.showRecommendAd();
         this.updatePromptShowing = true;
      } else if(item == BatteryMainActivity.ViewType.MODE_ANIM) {
         this.playModeTipAnim();
      }

   }

   /**
    * Plays the entrance tip on request, but only until the mode entrance has been clicked.
    */
   @Subscribe(
      threadMode = ThreadMode.MAIN
   )
   public void onEvent(EventMsg msg) {
      if(msg == EventMsg.SHOW_MODE_ENTRANCE_ANIM && !BatteryPrefs.isModeEntranceClicked(this)) {
         this.playModeTipAnim();
      }

   }

   /**
    * Both label texts trigger the same refresh. Labels that arrive while not resumed are dropped,
    * since onResume refreshes anyway.
    */
   @Subscribe(
      threadMode = ThreadMode.MAIN
   )
   public void onMessageEvent(Label label) {
      if(this.isResumed) {
         if(label.getText().equals(updateDataAction)) {
            this.refreshBatteryData();
         } else if(label.getText().equals(usbChangeAction)) {
            this.refreshBatteryData();
         }
      }

   }

   /**
    * Refreshes first, then reads the new intent's flag; the onResume that follows runs refreshTask
    * with that flag.
    */
   @Override
   protected void onNewIntent(Intent intent) {
      super.onNewIntent(intent);
      this.refreshBatteryData();
      this.handleIntent(intent);
   }

   /**
    * Clearing isResumed makes onMessageEvent ignore labels and stops the mode tip from replaying.
    */
   @Override
   protected void onPause() {
      super.onPause();
      this.isResumed = false;
      if(this.modeTipAnim != null && this.modeTipAnim.hasStarted()) {
         this.modeTipAnim.cancel();
      }

   }

   /**
    * The red dot shows only on supported versions once redDotIntervalMillis has passed since the
    * last settings click. A new single-thread executor runs refreshTask unless a prompt is already
    * up.
    */
   @Override
   protected void onResume() {
      super.onResume();
      this.isResumed = true;
      if(AndroidVersion.isSupported(this.appContext) && System.currentTimeMillis() - BatteryPrefs.getLastRedDotClick(this.appContext) > redDotIntervalMillis) {
         this.mRedDot.setVisibility(View.VISIBLE);
      } else {
         this.mRedDot.setVisibility(View.GONE);
      }

      this.refreshBatteryData();
      if(!this.updatePromptShowing) {
         Executors.newSingleThreadExecutor().execute(this.refreshTask);
      }

   }

   @Override
   protected void onStart() {
      super.onStart();
      this.isResumed = true;
   }

   /**
    * Hiding the card and clearing the flag lets the next onResume run refreshTask again.
    */
   @Override
   protected void onStop() {
      super.onStop();
      this.isResumed = false;
      if(this.recommend.getVisibility() == View.VISIBLE) {
         this.updatePromptShowing = false;
         this.recommend.setVisibility(View.GONE);
      }

   }

   /**
    * CalculationListener callbacks post Labels instead of refreshing directly, so the refresh runs
    * on the main thread through the MAIN thread mode.
    */
   @Override
   public void onStarted() {
      Label label = new Label();
      label.setText(usbChangeAction);
      EventBus.getDefault().post(label);
   }

   @Override
   public void onFinished() {
      Label label = new Label();
      label.setText(updateDataAction);
      EventBus.getDefault().post(label);
   }

   /**
    * The order matters: the texts and time read the fields that loadBatteryIntent fills, and
    * refreshRemainingTime also drives the colors and the wave. The service command is sent on
    * every refresh.
    */
   private void refreshBatteryData() {
      this.loadBatteryIntent();
      this.updateBatteryTexts();
      this.refreshRemainingTime();
      this.startService(BatteryService.createCommandIntent(this, 8));
   }

   /**
    * Events from refreshTask to onEvent, so that the dialog, card and tip are shown on the main
    * thread.
    */
   public static enum ViewType {
      UPDATE_VIEW,
      RECOMMEND_APP,
      MODE_ANIM;
   }
}
