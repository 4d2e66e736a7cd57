/*
 * Binds and releases the view fields of ModeUtils.ViewHolder for ButterKnife. The constructor
 * looks up each of the eleven views by id in source and stores it in the holder's matching field.
 * unbind nulls those fields and its own target, and a second unbind throws.
 */
package com.df.mobilebattery.utils;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.battery.saver.R;
import com.df.mobilebattery.materialdesign.widget.HorizontalItemView;

public class ModeUtils$ViewHolder_ViewBinding<T extends ModeUtils.ViewHolder> implements Unbinder {
  protected T target;

  @UiThread
  public ModeUtils$ViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredViewAsType fails when an id is absent or its view is not of the given class. The
    // quoted field name goes into that error message.
    target.modeName = Utils.findRequiredViewAsType(source, R.id.mode_name, "field 'modeName'", TextView.class);
    target.bright = Utils.findRequiredViewAsType(source, R.id.bright, "field 'bright'", HorizontalItemView.class);
    target.timeout = Utils.findRequiredViewAsType(source, R.id.timeout, "field 'timeout'", HorizontalItemView.class);
    target.vibrate = Utils.findRequiredViewAsType(source, R.id.vibrate, "field 'vibrate'", HorizontalItemView.class);
    target.wifi = Utils.findRequiredViewAsType(source, R.id.wifi, "field 'wifi'", HorizontalItemView.class);
    target.bluetooth = Utils.findRequiredViewAsType(source, R.id.bluetooth, "field 'bluetooth'", HorizontalItemView.class);
    target.autosync = Utils.findRequiredViewAsType(source, R.id.autosync, "field 'autosync'", HorizontalItemView.class);
    target.haptic = Utils.findRequiredViewAsType(source, R.id.haptic, "field 'haptic'", HorizontalItemView.class);
    target.mobileData = Utils.findRequiredViewAsType(source, R.id.mobile_data, "field 'mobileData'", HorizontalItemView.class);
    target.cancel = Utils.findRequiredViewAsType(source, R.id.cancel, "field 'cancel'", TextView.class);
    target.apply = Utils.findRequiredViewAsType(source, R.id.apply, "field 'apply'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A null target marks an earlier unbind, so a repeated call throws instead of passing
    // unnoticed.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.modeName = null;
    target.bright = null;
    target.timeout = null;
    target.vibrate = null;
    target.wifi = null;
    target.bluetooth = null;
    target.autosync = null;
    target.haptic = null;
    target.mobileData = null;
    target.cancel = null;
    target.apply = null;

    this.target = null;
  }
}
