/*
 * Looks up the image, title and button views of one ignore-list row and stores them on the holder
 * passed in, then sets those fields back to null on unbind. The constructor fills the fields. The
 * first unbind clears the target, so a second unbind throws IllegalStateException.
 */
package com.df.mobilebattery.adapater;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.battery.saver.R;

public class IgnoreListAdapter$ViewHolder_ViewBinding<T extends IgnoreListAdapter.ViewHolder> implements Unbinder {
  protected T target;

  @UiThread
  public IgnoreListAdapter$ViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view is not of the requested class, so a row
    // layout without these ids fails at bind time rather than later.
    target.img = Utils.findRequiredViewAsType(source, R.id.img, "field 'img'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.button = Utils.findRequiredViewAsType(source, R.id.remove, "field 'button'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.img = null;
    target.title = null;
    target.button = null;

    this.target = null;
  }
}
