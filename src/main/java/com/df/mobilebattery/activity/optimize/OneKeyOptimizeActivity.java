/*
 * Runs the one-key optimize screen as a chain of stages driven by ResultItem events posted on the
 * EventBus and handled on the main thread by refreshScaningItem. The first onResume posts the
 * scanning event. That starts a rotation animation whose end posts the cleaning event, which kills
 * running apps and posts the first optimize item; that item starts a countdown which posts the
 * remaining items and finally an OK event. The OK event shrinks the progress view and fades in the
 * OK page, then a result event slides that page up and reveals the result page with an ad, a
 * sliding card list and result cards. backState records the stage and decides what back does,
 * while preferences hold the last optimize time and saved minutes that getExtendedTime and the
 * recentlyOptimized shortcut both read.
 */
package com.df.mobilebattery.activity.optimize;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.battery.saver.R;
import com.df.mobilebattery.activity.normal.BatteryMainActivity;
import com.df.mobilebattery.activity.normal.ConsumptionActivity;
import com.df.mobilebattery.activity.normal.DeepSaveActivity;
import com.df.mobilebattery.base.AppActivity;
import com.df.mobilebattery.base.BTApplication;
import com.df.mobilebattery.base.BaseFragment;
import com.df.mobilebattery.config.AppHelper;
import com.df.mobilebattery.config.BatteryPrefs;
import com.df.mobilebattery.core.RankManager;
import com.df.mobilebattery.core.calculation.TimeEstimator;
import com.df.mobilebattery.core.process.RunningAppScanner;
import com.df.mobilebattery.data.bean.NqApplication;
import com.df.mobilebattery.materialdesign.widget.DismissAppListView;
import com.df.mobilebattery.service.AppPowerDataAdapter;
import com.df.mobilebattery.service.BatteryService;
import com.df.mobilebattery.utils.FileLogger;
import com.df.mobilebattery.utils.LevelTableUtils;
import com.df.mobilebattery.utils.StatusBarUtils;
import com.df.mobilebattery.utils.SystemUtils;
import com.library.ad.core.BaseAdView;
import com.library.ad.core.ChainCallback;
import com.robinhood.ticker.TickerUtils;
import com.robinhood.ticker.TickerView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements the scroll listener only to record, through onScrolled, whether the result cards have
 * come into view.
 */
