/*
 * Finds the eight views of one battery-mode row and stores them on the holder passed in. These are
 * the name and detail texts, two action images with their clickable areas, the selection icon and
 * the row container. Unbind sets all of them back to null and clears the target, so a second
 * unbind throws IllegalStateException.
 */
package com.df.mobilebattery.adapater;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.battery.saver.R;

public class ModeListAdapter$ViewHolder_ViewBinding<T extends ModeListAdapter.ViewHolder> implements Unbinder {
  protected T target;

  @UiThread
  public ModeListAdapter$ViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.modeName = Utils.findRequiredViewAsType(source, R.id.mode_name, "field 'modeName'", TextView.class);
    target.detail = Utils.findRequiredViewAsType(source, R.id.detail, "field 'detail'", TextView.class);
    target.first = Utils.findRequiredViewAsType(source, R.id.first, "field 'first'", ImageView.class);
    target.second = Utils.findRequiredViewAsType(source, R.id.second, "field 'second'", ImageView.class);
    // The two action areas and the container are fetched as plain View without a class check,
    // matching the holder's View-typed fields. Each required lookup still throws when its id is
    // absent.
    target.rlFirst = Utils.findRequiredView(source, R.id.rl_first, "field 'rlFirst'");
    target.rlSecond = Utils.findRequiredView(source, R.id.rl_second, "field 'rlSecond'");
    target.icon = Utils.findRequiredViewAsType(source, R.id.mode_icon, "field 'icon'", ImageView.class);
    target.container = Utils.findRequiredView(source, R.id.container, "field 'container'");
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A null target means unbind already ran once for this binding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.modeName = null;
    target.detail = null;
    target.first = null;
    target.second = null;
    target.rlFirst = null;
    target.rlSecond = null;
    target.icon = null;
    target.container = null;

    this.target = null;
  }
}
