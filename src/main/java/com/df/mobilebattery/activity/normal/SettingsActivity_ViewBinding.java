/*
 * Binds a SettingsActivity's three CheckBox fields and three clickable views from a source view,
 * and later unbinds them. The constructor looks up each view by id with Butter Knife's required
 * lookups, which throw when a view is absent or of the wrong class. All three clicks go to the
 * target's one onClick, which must tell them apart by the clicked view. Only the clickable views
 * are kept in private fields, so that unbind can detach their listeners; unbind then clears
 * target, so the binding can be undone once.
 */
package com.df.mobilebattery.activity.normal;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.battery.saver.R;

public class SettingsActivity_ViewBinding<T extends SettingsActivity> implements Unbinder {
  protected T target;

  /**
   * Kept only so unbind can remove this view's click listener; the same holds for aboutView and
   * closeView.
   */
  private View ignoreListView;

  private View aboutView;

  private View closeView;

  @UiThread
  public SettingsActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.notifiToggle = Utils.findRequiredViewAsType(source, R.id.notifi_toggle, "field 'notifiToggle'", CheckBox.class);
    target.chargeBoost = Utils.findRequiredViewAsType(source, R.id.charge_boost, "field 'chargeBoost'", CheckBox.class);
    target.lowpower = Utils.findRequiredViewAsType(source, R.id.lowpower_toggle, "field 'lowpower'", CheckBox.class);
    view = Utils.findRequiredView(source, R.id.ignore_list, "method 'onClick'");
    ignoreListView = view;
    // Butter Knife's debouncing listener drops a click that arrives while an earlier one is still
    // pending, so a quick double tap reaches onClick once.
    view.setOnClickListener(
        new DebouncingOnClickListener() {
          @Override public void doClick(View clickedView) {
            target.onClick(clickedView);
          }
        }
    );
    view = Utils.findRequiredView(source, R.id.about, "method 'onClick'");
    aboutView = view;
    view.setOnClickListener(
        new DebouncingOnClickListener() {
          @Override public void doClick(View clickedView) {
            target.onClick(clickedView);
          }
        }
    );
    view = Utils.findRequiredView(source, R.id.close, "method 'onClick'");
    closeView = view;
    view.setOnClickListener(
        new DebouncingOnClickListener() {
          @Override public void doClick(View clickedView) {
            target.onClick(clickedView);
          }
        }
    );
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind finds target null and throws instead of touching the released views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target.notifiToggle = null;
    target.chargeBoost = null;
    target.lowpower = null;

    ignoreListView.setOnClickListener(null);
    ignoreListView = null;
    aboutView.setOnClickListener(null);
    aboutView = null;
    closeView.setOnClickListener(null);
    closeView = null;

    this.target = null;
  }
}
