package com.df.mobilebattery.materialdesign.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

/**
 * The "slide to unlock" hint: a highlight sweeps over the text from left to right, again and
 * again, until the view leaves the window.
 */
public class SlideTextView extends TextView {
  private static final long SWEEP_DURATION = 2500;
  private final Matrix shaderMatrix = new Matrix();
  private LinearGradient shader;
  private ValueAnimator animator;
  /**
   * 0..1 progress of the current sweep.
   */
  private float sweep;

  public SlideTextView(Context context) {
    super(context);
  }

  public SlideTextView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    // One view-wide band, text colour at both ends and white in the middle, placed just left of
    // the view. Outside the band the text keeps its own colour.
    int textColor = getCurrentTextColor();
    shader = new LinearGradient(-w, 0, 0, 0, new int[]{textColor, Color.WHITE, textColor},
        new float[]{0f, 0.5f, 1f}, Shader.TileMode.CLAMP);
    getPaint().setShader(shader);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    if (shader != null) {
      // The band moves by twice the width, so it enters at the left edge and leaves at the right.
      shaderMatrix.setTranslate(2 * getWidth() * sweep, 0);
      shader.setLocalMatrix(shaderMatrix);
    }
    super.onDraw(canvas);
  }

  /**
   * Starts the sweep again from the left edge.
   */
  public void restart() {
    if (animator != null) {
      animator.cancel();
    }
    animator = ValueAnimator.ofFloat(0f, 1f);
    animator.setDuration(SWEEP_DURATION);
    animator.setInterpolator(new LinearInterpolator());
    animator.setRepeatCount(ValueAnimator.INFINITE);
    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator animation) {
        sweep = (Float) animation.getAnimatedValue();
        invalidate();
      }
    });
    animator.start();
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    if (animator != null) {
      animator.cancel();
      animator = null;
    }
  }
}
