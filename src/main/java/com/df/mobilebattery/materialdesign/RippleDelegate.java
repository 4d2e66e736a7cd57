package com.df.mobilebattery.materialdesign;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.df.mobilebattery.materialdesign.drawable.RippleBackgroundDrawable;
import com.df.mobilebattery.materialdesign.util.ThemeUtils;

/**
 * Gives a view a touch ripple: attach wraps its background in a RippleBackgroundDrawable, touches
 * drive the ripple, and clicks reach the listener stored with setClickListener.
 */
public class RippleDelegate implements View.OnClickListener {
  /**
   * Used when the theme has no colorControlHighlight: black at 12% opacity.
   */
  private static final int DEFAULT_RIPPLE_COLOR = 0x1F000000;
  private View view;
  private RippleBackgroundDrawable rippleDrawable;
  private View.OnClickListener clickListener;

  /**
   * The ripple colour is the theme's colorControlHighlight. The view's current background, set
   * from its XML, is kept under the ripple.
   */
  public void attach(View view, Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    this.view = view;
    int rippleColor = ThemeUtils.getControlHighlightColor(context, DEFAULT_RIPPLE_COLOR);
    rippleDrawable = new RippleBackgroundDrawable(view.getBackground(), rippleColor);
    view.setBackgroundDrawable(rippleDrawable);
  }

  /**
   * Starts the ripple when a clickable view is pressed and fades it on release or cancel. It never
   * consumes the event, so the view's own handling decides.
   */
  public boolean onTouchEvent(MotionEvent event) {
    if (!view.isClickable()) {
      return false;
    }
    switch (event.getActionMasked()) {
      case MotionEvent.ACTION_DOWN:
        rippleDrawable.press(event.getX(), event.getY());
        break;
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
        rippleDrawable.release();
        break;
    }
    return false;
  }

  public void setClickListener(View.OnClickListener listener) {
    clickListener = listener;
  }

  /**
   * Runs the stored listener at once; the ripple goes on animating by itself.
   */
  @Override
  public void onClick(View v) {
    if (clickListener != null) {
      clickListener.onClick(v);
    }
  }
}
