/*
 * Binds the five views of one list row, found by id in the row view, into a view holder's fields,
 * and clears them again on unbind. The constructor fills the fields, and unbind may run only once
 * because it resets both the fields and the stored holder.
 */
package com.df.mobilebattery.service;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.battery.saver.R;

public class AppPowerDataAdapter$ViewHolder_ViewBinding<T extends AppPowerDataAdapter.ViewHolder> implements Unbinder {
  protected T target;

  @UiThread
  public AppPowerDataAdapter$ViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup fails with an error naming the quoted field if the id is absent from source or
    // its view has another type.
    target.iconView = Utils.findRequiredViewAsType(source, R.id.img, "field 'iconView'", ImageView.class);
    target.appName = Utils.findRequiredViewAsType(source, R.id.title, "field 'appName'", TextView.class);
    target.percent = Utils.findRequiredViewAsType(source, R.id.percent, "field 'percent'", TextView.class);
    target.progress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progress'", ProgressBar.class);
    target.btnStop = Utils.findRequiredViewAsType(source, R.id.btn_stop, "field 'btnStop'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind finds target already null and throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.iconView = null;
    target.appName = null;
    target.percent = null;
    target.progress = null;
    target.btnStop = null;

    this.target = null;
  }
}
