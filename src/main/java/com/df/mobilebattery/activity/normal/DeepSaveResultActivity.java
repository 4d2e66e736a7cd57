/*
 * Shows the result screen of a deep battery save: a medal, a label, a styled hours-and-minutes
 * string and an ad below them. initData fills timeText from stored preferences and hides the
 * views. handleIntent reads the launch extras and decides whether the accessibility card is shown.
 * With noneed_clean true it starts the animations at once; otherwise it stores the saved time and
 * the animations wait for an EventMsg.TOP_LAYER_REMOVED bus event. startAnimations fades the views
 * in and then calls loadAd; only a loaded ad triggers startEnterAnimation, which moves the header
 * up, resizes the time text and reveals the ad. The finished flag, set on close or back, stops
 * pending callbacks from touching the page.
 */
package com.df.mobilebattery.activity.normal;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.NestedScrollView;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.OnClick;

import com.battery.saver.R;
import com.df.mobilebattery.activity.optimize.font.FontManager;
import com.df.mobilebattery.ad.dofun.DoFunAdLoader;
import com.df.mobilebattery.ad.dofun.DoFunAdvancedAdView;
import com.df.mobilebattery.ad.koala.KikaAdLoader;
import com.df.mobilebattery.ad.koala.KikaAdVancedSavingView;
import com.df.mobilebattery.base.AppActivity;
import com.df.mobilebattery.base.BTApplication;
import com.df.mobilebattery.base.BaseFragment;
import com.df.mobilebattery.config.AdConfig;
import com.df.mobilebattery.config.BatteryPrefs;
import com.df.mobilebattery.core.calculation.TimeEstimator;
import com.df.mobilebattery.service.BatteryService;
import com.df.mobilebattery.utils.EventMsg;
import com.df.mobilebattery.utils.FileLogger;
import com.df.mobilebattery.utils.SystemUtils;
import com.library.ad.core.AdRequest;
import com.library.ad.core.AdRequests;
import com.library.ad.core.BaseAdView;
import com.library.ad.core.ChainCallback.AdLoadListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class DeepSaveResultActivity extends AppActivity {
    @BindView(R.id.medal) View medal;
    @BindView(R.id.extend_time) TextView extendTime;
    @BindView(R.id.time) TextView textTime;
    @BindView(R.id.app_name) TextView appName;
    @BindView(R.id.ad_container) LinearLayout adContainer;
    @BindView(R.id.ad_parrent) View adParrent;
    @BindView(R.id.close) View close;
    @BindView(R.id.tv_authorized_tip) TextView authorizedTip;
    @BindView(R.id.card) View card;
    @BindView(R.id.rl_open_accessiblity) View unOpenView;
    @BindView(R.id.rl_success_card) View successView;

    @BindView(R.id.banner_container) View banner;
    @BindView(R.id.scroll) NestedScrollView scroll;

    /**
     * Pixel sizes for the number parts (big) and the unit parts (small) of timeText. loadTextSizes
     * resets them, and the enter animation changes them on every frame.
     */
    int bigTextSize;
    int smallTextSize;

    @BindString(R.string.advanced_authorize_tip) String advanceTip;

    /**
     * Distance the scroll content can move, measured when the text-size animation ends. It stays 0
     * unless the content is taller than the viewport, and only a positive value installs the
     * scroll listener that divides by it.
     */
    int scrollRange = 0;
    /**
     * Taken from the "noneed_clean" extra, which defaults to true. When true, the accessibility
     * card stays hidden and the animations start straight from handleIntent. It is static, so
     * every instance shares it.
     */
    public static boolean noNeedClean;

    boolean isApi18Plus = Build.VERSION.SDK_INT >= 18;
    boolean animationStarted = false;
    /**
     * Set when the user is sent to accessibility settings. onResume shows the failure toast once
     * and clears it when the card is still visible and the success view could not be shown.
     */
    boolean enableRequested = false;
    private Intent launchIntent;
    /**
     * Controls whether updateTimeText applies the custom typefaces. It is cleared when the app
     * name finishes fading out, so later redraws use only colour and size.
     */
    private boolean highlightTime = true;
    /**
     * Set by closePage and onBackPressed. Delayed runnables and animator listeners check it so
     * they stop updating the views.
     */
    private boolean finished = false;

    /**
     * Laid out as two hour digits, the hour unit, a space, two minute digits and the minute unit.
     * updateTimeText styles it by fixed index ranges, so it must hold at least 7 characters.
     */
    String timeText;

    /**
     * Splits timeText into four fixed ranges: [0,2) hour digits, [2,4) hour unit plus space, [4,6)
     * minute digits and [6,7) minute unit. For "05h 30m" these are "05", "h ", "30" and "m". The
     * ranges assume two-digit values and a one-character unit, so longer numbers or units shift
     * the styling.
     */
    private void updateTimeText() {
        SpannableString ss = new SpannableString(timeText);
        // A leading zero keeps every range at its fixed index. The first span starts after the
        // zero, and the zero is cut off before display.
        boolean startWithZero = timeText.startsWith("0");

        // 初始化颜色
        ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.deep_save_normal_bg)),
                startWithZero ? 1 : 0,
                2,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Each part gets the same colour span, so the whole visible string is coloured even when a
        // part later loses its font.
        ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.deep_save_normal_bg)),
                2, 4,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.deep_save_normal_bg)),
                4, 6,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.deep_save_normal_bg)),
                6, 7,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        // 初始化字体
        if (highlightTime) {
            // Number parts get the primary font and unit parts the secondary font, but only while
            // highlightTime is still true.
            ss.setSpan(FontManager.getInstance(this).getPrimaryFont(),
                    startWithZero ? 1 : 0,
                    2,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            ss.setSpan(FontManager.getInstance(this).getSecondaryFont(),
                    2, 4,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            ss.setSpan(FontManager.getInstance(this).getPrimaryFont(),
                    4, 6,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            ss.setSpan(FontManager.getInstance(this).getSecondaryFont(),
                    6, 7,
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }

        // Numbers use bigTextSize and units use smallTextSize. The enter animation rebuilds this
        // string with new values on every frame.
        ss.setSpan(new AbsoluteSizeSpan(bigTextSize),
                startWithZero ? 1 : 0,
                2,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ss.setSpan(new AbsoluteSizeSpan(smallTextSize),
                2, 4,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ss.setSpan(new AbsoluteSizeSpan(bigTextSize),
                4, 6,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ss.setSpan(new AbsoluteSizeSpan(smallTextSize),
                6, 7,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        // 移除最前面多余的 0
        if (textTime != null) {
            // subSequence keeps the spans, and dropping the first character turns "05h 30m" into
            // "5h 30m" on screen. The null check covers redraws after the views were unbound.
            textTime.setText(ss.subSequence(startWithZero ? 1: 0, ss.length()));
        }
    }

    @Override
    protected void handleIntent(Intent intent) {
        // Kept so onNewIntent can skip processing the same Intent object twice.
        launchIntent = intent;

        noNeedClean = intent.getBooleanExtra("noneed_clean", true);
        updateCard();

        if (noNeedClean) {
            startAnimations();
            // In this branch the close button does nothing until the enter animation starts or
            // loadAd decides no ad will be shown.
            close.setOnClickListener(null);
        } else {
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closePage();
                }
            });

            if (extendTime != null)
                extendTime.setText(R.string.extended_time);

            // A missing extra gives -1, which the zero padding turns into "0-1" because -1 is
            // below 10.
            int hours = intent.getIntExtra("saved_hours", -1);
            int minutes = intent.getIntExtra("saved_minutes", -1);
            // Example: hours 5 and minutes 30 give "05", the hour unit, "30" and the minute unit;
            // the replace then inserts a space after each "h".
            timeText = (hours < 10 ? "0" : "") + hours +
                    getString(R.string.bm_ihours) + "" +
                    (minutes < 10 ? "0" : "") + minutes +
                    getString(R.string.bm_iminutes);

            // 对高亮部分之后的字符加空格
            timeText = timeText.replace("h", "h ");

            // Resets the sizes to their starting values and redraws the text with the new
            // timeText.
            loadTextSizes();

            // Stores the saved time in minutes (5h30 gives 330) and the completion time.
            // computeTimeText adds these minutes back only within two minutes of that time.
            BatteryPrefs.setDeepSaveFirstSave(this, hours * 60 + minutes);
            BatteryPrefs.setLastDeepKillCompleteTime(this, System.currentTimeMillis());
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_deepsave_result;
    }

    @Override
    protected BaseFragment createFragment() {
        return null;
    }

    @Override
    protected void initData() {
        // Sets the bar styling, labels the text as time left and hides the views through
        // resetViews until startAnimations scales and fades them in.
        setupSystemBars();

        if (extendTime != null)
            extendTime.setText(R.string.time_left);

        timeText = computeTimeText();
        loadTextSizes();
        resetViews();
    }

    @Override
    protected void initWindow() {
        // Needed for onTopLayerRemoved to receive events; it is paired with the unregister in
        // onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Matches closePage, so pending runnables and animator listeners see the page as closed.
        finished = true;
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only a different Intent object is processed again; setIntent then records it either way.
        if (intent != launchIntent) {
            handleIntent(intent);
        }
        setIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // After returning from settings, API 18+ devices that pass isModernOrSpecialDevice switch
        // to the success card. Otherwise, if the user had been sent to settings, a single failure
        // toast is shown.
        if (card.getVisibility() == View.VISIBLE) {
            if (isApi18Plus && SystemUtils.isModernOrSpecialDevice()) {
                successView.setVisibility(View.VISIBLE);
                unOpenView.setVisibility(View.INVISIBLE);
            } else if (enableRequested) {
                Toast.makeText(this, R.string.enable_failed, Toast.LENGTH_SHORT).show();
                enableRequested = false;
            }
        }
    }

    @Subscribe
    public void onTopLayerRemoved(EventMsg msg) {
        // Any other EventMsg value is ignored. The same event can restart the animations even when
        // they already ran.
        if (msg == EventMsg.TOP_LAYER_REMOVED) startAnimations();
    }

    public void closePage() {
        finished = true;
        finish();
        overridePendingTransition(0, 0);
    }

    public void openAccessibilitySettings() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_ACCESSIBILITY_SETTINGS);
        // NEW_TASK is set together with NO_ANIMATION for the settings screen launch.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
    }

    @OnClick(R.id.rl_open_accessiblity)
    void requestAccessibility() {
        if (!SystemUtils.isModernOrSpecialDevice()) {
            showMaskingDialog();
            enableRequested = true;
            openAccessibilitySettings();
        } else {
            successView.setVisibility(View.VISIBLE);
            unOpenView.setVisibility(View.INVISIBLE);
        }
    }

    private void startEnterAnimation() {
        // Returns early when the bindings have been cleared and the fields are null.
        if (medal == null || extendTime == null || textTime == null) return;

        // A top-left pivot keeps the medal's corner at the animated x/y when it shrinks to 0.6.
        medal.setPivotX(0f);
        medal.setPivotY(0f);

        int top;

        // Same test as updateCard, so it is true when the card is hidden. In that case top starts
        // at 16dp and gains 30dp when there is no navigation bar or the model matches "SM-N9200".
        // A screen width of 480 or less resets it to 12dp, and the card-shown case always uses
        // 12dp.
        if (noNeedClean || !isApi18Plus || SystemUtils.isModernOrSpecialDevice()) {
            top = SystemUtils.dpToPx(16);

            if (!Build.MODEL.equals("SM-N9200") && SystemUtils.hasNavigationBar(this)) {
                // do nothing
            } else {
                top += SystemUtils.dpToPx(30);
            }

            if (SystemUtils.getScreenWidth(BTApplication.getInstance()) <= 480) {
                top = SystemUtils.dpToPx(12);
            }
        } else {
            top = SystemUtils.dpToPx(12);
        }

        int width = medal.getWidth();

        // Centres the scaled medal and the label side by side, then shifts the row 20dp left.
        // Example: screen 1080, medal 200 (120 scaled) and label 300 give (1080-420)/2 = 330,
        // minus 20dp.
        float x = (SystemUtils.getScreenWidth(getApplicationContext()) -
                (width * 0.6f + extendTime.getWidth())) / 2.0f - SystemUtils.dpToPx(20);

        ViewCompat
                .animate(medal)
                .x(x)
                .y(top)
                .scaleX(0.6f)
                .scaleY(0.6f)
                .setDuration(600)
                .start();

        // The app name rises 100px while its alpha animation below fades it out.
        ViewCompat
                .animate(appName)
                .y(appName.getTop() - 100)
                .setDuration(600)
                .start();

        int height = extendTime.getHeight();
        // Example at 3px per dp with label height 60 and top 48: (210-60-84)/2 = 33, plus 48 gives
        // 81, minus 12 gives 69.
        int value = (SystemUtils.dpToPx(70) - height - SystemUtils.dpToPx(28)) / 2;
        value += top;
        value -= SystemUtils.dpToPx(4);

        ViewCompat
                .animate(extendTime)
                .x(x + width * 0.6f)
                .y(value)
                .setDuration(600)
                .start();

        // The time text is placed 8dp below a label of the measured height that starts at top.
        value = top + height + SystemUtils.dpToPx(8);

        FileLogger.writeLog("top = " + top + ",extendTimeHeight = " + height + ",value = " + value);

        // API 15 and below get a smaller offset
        if (Build.VERSION.SDK_INT <= 15) {
            value -= SystemUtils.dpToPx(20);
        }

        FileLogger.writeLog("value changed = " + value);

        ViewCompat
                .animate(textTime)
                .x(x + width * 0.6f)
                .y(value)
                .setDuration(600)
                .start();

        // Both animators rebuild the text on every frame, shrinking the numbers from the 72sp
        // dimension to the 28sp one while the units grow from the 20sp dimension to the 24sp one.
        ValueAnimator bigTextAnim = ValueAnimator.ofInt(
                getResources().getDimensionPixelSize(R.dimen.nq_margin_72sp),
                getResources().getDimensionPixelSize(R.dimen.nq_margin_28sp));

        bigTextAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (finished) return;
                if (medal != null) medal.invalidate();
                bigTextSize = (int) animation.getAnimatedValue();
                updateTimeText();
            }
        });

        ValueAnimator smallTextAnim = ValueAnimator.ofInt(
                getResources().getDimensionPixelSize(R.dimen.nq_margin_20sp),
                getResources().getDimensionPixelSize(R.dimen.nq_margin_24sp));

        smallTextAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (finished) return;
                smallTextSize = (int) animation.getAnimatedValue();
                updateTimeText();
            }
        });

        // How far the ad area slides down. It is 0 when the card is shown, on narrow screens, or
        // with a navigation bar unless the model matches "SM-N9200". Otherwise it is 40dp, minus
        // 30px for model "SM-G9350". With the card hidden, xhdpi density always gives 26dp.
        int offset;
        if (noNeedClean || !isApi18Plus || SystemUtils.isModernOrSpecialDevice()) {
            if (SystemUtils.getScreenWidth(this) <= 480 ||
                    (!Build.MODEL.equals("SM-N9200") && SystemUtils.hasNavigationBar(this))) {
                offset = 0;
            } else {
                offset = SystemUtils.dpToPx(40);
                if (Build.MODEL.equals("SM-G9350")) {
                    offset -= 30;
                }
            }

            if (SystemUtils.getDensityDpi(this) == DisplayMetrics.DENSITY_XHIGH) {
                offset = SystemUtils.dpToPx(26);
            }
        } else {
            offset = 0;
        }

        ViewCompat.animate(adParrent)
                .setDuration(600)
                .translationY(offset)
                .start();

        // The set only plays the two size animators; its listeners reveal the ad and measure the
        // scroll range.
        AnimatorSet set = new AnimatorSet();
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (adContainer != null && adContainer.getChildCount() > 0) {
                    // The first child is cast to BaseAdView, so any other view type placed first
                    // would throw ClassCastException.
                    BaseAdView adView = (BaseAdView) adContainer.getChildAt(0);
                    adView.checkVisibility();
                }

                if (scroll != null && scroll.getChildCount() > 0) {
                    View child = scroll.getChildAt(0);
                    int pageScrollViewHeight = scroll.getHeight() - scroll.getPaddingBottom() - scroll.getPaddingTop();
                    // Example: content height 2000 and a viewport of 1600 with no padding give a
                    // range of 400. Content shorter than the viewport gives 0.
                    scrollRange = Math.max(0, child.getHeight() - pageScrollViewHeight);
                }

                if (scrollRange > 0) {
                    setupScrollListener();
                }

                FileLogger.writeLog("可滑动距离：" + scrollRange);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                if (finished) return;
                // Shows the ad container 500ms after the size animation begins, unless the page
                // closed in between.
                adContainer.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!finished && adContainer != null) {
                            adContainer.setVisibility(View.VISIBLE);
                        }
                    }
                }, 500);

                // In the loaded-ad path, this is the point where the close button starts working.
                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        closePage();
                    }
                });
            }
        });
        set.setDuration(600);
        set.playTogether(smallTextAnim, bigTextAnim);
        set.start();

        ObjectAnimator alpha = ObjectAnimator.ofFloat(appName, "alpha", 1, 0);
        alpha.setDuration(300);
        alpha.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // After the 300ms fade, later updateTimeText calls no longer apply the typefaces.
                highlightTime = false;
            }
        });
        alpha.start();
    }

    /**
     * Shrinks the banner from its top centre by up to 20% as scrollY goes from 0 to scrollRange.
     * Example: scrollY 200 of 400 gives percent 0.5, scale 0.1 and a banner scale of 0.9.
     */
    private void setupScrollListener() {
        banner.setPivotY(0f);
        banner.setPivotX(SystemUtils.getScreenWidth(getApplicationContext()) / 2);
        scroll.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                float percent = 1.0f * scrollY / scrollRange;
                float scale = percent / 5;
                banner.setScaleX(1.0f - scale);
                banner.setScaleY(1.0f - scale);
            }
        });
    }

    private void updateCard() {
        // The card shows only when cleaning was needed, the API level is 18 or higher and the
        // device fails isModernOrSpecialDevice. Its tip text is built from an HTML string
        // resource.
        if (noNeedClean || !isApi18Plus || SystemUtils.isModernOrSpecialDevice()) {
            card.setVisibility(View.GONE);
        } else {
            card.setVisibility(View.VISIBLE);
            Spanned span = Html.fromHtml(advanceTip);
            authorizedTip.setText(span);
        }
    }

    /**
     * Sets medal scale and text alpha to 0; startAnimations animates all of them from 0 to 1.
     */
    private void resetViews() {
        if (medal == null || extendTime == null || textTime == null || appName == null) return;

        medal.setScaleX(0);
        medal.setScaleY(0);

        extendTime.setAlpha(0.0f);
        textTime.setAlpha(0.0f);
        appName.setAlpha(0f);
    }

    /**
     * Adds the stored deep-save minutes and optimization minutes only when each finished within
     * the last 120000 ms (two minutes). The total is converted to seconds and added to
     * TimeEstimator's estimate. Example: a 30-minute deep save one minute ago and an optimization
     * three minutes ago add 1800 s.
     */
    private String computeTimeText() {
        long lastOptimizeTime = BatteryPrefs.getLastOptimizeCompleteTime(getApplicationContext());
        long lastDeepKillTime = BatteryPrefs.getLastDeepKillCompleteTime(getApplicationContext());

        int saved = 0;

        if (System.currentTimeMillis() - lastDeepKillTime <= 120000) {
            saved += BatteryPrefs.getDeepSaveFirstSave(getApplicationContext());
        }

        if (System.currentTimeMillis() - lastOptimizeTime <= 120000) {
            saved += BatteryPrefs.getOptimizedSavedTime(getApplicationContext());
        }

        int powerSecond = saved * 60 + TimeEstimator.calcSecondsOnBattery(getApplicationContext());
        return TimeEstimator.formatSeconds(getApplicationContext(), powerSecond).replace("h", "h ");
    }

    private void startAnimations() {
        animationStarted = true;

        // No extras supplied a saved time in this case, so the text is rebuilt from stored
        // preferences.
        if (noNeedClean) {
            timeText = computeTimeText();
            loadTextSizes();
        }

        startBatteryService();

        // After 200ms, a 400ms animator scales the medal and fades in the texts, cancelling itself
        // once the page is finished.
        medal.postDelayed(new Runnable() {
            @Override
            public void run() {
                final ValueAnimator anim = ValueAnimator.ofFloat(0, 1).setDuration(400);
                anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        if (finished) {
                            anim.cancel();
                        } else {
                            float value = (float) animation.getAnimatedValue();
                            if (medal != null) medal.setScaleX(value);
                            if (medal != null) medal.setScaleY(value);
                            if (appName != null) appName.setAlpha(value);
                            if (textTime != null) textTime.setAlpha(value);
                            if (extendTime != null) extendTime.setAlpha(value);
                        }
                    }
                });
                anim.start();
            }
        }, 200);

        // loadAd runs at 1400ms, after the fade-in has ended. A loaded ad then starts
        // startEnterAnimation.
        medal.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!finished) loadAd();
            }
        }, 200 + 400 + 800);
    }

    private void startBatteryService() {
        // Sends a command intent to BatteryService every time the animations start.
        startService(BatteryService.createCommandIntent(this, 7));
    }

    private void loadTextSizes() {
        // These starting sizes equal the start values of the enter animators, so the text does not
        // jump when they begin.
        bigTextSize = getResources().getDimensionPixelSize(R.dimen.nq_margin_72sp);
        smallTextSize = getResources().getDimensionPixelSize(R.dimen.nq_margin_20sp);
        updateTimeText();
    }

    private void loadAd() {
        // The page may have been destroyed during the 1400ms delay.
        if (SystemUtils.isActivityDestroyed(this)) {
            FileLogger.writeLogWithTag("GA_AD", "深度省电真正展示时Activity已销毁，不展示");
            return;
        }

        int rule = AdConfig.getAdvancedRequestRule();

        // Rule 0 shows no ad, so the close button is enabled and the enter animation never runs.
        if (rule == 0) {
            FileLogger.writeLogWithTag("Remote_Config", "配置不展示广告");
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closePage();
                }
            });
            return;
        }

        // Rule 1 requests one loader, rule 2 the other, and rule 3 both. Any other rule leaves the
        // list empty.
        List<AdRequest> requestList = new ArrayList<>();

        if (rule == 1) {
            AdRequest koalaRequest = new KikaAdLoader("ad2")
                    .setExtra("")
                    .setAdViewClass(KikaAdVancedSavingView.class)
                    .setPriority(AdConfig.isDofunPriorDisplay() ? 1 : 2);
            requestList.add(koalaRequest);
        } else if  (rule == 2) {
            AdRequest doFunAdLoader = new DoFunAdLoader("d6326")
                    .setAdViewClass(DoFunAdvancedAdView.class)
                    .setPriority(2)
                    .setPriority(!AdConfig.isDofunPriorDisplay() ? 1 : 2);
            requestList.add(doFunAdLoader);

        } else if (rule == 3) {
            AdRequest koalaRequest = new KikaAdLoader("ad2")
                    .setExtra("")
                    .setAdViewClass(KikaAdVancedSavingView.class)
                    .setPriority(AdConfig.isDofunPriorDisplay() ? 1 : 2);


            AdRequest doFunAdLoader = new DoFunAdLoader("d6326")
                    .setAdViewClass(DoFunAdvancedAdView.class)
                    .setPriority(2)
                    .setPriority(!AdConfig.isDofunPriorDisplay() ? 1 : 2);

            requestList.add(koalaRequest);
            requestList.add(doFunAdLoader);
        }

        // The batch puts the loaded ad into adContainer. onLoaded starts the enter animation,
        // while onFailed only enables closing.
        AdRequests.newBatchRequest(requestList)
                .attach(adContainer)
                .addCallback(new AdLoadListener() {
                    @Override
                    public void onLoaded() {
                        startEnterAnimation();
                    }

                    @Override
                    public void onFailed() {
                        close.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                closePage();
                            }
                        });
                    }
                })
                .start();
    }

    public void showMaskingDialog() {
        // Adds the masking_setting_dialog layout as a separate window at the top of the screen. It
        // is removed by touching it, by the back key or after 10 seconds.
        final View view = getLayoutInflater().inflate(R.layout.masking_setting_dialog, null);
        final WindowManager windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

        final Handler handler = new Handler();
        final Runnable removeDialogRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    windowManager.removeView(view);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        // TYPE_TOAST is used on KitKat and later, and TYPE_PHONE on older versions.
        layoutParams.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                ? WindowManager.LayoutParams.TYPE_TOAST
                : WindowManager.LayoutParams.TYPE_PHONE;
        layoutParams.format = PixelFormat.TRANSPARENT;
        layoutParams.gravity = Gravity.TOP;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        windowManager.addView(view, layoutParams);

        view.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // removeView on a view that is already removed (for example after the timer fired)
                // throws; the exception is caught and printed.
                try {
                    windowManager.removeView(view);
                    handler.removeCallbacks(removeDialogRunnable);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
        });

        view.setFocusableInTouchMode(true);
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // The overlay is removed on the back key, and returning false leaves the key event
                // unconsumed.
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    try {
                        windowManager.removeView(view);
                        handler.removeCallbacks(removeDialogRunnable);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return false;
            }
        });

        // Auto-removal after 10000 ms, cancelled by touch or back.
        handler.postDelayed(removeDialogRunnable, 10000);
    }
}
