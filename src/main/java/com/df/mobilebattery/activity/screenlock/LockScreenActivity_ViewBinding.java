/*
 * Connects LockScreenActivity's view fields and click handlers to an inflated layout, and later
 * undoes that. The constructor looks up each view by id, casting where the field type needs it,
 * and wires the menu, disable and container views to onClick, onDisable and onScreenClick. unbind
 * nulls the fields and removes those listeners, and it may run only once.
 */
package com.df.mobilebattery.activity.screenlock;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.battery.saver.R;
import com.df.mobilebattery.materialdesign.widget.ImageProgressView;
import com.df.mobilebattery.materialdesign.widget.SlideTextView;

public class LockScreenActivity_ViewBinding<T extends LockScreenActivity> implements Unbinder {
  /**
   * Cleared by unbind, so a null value means the bindings are already released.
   */
  protected T target;

  /**
   * The three clickable views are kept here so that unbind can remove their listeners after the
   * target's fields are nulled.
   */
  private View menuView;

  private View disableView;

  private View containerView;

  /**
   * findRequiredView and findRequiredViewAsType throw with the given description when an id is
   * missing or the view has the wrong type. A layout change therefore fails here instead of as a
   * later null.
   */
  @UiThread
  public LockScreenActivity_ViewBinding(final T target, View source) {
    this.target = target;

    target.percent = Utils.findRequiredViewAsType(source, R.id.percent, "field 'percent'", TextView.class);
    target.per = Utils.findRequiredViewAsType(source, R.id.per, "field 'per'", TextView.class);
    target.leftTime = Utils.findRequiredViewAsType(source, R.id.left_time, "field 'leftTime'", TextView.class);
    View view;
    // The description names both the field and the method, so the error says which bindings depend
    // on the view.
    view = Utils.findRequiredView(source, R.id.menu, "field 'menu' and method 'onClick'");
    target.menu = Utils.castView(view, R.id.menu, "field 'menu'", ImageView.class);
    menuView = view;
    // DebouncingOnClickListener ignores clicks that arrive before it re-enables itself after the
    // first, so a quick double tap triggers the handler only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick();
      }
    });
    target.time = Utils.findRequiredViewAsType(source, R.id.time, "field 'time'", TextView.class);
    target.date = Utils.findRequiredViewAsType(source, R.id.date, "field 'date'", TextView.class);
    target.first = Utils.findRequiredViewAsType(source, R.id.first, "field 'first'", ImageProgressView.class);
    target.second = Utils.findRequiredViewAsType(source, R.id.second, "field 'second'", ImageProgressView.class);
    target.third = Utils.findRequiredViewAsType(source, R.id.third, "field 'third'", ImageProgressView.class);
    target.ivFirst = Utils.findRequiredViewAsType(source, R.id.iv_first, "field 'ivFirst'", ImageView.class);
    target.ivSecond = Utils.findRequiredViewAsType(source, R.id.iv_second, "field 'ivSecond'", ImageView.class);
    target.ivThird = Utils.findRequiredViewAsType(source, R.id.iv_third, "field 'ivThird'", ImageView.class);
    target.firstTv = Utils.findRequiredViewAsType(source, R.id.first_tv, "field 'firstTv'", TextView.class);
    target.secondTv = Utils.findRequiredViewAsType(source, R.id.second_tv, "field 'secondTv'", TextView.class);
    target.thirdTv = Utils.findRequiredViewAsType(source, R.id.third_tv, "field 'thirdTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.disable, "field 'disable' and method 'onDisable'");
    target.disable = Utils.castView(view, R.id.disable, "field 'disable'", Button.class);
    disableView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onDisable();
      }
    });
    target.chargeText = Utils.findRequiredViewAsType(source, R.id.charge_text, "field 'chargeText'", TextView.class);
    // container is a plain View field, so no cast is needed, and the same holds for timeContainer
    // and chargeStatusContainer.
    view = Utils.findRequiredView(source, R.id.container, "field 'container' and method 'onScreenClick'");
    target.container = view;
    containerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onScreenClick();
      }
    });
    target.slide = Utils.findRequiredViewAsType(source, R.id.slide, "field 'slide'", SlideTextView.class);
    target.adContainer = Utils.findRequiredViewAsType(source, R.id.ad_container, "field 'adContainer'", LinearLayout.class);
    target.timeContainer = Utils.findRequiredView(source, R.id.time_container, "field 'timeContainer'");
    target.chargeStatusContainer = Utils.findRequiredView(source, R.id.charge_status, "field 'chargeStatusContainer'");
    target.fullTip = Utils.findRequiredViewAsType(source, R.id.full_tip, "field 'fullTip'", TextView.class);
  }

  /**
   * A second call throws because target is already null. Fields are nulled first, then listeners
   * are removed, and target is cleared last.
   */
  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.percent = null;
    target.per = null;
    target.leftTime = null;
    target.menu = null;
    target.time = null;
    target.date = null;
    target.first = null;
    target.second = null;
    target.third = null;
    target.ivFirst = null;
    target.ivSecond = null;
    target.ivThird = null;
    target.firstTv = null;
    target.secondTv = null;
    target.thirdTv = null;
    target.disable = null;
    target.chargeText = null;
    target.container = null;
    target.slide = null;
    target.adContainer = null;
    target.timeContainer = null;
    target.chargeStatusContainer = null;
    target.fullTip = null;

    // Removing the listeners stops the views from calling back into the activity after unbinding.
    menuView.setOnClickListener(null);
    menuView = null;
    disableView.setOnClickListener(null);
    disableView = null;
    containerView.setOnClickListener(null);
    containerView = null;

    this.target = null;
  }
}