public class OneKeyOptimizeActivity extends AppActivity implements
        BTScrollView.OnScrollListener {
    @BindView(R.id.act_optimize_view)
    View mMainView;
    @BindView(R.id.optimize_result_page)
    View mResultView;
    @BindView(R.id.ic_go_up)
    ImageView mActBackIcon;
    @BindView(R.id.optimize_scan_item_desc)
    TextView scanItemType;
    @BindView(R.id.topTi)
    View mTopTi;
    @BindView(R.id.optimize_battery_time_hour1)
    TickerView hours1;
    @BindView(R.id.optimize_battery_time_hour2)
    TickerView hours2;
    @BindView(R.id.optimize_battery_time_second1)
    TickerView minute1;
    @BindView(R.id.optimize_battery_time_second2)
    TickerView minute2;
    @BindView(R.id.optimize_scan_bg_before)
    ImageView mBeforebg;
    @BindView(R.id.optimize_scan_loading_before)
    ImageView mBeforeLoadingbg;
    @BindView(R.id.optimize_scan_loading)
    ImageView scanloading_battery;
    @BindView(R.id.optimize_scan_percent)
    PercentView scanloading_percent;
    @BindView(R.id.optimize_scan_bg)
    ImageView scanloading_road;
    @BindView(R.id.optimize_progress_parent_view)
    FrameLayout mProgressView;
    @BindView(R.id.optimize_ok_image)
    ImageView mOkImage;
    @BindView(R.id.optimize_ok_time_desc)
    TextView mOkTimeType;
    @BindView(R.id.optimize_ok_time_data)
    TextView mOkTimeData;
    @BindView(R.id.optimize_ok_parent_view)
    View mOKView;
    @BindView(R.id.navi_go_up)
    LinearLayout mActgoBack;
    @BindView(R.id.optimize_result_scrollview)
    BTScrollView mScrollView;
    @BindView(R.id.optimize_result_top_bg_view)
    LinearLayout mResultTopWaveView;
    @BindView(R.id.optimize_title_view_result)
    View mTrResultTopTitleView;
    @BindView(R.id.optimize_result_card_parent_view)
    LinearLayout mResultListView;
    @BindView(R.id.optimize_result_card_parent_add_view)
    LinearLayout mResultCardParentView;
    @BindView(R.id.top_result_view)
    RelativeLayout mResultTopBg;
    @BindView(R.id.activity_name)
    TextView mActTitle;
    @BindView(R.id.optimize_result_top_image)
    ImageView mResultOkImage;
    @BindView(R.id.optimize_result_time_desc)
    TextView mResultTime;
    @BindView(R.id.optimize_result_time_type)
    TextView mResultTimeType;
    @BindView(R.id.ad_container)
    LinearLayout mResultAdContainer;
    @BindView(R.id.listview)
    DismissAppListView mRunAppsIconList;
    @BindView(R.id.optimize_title_view)
    View mTitleView;
    /**
     * Holds toString() of the most recently created instance; refreshScaningItem drops any event
     * when this differs from its own string, so only the newest instance reacts to posted events.
     */
    public static String activityTag = "";
    private Context appContext;
    /**
     * Read from application resources during construction, before onCreate runs. Index 0 is posted
     * by startCleaning to start the countdown, and indices 1 onward are shown one per countdown
     * tick, so the array needs at least one entry.
     */
    private final String[] optimizeItems = BTApplication.getInstance().getApplicationContext().getResources()
            .getStringArray(R.array.optimize_items);
    /**
     * These desc values route events in refreshScaningItem: scanItemTag shows a tick's item name,
     * scanItemOkTag opens the OK page and scanItemResultTag moves on to the result page.
     */
    private final String scanItemTag = "scanItem";
    private final String scanItemOkTag = "scanItem_ok";
    private final String scanItemResultTag = "scanItem_result";
    /**
     * Set by recordScanResult so the saved time is computed and stored once per instance, even
     * though both startCleaning and showOkResult call it.
     */
    boolean hasOptimized = false;
    /**
     * Lets the slide-up animation zero the time texts' alpha only on its first negative frame
     * instead of on every frame.
     */
    boolean okViewTranslated = false;
    /**
     * Guards animateOkViewUp so the slide-up and the result page are built only once.
     */
    boolean translationStarted = false;
    /**
     * Both card flags are only ever turned on, by onScrolled, once the matching card has been seen
     * inside the scroll view.
     */
    boolean chargingCardShown = false;
    boolean advancedCardShown = false;
    /**
     * Posted once from the first onResume; its selected flag carries recentlyOptimized along with
     * the event.
     */
    private ResultItem scanEvent = new ResultItem();
    private boolean resumed = false;
    /**
     * Set only when leaving from the result stage; it stops further tick posts, the kill loop and
     * the countdown's final OK post.
     */
    private boolean backRequested = false;
    /**
     * Set when back is pressed during scanning, because handleBack then posts its own OK event;
     * the delayed first-item post and the countdown's onFinish check it so no second stage is
     * started.
     */
    private boolean scanCancelled = false;
    /**
     * Starts at 1 because optimizeItems[0] is posted by startCleaning, not by a countdown tick.
     */
    private int tickIndex = 1;
    /**
     * Negative offset, a third of the OK view's height, used both as the slide target and as the
     * divisor of the fade.
     */
    private int translationLimit;
    private ObjectAnimator scanRotationAnimator;
    /**
     * Holds two animators in turn: the OK fade-in built in showOkResult, then the slide-up built
     * in animateOkViewUp; cancelAnimators cancels whichever is current.
     */
    private ValueAnimator mainAnimator;
    private ValueAnimator resultAnimator;
    private ObjectAnimator listAnimator;
    private ValueAnimator fadeOutAnimator;
    Typeface tickerTypeface;
    private List<NqApplication> runningApps;
    private Handler delayHandler;
    private CountDownTimer countDownTimer;
    private int initialDelay = 0;
    /**
     * Length of the countdown in milliseconds, also added into the percent view's sweep duration
     * so the circle spans the whole scan.
     */
    private int scanDuration = 5000;
    /**
     * -1 means unset; 1 gives the red background, 2 the orange one and 3 none, taken from the
     * anim_bg extra or from computeAnimBg.
     */
    private int animBgType = -1; // background type of the scan page
    /**
     * True when the last optimize finished under two minutes before the first onResume. Apps are
     * then neither loaded nor killed, the ticker roll and saved-time recording are skipped, and
     * both pages show the current time.
     */
    boolean recentlyOptimized = false;
    /**
     * Stays empty until recordScanResult formats the saved minutes; while empty, both the OK and
     * result pages show the current time instead of an extension.
     */
    private String extendedTimeText = "";
    /**
     * In state 2 back is ignored; state 3 is reached when the result list animation ends.
     */
    private int backState = 1; // 1 scanning 2 scanned 3 result;

    private boolean animRepeated = false; // helper for result animation repeat

    View chargingCard;
    View advancedCard;
    /**
     * Set by the background switch in updateScanItem; it decides whether the rotation fades the
     * backgrounds out and hides the battery image at its start.
     */
    private boolean hasBgDrawable = false;

    /**
     * Sends command 7 to BatteryService. It is called from handleIntent and from the result page
     * when the extended time is shown.
     */
    private void startOptimizeService() {
        startService(BatteryService.createCommandIntent(this, 7));
    }

    private void requestBack() {
        backRequested = true;
    }

    /**
     * Adds stored minutes from a deep save and an optimize, each only if it finished within the
     * last two minutes, converts them to seconds and adds the estimated battery seconds before
     * formatting. For example, a deep save 20 and an optimize 15 minutes, both one minute old,
     * plus 3600 estimated seconds, give 35 * 60 + 3600 = 5700 seconds. Callers read the result by
     * fixed character positions.
     */
    private String getExtendedTime() {
        int extendedTime = 0;
        long lastOptTime = BatteryPrefs.getLastOptimizeCompleteTime(appContext);
        long lastDeepKillTime = BatteryPrefs
                .getLastDeepKillCompleteTime(appContext);
        // Two minutes is 120000 ms; the deep-save value replaces the starting 0 and the optimize
        // value is added to it.
        if (System.currentTimeMillis() - lastDeepKillTime <= 60 * 1000 * 2) {
            extendedTime = BatteryPrefs.getDeepSaveFirstSave(appContext);
            FileLogger.writeLogNoteWithTag("OneKeyOptimizeActivity",
                    "extendedTime lastDeepTime=" + extendedTime);
        }

        if (System.currentTimeMillis() - lastOptTime <= 60 * 1000 * 2) {
            extendedTime += BatteryPrefs.getOptimizedSavedTime(appContext);
            FileLogger.writeLogNoteWithTag("OneKeyOptimizeActivity",
                    "extendedTime lastOptTime=" + BatteryPrefs.getOptimizedSavedTime(appContext));
        }

        FileLogger.writeLogNoteWithTag("OneKeyOptimizeActivity",
                "extendedTime all=" + extendedTime);

        return TimeEstimator.formatSeconds(appContext, (extendedTime * 60
                + TimeEstimator.calcSecondsOnBattery(appContext)));
    }

    /**
     * Keeps the percent view hidden while sizing it to the road image; getWidth and getHeight
     * return 0 until that view has been laid out.
     */
    private void resetScanPercentView() {
        // reset scan percent view to clear the state set
        scanloading_percent.setVisibility(View.INVISIBLE);
        scanloading_percent.setHeight(scanloading_road.getHeight());
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) scanloading_percent
                .getLayoutParams();
        params.width = scanloading_road.getWidth();
        params.height = scanloading_road.getHeight();
        scanloading_percent.setLayoutParams(params);
    }

    /**
     * Makes the percent view visible, matches its size to the road image and centers a circle of
     * radius half the road width on it before setting the sweep.
     */
    private void setupScanAnimation() {
        scanloading_battery.setVisibility(View.GONE);
        scanloading_percent.setVisibility(View.GONE);
        scanloading_percent.setVisibility(View.VISIBLE);
        scanloading_percent.setHeight(scanloading_road.getHeight());
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) scanloading_percent
                .getLayoutParams();
        params.width = scanloading_road.getWidth();
        params.height = scanloading_road.getHeight();
        scanloading_percent.setLayoutParams(params);
        scanloading_percent.setCenterX(scanloading_road.getWidth() / 2);
        scanloading_percent.setCenterY(scanloading_road.getHeight() / 2);
        scanloading_percent.setRadius(scanloading_road.getWidth() / 2);
        FileLogger.writeLogNoteWithTag("OneKeyOptimizeActivity",
                "location r=" + scanloading_road.getWidth()
                        / 2);
        // synchronize the loading animation duration with the data update duration
        scanloading_percent.setDuration(scanDuration
                + (recentlyOptimized ? 0 : mRunAppsIconList.getAnimTime()));
        scanloading_percent.setAngle(360.);
    }

    /**
     * Records the result if not already done, fills the OK page with either the current or the
     * extended time, shrinks the progress view to nothing over 400 ms, then fades in the OK
     * content; the end of that fade posts the result event.
     */
    private void showOkResult() {
        // Usually a no-op after startCleaning, but it still records when back was pressed before
        // the cleaning stage began.
        recordScanResult();
        recordOptimizeTime();
        mOKView.setVisibility(View.INVISIBLE);
        scanItemType.setVisibility(View.GONE);
        mRunAppsIconList.setVisibility(View.GONE);

        // A recent run or a missing extension shows the current time under the in-use label;
        // otherwise the extension is shown under the extended-time label.
        if (recentlyOptimized || extendedTimeText.equals("")) {
            // just show the time
            mOkTimeType
                    .setText(getString(R.string.battery_time_type_useing));
            String currentTime = getExtendedTime();
            SpannableString spanTime = AppHelper.buildTimeSpannable(appContext,
                    currentTime, R.color.deep_save_normal_bg,
                    R.color.deep_save_normal_bg,
                    R.dimen.nq_margin_72sp,
                    R.dimen.nq_margin_24sp);
            // A time starting with 0 loses its first character, so a single-digit hour is shown
            // without the leading zero.
            if (currentTime.startsWith("0")) {
                mOkTimeData.setText(spanTime.subSequence(1, spanTime.length()));
            } else {
                mOkTimeData.setText(spanTime.subSequence(0, spanTime.length()));
            }

        } else {
            // show the extended time
            mOkTimeType
                    .setText(getString(R.string.optimize_extended_time));

            SpannableString spanTime = AppHelper.buildTimeSpannable(appContext,
                    extendedTimeText, R.color.deep_save_normal_bg,
                    R.color.deep_save_normal_bg,
                    R.dimen.nq_margin_72sp,
                    R.dimen.nq_margin_24sp);
            if (extendedTimeText.startsWith("0")) {
                mOkTimeData.setText(spanTime.subSequence(1, spanTime.length()));
            } else {
                mOkTimeData.setText(spanTime.subSequence(0, spanTime.length()));
            }
        }

        // Although named fadeOut, this animates scaleX from 1 to 0 and applies the value to both
        // axes of the progress view.
        PropertyValuesHolder fadeOutHolder = PropertyValuesHolder.ofFloat("scaleX",
                1, 0);
        fadeOutAnimator = ValueAnimator
                .ofPropertyValuesHolder(fadeOutHolder);
        fadeOutAnimator
                .addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float v = (Float) animation.getAnimatedValue("scaleX");
                        if (mProgressView != null) {
                            mProgressView.setScaleX(v);
                            mProgressView.setScaleY(v);
                        }
                    }
                });
        fadeOutAnimator.addListener(new ValueAnimator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // This end callback runs after 400 ms, by which time mainAnimator below has been
                // built. The OK texts start fully transparent so the fade-in can raise them.
                mProgressView.setVisibility(View.GONE);
                mOKView.setVisibility(View.VISIBLE);
                mOkImage.setAlpha(0f);
                mOkTimeType.setAlpha(0f);
                mOkTimeData.setAlpha(0f);
                if (mainAnimator != null) {
                    mainAnimator.start();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        fadeOutAnimator.setRepeatCount(0);
        fadeOutAnimator.setDuration(400);
        fadeOutAnimator.start();

        // Cleared for the new fade-in animator so its update listener applies values again.
        animRepeated = false;
        PropertyValuesHolder fadeInHolder = PropertyValuesHolder.ofFloat("scaleX",
                0.f, 1f);
        mainAnimator = ValueAnimator
                .ofPropertyValuesHolder(fadeInHolder);
        mainAnimator.setDuration(400);
        mainAnimator.setRepeatCount(0);
        mainAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The same value from 0 to 1 drives the alpha of the image and both texts and the
                // scale of the image.
                float v = (Float) animation.getAnimatedValue();
                // once the animation has repeated, leave alpha and scale as they are
                if (animRepeated) {
                    return;
                }
                if (mOkImage != null) {
                    mOkImage.setAlpha(v);
                }
                if (mOkTimeType != null) {
                    mOkTimeType.setAlpha(v);
                }
                if (mOkTimeData != null) {
                    mOkTimeData.setAlpha(v);
                }
                if (mOkImage != null) {
                    mOkImage.setScaleX(v);
                    mOkImage.setScaleY(v);
                }
            }
        });
        mainAnimator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                // hasContent returns true, so the result event is posted and refreshScaningItem
                // then calls animateOkViewUp.
                if (hasContent()) {
                    ResultItem result = new ResultItem();
                    result.setName("");
                    result.setDesc(scanItemResultTag);
                    EventBus.getDefault().post(result);
                    FileLogger.writeLogNoteWithTag("GA_AD",
                            "send msg SCAN_TYPE_RESULT");
                } else {
                    backState = 3;
                    FileLogger.writeLogNoteWithTag(
                            "GA_AD",
                            "DO NOT send msg SCAN_TYPE_RESULT, because of no content to show!!!");
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                animRepeated = true;
            }

        });
    }

    /**
     * Stores the one-key time that computeAnimBg reads on the next launch to choose the scan
     * background.
     */
    private void recordOptimizeTime() {
        BatteryPrefs.setOneKeyTime(this, System.currentTimeMillis());
    }

    private boolean hasContent() {
        return true;
    }

    /**
     * Starts the countdown that walks through optimizeItems; on a full run it also schedules the
     * tickers to roll to the new total.
     */
    private void startScanTimer() {
        if (!recentlyOptimized) {
            // After 3000 ms the tickers roll over 2000 ms. recordScanResult has already stored the
            // saved minutes and the completion time, so getExtendedTime now includes them and the
            // digits move from the value set in updateScanItem to the extended total.
            hours1.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (hours1 != null && hours2 != null && minute1 != null
                            && minute2 != null) {
                        setTickerDuration(2000);
                        String timeStr = getExtendedTime();
                        // Positions 0 and 1 are the hour digits and 3 and 4 the minute digits;
                        // position 2 is skipped, and a leading 0 hides the first hour ticker.
                        if (timeStr.startsWith("0")) {
                            hours1.setVisibility(View.GONE);
                        } else {
                            hours1.setVisibility(View.VISIBLE);
                            hours1.setText(timeStr.substring(0, 1), true);
                        }
                        hours2.setText(timeStr.substring(1, 2), true);
                        minute1.setText(timeStr.substring(3, 4), true);
                        minute2.setText(timeStr.substring(4, 5), true);
                    }
                }
            }, 3000);
        }
        // The interval spreads the ticks over the items after index 0: with 6 items it is 5000 / 5
        // = 1000 ms. Ticks beyond the last item fall into the else branch and post nothing. With a
        // single item the divisor is 0, and the ArithmeticException reaches the catch in
        // refreshScaningItem, which posts the OK event itself.
        countDownTimer = new CountDownTimer(scanDuration, scanDuration
                / (optimizeItems.length - 1)) {
            @Override
            public void onTick(long millisUntilFinished) {
                FileLogger.writeLogEntryWithTag("OneKeyOptimizeActivity",
                        "onTick=" + millisUntilFinished + "----------count="
                                + tickIndex);
                if (backRequested) {
                    return;
                }
                if (tickIndex < optimizeItems.length) {
                    ResultItem result = new ResultItem();
                    result.setName(optimizeItems[tickIndex]);
                    result.setDesc(scanItemTag);
                    EventBus.getDefault().post(result);
                    tickIndex++;
                } else {
                    FileLogger.writeLogEntryWithTag("OneKeyOptimizeActivity",
                            "onTick=" + millisUntilFinished
                                    + "-------MAX and return---count="
                                    + tickIndex);
                    return;
                }
            }

            @Override
            public void onFinish() {
                FileLogger.writeLogEntryWithTag("OneKeyOptimizeActivity",
                        "onFinish");
                // Back has either already posted its own OK event or is leaving the screen, so no
                // second OK page is started.
                if (backRequested || scanCancelled) {
                    FileLogger
                            .writeLogNoteWithTag("OneKeyOptimizeActivity",
                                    "onFinish return--------------");
                    return;
                }

                ResultItem result = new ResultItem();
                result.setName("");
                result.setDesc(scanItemOkTag);
                EventBus.getDefault().post(result);
            }
        };
        countDownTimer.start();
    }

    /**
     * Called once from the first onResume, well before loadAdInto shows ads on the result page.
     */
    private void initAdManager() {
        OptimizeAds.loadAds();
    }

    /**
     * Moves the OK view up by a third of its height while fading it out, then opens the result
     * page; the title bar colors are set for a light status bar.
     */
    private void animateOkViewUp() {
        if (!translationStarted) {
            StatusBarUtils.setMiuiStatusBarDark(getWindow(), false);
            translationStarted = true;
            // For example, a 600 px tall OK view gives -200.
            translationLimit = -mOKView.getMeasuredHeight() / 3;
            // With three evenly spaced values, the first half of the 800 ms holds at 0 and the
            // second half moves to the limit.
            mainAnimator = ObjectAnimator.ofFloat(mOKView, "translationY", 0f,
                    0f, translationLimit);
            mainAnimator.setDuration(800);
            mainAnimator
                    .addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            float value = (Float) animation
                                    .getAnimatedValue();
                            if (mOKView != null) {
                                // Alpha is (limit - value) / limit: 1 at value 0 and 0 at the
                                // limit; with limit -200 and value -100, (-200 + 100) / -200 =
                                // 0.5.
                                mOKView.setAlpha((translationLimit - value)
                                        / translationLimit);
                                if (value < 0 && !okViewTranslated) {
                                    mOkTimeData.setAlpha(0f);
                                    mOkTimeType.setAlpha(0f);
                                    okViewTranslated = true;
                                }
                            }
                        }
                    });
            mainAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    showResultView();
                    StatusBarUtils.setMiuiStatusBarDark(getWindow(), false);
                }
            });
            mainAnimator.start();
        }
    }

    /**
     * AnimatorListener for resultAnimator used in showResultView. Shows the
     * result time and starts the result list animation.
     */
    private class ResultAnimatorListener implements Animator.AnimatorListener {
        @Override
        public void onAnimationStart(Animator animation) {

        }

        /**
         * Shows either the current time or the extension on the result header and only then starts
         * the list slide; the extended branch also starts the optimize service.
         */
        @Override
        public void onAnimationEnd(Animator animation) {
            setStatusBarStyle(true);
            if (recentlyOptimized || extendedTimeText.equals("")) {
                mResultOkImage.setVisibility(View.VISIBLE);
                mResultTimeType
                        .setText(getString(R.string.battery_time_type_useing));
                String currentTime = getExtendedTime();
                // Only the last setText counts. In the leading-zero case the first six characters
                // minus the zero are shown with a space after h; otherwise it is the whole string
                // with that space.
                if (currentTime.startsWith("0")) {
                    String time = currentTime.subSequence(1, 6).toString();
                    mResultTime.setText(time);
                    mResultTime.setText(time.replace("h", "h "));
                } else {
                    mResultTime.setText(currentTime.subSequence(0, 6));
                    mResultTime.setText(currentTime.replace("h", "h "));
                }
            } else {
                mResultOkImage.setVisibility(View.VISIBLE);
                mResultTimeType
                        .setText(getString(R.string.extended_time));
                if (extendedTimeText.startsWith("0")) {
                    String time = extendedTimeText.subSequence(1, 6)
                            .toString();
                    mResultTime.setText(time.replace("h", "h "));
                } else {
                    mResultTime.setText(extendedTimeText.replace("h", "h "));
                }

                startOptimizeService();
            }

            startResultListAnim();
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    }

    /**
     * Swaps the OK view for the result page. resultAnimator has no update listener, so it serves
     * only as a 300 ms delay before its listener's end callback.
     */
    private void showResultView() {
        setStatusBarStyle(false);
        mOKView.setVisibility(View.GONE);
        mResultView.setVisibility(View.VISIBLE);
        CircleRevealDrawable revealDrawable = new CircleRevealDrawable();
        mResultTopWaveView.setBackgroundDrawable(revealDrawable);
        resultAnimator = ValueAnimator
                .ofFloat(0.f, 1.f);
        resultAnimator.addListener(new ResultAnimatorListener());
        resultAnimator.setDuration(300);
        resultAnimator.start();

    }

    // switches the page and title colors; the title background is filled when
    // status is true and transparent otherwise
    private void setStatusBarStyle(boolean status) {
        // Every call hides mTopTi and sets the page background, the white back icon and the white
        // title; only the title background depends on status.
        mTopTi.setVisibility(View.GONE);
        mMainView
                .setBackgroundColor(getResources().getColor(R.color.deep_save_normal_bg));
        mTitleView
                .setBackgroundColor(status ? getResources().getColor(
                        R.color.deep_save_normal_bg) : getResources()
                        .getColor(R.color.nq_00000000));
        mActBackIcon.setImageResource(R.drawable.common_back_white);
        mActTitle.setTextColor(getResources().getColor(R.color.nq_ffffff));
    }

    /**
     * Builds the cards in order: the advanced card at index 0, then either spacer, charging card
     * and spacer or a single spacer, then the rank card and its spacer when the rank list is not
     * empty. Both the advanced card and its button open DeepSaveActivity.
     */
    private void addResultCards() {
        advancedCard = View.inflate(appContext, R.layout.result_item_card, null);

        ImageView icon = (ImageView) advancedCard
                .findViewById(R.id.result_item_image);
        TextView itemTitle = (TextView) advancedCard
                .findViewById(R.id.result_item_title);
        TextView itemDesc = (TextView) advancedCard
                .findViewById(R.id.result_item_desc);
        TextView optimizeBtn = (TextView) advancedCard
                .findViewById(R.id.result_item_btn);
        icon.setImageResource(R.drawable.optimize_advanced_icon);
        itemTitle.setText(R.string.advanced_saving);
        itemDesc.setText(R.string.result_card_advanced_desc);
        optimizeBtn.setText(R.string.result_card_advanced_btn);
        optimizeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OneKeyOptimizeActivity.this,
                        DeepSaveActivity.class);
                startActivity(intent);
            }
        });
        advancedCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OneKeyOptimizeActivity.this,
                        DeepSaveActivity.class);
                startActivity(intent);
            }
        });

        mResultCardParentView.addView(advancedCard, 0);
        FileLogger.writeLogNoteWithTag(
                "OneKeyOptimizeActivity",
                "---------!CommonSharedPref.getShowLockScreen(mContext)="
                        + !BatteryPrefs.isShowLockScreen(appContext));
        // The charging card appears only while the lock-screen preference is off; dismissing it
        // turns the preference on, so it is not shown again.
        if (!BatteryPrefs.isShowLockScreen(appContext)) {
            chargingCard = View.inflate(appContext, R.layout.result_item_card,
                    null);
            icon = (ImageView) chargingCard.findViewById(R.id.result_item_image);
            itemTitle = (TextView) chargingCard
                    .findViewById(R.id.result_item_title);
            itemDesc = (TextView) chargingCard
                    .findViewById(R.id.result_item_desc);
            optimizeBtn = (TextView) chargingCard
                    .findViewById(R.id.result_item_btn);
            icon.setImageResource(R.drawable.optimize_charging_icon);
            itemTitle.setText(R.string.result_card_boostercharge_title);
            itemDesc.setText(R.string.charging_booste_tip);
            optimizeBtn.setText(R.string.result_card_boostercharge_btn);
            optimizeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissChargingCard();
                }
            });
            chargingCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissChargingCard();
                }
            });
            addSpacerCard();
            mResultCardParentView.addView(chargingCard);

            // Add one more spacer
            addSpacerCard();
        } else {
            addSpacerCard();
        }

        // Shows the first two entries of the rank list; with only one entry the second row is
        // hidden, and clicking the card opens ConsumptionActivity.
        ArrayList<AppPowerDataAdapter.AppPowerInfo> topRank = RankManager
                .getTopRankList();
        if (!topRank.isEmpty()) {
            View rankCard = View.inflate(appContext,
                    R.layout.rank_card, null);
            ((ImageView) rankCard.findViewById(R.id.img)).setImageDrawable(topRank.get(0)
                    .getIcon());
            ((TextView) rankCard.findViewById(R.id.title)).setText(topRank.get(0).getName());
            ((TextView) rankCard.findViewById(R.id.percent)).setText(getString(R.string.percent_consumption, topRank.get(0).getPower()));
            if (topRank.size() > 1) {

                ((ImageView) rankCard.findViewById(R.id.img2)).setImageDrawable(topRank.get(1)
                        .getIcon());
                ((TextView) rankCard.findViewById(R.id.title2)).setText(topRank.get(1).getName());
                ((TextView) rankCard.findViewById(R.id.percent2)).setText(getString(R.string.percent_consumption, topRank.get(1).getPower()));
            } else {
                rankCard.findViewById(R.id.second_rl).setVisibility(View.GONE);
            }
            mResultCardParentView.addView(rankCard);

            rankCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(OneKeyOptimizeActivity.this, ConsumptionActivity.class));
                }
            });
            addSpacerCard();
        }
    }

    /**
     * An empty ImageView whose minimum height, the 12dip resource, adds a gap between cards.
     */
    private void addSpacerCard() {
        ImageView spacer = new ImageView(this);
        spacer.setMinimumHeight(getResources().getDimensionPixelOffset(
                R.dimen.nq_margin_12dip));
        mResultCardParentView.addView(spacer);
    }

    /**
     * Saves the preference and shows a toast first, then slides the card left by the screen width
     * over 800 ms. The card is removed on either end or cancel, so it never stays half moved.
     */
    private void dismissChargingCard() {
        BatteryPrefs.setShowLockScreen(appContext, true);
        Toast.makeText(appContext,
                R.string.charging_boost_card_click_toast,
                Toast.LENGTH_SHORT).show();
        if (chargingCard != null) {
            int screenWidth = SystemUtils.getScreenWidth(appContext);
            ObjectAnimator animator = ObjectAnimator
                    .ofFloat(chargingCard,
                            "translationX",
                            0,
                            -screenWidth);
            animator.setDuration(800);
            animator.setRepeatMode(ValueAnimator.REVERSE);
            animator.setRepeatCount(0);
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (mResultCardParentView != null) {
                        mResultCardParentView.removeView(chargingCard);
                        mResultCardParentView.invalidate();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    if (mResultCardParentView != null) {
                        mResultCardParentView.removeView(chargingCard);
                        mResultCardParentView.invalidate();
                    }
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animator.start();
        }

    }

    /**
     * Animates the ad container back to zero vertical offset with a slight overshoot; the first
     * child is then cast to BaseAdView and asked to check its visibility.
     */
    private void animateAdContainer() {
        mResultAdContainer
                .animate()
                .translationY(0)
                .setInterpolator(new OvershootInterpolator(1f))
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (mResultAdContainer != null && mResultAdContainer.getChildCount() > 0) {
                            ((BaseAdView) mResultAdContainer.getChildAt(0)).checkVisibility();
                        }
                    }
                }).start();

    }

    /**
     * Result cards are added whether the ad loads or fails; only a loaded ad also animates the ad
     * container in.
     */
    private void loadAdInto(LinearLayout layout) {
        FileLogger.writeLogNoteWithTag("GA_AD", "getAd");
        OptimizeAds.showAds(layout, new ChainCallback.AdLoadListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                animateAdContainer();
                showResultCards(false);
            }

            @Override
            public void onAdFailed() {
                super.onAdFailed();
                showResultCards(true);
            }
        });
    }

    /**
     * Sets the digit set, a 1000 ms default roll and the shared typeface, which initTickers must
     * load first.
     */
    private void setupTicker(TickerView tickerView) {
        if (tickerView != null) {
            tickerView.setCharacterList(TickerUtils.getDefaultNumberList());
            tickerView.setAnimationDuration(1000);
            tickerView.setTypeface(tickerTypeface);
        }
    }

    /**
     * Starts the scan stage. The tickers are set without animation to the current time, the scan
     * background is picked, and a 2000 ms double rotation runs whose end posts the cleaning event.
     */
    private void updateScanItem(String name, boolean autoStart) {
        scanItemType.setText(name);
        FileLogger.writeLogNoteWithTag("OneKeyOptimizeActivity",
                "getScanRunningAppItem scanItemType =" + name);

        String timeStr = getExtendedTime();
        if (timeStr.startsWith("0")) {
            hours1.setVisibility(View.GONE);
        } else {
            hours1.setVisibility(View.VISIBLE);
            hours1.setText(timeStr.substring(0, 1), false);
        }
        hours2.setText(timeStr.substring(1, 2), false);
        minute1.setText(timeStr.substring(3, 4), false);
        minute2.setText(timeStr.substring(4, 5), false);

        // autoStart is recentlyOptimized, so running apps are loaded only on a full run;
        // updateAppList reads them when the rotation starts.
        if (!autoStart) {
            loadRunningApps();
        }

        // Red or orange show the background images, which the rotation then fades out; type 3
        // hides them, and -1 never reaches here because onCreate replaces it.
        switch (animBgType) {
            case 1:
                hasBgDrawable = true;
                mBeforebg.setVisibility(View.VISIBLE);
                mBeforebg.setImageResource(R.drawable.optimize_scan_bg_red);
                mBeforeLoadingbg.setVisibility(View.VISIBLE);
                mBeforeLoadingbg
                        .setImageResource(R.drawable.optimize_scan_loading_red);
                break;
            case 2:
                hasBgDrawable = true;
                mBeforebg.setVisibility(View.VISIBLE);
                mBeforebg.setImageResource(R.drawable.optimize_scan_bg_orange);
                mBeforeLoadingbg.setVisibility(View.VISIBLE);
                mBeforeLoadingbg
                        .setImageResource(R.drawable.optimize_scan_loading_orange);
                break;
            case 3:
                hasBgDrawable = false;
                mBeforebg.setVisibility(View.GONE);
                mBeforeLoadingbg.setVisibility(View.GONE);
                break;
            default:
                break;
        }

        scanloading_percent.setVisibility(View.INVISIBLE);

        scanRotationAnimator = ObjectAnimator.ofFloat(scanloading_battery,
                "rotation", 0, 720f);
        scanRotationAnimator.setDuration(2000);
        scanRotationAnimator.setRepeatMode(ValueAnimator.RESTART);
        scanRotationAnimator.setRepeatCount(0);
        scanRotationAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                mBeforeLoadingbg.setRotation(value);

                // During the last 180 degrees the backgrounds fade linearly: at 630 degrees alpha
                // is 1 - 90 / 180 = 0.5, reaching 0 at 720.
                if (hasBgDrawable) {
                    if (value >= 540) {
                        if (scanloading_battery.getVisibility() == View.GONE) {
                            scanloading_battery.setVisibility(View.VISIBLE);
                        }
                        mBeforebg.setAlpha(1 - (value - 540) / 180f);
                        mBeforeLoadingbg.setAlpha(1 - (value - 540) / 180f);
                    }
                }
            }
        });

        scanRotationAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (mBeforebg != null) {
                    mBeforebg.setVisibility(View.GONE);
                }
                if (mBeforeLoadingbg != null) {
                    mBeforeLoadingbg.setVisibility(View.GONE);
                }
                // A value of 2 or more means back already jumped to the OK page, so the cleaning
                // stage must not start.
                if (backState >= 2) {
                    FileLogger
                            .writeLogNoteWithTag(
                                    "OneKeyOptimizeActivity",
                                    "getScanRunningAppItem  mScanRotationAnimtor onAnimationEnd isCanBackType return="
                                            + backState);
                    return;
                }
                ResultItem item = new ResultItem();
                item.setName(getString(R.string.optime_item_cleanning_app));
                EventBus.getDefault().post(item);
                FileLogger
                        .writeLogWithTagOnly(
                                "OneKeyOptimizeActivity",
                                "getScanRunningAppItem  mScanRotationAnimtor onAnimationEnd isCanBackType="
                                        + backState);
            }

            // With a background the battery image stays hidden until 540 degrees; the loaded app
            // list is shown as the rotation starts.
            @Override
            public void onAnimationStart(Animator animation) {
                if (hasBgDrawable) {
                    scanloading_battery.setVisibility(View.GONE);
                }
                updateAppList();
            }
        });
        scanRotationAnimator.start();
    }

    /**
     * getLocalVisibleRect overwrites the rect with the view's own visible part and returns true
     * when any of it is on screen; the rect from getHitRect only serves as a buffer.
     */
    private boolean isViewVisible(View view) {
        boolean visible = false;
        if (mScrollView != null) {
            Rect scrollBounds = new Rect();
            mScrollView.getHitRect(scrollBounds);
            if (view.getLocalVisibleRect(scrollBounds)) {
                visible = true;
            }
        }
        return visible;
    }

    /**
     * Applies the same roll duration to all four tickers, only when all are bound.
     */
    private void setTickerDuration(int duration) {
        if (hours1 != null && hours2 != null && minute1 != null
                && minute2 != null) {
            hours1.setAnimationDuration(duration);
            hours2.setAnimationDuration(duration);
            minute1.setAnimationDuration(duration);
            minute2.setAnimationDuration(duration);
        }
    }

    /**
     * On a full run it shows the cleaning label and kills the listed apps. It then sets up the
     * percent circle, posts the first optimize item after the list animation time (or at once when
     * recent), and records the saved time.
     */
    private void startCleaning(String name, boolean autoStart) {
        if (!autoStart) {
            scanItemType.setText(name);
            killRunningApps();
        }

        setupScanAnimation();
        delayHandler = new Handler();
        delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Back during the scan has already moved on to the OK page.
                if (scanCancelled) {
                    return;
                }
                ResultItem item = new ResultItem();
                item.setName(optimizeItems[0]);
                item.setDesc("");
                // The selected flag carries autoStart along with the first-item event.
                item.setSelected(autoStart);
                EventBus.getDefault().post(item);
            }
        }, autoStart ? 0 : mRunAppsIconList.getAnimTime());

        // Runs after the kill so the app count is final and before the countdown's delayed ticker
        // roll, which reads the stored minutes through getExtendedTime.
        recordScanResult();
    }

    /**
     * Shared by the toolbar back button and the system back key. During scanning it jumps straight
     * to the OK page; during the OK animation it does nothing; once the result list has slid in,
     * it opens the main screen and finishes.
     */
    private void handleBack(boolean isFromVirtualBtn) {
        FileLogger.writeLogWithTagOnly("OneKeyOptimizeActivity",
                "backAction isCan Back=" + backState + "----this="
                        + this.toString());
        if (backState == 2) {
            return;
        }
        if (backState == 1) {
            // The timer is cancelled and an OK event is posted with the name isback, which matches
            // none of the names in refreshScaningItem and so reaches the scanItemOkTag branch.
            scanCancelled = true;
            backState = 2;
            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
            }
            ResultItem result = new ResultItem();
            result.setName("isback");
            result.setDesc(scanItemOkTag);
            EventBus.getDefault().post(result);
        } else {
            cancelAnimators();
            requestBack();
            // A last visibility check of the cards before leaving.
            onScrolled(0);
            Intent intent = new Intent(this, BatteryMainActivity.class);
            intent.putExtra("show_mode_anim", true);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Adds the cards and starts listening for scrolls, then checks card visibility right away for
     * cards already on screen.
     */
    private void showResultCards(boolean adAvailable) {
        addResultCards();
        mScrollView.setOnScrollListener(this);
        onScrolled(0);
    }

    /**
     * The typeface must be loaded before setupTicker, which reads it from the field.
     */
    private void initTickers() {
        tickerTypeface = Typeface.createFromAsset(getAssets(),
                "fonts/Roboto_Light.ttf");
        setupTicker(hours1);
        setupTicker(hours2);
        setupTicker(minute1);
        setupTicker(minute2);
    }

    /**
     * Each animator is cancelled and cleared, so a later call skips it.
     */
    private void cancelAnimators() {
        if (mainAnimator != null) {
            mainAnimator.cancel();
            mainAnimator = null;
        }
        if (scanRotationAnimator != null) {
            scanRotationAnimator.cancel();
            scanRotationAnimator = null;
        }
        if (resultAnimator != null) {
            resultAnimator.cancel();
            resultAnimator = null;
        }
        if (listAnimator != null) {
            listAnimator.cancel();
            listAnimator = null;
        }
        if (fadeOutAnimator != null) {
            fadeOutAnimator.cancel();
            fadeOutAnimator = null;
        }
    }

    /**
     * Picks the scan background from the last one-key time: a different day gives 1 (red); the
     * same day gives 2 (orange) if more than 10 minutes have passed, else 3 (none). For example,
     * 30 minutes earlier today gives 2 and 5 minutes gives 3.
     */
    private int computeAnimBg() {
        long lastTime = BatteryPrefs.getOneKeyTime(appContext);
        long currentTime = System.currentTimeMillis();
        int dayLast = AppHelper.toDateKey(lastTime);
        int dayNow = AppHelper.toDateKey(currentTime);
        FileLogger.writeLogNoteWithTag("OneKeyOptimizeActivity",
                "inithomeView Status=" + dayLast + "---daynow=" + dayNow);
        int result;
        // The keys are ints, so an absolute difference below 1 means the same key.
        if (Math.abs(dayNow - dayLast) < 1) {
            // same day: orange after 10 minutes, otherwise no background
            if ((currentTime - lastTime) > 10 * 60 * 1000) {
                result = 2;
            } else {
                result = 3;
            }
        } else {
            result = 1;
        }

        return result;
    }

    private void initTitle() {

        mActTitle.setText(R.string.home_optimize_btn);
    }

    /**
     * Runs synchronously on the main thread inside the event handler.
     */
    private void loadRunningApps() {
        FileLogger.writeLogEntryWithTag("OneKeyOptimizeActivity",
                "--------initData start");
        runningApps = RunningAppScanner.getAppsExcludingHidden(this);
        FileLogger.writeLogEntryWithTag("OneKeyOptimizeActivity",
                "--------initData end");
    }

    /**
     * The list is shown and saved as killed apps when the rotation starts, before startCleaning
     * actually kills them.
     */
    private void updateAppList() {
        if (runningApps != null && runningApps.size() > 0) {
            mRunAppsIconList.setShowApps(runningApps);
            BatteryPrefs.saveKilledApps(this, runningApps);
        }
    }

    /**
     * Refreshes the icon list, then kills each running app in order, stopping early if
     * backRequested is set.
     */
    private void killRunningApps() {
        if (mRunAppsIconList != null) {
            mRunAppsIconList.refresh();
        }
        // kill the running apps until back is requested
        if (runningApps != null && runningApps.size() > 0) {
            for (NqApplication app : runningApps) {
                if (backRequested) {
                    break;
                }
                SystemUtils.killApp(appContext, app);
            }
        }
    }

    /**
     * Skipped once recorded or on a recent run. It stores the completion time, turns the app count
     * and hours left into saved minutes, keeps the formatted text for the pages and stores the
     * minutes. For example, 4 apps and 10 hours give randomForLevel(4, 10); if that returns 25,
     * the text is formatMinutes(25) and getExtendedTime adds 25 for the next two minutes.
     */
    private void recordScanResult() {

        if (hasOptimized || recentlyOptimized) {
            return;
        }
        hasOptimized = true;
        BatteryPrefs
                .setLastOptimizeCompleteTime(appContext, System.currentTimeMillis());
        int hoursLeft = TimeEstimator.getHoursLeft(appContext);
        int cnt = 0;
        if (runningApps != null && runningApps.size() > 0) {
            cnt = runningApps.size();
        }
        int savedMinutes = LevelTableUtils.randomForLevel(cnt, hoursLeft);
        extendedTimeText = TimeEstimator.formatMinutes(appContext, savedMinutes);
        BatteryPrefs.setOptimizedSavedTime(appContext, savedMinutes);
    }

    // ======================= BT ScrollView callback start =======================
    @Override
    public void onScrolled(int yOffset) {
        if (!advancedCardShown && advancedCard != null
                && isViewVisible(advancedCard)) {
            advancedCardShown = true;
        }
        if (!chargingCardShown && chargingCard != null
                && isViewVisible(chargingCard)) {
            chargingCardShown = true;
        }
    }

    // ======================= BT ScrollView callback end =======================

    @Override
    protected void handleIntent(Intent intent) {
        BatteryPrefs.setOneKeyTime(this, System.currentTimeMillis());
        startOptimizeService();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_optimize;
    }

    /**
     * No fragment is used; the layout returned by getLayoutId holds all views.
     */
    @Override
    protected BaseFragment createFragment() {
        return null;
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void initData() {
        setupSystemBars();
    }

    @Override
    protected void initWindow() {
    }

    @OnClick(R.id.navi_go_up)
    void onBackAction() {
        handleBack(true);
    }

    /**
     * The system back key goes through the same stage check as the toolbar button.
     */
    @Override
    public void onBackPressed() {
        handleBack(false);
    }

    /**
     * appContext must be set before computeAnimBg reads preferences, and activityTag must be set
     * before registering, so the first delivered event passes the tag check.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitle();
        initTickers();
        StatusBarUtils.setMiuiStatusBarDark(getWindow(), true);
        appContext = getApplicationContext();
        activityTag = this.toString();
        EventBus.getDefault().register(this);
        FileLogger.writeLogNoteWithTag("OneKeyOptimizeActivity",
                "OnCreate ---->" + this.toString());
        FileLogger.writeLogNoteWithTag("OneKeyOptimizeActivity",
                "OnCreate ---->" + getTaskId());

        if (getIntent() != null) {
            // -1 is kept when the extra is absent, which triggers computeAnimBg below.
            animBgType = getIntent().getIntExtra("anim_bg", -1);
        }

        if (animBgType == -1) {
            // no background type was passed in, derive it from the last
            // optimize time
            animBgType = computeAnimBg();
        }
    }

    /**
     * Unregisters first so no event reaches a destroyed activity, then stops the timer and every
     * animator so none of their callbacks touch the views.
     */
    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        if (countDownTimer != null) {
            try {
                countDownTimer.cancel();
                countDownTimer = null;
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        cancelAnimators();
        FileLogger.writeLogNoteWithTag("OneKeyOptimizeActivity",
                "onDEstory ---->" + getTaskId());
        FileLogger.writeLogWithTagOnly("OneKeyOptimizeActivity",
                "backAction mAfter onDestroy  1=" + this.toString());
        super.onDestroy();
        FileLogger.writeLogWithTagOnly("OneKeyOptimizeActivity",
                "backAction mAfter onDestroy  2=" + this.toString());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        FileLogger.writeLogWithTagOnly("OneKeyOptimizeActivity",
                "onNewIntent----this=" + this.toString());
    }

    /**
     * Only the first resume decides recentlyOptimized, posts the scanning event that starts the
     * chain and preloads ads; later resumes leave the running stage alone.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!resumed) {
            FileLogger.writeLogNoteWithTag(
                    "OneKeyOptimizeActivity",
                    "---onres"
                            + (System.currentTimeMillis() - BatteryPrefs
                            .getLastOptimizeCompleteTime(appContext)));
            // Two minutes is 120000 ms, the same window getExtendedTime uses.
            recentlyOptimized = (System.currentTimeMillis() - BatteryPrefs
                    .getLastOptimizeCompleteTime(appContext)) < 2 * 60 * 1000;
            scanEvent.setName(getString(R.string.optime_item_scaning_app));
            scanEvent.setDesc("");
            scanEvent.setSelected(recentlyOptimized);
            EventBus.getDefault().post(scanEvent);
            initAdManager();
            resumed = true;
        }
    }

    /**
     * Starts the ad load and slides the card list up from half the screen height to its place over
     * 600 ms; for example, a 1920 px screen starts it at 960.
     */
    void startResultListAnim() {
        if (!AppHelper.isActivityAlive(this)) {
            FileLogger
                    .writeLogNoteWithTag("OneKeyOptimizeActivity",
                            "startResultListAnim -----------------------------not exist act ..........error");
            return;
        }
        loadAdInto(mResultAdContainer);
        int screenHeight = SystemUtils.getScreenHeight(appContext);
        listAnimator = ObjectAnimator
                .ofFloat(mResultListView, "translationY",
                        screenHeight / 2, 0);
        listAnimator.setDuration(600);
        listAnimator.setRepeatMode(ValueAnimator.REVERSE);
        listAnimator.setRepeatCount(0);
        listAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Reaching state 3 lets back leave for the main screen; the ad, if already added,
                // checks its visibility in its final position.
                backState = 3;
                if (mResultAdContainer != null && mResultAdContainer.getChildCount() > 0) {
                    BaseAdView ad = (BaseAdView) mResultAdContainer.getChildAt(0);
                    if (ad != null) {
                        ad.checkVisibility();
                    }
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        listAnimator.start();
    }

    /**
     * Dispatches every stage event. Names are checked before desc tags, so an event whose name
     * matches a stage name starts that stage whatever its desc.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshScaningItem(ResultItem item) {
        String itemName = item.getName();
        String eventType = item.getDesc();
        // Null or empty name and desc become empty strings so the equals checks below cannot
        // throw.
        if (itemName == null || TextUtils.isEmpty(itemName)) {
            itemName = "";
        }
        if (eventType == null || TextUtils.isEmpty(eventType)) {
            eventType = "";
        }
        // Events are ignored by any instance that is not the most recently created one.
        if (!this.toString().equals(activityTag)) {
            FileLogger.writeLogWithTag("OneKeyOptimizeActivity",
                    "--onres event name=" + this.toString() + "---"
                            + activityTag);
            return;
        }

        FileLogger
                .writeLogNoteWithTag("OneKeyOptimizeActivity", "--onres event name="
                        + itemName + "---eventtype=" + eventType + "----this="
                        + this.toString());

        if (itemName.equals(getString(R.string.optime_item_scaning_app))) {
            backState = 1;
            resetScanPercentView();
            updateScanItem(itemName, recentlyOptimized);
        } else if (itemName.equals(getString(R.string.optime_item_cleanning_app))) {
            backState = 1;
            startCleaning(itemName, recentlyOptimized);
        } else if (itemName.equals(optimizeItems[0])) {
            backState = 1;
            // If the countdown cannot be built, the OK event is posted at once so the screen still
            // moves on.
            try {
                startScanTimer();
            } catch (Exception e) {
                ResultItem result = new ResultItem();
                result.setName("");
                result.setDesc(scanItemOkTag);
                EventBus.getDefault().post(result);
            }
        } else if (eventType.equals(scanItemTag)) {
            scanItemType.setText(itemName);
        } else if (eventType.equals(scanItemOkTag)) {
            backState = 2;
            showOkResult();
        } else if (eventType.equals(scanItemResultTag)) {
            animateOkViewUp();
        }
    }
}
