package com.df.mobilebattery.materialdesign.drawable;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.df.mobilebattery.materialdesign.util.ColorUtils;

/**
 * Draws the wrapped background and, above it, a ripple circle that grows from the touch point
 * while pressed and fades out on release. Size, padding and state go to the wrapped background.
 */
public class RippleBackgroundDrawable extends Drawable {
  private static final long EXPAND_DURATION = 300;
  private static final long FADE_DURATION = 250;
  private Drawable background;
  private final int rippleColor;
  private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private float centerX, centerY;
  /**
   * 0..1 growth of the circle and 0..1 opacity of the ripple.
   */
  private float expand, opacity;
  private ValueAnimator expandAnimator, fadeAnimator;

  public RippleBackgroundDrawable(Drawable background, int rippleColor) {
    this.rippleColor = rippleColor;
    setBackground(background);
  }

  /**
   * Swaps the wrapped background, which may be null; the ripple stays.
   */
  public void setBackground(Drawable background) {
    this.background = background;
    if (background != null) {
      background.setBounds(getBounds());
      background.setState(getState());
    }
    invalidateSelf();
  }

  /**
   * Starts a ripple at the given point, in the drawable's coordinates.
   */
  public void press(float x, float y) {
    cancelAnimators();
    centerX = x;
    centerY = y;
    expand = 0f;
    opacity = 1f;
    expandAnimator = animate(0f, 1f, EXPAND_DURATION, true);
    expandAnimator.start();
  }

  /**
   * Fades the ripple out once it has grown to full size.
   */
  public void release() {
    if (opacity == 0f || fadeAnimator != null) {
      return;
    }
    fadeAnimator = animate(1f, 0f, FADE_DURATION, false);
    if (expandAnimator != null && expandAnimator.isRunning()) {
      fadeAnimator.setStartDelay(EXPAND_DURATION - expandAnimator.getCurrentPlayTime());
    }
    fadeAnimator.start();
  }

  private ValueAnimator animate(float from, float to, long duration, final boolean growth) {
    ValueAnimator animator = ValueAnimator.ofFloat(from, to).setDuration(duration);
    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator animation) {
        if (growth) {
          expand = (Float) animation.getAnimatedValue();
        } else {
          opacity = (Float) animation.getAnimatedValue();
        }
        invalidateSelf();
      }
    });
    return animator;
  }

  private void cancelAnimators() {
    if (expandAnimator != null) {
      expandAnimator.cancel();
    }
    if (fadeAnimator != null) {
      fadeAnimator.cancel();
      fadeAnimator = null;
    }
  }

  @Override
  public void draw(Canvas canvas) {
    if (background != null) {
      background.draw(canvas);
    }
    if (opacity > 0f) {
      Rect bounds = getBounds();
      // Full size is the distance to the farthest corner, so the circle covers the whole view.
      float dx = Math.max(centerX - bounds.left, bounds.right - centerX);
      float dy = Math.max(centerY - bounds.top, bounds.bottom - centerY);
      float radius = (float) Math.sqrt(dx * dx + dy * dy) * expand;
      paint.setColor(ColorUtils.withAlpha(rippleColor, opacity));
      canvas.save();
      canvas.clipRect(bounds);
      canvas.drawCircle(centerX, centerY, radius, paint);
      canvas.restore();
    }
  }

  @Override
  protected void onBoundsChange(Rect bounds) {
    if (background != null) {
      background.setBounds(bounds);
    }
  }

  @Override
  public boolean isStateful() {
    return background != null && background.isStateful();
  }

  @Override
  protected boolean onStateChange(int[] state) {
    return background != null && background.setState(state);
  }

  @Override
  public boolean getPadding(Rect padding) {
    return background != null ? background.getPadding(padding) : super.getPadding(padding);
  }

  @Override
  public void setAlpha(int alpha) {
    if (background != null) {
      background.setAlpha(alpha);
    }
  }

  @Override
  public void setColorFilter(ColorFilter colorFilter) {
    if (background != null) {
      background.setColorFilter(colorFilter);
    }
  }

  @Override
  public int getOpacity() {
    return PixelFormat.TRANSLUCENT;
  }
}
