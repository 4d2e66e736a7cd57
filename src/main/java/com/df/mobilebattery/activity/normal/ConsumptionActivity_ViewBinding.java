/*
 * Binds ConsumptionActivity's views. The constructor finds each required view by id and writes it
 * into the activity's fields, and it wires the back view to the activity's back method through a
 * debouncing listener. It keeps that view so unbind can remove the listener. unbind nulls the six
 * view fields and the listener, and throws if it is called again.
 */
package com.df.mobilebattery.activity.normal;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.battery.saver.R;
import com.df.mobilebattery.materialdesign.widget.RippleLayout;

public class ConsumptionActivity_ViewBinding<T extends ConsumptionActivity> implements Unbinder
{
    protected T target;

    private View backView;

    @UiThread
    public ConsumptionActivity_ViewBinding(final T target, View source)
    {
        this.target = target;

        View view;
        // The back view is looked up once and used both as the RippleLayout field and as the click
        // source; castView throws if it has another type.
        view = Utils.findRequiredView(source, R.id.back, "field 'back' and method 'back'");
        target.back = Utils.castView(view, R.id.back, "field 'back'", RippleLayout.class);
        backView = view;
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View v)
            {
                target.back();
            }
        });
        // Any missing id here throws during binding, so the layout must contain every one of these
        // ids.
        target.emptyView =
                Utils.findRequiredView(source, R.id.empty_view, "field 'emptyView'");
        target.cbk =
                Utils.findRequiredViewAsType(source, R.id.cbk, "field 'cbk'", CheckBox.class);
        target.rlShowRank =
                Utils.findRequiredView(source, R.id.rl_show_rank, "field " +
                        "'rlShowRank'");
        target.appList =
                Utils.findRequiredViewAsType(source, R.id.app_list, "field 'appList'", ListView.class);
        target.emptyList =
                Utils.findRequiredViewAsType(source, R.id.empty_list, "field " +
                        "'emptyList'", ListView.class);
    }

    @Override
    @CallSuper
    public void unbind()
    {
        T target = this.target;
        // The target is nulled at the end of unbind, so a repeated call fails here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.back = null;
        target.emptyView = null;
        target.cbk = null;
        target.rlShowRank = null;
        target.appList = null;
        target.emptyList = null;

        // Clearing the listener drops the anonymous class's hold on the target.
        backView.setOnClickListener(null);
        backView = null;

        this.target = null;
    }
}
