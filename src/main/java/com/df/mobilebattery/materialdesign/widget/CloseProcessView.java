/*
 * Shows a ring with a large current app icon in the centre, a greyed, shaded previous icon to its
 * left and a small next icon to its right, and closes the icons one after another. Construction
 * starts two timers: one invalidates every 500 ms, and the other calls scheduleClose every
 * closeIntervalMs. A close greys the current icon, waits 500 ms, then spends 600 ms animating it
 * into the previous slot while the next icon grows into the centre, and finally advances
 * currentIndex. Because the timers run from construction, setList, setCurrent and setListener
 * should be called before the first 2000 ms tick.
 */
package com.df.mobilebattery.materialdesign.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.battery.saver.R;
import com.df.mobilebattery.data.bean.NqApplication;
import com.df.mobilebattery.utils.SystemUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Animates closing a list of app icons one after another.
 */
public class CloseProcessView extends View {
  /**
   * Replaced as a whole by setList; onDraw draws nothing while it is empty.
   */
  private List<NqApplication> apps = new ArrayList<>();

  private int viewWidth;
  private int viewHeight;

  private boolean cancelled = false;
  /**
   * Set by setCurrent; closes stop once currentIndex reaches it, so at the default 0 none happen,
   * and setCurrent(3) closes indices 0, 1 and 2.
   */
  private int currentLimit;
  private Paint ringPaint;
  private static final int ANIM_DURATION = 600;

  public CloseProcessView(Context context) {
    super(context);
    init();
  }

