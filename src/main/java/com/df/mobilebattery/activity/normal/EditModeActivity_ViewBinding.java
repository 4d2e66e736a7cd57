/*
 * Wires EditModeActivity to its layout. The constructor looks up each required view in source,
 * casts it and assigns it to the activity's fields, and attaches click listeners that forward to
 * onClick or save. unbind reverses this, clearing the fields and detaching the listeners so the
 * views no longer call into the activity. The constructor must run before the activity touches its
 * bound fields, and unbind can succeed only once.
 */
package com.df.mobilebattery.activity.normal;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.battery.saver.R;
import com.df.mobilebattery.materialdesign.widget.RippleLayout;

/**
 * T lets this binding serve EditModeActivity or any subclass of it.
 */
public class EditModeActivity_ViewBinding<T extends EditModeActivity> implements Unbinder {
  /**
   * unbind sets this to null, so a second unbind sees null and throws.
   */
  protected T target;

  /**
   * References to every view that was given a click listener, kept only so unbind can remove those
   * listeners.
   */
  private View viewClose;

  private View viewRlMb;

  private View viewNameDelete;

  private View viewBright;

  private View viewRlVibrate;

  private View viewArror3;

  private View viewRlWifi;

  private View viewRlBluetooth;

  private View viewTimeout;

  private View viewRlSync;

  private View viewRlHaptic;

  private View viewSave;

  @UiThread
  public EditModeActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // close is both a field and a click target, so it is looked up once, cast for the field, and
    // kept for unbind.
    view = Utils.findRequiredView(source, R.id.close, "field 'close' and method 'onClick'");
    target.close = Utils.castView(view, R.id.close, "field 'close'", RippleLayout.class);
    viewClose = view;
    // DebouncingOnClickListener drops clicks repeated in quick succession, so a fast double tap
    // does not run the handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // Views used only as fields get a single typed lookup and no listener.
    target.modeName = Utils.findRequiredViewAsType(source, R.id.name, "field 'modeName'", EditText.class);
    target.tvBright = Utils.findRequiredViewAsType(source, R.id.tv_bright, "field 'tvBright'", TextView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.tvTimeout = Utils.findRequiredViewAsType(source, R.id.tv_timeout, "field 'tvTimeout'", TextView.class);
    target.cbVibrate = Utils.findRequiredViewAsType(source, R.id.cb_vibrate, "field 'cbVibrate'", CheckBox.class);
    target.cbMobileData = Utils.findRequiredViewAsType(source, R.id.cb_mobile_data, "field 'cbMobileData'", CheckBox.class);
    view = Utils.findRequiredView(source, R.id.rl_mb, "field 'rlMb' and method 'onClick'");
    target.rlMb = Utils.castView(view, R.id.rl_mb, "field 'rlMb'", RelativeLayout.class);
    viewRlMb = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.cbWifi = Utils.findRequiredViewAsType(source, R.id.cb_wifi, "field 'cbWifi'", CheckBox.class);
    target.cbBluetooth = Utils.findRequiredViewAsType(source, R.id.cb_bluetooth, "field 'cbBluetooth'", CheckBox.class);
    target.cbSync = Utils.findRequiredViewAsType(source, R.id.cb_sync, "field 'cbSync'", CheckBox.class);
    target.cbHaptic = Utils.findRequiredViewAsType(source, R.id.cb_haptic, "field 'cbHaptic'", CheckBox.class);
    // save is bound to a method only: no field is set, and just the view is kept so its listener
    // can be removed.
    view = Utils.findRequiredView(source, R.id.save, "method 'save'");
    viewSave = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.save();
      }
    });
    view = Utils.findRequiredView(source, R.id.name_delete, "method 'onClick'");
    viewNameDelete = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.bright, "method 'onClick'");
    viewBright = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.timeout, "method 'onClick'");
    viewTimeout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // Each remaining click target forwards to the same onClick, which tells them apart by view id.
    view = Utils.findRequiredView(source, R.id.arror3, "method 'onClick'");
    viewArror3 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_vibrate, "method 'onClick'");
    viewRlVibrate = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_wifi, "method 'onClick'");
    viewRlWifi = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_bluetooth, "method 'onClick'");
    viewRlBluetooth = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_sync, "method 'onClick'");
    viewRlSync = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_haptic, "method 'onClick'");
    viewRlHaptic = view;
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
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.close = null;
    target.modeName = null;
    target.tvBright = null;
    target.title = null;
    target.tvTimeout = null;
    target.cbVibrate = null;
    target.cbMobileData = null;
    target.rlMb = null;
    target.cbWifi = null;
    target.cbBluetooth = null;
    target.cbSync = null;
    target.cbHaptic = null;

    // Removing the listeners breaks the link from the views back to the activity.
    viewClose.setOnClickListener(null);
    viewClose = null;
    viewRlMb.setOnClickListener(null);
    viewRlMb = null;
    viewSave.setOnClickListener(null);
    viewSave = null;
    viewNameDelete.setOnClickListener(null);
    viewNameDelete = null;
    viewBright.setOnClickListener(null);
    viewBright = null;
    viewTimeout.setOnClickListener(null);
    viewTimeout = null;
    viewArror3.setOnClickListener(null);
    viewArror3 = null;
    viewRlVibrate.setOnClickListener(null);
    viewRlVibrate = null;
    viewRlWifi.setOnClickListener(null);
    viewRlWifi = null;
    viewRlBluetooth.setOnClickListener(null);
    viewRlBluetooth = null;
    viewRlSync.setOnClickListener(null);
    viewRlSync = null;
    viewRlHaptic.setOnClickListener(null);
    viewRlHaptic = null;

    this.target = null;
  }
}
