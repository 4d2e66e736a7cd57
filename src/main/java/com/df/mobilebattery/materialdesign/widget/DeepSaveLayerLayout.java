/*
 * Full-screen layer shown by the deep-save activity while apps are stopped. The activity-taking
 * constructor inflates the layer, binds its views, starts the ring rotation, hands the app list to
 * the CloseProcessView and at once begins killing the checked apps. The CloseProcessView then
 * drives the display back through onIconClosed, which updates the stopped counter, and
 * onAllClosed, which fades the layer and finishes the activity. The activity feeds progress in
 * through setCount and hears of a user cancel through the CancelListener.
 */
package com.df.mobilebattery.materialdesign.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.battery.saver.R;
import com.df.mobilebattery.activity.normal.DeepSaveActivity;
import com.df.mobilebattery.base.BTApplication;
import com.df.mobilebattery.data.bean.NqApplication;
import com.df.mobilebattery.saver.deep.KillAppService;
import com.df.mobilebattery.utils.FileLogger;
import com.df.mobilebattery.utils.SystemUtils;

import java.util.ArrayList;
import java.util.List;

public class DeepSaveLayerLayout extends LinearLayout implements CloseProcessView.CloseListener {
    @BindView(R.id.cpv)
    CloseProcessView cpv;
    @BindView(R.id.stoped_count)
    TextView stopedCount;
    @BindView(R.id.all_count)
    TextView allCount;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.ring_in)
    ImageView ringIn;
    @BindView(R.id.circle)
    View circle;
    @BindView(R.id.middle_layout)
    View middle;
    @BindView(R.id.bottom_layout)
    View bottom;

    /**
     * Every app in this list is shown and counted in the total, but only those with isChecked set
     * are killed.
     */
    private List<NqApplication> apps;
    private boolean useKillService = false;
    CancelListener cancelListener;

    /**
     * The three standard constructors neither inflate the layout, bind views nor set apps, so only
     * the activity constructor yields a working layer.
     */
    public DeepSaveLayerLayout(Context context) {
        super(context);
    }

    public DeepSaveLayerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DeepSaveLayerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public DeepSaveLayerLayout(final DeepSaveActivity context, List<NqApplication> apps) {
        // Passing the activity up makes it the view's context, which the later casts of
        // getContext() to Activity and DeepSaveActivity rely on; apps is set before initViews
        // because that method reads its size.
        this(context);
        this.apps = apps;
        inflate(context, R.layout.deep_save_top_layer, this);
        ButterKnife.bind(this);
        // On API 18 and above apps are stopped through the KillAppService instance; below that
        // each checked app is killed directly with SystemUtils.
        useKillService = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
        initViews();
    }

    private void initViews() {
        //animation
        Animation rotateAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.ring_in_rotate);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        ringIn.setAnimation(rotateAnimation);
        rotateAnimation.start();

        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto_Light.ttf");
        stopedCount.setTypeface(typeface);
        allCount.setText(String.format("%s", apps.size()));
        cpv.setListener(this);
        cpv.setList(apps);
        killSelectedApps();
    }

    private void killSelectedApps() {
        // With a null or empty list nothing is killed and only a short toast is shown.
        if (apps != null && !apps.isEmpty()) {
            if (useKillService) {
                KillAppService killAppService = KillAppService.getInstance();
                // If no service instance is available, nothing is killed and the SystemUtils path
                // is not taken instead.
                if (killAppService != null) {
                    List<NqApplication> toKillApps = new ArrayList<NqApplication>();
                    for (NqApplication app : apps) {
                        if (app.isChecked) {
                            toKillApps.add(app);
                        }
                    }
                    // Only onStopped does anything, writing a line to the file log; progress is
                    // not reported to the counters from these callbacks.
                    killAppService.startKill((Activity) getContext(), toKillApps, new KillAppService.KillListener() {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onAppOpened(String pkg) {
                        }

                        @Override
                        public void onAppKilled(String pkg, boolean success) {

                        }

                        @Override
                        public void onStopped() {
                            FileLogger.writeLog("清理被打断了");
                        }

                        @Override
                        public void onFinished() {

                        }
                    });
                }


            } else {
                for (NqApplication nqApp : apps) {
                    if (nqApp.isChecked) {
                        SystemUtils.killApp(BTApplication.getInstance().getApplicationContext(), nqApp);
                    }
                }
            }

        } else {
            Toast.makeText(getContext(), "无后台进程", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A 400 ms animator runs from 1 to 0, and the same value scales the circle and sets the alpha
     * of the middle and bottom sections, so they shrink and fade together.
     */
    @Override
    public void onAllClosed() {
        //scale hide
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(1f, 0f).setDuration(400);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float alpha = (float) animation.getAnimatedValue();
                circle.setScaleX(alpha);
                circle.setScaleY(alpha);

                middle.setAlpha(alpha);
                bottom.setAlpha(alpha);
            }
        });
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // When the fade ends the layer is removed, the activity finishes, and cpv's
                // listener is cleared so no further close callbacks reach this layer.
                DeepSaveActivity activity = (DeepSaveActivity) getContext();
                activity.removeLayer();
                activity.finish();
                cpv.setListener(null);
            }
        });
        valueAnimator.start();
    }

    @Override
    public void onIconClosed(int index) {
        // The index is shifted by two before display: index 0 shows 2, and with 5 apps index 3
        // shows 5 while index 4 (giving 6) leaves the counter unchanged.
        index += 2;
        if (index <= apps.size() && index >= 1) {
            stopedCount.setText(String.format("%s", index));
        }
    }

    public void clearCancelListener() {
        if (cancelListener != null) {
            cancelListener = null;
        }
    }

    /**
     * Both the cancel and close buttons route here; cpv is told to cancel before the optional
     * listener is notified.
     */
    @OnClick({R.id.cancel, R.id.close})
    public void onCancel() {
        cpv.setCancel(true);
        if (cancelListener != null) {
            cancelListener.onCancelRequested();
        }
    }

    public interface CancelListener {
        void onCancelRequested();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public void setCancelListener(CancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    public void setCount(int count) {
        FileLogger.writeLogNoteWithTag("DeepSaveActivity", "DeepSaveLayout----> setCount=" + count);
        // Counts above the list size are logged but not forwarded to cpv.
        if (count <= apps.size()) {
            cpv.setCurrent(count);
        }
    }
}
