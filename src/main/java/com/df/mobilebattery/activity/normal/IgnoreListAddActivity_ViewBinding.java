/*
 * Binds IgnoreListAddActivity's list, progress bar, tips view and toast text from the layout into
 * its fields, and routes debounced clicks on the back view to the activity's no-argument onClick.
 * unbind clears those fields and the back listener, and it can run only once: a second call throws
 * IllegalStateException.
 */
package com.df.mobilebattery.activity.normal;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.battery.saver.R;

public class IgnoreListAddActivity_ViewBinding<T extends IgnoreListAddActivity> implements Unbinder {
  protected T target;

  /**
   * Held only so unbind can detach the back view's listener.
   */
  private View backView;

  @UiThread
  public IgnoreListAddActivity_ViewBinding(final T target, View source) {
    this.target = target;

    target.appList = Utils.findRequiredViewAsType(source, R.id.app_list, "field 'appList'", ListView.class);
    target.progress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progress'", ProgressBar.class);
    // tips is bound as a plain View because the activity uses it only as the list's empty view.
    target.tips = Utils.findRequiredView(source, R.id.tips, "field 'tips'");
    target.toast = Utils.findRequiredViewAsType(source, R.id.toast, "field 'toast'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.back, "method 'onClick'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.appList = null;
    target.progress = null;
    target.tips = null;
    target.toast = null;

    backView.setOnClickListener(null);
    backView = null;

    this.target = null;
  }
}
