/*
 * Binds BatteryMainActivity's views when the activity is created and releases them on unbind. The
 * constructor looks up each required view by id, casting where a typed field needs it, and writes
 * it into the activity's fields. Four clickable views receive debouncing listeners that call the
 * activity's handlers, and those views are kept in this object so unbind can remove the listeners.
 * Two unit strings are also read from resources. unbind nulls every view field and listener and
 * fails if called twice.
 */
package com.df.mobilebattery.activity.normal;

import android.content.res.Resources;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.battery.saver.R;
import com.df.mobilebattery.activity.normal.homeanimview.OptimizationTransition;
import com.df.mobilebattery.activity.views.MarqueeTextView;

public class BatteryMainActivity_ViewBinding<T extends BatteryMainActivity> implements Unbinder
{
    protected T target;

    /**
     * The four fields below keep the clickable views only so that unbind can clear their
     * listeners.
     */
    private View optimizeBtnView;

    private View actionModeView;

    private View batteryBodyView;

    private View overflowView;

    @UiThread
    public BatteryMainActivity_ViewBinding(final T target, View source)
    {
        this.target = target;

        View view;
        // Each findRequiredViewAsType throws IllegalStateException when the id is missing from the
        // layout or the view has another type, so a layout change that drops one of these ids
        // fails at bind time.
        target.mBodyElectric_bg =
                Utils.findRequiredViewAsType(source, R.id.home_battery_body_electric_bg,
                        "field 'mBodyElectric_bg'", RelativeLayout.class);
        // Bound as a plain View, so the layout may use any view type for this id.
        target.recommend =
                Utils.findRequiredView(source, R.id.recommend, "field" +
                        " 'recommend'");
        target.mBodyCardBg =
                Utils.findRequiredViewAsType(source, R.id.home_battery_body_card_bg,
                        "field 'mBodyCardBg'", LinearLayout.class);
        target.mBateryPercent =
                Utils.findRequiredViewAsType(source, R.id.home_battery_body_percent,
                        "field 'mBateryPercent'", TextView.class);
        target.mBatteryTemp =
                Utils.findRequiredViewAsType(source, R.id.home_battery_body_temp, "field 'mBatteryTemp'",
                        TextView.class);
        target.mBatteryTimeType =
                Utils.findRequiredViewAsType(source, R.id.home_battery_time_type,
                        "field 'mBatteryTimeType'", TextView.class);
        target.mTime =
                Utils.findRequiredViewAsType(source, R.id.home_battery_time, "field 'mTime'",
                        TextView.class);
        target.mBatteryTopGradientView =
                Utils.findRequiredViewAsType(source, R.id.home_battery_body_electric_bg_gradient,
                        "field 'mBatteryTopGradientView'", RelativeLayout.class);
        target.mPercentViewFram =
                Utils.findRequiredViewAsType(source,
                        R.id.home_battery_body_electric_parent, "field" +
                                " 'mPercentViewFram'", FrameLayout.class);
        // The button is looked up once and then serves both as the mOptimizeBtn field and as the
        // click source; castView throws if it is not a TextView.
        view =
                Utils.findRequiredView(source, R.id.home_opt_btn,
                        "field 'mOptimizeBtn' and method 'goOptimizeAct'");
        target.mOptimizeBtn =
                Utils.castView(view, R.id.home_opt_btn,
                        "field 'mOptimizeBtn'", TextView.class);
        optimizeBtnView = view;
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View v)
            {
                // Passes the clicked view, so goOptimizeAct receives either the button or the
                // battery body.
                target.goOptimizeAct(v);
            }
        });
        target.mRedDot =
                Utils.findRequiredView(source, R.id.home_red_dot, "field 'mRedDot'");
        view =
                Utils.findRequiredView(source, R.id.home_action_mode,
                        "field 'actionMode' and method 'goModeSettings'");
        // actionMode stays an untyped View and is also the click source for goModeSettings.
        target.actionMode = view;
        actionModeView = view;
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View v)
            {
                target.goModeSettings();
            }
        });
        target.actionModeIcon =
                Utils.findRequiredViewAsType(source,
                        R.id.home_action_mode_icon, "field" +
                                " 'actionModeIcon'", ImageView.class);
        target.mOptimizeBtnParentView =
                Utils.findRequiredViewAsType(source,
                        R.id.home_btn_parentview, "field " +
                                "'mOptimizeBtnParentView'", LinearLayout.class);
        target.mBubbleAnimView =
                Utils.findRequiredViewAsType(source, R.id.bubble_transition, "field 'mBubbleAnimView'",
                        OptimizationTransition.class);
        // The battery body and the optimize button both route to goOptimizeAct.
        view =
                Utils.findRequiredView(source, R.id.home_battery_body,
                        "field 'mBatteryBody_bg' and method 'goOptimizeAct'");
        target.mBatteryBody_bg =
                Utils.castView(view, R.id.home_battery_body,
                        "field 'mBatteryBody_bg'", RelativeLayout.class);
        batteryBodyView = view;
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View v)
            {
                target.goOptimizeAct(v);
            }
        });
        target.mChargingWave =
                Utils.findRequiredViewAsType(source, R.id.home_charging_wave, "field 'mChargingWave'",
                        RelativeLayout.class);
        target.mChargingHighLight =
                Utils.findRequiredViewAsType(source, R.id.home_charging_highlight, "field " +
                        "'mChargingHighLight'", ImageView.class);
        target.mDraingAppText =
                Utils.findRequiredViewAsType(source, R.id.home_battery_dangertext,
                        "field 'mDraingAppText'", MarqueeTextView.class);
        target.modeTip =
                Utils.findRequiredView(source, R.id.mode_tip, "field 'modeTip'");
        // The overflow view gets only a click handler and no field, so the activity cannot reach
        // it directly.
        view = Utils.findRequiredView(source, R.id.home_action_overflow, "method 'goMoreAct'");
        overflowView = view;
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View v)
            {
                target.goMoreAct();
            }
        });
        // Strings are resolved once, at bind time, from the source view's resources; unbind leaves
        // them in place because they are not views.
        Resources res = source.getResources();
        target.mTempertureUnit =
                res.getString(R.string.tempertura_unit);
        target.mPercentUnit =
                res.getString(R.string.percent_unit);
    }

    @Override
    @CallSuper
    public void unbind()
    {
        T target = this.target;
        // The target is nulled at the end, so a second unbind throws here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mBodyElectric_bg = null;
        target.recommend = null;
        target.mBodyCardBg = null;
        target.mBateryPercent = null;
        target.mBatteryTemp = null;
        target.mBatteryTimeType = null;
        target.mTime = null;
        target.mBatteryTopGradientView = null;
        target.mPercentViewFram = null;
        target.mOptimizeBtn = null;
        target.mRedDot = null;
        target.actionMode = null;
        target.actionModeIcon = null;
        target.mOptimizeBtnParentView = null;
        target.mBubbleAnimView = null;
        target.mBatteryBody_bg = null;
        target.mChargingWave = null;
        target.mChargingHighLight = null;
        target.mDraingAppText = null;
        target.modeTip = null;

        // Each kept view loses its listener before the reference is dropped, so the anonymous
        // listener no longer holds the target.
        optimizeBtnView.setOnClickListener(null);
        optimizeBtnView = null;
        actionModeView.setOnClickListener(null);
        actionModeView = null;
        batteryBodyView.setOnClickListener(null);
        batteryBodyView = null;
        overflowView.setOnClickListener(null);
        overflowView = null;

        this.target = null;
    }
}
