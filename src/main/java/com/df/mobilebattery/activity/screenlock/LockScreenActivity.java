/*
 * Shows a full-screen charging screen above the keyguard, with a clock, the battery percentage, a
 * three-stage charge bar, the time to full and an ad panel at the bottom. onStart and onStop
 * bracket the visible period: they add and remove the PowerStateManager listener, the home-key
 * watcher and the minute-tick receiver, and they toggle visible. Battery changes reach
 * updateChargeProgress through onFinished. Ads are requested once from onCreate, either at once or
 * when connectivity returns. A loaded ad slides the panel in, or sets pendingAdShow for onStart to
 * replay, and swiping, home, disabling the feature or clicking an ad finishes the screen.
 */
package com.df.mobilebattery.activity.screenlock;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.BatteryManager;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.battery.saver.R;
import com.df.mobilebattery.ad.dofun.DoFunAdLoader;
import com.df.mobilebattery.ad.dofun.DoFunLockScreenAdView;
import com.df.mobilebattery.ad.koala.KikaAdLoader;
import com.df.mobilebattery.ad.koala.KikaLockScreenView;
import com.df.mobilebattery.config.AdConfig;
import com.df.mobilebattery.config.BatteryPrefs;
import com.df.mobilebattery.core.PowerStateManager;
import com.df.mobilebattery.core.calculation.CalculationListener;
import com.df.mobilebattery.core.calculation.TimeEstimator;
import com.df.mobilebattery.materialdesign.widget.ImageProgressView;
import com.df.mobilebattery.materialdesign.widget.SlideTextView;
import com.df.mobilebattery.materialdesign.widget.WarnDialog;
import com.df.mobilebattery.utils.FileLogger;
import com.df.mobilebattery.utils.HomeKeyHelper;
import com.df.mobilebattery.utils.SystemUtils;
import com.komi.slider.SliderConfig;
import com.komi.slider.SliderListener;
import com.komi.slider.SliderUtils;
import com.library.ad.core.AdRequest;
import com.library.ad.core.AdRequests;
import com.library.ad.core.AdPositionListener;
import com.library.ad.core.BaseAdView;
import com.library.ad.core.ChainCallback;
import com.library.ad.util.AdUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LockScreenActivity extends AppCompatActivity implements CalculationListener, HomeKeyHelper.HomeKeyListener {
    /**
     * Shared by all instances, it formats the date line as an English weekday, day and month name,
     * whatever the device locale.
     */
    static SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, d MMM", Locale.ENGLISH);

    /**
     * Hit-tests in screen coordinates, comparing the raw event position with the view's on-screen
     * bounds, edges included. With left 100 and width 200, rawX 300 is inside and 301 is outside.
     */
    public static boolean isTouchInside(View v, MotionEvent ev) {
        int[] pos = new int[2];
        v.getLocationOnScreen(pos);
        int left = pos[0];
        int top = pos[1];
        if (ev.getRawX() < left || ev.getRawX() > left + v.getWidth()
                || ev.getRawY() < top || ev.getRawY() > top + v.getHeight()) {
            return false;
        }
        return true;
    }

    public static String currentDateText() {
        return dateFormat.format(System.currentTimeMillis());
    }

    /**
     * Filled by ButterKnife.bind in onCreate through LockScreenActivity_ViewBinding, so no view
     * field may be read before that call.
     */
    @BindView(R.id.percent)
    TextView percent;
    @BindView(R.id.per)
    TextView per;
    @BindView(R.id.left_time)
    TextView leftTime;
    @BindView(R.id.menu)
    ImageView menu;
    @BindView(R.id.time)
    TextView time;
    @BindView(R.id.date)
    TextView date;
    /**
     * The three charge-bar segments cover 0–80%, 80–100% and the trickle phase at 100%. Each has
     * an icon and a label that are dimmed to 0.4 alpha until the segment is reached.
     */
    @BindView(R.id.first)
    ImageProgressView first;
    @BindView(R.id.second)
    ImageProgressView second;
    @BindView(R.id.third)
    ImageProgressView third;
    @BindView(R.id.iv_first)
    ImageView ivFirst;
    @BindView(R.id.iv_second)
    ImageView ivSecond;
    @BindView(R.id.iv_third)
    ImageView ivThird;
    @BindView(R.id.first_tv)
    TextView firstTv;
    @BindView(R.id.second_tv)
    TextView secondTv;
    @BindView(R.id.third_tv)
    TextView thirdTv;

    @BindView(R.id.disable) Button disable;
    @BindView(R.id.charge_text) TextView chargeText;
    @BindView(R.id.container) View container;
    @BindView(R.id.slide) SlideTextView slide;
    /**
     * Receives the ad view from the batch request. Its child count tells whether an ad is already
     * shown, and its first child is treated as a BaseAdView.
     */
    @BindView(R.id.ad_container) LinearLayout adContainer;
    @BindView(R.id.time_container) View timeContainer;
    @BindView(R.id.charge_status) View chargeStatusContainer;
    @BindView(R.id.full_tip) TextView fullTip;

    /**
     * Kept in a field so that the runnable posted by onFinished can read it.
     */
    int batteryLevel;

    SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
    /**
     * True between onStart and onStop. While it is false, ad reveals are deferred through
     * pendingAdShow.
     */
    boolean visible;

    /**
     * Once any ad is clicked (the ad views report a click through onAdClick), the lock screen
     * closes. An ad coming into view (onAdShown) leaves it open.
     */
    AdPositionListener adListener = new AdPositionListener() {
        @Override
        public void onAdShown(int adPosition) {

        }

        @Override
        public void onAdClick(int adPosition) {
            finish();
        }

        @Override
        public void onAdHidden(int position) {

        }
    };

    /**
     * ACTION_TIME_TICK arrives once a minute. The receiver is registered only while started, so
     * the clock refreshes only while the screen is visible.
     */
    BroadcastReceiver timeTickReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_TIME_TICK.equals(intent.getAction())) {
                updateTimeDisplay();
            }
        }
    };

    /**
     * The first positive time-to-full value seen at 100%. It is set once per instance and never
     * reset, and the trickle-charge progress is measured against it.
     */
    int initialTimeToFull = 0;

    HomeKeyHelper homeKeyHelper = new HomeKeyHelper();
    /**
     * If the screen has stopped, this only sets pendingAdShow, and onStart reposts it. Otherwise
     * slideTop is where the ad's top edge ends: the screen height minus the ad height minus the
     * slide-text strip, which puts the ad just above that strip.
     */
    Runnable adRevealRunnable = new Runnable() {
        @Override
        public void run() {
            if (!visible) {
                pendingAdShow = true;
            } else {
                int screenHeight = SystemUtils.getScreenHeight(getApplication());
                int adHeight = adContainer.getMeasuredHeight();
                int slideTextHeight = getResources().getDimensionPixelSize(R.dimen.lock_screen_slide_text_height);
                final int slideTop = screenHeight - adHeight - slideTextHeight;
                final int timeBottom = timeContainer.getBottom();
                final int chargeHeight = chargeStatusContainer.getMeasuredHeight();
                // The sizes are captured into finals now, and the move of the charge block runs on
                // a later turn of the UI thread.
                chargeStatusContainer.post(new Runnable() {
                    @Override
                    public void run() {
                        // Centres the charge block between the clock's bottom and the ad's final
                        // top. With slideTop 1400, timeBottom 400 and chargeHeight 200, y is 800,
                        // so the block spans 800–1000 around the midpoint 900.
                        int y = (slideTop + timeBottom - chargeHeight) / 2;
                        ViewCompat.animate(chargeStatusContainer)
                                .y(y)
                                .setDuration(300)
                                .start();

                    }
                });
                // Moves the panel's y from the screen height, just off the bottom, up to slideTop
                // over 300 ms, in step with the charge block.
                ValueAnimator anim = ValueAnimator.ofInt(screenHeight, slideTop).setDuration(300);
                anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        if (adContainer != null) {
                            Integer top = (Integer) animation.getAnimatedValue();
                            adContainer.setY(top);
                        }
                    }
                });
                anim.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        adContainer.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // Once the panel has settled, the ad view is asked to check again whether
                        // it is on screen.
                        if (adContainer != null && adContainer.getChildCount() > 0) {
                            BaseAdView adView = (BaseAdView) adContainer.getChildAt(0);
                            adView.checkVisibility();
                        }
                    }
                });
                anim.start();
            }
        }
    };

    @Override
    public void onStarted() {
    }

    /**
     * Passing 0, 0 right after super.finish suppresses the exit animation, so every close path
     * drops the screen at once.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onHomeKeyPressed() {
        finish();
    }

    @Override
    public void onRecentAppsPressed() {

    }

    /**
     * Back does nothing here, and onKeyDown also consumes the key. The screen closes by swipe,
     * home, ad click or the disable dialog.
     */
    @Override
    public void onBackPressed() {
    }

    @OnClick(R.id.menu)
    public void onClick(){
        disable.setVisibility(View.VISIBLE);
    }

    /**
     * The layout must be set and bound before the slider, typeface and ad code touch any view. The
     * slider makes the activity swipe-to-close over a transparent scrim. The window flags show it
     * above the keyguard, dismiss a non-secure keyguard and hide the status bar.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_lock);
        ButterKnife.bind(this);

        SliderConfig.Builder sliderBuilder = new SliderConfig.Builder();
        sliderBuilder.edge(false);
        sliderBuilder.scrimColor(Color.TRANSPARENT);

        SliderConfig config = sliderBuilder.build();
        config.setListener(sliderListener);
        SliderUtils.attachActivity(this, config);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN |
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

        applyTypeface();
        // Ads are requested once per instance, not on every start, so a screen that stops and
        // starts again keeps its panel.
        loadAdIfNeeded();
    }

    @Override
    protected void onDestroy() {
        getWindow().getDecorView().removeCallbacks(adRevealRunnable);
        super.onDestroy();
        // networkReceiver is registered only when no network was found, and it unregisters itself
        // once online. Unregistering it again throws, and the catch absorbs that.
        try {
            unregisterReceiver(networkReceiver);
        } catch (Exception e) {
        }
    }

    /**
     * Opens a warning dialog and hides the disable button. The dialog's enable button only
     * dismisses it. Its disable button turns off the lock screen preference through BatteryPrefs
     * and then closes this screen.
     */
    @OnClick(R.id.disable)
    public void onDisable() {
        final WarnDialog warnDialog = new WarnDialog(this, R.layout.screen_lock_warn);
        warnDialog.show();
        disable.setVisibility(View.GONE);
        warnDialog.findViewById(R.id.enable).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                warnDialog.dismiss();
            }
        });
        warnDialog.findViewById(R.id.disable).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BatteryPrefs.setShowLockScreen(getApplication(), false);
                warnDialog.dismiss();
                finish();
            }
        });
    }


    /**
     * Consumes the back, menu and recent-apps keys so they cannot leave the screen, and passes
     * other keys to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU
                || keyCode == KeyEvent.KEYCODE_APP_SWITCH)
            return true;
        else
            return super.onKeyDown(keyCode, event);
    }

    /**
     * Keeps getIntent returning the latest launch when an existing instance is brought back.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        FileLogger.writeLogWithTag("GA_AD", "再次进入锁屏");
    }

    @OnClick(R.id.container)
    public void onScreenClick(){
        if (disable.getVisibility() == View.VISIBLE)
            disable.setVisibility(View.GONE);
    }

    /**
     * A reveal that came due while stopped is replayed first. onFinished is called right after the
     * listener is added, so the percentage is drawn before any callback arrives. A failure there
     * is only printed, and the helpers below still register. The clock is set directly because the
     * next tick may be up to a minute away.
     */
    @Override
    protected void onStart() {
        super.onStart();
        visible = true;

        if (pendingAdShow) {
            showAdWithAnimation();
            pendingAdShow = false;
        }

        try {
            PowerStateManager.getInstance(getApplicationContext()).addListener(this);
            onFinished();
        } catch (Exception e) {
            e.printStackTrace();
        }
        homeKeyHelper.register(this);
        homeKeyHelper.setListener(this);
        registerReceiver(timeTickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
        updateTimeDisplay();
        slide.restart();
        FileLogger.writeLogWithTag("GA_AD", "onStart");
    }

    /**
     * With visible cleared, ad loads and reveals arriving while stopped set pendingAdShow instead
     * of animating.
     */
    @Override
    protected void onStop() {
        super.onStop();
        visible = false;
        // Paired with addListener in onStart.
        PowerStateManager.getInstance(getApplicationContext()).removeListener(this);
        unregisterReceiver(timeTickReceiver);
        homeKeyHelper.unregister(this);
    }

    /**
     * Registering a null receiver for ACTION_BATTERY_CHANGED returns the last sticky broadcast
     * without subscribing. EXTRA_LEVEL defaults to 0 and is used as the percentage. runOnUiThread
     * runs the drawing at once on the UI thread, or posts it there from any other thread.
     */
    @Override
    public void onFinished() {
        Intent batteryStatus = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        batteryLevel = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateChargeProgress(batteryLevel);
            }
        });
    }

    /**
     * 充电进度分为三段：
     * 小于80：第一段显示 0~80 的进度，其余两段变暗，显示剩余充电时间
     * 小于100：第一段满，第二段显示 80~100 的进度，显示剩余充电时间
     * 等于100：前两段满；剩余时间大于0时第三段显示涓流充电进度，否则隐藏充电文案并显示充满提示
     */
    private void updateChargeProgress(int percent) {
        this.percent.setText(String.format("%s",percent));
        fullTip.setVisibility(View.GONE);
        // Below 80, the first segment is scaled to its 0–80 span: 40% gives 40*100/80 = 50.
        if (percent < 80) {
            chargeText.setText(R.string.charging_left);
            String text = TimeEstimator.formatTimeToFullCharge(getApplication());
            // The estimate is cut to six characters and a leading 0 is dropped, then a space is
            // added after h. A text such as 02h15m becomes 2h 15m.
            if(text.startsWith("0")){
                leftTime.setText(text.subSequence(1, 6).toString().replace("h","h "));
            }else {
                leftTime.setText(text.subSequence(0, 6).toString().replace("h","h "));
            }
            secondTv.setAlpha(0.4f);
            thirdTv.setAlpha(0.4f);
            firstTv.setAlpha(1f);

            first.setProgress((percent * 100) / 80);
            second.setProgress(0);
            third.setProgress(0);

            ivFirst.setAlpha(1f);
            ivSecond.setAlpha(0.4f);
            ivThird.setAlpha(0.4f);
        } else if (percent < 100) {
            chargeText.setText(R.string.charging_left);
            String text = TimeEstimator.formatTimeToFullCharge(getApplication());
            if(text.startsWith("0")){
                FileLogger.writeLogNoteWithTag("lockscreen","leftTime 0=" + text+ "---");
                leftTime.setText(text.subSequence(1, 6).toString().replace("h","h "));
            }else {
                FileLogger.writeLogNoteWithTag("lockscreen","leftTime=" + text+ "---");
                leftTime.setText(text.subSequence(0, 6).toString().replace("h","h "));
            }

            firstTv.setAlpha(1f);
            secondTv.setAlpha(1f);
            thirdTv.setAlpha(0.4f);

            ivFirst.setAlpha(1f);
            ivSecond.setAlpha(1f);
            ivThird.setAlpha(0.4f);

            first.setProgress(100);
            // From 80 to 99, the second segment spans 20 points: 90% gives (90-80)*100/20 = 50.
            second.setProgress(((percent - 80) * 100) / 20);
            third.setProgress(0);
        } else if(percent == 100){
            // At 100%, a positive estimate means trickle charging continues, and the third segment
            // shows how much of the first estimate has passed. initialTimeToFull 60 and
            // timeToFullCharge 15 give (60-15)*100/60 = 75.
            int timeToFullCharge = TimeEstimator.calcTimeToFullCharge(this);
            if (timeToFullCharge > 0) {
                if (initialTimeToFull == 0) {
                    initialTimeToFull = timeToFullCharge;
                }
                chargeText.setText(R.string.charging_left);
                String text = TimeEstimator.formatTimeToFullCharge(getApplication());
                if(text.startsWith("0")){
                    leftTime.setText(text.subSequence(1, 6).toString().replace("h","h "));
                }else {
                    leftTime.setText(text.subSequence(0, 6).toString().replace("h","h "));
                }
                third.setProgress(((initialTimeToFull - timeToFullCharge) * 100) / initialTimeToFull);
            } else {
                // A zero or negative estimate counts as finished: the labels are cleared, fullTip
                // is shown and the third segment is filled.
                fullTip.setVisibility(View.VISIBLE);
                chargeText.setText("");
                leftTime.setText("");
                third.setProgress(100);
            }

            firstTv.setAlpha(1f);
            secondTv.setAlpha(1f);
            thirdTv.setAlpha(1f);

            ivFirst.setAlpha(1f);
            ivSecond.setAlpha(1f);
            ivThird.setAlpha(1f);

            first.setProgress(100);
            second.setProgress(100);
        }
    }

    /**
     * per and leftTime are not set here, so they keep the layout's font.
     */
    private void applyTypeface() {
        Typeface light = Typeface.createFromAsset(getAssets(), "fonts/Roboto_Light.ttf");

        slide.setTypeface(light);
        firstTv.setTypeface(light);
        secondTv.setTypeface(light);
        thirdTv.setTypeface(light);
        time.setTypeface(light);
        date.setTypeface(light);
        chargeText.setTypeface(light);
        percent.setTypeface(light);
    }

    /**
     * Skips the request when the panel already holds a view. Without a network, it waits for a
     * connectivity broadcast in networkReceiver instead of requesting now.
     */
    private void loadAdIfNeeded() {
        if (adContainer != null && adContainer.getChildCount() > 0) {
            FileLogger.writeLogWithTag("GA_AD", "广告已展示，无需请求");
        } else {
            if(AdUtil.isNetworkConnected()){
                requestAdsOneByOne();
            }else {
                // 注册网络监听，网络好时请求一次广告
                registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            }
        }
    }

    /**
     * Builds the batch request that actually fills the panel. The remote rule picks the loaders: 0
     * requests nothing, 1 uses only KikaAdLoader, 2 uses only DoFunAdLoader and 3 uses both.
     * isDofunPriorDisplay swaps their priorities 1 and 2. The early return stops a load that
     * finishes after an ad is shown from replacing it.
     */
    private void requestAds() {
        if (adContainer != null && adContainer.getChildCount() > 0) {
            FileLogger.writeLogWithTag("GA_AD", "广告已展示，后请求回来的广告不展示");
        } else {
            int rule = AdConfig.getLockscreenRequestRule();
            FileLogger.writeLogNoteWithTag("adrule",rule+"");
            if (rule == 0) {
                FileLogger.writeLogWithTag("Remote_Config", "配置不展示广告");
            } else {
                List<AdRequest> requests = new ArrayList<>();
                if (rule == 1) {
                    KikaAdLoader kikaAdLoader = new KikaAdLoader("ad3");
                    requests.add(kikaAdLoader.setAdViewClass(KikaLockScreenView.class)
                            .setInterval(14400000L)
                            .setTimeout(10000L)
                            .setPriority(AdConfig.isDofunPriorDisplay() ? 1 : 2)
                            .setAdListener(adListener));
                } else if (rule == 2) {
                    DoFunAdLoader dofunAdLoader = new DoFunAdLoader("d6320");
                    requests.add(dofunAdLoader.setAdViewClass(DoFunLockScreenAdView.class)
                            .setInterval(14400000L)
                            .setTimeout(10000L)
                            .setPriority(AdConfig.isDofunPriorDisplay() ? 2 : 1)
                            .setAdListener(adListener));
                } else if (rule == 3){
                    KikaAdLoader kikaAdLoader = new KikaAdLoader("ad3");
                    requests.add(kikaAdLoader.setAdViewClass(KikaLockScreenView.class)
                            .setInterval(14400000L)
                            .setTimeout(10000L)
                            .setPriority(AdConfig.isDofunPriorDisplay() ? 1 : 2)
                            .setAdListener(adListener));

                    DoFunAdLoader dofunAdLoader = new DoFunAdLoader("d6320");
                    requests.add(dofunAdLoader.setAdViewClass(DoFunLockScreenAdView.class)
                            .setInterval(14400000L)
                            .setTimeout(10000L)
                            .setPriority(AdConfig.isDofunPriorDisplay() ? 2 : 1)
                            .setAdListener(adListener));
                }
                // 创建请求，启动链式返回
                if (SystemUtils.isActivityDestroyed(this)) {
                    FileLogger.writeLogWithTag("GA_AD", "界面被销毁，无需请求");
                } else {
                    // attach hands the loaded view to adContainer. onAdLoaded then reveals it, or
                    // marks it pending for onStart while the screen is stopped.
                    AdRequests.newBatchRequest(requests)
                            .attach(adContainer)
                            .addCallback(new ChainCallback.AdLoadListener() {
                                @Override
                                public void onAdLoaded() {
                                    if (!visible) {
                                        FileLogger.writeLogWithTag("GA_AD", "要展示时息屏，不展示");
                                        pendingAdShow = true;
                                    } else {
                                        showAdWithAnimation();
                                    }
                                }
                            })
                            .start();
                }
            }
        }
    }

    /**
     * Starts one standalone request per loader, none of them attached to the panel. Each completed
     * load calls requestAds, which builds the attached batch. When both loaders succeed, the
     * child-count check in requestAds stops a later call once the panel holds an ad.
     */
    private void requestAdsOneByOne() {
        int rule = AdConfig.getLockscreenRequestRule();
        FileLogger.writeLogNoteWithTag("adrule",rule+"");
        if (rule == 0) {
            FileLogger.writeLogWithTag("Remote_Config", "配置不请求广告");
        } else {
            List<AdRequest> requests = new ArrayList<>();
            if (rule == 1) {
                KikaAdLoader kikaAdLoader = new KikaAdLoader("ad3");
                requests.add(kikaAdLoader.setAdViewClass(KikaLockScreenView.class)
                        .setInterval(14400000L)
                        .setTimeout(10000L)
                        .setPriority(AdConfig.isDofunPriorDisplay() ? 1 : 2)
                        .setAdListener(adListener));
            } else if (rule == 2) {
                DoFunAdLoader dofunAdLoader = new DoFunAdLoader("d6320");
                requests.add(dofunAdLoader.setAdViewClass(DoFunLockScreenAdView.class)
                        .setInterval(14400000L)
                        .setTimeout(10000L)
                        .setPriority(AdConfig.isDofunPriorDisplay() ? 2 : 1)
                        .setAdListener(adListener));
            } else if (rule == 3){
                KikaAdLoader kikaAdLoader = new KikaAdLoader("ad3");
                requests.add(kikaAdLoader.setAdViewClass(KikaLockScreenView.class)
                        .setInterval(14400000L)
                        .setTimeout(10000L)
                        .setPriority(AdConfig.isDofunPriorDisplay() ? 1 : 2)
                        .setAdListener(adListener));

                DoFunAdLoader dofunAdLoader = new DoFunAdLoader("d6320");
                requests.add(dofunAdLoader.setAdViewClass(DoFunLockScreenAdView.class)
                        .setInterval(14400000L)
                        .setTimeout(10000L)
                        .setPriority(AdConfig.isDofunPriorDisplay() ? 2 : 1)
                        .setAdListener(adListener));
            }
            // 创建请求，启动链式返回
            if (SystemUtils.isActivityDestroyed(this)) {
                FileLogger.writeLogWithTag("GA_AD", "界面被销毁，无需请求");
            } else {
                for (AdRequest request : requests) {
                    AdRequests.newRequest(request)
                            .addCallback(new ChainCallback.AdLoadListener() {
                                @Override
                                public void onAdLoaded() {
                                    requestAds();
                                }
                            }).start();
                }
            }
        }
    }

    /**
     * Set when an ad is ready while the screen is stopped. onStart consumes it by calling
     * showAdWithAnimation and clearing it.
     */
    private boolean pendingAdShow;

    /**
     * Posting to adContainer defers the reveal until after the pending layout pass, so the
     * measured heights it reads are current.
     */
    private void showAdWithAnimation() {
        adContainer.post(adRevealRunnable);
    }

    private void updateTimeDisplay() {
        date.setText(currentDateText());
        time.setText(timeFormat.format(System.currentTimeMillis()));
    }

    /**
     * Unregisters itself on the first connected broadcast so that only one request is made. It
     * then goes straight to requestAds rather than the one-by-one path.
     */
    BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (AdUtil.isNetworkConnected()) {
                unregisterReceiver(networkReceiver);
                FileLogger.writeLogWithTag("GA_AD", "网络好了，开始请求广告");
                requestAds();
            }
        }
    };

    /**
     * A swipe that starts on the ad panel is not treated as a slide, so the ad stays touchable. A
     * completed slide finishes the activity.
     */
    private SliderListener sliderListener = new SliderListener() {
        @Override
        public boolean canSlide(MotionEvent motionEvent) {
            return !isTouchInside(adContainer, motionEvent);
        }

        @Override
        public void onSlideClosed() {
            finish();
        }
    };
}