  public CloseProcessView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public CloseProcessView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init();
  }

  private void drawRing(Canvas canvas) {
    // The radius stops 8 px inside the edge, so the 8 px stroke, centred on the circle, stays
    // within the square view.
    canvas.drawCircle(viewWidth / 2, viewHeight / 2, (viewWidth / 2) - 8, ringPaint);
  }

  private void init() {
    setLayerType(LAYER_TYPE_HARDWARE, null);
    if (isInEditMode()) {
      return;
    }

    ColorMatrix cm = new ColorMatrix();
    cm.setSaturation(0);
    grayFilter = new ColorMatrixColorFilter(cm);

    ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    ringPaint.setColor(getResources().getColor(R.color.deep_save_normal_bg));
    ringPaint.setStrokeWidth(8);
    // Set after the color, so it replaces the color's own alpha with 178 of 255.
    ringPaint.setAlpha(178);
    ringPaint.setStyle(Paint.Style.STROKE);

    repaintTimer = new Timer();

    final TimerTask repaintTask = new TimerTask() {
      @Override public void run() {
        postInvalidate();
      }
    };

    // Runs on the timer thread, so it uses postInvalidate rather than invalidate, which belongs to
    // the UI thread.
    repaintTimer.schedule(repaintTask, 50, 500);

    TimerTask closeTask = new TimerTask() {
      @Override public void run() {
        scheduleClose();
      }
    };
    closeTimer = new Timer();

    // closeIntervalMs is read only here, so changing it after construction does not change the
    // schedule.
    closeTimer.schedule(closeTask, closeIntervalMs, closeIntervalMs);
  }

  private void drawNextIcon(Canvas canvas) {
    if (currentIndex < apps.size() - 1) {
      Drawable next = apps.get(currentIndex + 1).getIcon();
      next.setBounds(farIconLeft, farIconTop, farIconRight, farIconBottom);
      next.draw(canvas);
    }
  }

  Timer closeTimer;
  Timer repaintTimer;

  /**
   * Runs on the close timer's thread; the NORMAL check skips ticks that arrive while a close is
   * still greying or animating.
   */
  private void scheduleClose() {
    if (cancelled) {
      return;
    }
    if (currentIndex < currentLimit && state == State.NORMAL) {
      state = State.ONE_CLOSED;
      // postDelayed runs the runnable on the UI thread after 500 ms, and during that wait
      // drawCurrentIcon shows the icon greyed.
      postDelayed(new Runnable() {
        @Override public void run() {
          if (currentIndex > apps.size() - 1) {
            return;
          }
          state = State.MOVING;
          startCloseAnimation();
        }
      }, 500);
    }
  }

  private void drawPrevIcon(Canvas canvas) {
    if (currentIndex > 0) {
      Drawable prev = apps.get(currentIndex - 1).getIcon();
      prev.setBounds(prevLeft, prevTop, prevRight, prevBottom);
      prev.setColorFilter(grayFilter);
      shadeDrawable.setBounds(prevLeft, prevTop, prevRight, prevBottom);
      prev.draw(canvas);
      shadeDrawable.draw(canvas);
    }
  }

  private void startCloseAnimation() {

    // Animating 1..ANIM_DURATION over ANIM_DURATION ms makes the value roughly the elapsed
    // milliseconds, so percent runs from 1/600 to 1.
    ValueAnimator animator = ValueAnimator.ofInt(1, ANIM_DURATION).setDuration(ANIM_DURATION);
    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override public void onAnimationUpdate(ValueAnimator animation) {
        int num = (Integer) animation.getAnimatedValue();
        float percent = num * 1.0f / ANIM_DURATION;
        // Each bound moves linearly and lands exactly on its target at percent 1: in a 300 px view
        // at density 1, the current left goes from 122 to 90 while the next icon's left goes from
        // 202 to 122.
        movingLeft = (int) (currLeft - Math.abs(currLeft - prevLeft) * percent);
        movingRight = (int) (currRight - Math.abs(currRight - prevRight) * percent);
        movingTop = (int) (currTop + Math.abs(currTop - prevTop) * percent);
        movingBottom = (int) (currBottom - Math.abs(currBottom - prevBottom) * percent);
        movingAlpha = (int) (percent * 255);
        movingNextLeft = (int) (farIconLeft - Math.abs(farIconLeft - currLeft) * percent);
        movingNextTop = (int) (farIconTop - Math.abs(farIconTop - currTop) * percent);
        movingNextRight = (int) (farIconRight - Math.abs(farIconRight - currRight) * percent);
        movingNextBottom = (int) (farIconBottom + Math.abs(farIconBottom - currBottom) * percent);
        invalidate();
      }
    });

    animator.addListener(new AnimatorListenerAdapter() {
      @Override public void onAnimationEnd(Animator animation) {
        // The listener, if set, receives the index just closed before it advances. After the last
        // icon, both timers stop.
        state = State.NORMAL;
        if (listener != null) {
          listener.onIconClosed(currentIndex);
        }
        // After the increment below, currentIndex equals apps.size(), which the draw methods treat
        // as nothing left to show.
        if (currentIndex == apps.size() - 1) {
          if (listener != null) {
            listener.onAllClosed();
          }
          stopTimers();
        }
        currentIndex++;
      }
    });
    animator.start();
  }

  int movingLeft;
  int movingTop;
  int movingBottom;
  int movingRight;

  int movingNextLeft;
  int movingNextTop;
  int movingNextRight;
  int movingNextBottom;

  int movingAlpha;

  private void drawCurrentIcon(Canvas canvas) {
    // Skipped once every icon has closed and currentIndex equals the list size.
    if (currentIndex != apps.size()) {
      Drawable current = apps.get(currentIndex).getIcon();
      current.setBounds(currLeft, currTop, currRight, currBottom);
      if (state == State.ONE_CLOSED) {
        current.setColorFilter(grayFilter);
      }
      current.draw(canvas);
    }
  }

  private void drawMovingNextIcon(Canvas canvas) {
    if (currentIndex + 1 < apps.size()) {
      Drawable next = apps.get(currentIndex + 1).getIcon();
      next.setBounds(movingNextLeft, movingNextTop, movingNextRight, movingNextBottom);
      next.draw(canvas);
    }
  }

  private void drawMovingCurrentIcon(Canvas canvas) {
    // The moving icon is greyed and covered by the shade, whose alpha rises from 0 to 255 as
    // percent grows.
    if (currentIndex != apps.size() && currentIndex >= 0) {

      Drawable current = apps.get(currentIndex).getIcon();
      current.setBounds(movingLeft, movingTop, movingRight, movingBottom);
      shadeDrawable.setBounds(movingLeft, movingTop, movingRight, movingBottom);
      shadeDrawable.setAlpha(movingAlpha);
      current.setColorFilter(grayFilter);

      current.draw(canvas);
      shadeDrawable.draw(canvas);
    }
  }

  @Override protected void onDraw(Canvas canvas) {
    if (isInEditMode()) {
      return;
    }
    // setList may store null, and this check covers that case as well as an empty list.
    if (apps == null || apps.isEmpty()) {
      return;
    }

    drawRing(canvas);

    // In MOVING only the two travelling icons are drawn; the previous slot stays empty until the
    // animation ends.
    switch (state) {
      case NORMAL:
      case ONE_CLOSED:
        drawCurrentIcon(canvas);
        drawPrevIcon(canvas);
        drawNextIcon(canvas);
        break;
      case MOVING:
        drawMovingCurrentIcon(canvas);
        drawMovingNextIcon(canvas);
        break;
    }
  }

  int iconSize = SystemUtils.dpToPx(56);
  int farIconSize = SystemUtils.dpToPx(16);
  int sideIconSize = SystemUtils.dpToPx(16);
  int gap = SystemUtils.dpToPx(24);

  int prevLeft;
  int prevTop;
  int prevRight;
  int prevBottom;

  int farIconLeft;
  int farIconRight;
  int farIconTop;
  int farIconBottom;

  int currLeft;
  int currTop;
  int currBottom;
  int currRight;

  int currentIndex = 0;
  int closeIntervalMs = 2000;

  @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // The view is square and sized from the width spec alone.
    viewWidth = viewHeight = MeasureSpec.getSize(widthMeasureSpec);
    setMeasuredDimension(viewWidth, viewHeight);
    // Example at density 1 and 300 px: current spans 122..178 both ways, previous 90..106 by
    // 142..158, and next 202..218 by 142..158.
    prevLeft = viewWidth / 2 - sideIconSize / 2 - iconSize / 2 - gap;
    currLeft = viewWidth / 2 - iconSize / 2;
    currTop = viewHeight / 2 - iconSize / 2;
    prevTop = viewHeight / 2 - sideIconSize / 2;
    currRight = viewWidth / 2 + iconSize / 2;
    prevRight = prevLeft + sideIconSize;
    currBottom = viewHeight / 2 + iconSize / 2;
    prevBottom = viewHeight / 2 + sideIconSize / 2;
    farIconLeft = viewWidth / 2 + iconSize / 2 + gap;
    farIconTop = viewHeight / 2 - farIconSize / 2;
    farIconRight = farIconLeft + farIconSize;
    farIconBottom = viewHeight / 2 + farIconSize / 2;
    bounds.set(8, 8, viewWidth - 8, viewHeight - 8);

  }

  State state = State.NORMAL;

  enum State {
    NORMAL, ONE_CLOSED, MOVING
  }

  RectF bounds = new RectF();

  public interface CloseListener {
    void onAllClosed();

    void onIconClosed(int index);
  }

  CloseListener listener;

  GradientDrawable shadeDrawable = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT,
      new int[] { Color.parseColor("#aaffffff"), Color.parseColor("#ffffffff") });
  ColorMatrixColorFilter grayFilter;

  public void setCancel(boolean cancel) {
    // Only scheduleClose reads this flag, so a close already waiting or animating still finishes.
    this.cancelled = cancel;
  }

  public void setCurrent(int current) {
    currentLimit = current;
  }

  public void setList(List<NqApplication> list) {
    this.apps = list;
  }

  public void setListener(CloseListener listener) {
    this.listener = listener;
  }

  /**
   * The timers hold the view, so they stop when it leaves the window.
   */
  @Override protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    stopTimers();
  }

  /**
   * Cancelled timers cannot be rescheduled, so after this the view never resumes closing or
   * periodic repainting.
   */
  private void stopTimers() {
    if (closeTimer != null) {
      closeTimer.cancel();
    }
    if (repaintTimer != null) {
      repaintTimer.cancel();
    }
  }
}
