/*
 * Binds a DeepSaveActivity's view fields and click handlers to views found in a source view tree,
 * and later undoes that binding. The constructor looks up each required view by resource id,
 * casting it where a type is given, and attaches debouncing click listeners that forward to
 * methods on the target. unbind nulls the same fields, detaches every listener and clears the
 * target reference. Construction must come before unbind, and unbind succeeds only once: a second
 * call throws IllegalStateException.
 */
package com.df.mobilebattery.activity.normal;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.battery.saver.R;
import com.df.mobilebattery.materialdesign.widget.DeepSaveProgress;
import com.robinhood.ticker.TickerView;

public class DeepSaveActivity_ViewBinding<T extends DeepSaveActivity> implements Unbinder {
    /**
     * Held until unbind; a null value afterwards is how unbind detects that bindings were already
     * cleared.
     */
    protected T target;
    /**
     * Views that carry click listeners are kept here only so unbind can detach those listeners
     * later.
     */
    private View backView;
    private View extendView;
    private View enableView;
    private View closeView;
    private View outsideView;

    @UiThread
    public DeepSaveActivity_ViewBinding(final T target, View source) {
        this.target = target;
        // findRequiredViewAsType throws if no view has the id or the view is not of the given
        // class; the quoted string names the field in that error message.
        target.tvPlus = Utils.findRequiredViewAsType(source, R.id.tv_plus, "field 'tvPlus'", TextView.class);
        target.tvHours = Utils.findRequiredViewAsType(source, R.id.tv_hours, "field 'tvHours'", TickerView.class);
        target.tvMin1 = Utils.findRequiredViewAsType(source, R.id.tv_min1, "field 'tvMin1'", TickerView.class);
        target.tvMin2 = Utils.findRequiredViewAsType(source, R.id.tv_min2, "field 'tvMin2'", TickerView.class);
        target.dsp = Utils.findRequiredViewAsType(source, R.id.dsp, "field 'dsp'", DeepSaveProgress.class);
        target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
        target.titleContainer = Utils.findRequiredViewAsType(source, R.id.title_container, "field 'titleContainer'", RelativeLayout.class);
        // timeContainer, bottomLayout and dialog are bound as plain View, so no cast is checked
        // for them.
        target.timeContainer = Utils.findRequiredView(source, R.id.time_container, "field 'timeContainer'");
        target.desc = Utils.findRequiredViewAsType(source, R.id.desc, "field 'desc'", TextView.class);
        target.desc2 = Utils.findRequiredViewAsType(source, R.id.desc2, "field 'desc2'", TextView.class);
        target.list = Utils.findRequiredViewAsType(source, R.id.list, "field 'list'", ListView.class);
        target.bottomLayout = Utils.findRequiredView(source, R.id.bottom_layout, "field 'bottomLayout'");
        target.dialog = Utils.findRequiredView(source, R.id.dialog, "field 'dialog'");
        backView = Utils.findRequiredView(source, R.id.back, "method 'back'");
        // ButterKnife's DebouncingOnClickListener collapses rapid repeated clicks before calling
        // doClick, so back() is not run twice for one quick double tap.
        backView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.back();
            }
        });
        extendView = Utils.findRequiredView(source, R.id.extend, "method 'onClick'");
        extendView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick();
            }
        });
        enableView = Utils.findRequiredView(source, R.id.enable, "method 'enable'");
        enableView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.enable();
            }
        });
        closeView = Utils.findRequiredView(source, R.id.close, "method 'close'");
        closeView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.close();
            }
        });
        // The outside view shares the close button's handler, so a tap on either one runs
        // target.close().
        outsideView = Utils.findRequiredView(source, R.id.outside, "method 'close'");
        outsideView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.close();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        // Copies the field into a local so the null check and the field resets below all use the
        // same reference.
        T target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        target.tvPlus = null;
        target.tvHours = null;
        target.tvMin1 = null;
        target.tvMin2 = null;
        target.dsp = null;
        target.title = null;
        target.titleContainer = null;
        target.timeContainer = null;
        target.desc = null;
        target.desc2 = null;
        target.list = null;
        target.bottomLayout = null;
        target.dialog = null;
        // Each anonymous listener captures the final target, so listeners are removed before the
        // views are dropped; otherwise the views would keep referencing the activity after unbind.
        backView.setOnClickListener(null);
        backView = null;
        extendView.setOnClickListener(null);
        extendView = null;
        enableView.setOnClickListener(null);
        enableView = null;
        closeView.setOnClickListener(null);
        closeView = null;
        outsideView.setOnClickListener(null);
        outsideView = null;
        // Cleared last, so any later unbind call fails the null check instead of touching views
        // that are already null.
        this.target = null;
    }
}
