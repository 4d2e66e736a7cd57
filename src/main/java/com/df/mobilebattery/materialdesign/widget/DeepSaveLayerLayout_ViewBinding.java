/*
 * Connects a DeepSaveLayerLayout to its inflated views: the constructor looks up each required
 * view by id, writes it into the target's fields, and wires the cancel and close views to the
 * target's onCancel. unbind reverses this, nulling the fields and click listeners so the views no
 * longer reference the target.
 */
package com.df.mobilebattery.materialdesign.widget;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.battery.saver.R;

public class DeepSaveLayerLayout_ViewBinding<T extends DeepSaveLayerLayout> implements Unbinder {
    /**
     * Non-null only between construction and unbind; unbind uses it to detect a second call.
     */
    protected T target;
    private View cancelView;
    private View closeView;

    @UiThread
    public DeepSaveLayerLayout_ViewBinding(final T target, View source) {
        this.target = target;

        View view;
        // Each lookup fails with an exception carrying the description string if the id is absent
        // from source, so the layout must contain all eight views and both buttons.
        target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
        target.cpv = Utils.findRequiredViewAsType(source, R.id.cpv, "field 'cpv'", CloseProcessView.class);
        target.stopedCount = Utils.findRequiredViewAsType(source, R.id.stoped_count, "field 'stopedCount'", TextView.class);
        target.allCount = Utils.findRequiredViewAsType(source, R.id.all_count, "field 'allCount'", TextView.class);
        target.ringIn = Utils.findRequiredViewAsType(source, R.id.ring_in, "field 'ringIn'", ImageView.class);
        target.circle = Utils.findRequiredView(source, R.id.circle, "field 'circle'");
        target.middle = Utils.findRequiredView(source, R.id.middle_layout, "field 'middle'");
        target.bottom = Utils.findRequiredView(source, R.id.bottom_layout, "field 'bottom'");
        view = Utils.findRequiredView(source, R.id.cancel, "method 'onCancel'");
        this.cancelView = view;
        // The debouncing listener drops further clicks until its posted re-enable runs, so a rapid
        // double tap calls onCancel once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onCancel();
            }
        });
        view = Utils.findRequiredView(source, R.id.close, "method 'onCancel'");
        this.closeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onCancel();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // Calling unbind a second time throws IllegalStateException.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.title = null;
        target.cpv = null;
        target.stopedCount = null;
        target.allCount = null;
        target.ringIn = null;
        target.circle = null;
        target.middle = null;
        target.bottom = null;

        cancelView.setOnClickListener(null);
        this.cancelView = null;
        closeView.setOnClickListener(null);
        this.closeView = null;

        this.target = null;

    }
}
