/*
 * Fills ModeListActivity's seven view fields from the layout and sends debounced clicks on close
 * to onClose. unbind clears all those fields and the close listener, then nulls its target, so a
 * second call throws IllegalStateException.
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
import com.df.mobilebattery.materialdesign.widget.RippleLayout;

public class ModeListActivity_ViewBinding<T extends ModeListActivity> implements Unbinder {
  protected T target;

  /**
   * Held only so unbind can remove the close listener after target.close is cleared.
   */
  private View closeView;

  @UiThread
  public ModeListActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.close, "field 'close' and method 'onClose'");
    // close is looked up once as a plain View and then cast, because the same view is both a field
    // and a click source; a view of the wrong type fails here with the field name in the message.
    target.close = Utils.castView(view, R.id.close, "field 'close'", RippleLayout.class);
    closeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClose();
      }
    });
    target.modeType = Utils.findRequiredViewAsType(source, R.id.mode_type, "field 'modeType'", TextView.class);
    target.time = Utils.findRequiredViewAsType(source, R.id.time, "field 'time'", TextView.class);
    target.powerLeft = Utils.findRequiredViewAsType(source, R.id.power_left, "field 'powerLeft'", TextView.class);
    target.modeList = Utils.findRequiredViewAsType(source, R.id.mode_list, "field 'modeList'", ListView.class);
    target.wave = Utils.findRequiredView(source, R.id.wave, "field 'wave'");
    target.container = Utils.findRequiredView(source, R.id.container, "field 'container'");
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.close = null;
    target.modeType = null;
    target.time = null;
    target.powerLeft = null;
    target.modeList = null;
    target.wave = null;
    target.container = null;

    closeView.setOnClickListener(null);
    closeView = null;

    this.target = null;
  }
}
