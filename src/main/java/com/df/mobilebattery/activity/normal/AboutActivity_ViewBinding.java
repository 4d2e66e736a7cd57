/*
 * Binds AboutActivity's views. The constructor looks up the version label and wires the close and
 * logo views to back and aboutBuild through debouncing listeners, keeping those two views so that
 * unbind can detach the listeners. unbind clears the label field and both listeners, then drops
 * the target.
 */
package com.df.mobilebattery.activity.normal;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.battery.saver.R;

public class AboutActivity_ViewBinding<T extends AboutActivity> implements Unbinder
{
    protected T target;

    private View closeView;

    private View aboutLogoView;

    @UiThread
    public AboutActivity_ViewBinding(final T target, View source)
    {
        this.target = target;

        View view;
        // Throws IllegalStateException if the layout lacks this id or the view is not a TextView,
        // so the layout must contain it.
        target.tvVersion =
                Utils.findRequiredViewAsType(source, R.id.tv_version, "field 'tvVersion'",
                        TextView.class);
        view = Utils.findRequiredView(source, R.id.close, "method 'back'");
        closeView = view;
        // DebouncingOnClickListener drops a click that arrives before its re-enable post has run,
        // and that guard is shared by all debounced listeners.
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View v)
            {
                target.back();
            }
        });
        view = Utils.findRequiredView(source, R.id.about_logo_imageview, "method 'aboutBuild'");
        aboutLogoView = view;
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View v)
            {
                target.aboutBuild();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind()
    {
        T target = this.target;
        // The target is nulled at the end of unbind, so a second call fails here instead of
        // touching views that were already released.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.tvVersion = null;

        closeView.setOnClickListener(null);
        closeView = null;
        aboutLogoView.setOnClickListener(null);
        aboutLogoView = null;

        this.target = null;
    }
}
