/*
 * Connects an IgnoreListActivity to its inflated layout. The constructor looks up four views by id
 * and stores them in the activity's fields. It attaches debounced click handlers to three views,
 * and each one passes the clicked view to the activity's single onClick(View), which must tell
 * them apart by id. The clickable views are also kept here so that unbind can detach their
 * listeners before it clears the activity's fields and this binding's target.
 */
package com.df.mobilebattery.activity.normal;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.battery.saver.R;

public class IgnoreListActivity_ViewBinding<T extends IgnoreListActivity> implements Unbinder {
  protected T target;

  /**
   * Kept only so unbind can remove the listener; add_app is both a bound field and a click source.
   */
  private View addAppView;

  private View backView;

  private View bigAddView;

  @UiThread
  public IgnoreListActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.add_app, "field 'addApp' and method 'onClick'");
    target.addApp = view;
    addAppView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.appList = Utils.findRequiredViewAsType(source, R.id.app_list, "field 'appList'", ListView.class);
    target.tips = Utils.findRequiredView(source, R.id.tips, "field 'tips'");
    target.toast = Utils.findRequiredViewAsType(source, R.id.toast, "field 'toast'", TextView.class);
    view = Utils.findRequiredView(source, R.id.back, "method 'onClick'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.big_add, "method 'onClick'");
    bigAddView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // target also marks whether this binding has been used: unbind nulls it at the end, so a
    // second call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.addApp = null;
    target.appList = null;
    target.tips = null;
    target.toast = null;

    addAppView.setOnClickListener(null);
    addAppView = null;

    backView.setOnClickListener(null);
    backView = null;

    bigAddView.setOnClickListener(null);
    bigAddView = null;

    this.target = null;
  }
}
