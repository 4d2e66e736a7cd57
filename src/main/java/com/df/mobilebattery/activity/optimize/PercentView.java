/*
 * Draws a ring whose coloured arc grows clockwise from twelve o'clock to a target share of the
 * full circle. setAngle turns a percent into targetAngle and starts a fresh animator. On each
 * frame, the animator's 0 to 1 value times targetAngle becomes sweepAngle. onDraw then paints the
 * ring with a sweep gradient that is coloured up to sweepAngle and track-coloured after it. The
 * centre, radius and height come from the setters, not from layout, and nothing is drawn until
 * setHeight gives a positive value.
 */
package com.df.mobilebattery.activity.optimize;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.SweepGradient;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.battery.saver.R;
import com.df.mobilebattery.utils.FileLogger;

public class PercentView extends View {
    private Paint paint;
    /**
     * centerX, centerY and radius are in pixels and set by the caller; measuredHeight and height
     * both come from setHeight.
     */
    private int trackColor, startColor, endColor, measuredHeight, height, centerX, centerY, radius, duration;


    /**
     * targetAngle is in degrees and stays 20 until setAngle replaces it; sweepAngle is the part of
     * it drawn so far.
     */
    private double targetAngle = 20  , sweepAngle;
    private int frameCount = 0;
    private Animator.AnimatorListener animatorListener;
    private ValueAnimator.AnimatorUpdateListener updateListener;
    private Handler handler;
    private ValueAnimator animator;
    private float strokeWidth;

    public PercentView(Context context) {
        super(context);
        // Defaults to 2000 ms. createAnimator reads it, so setDuration must come before setAngle.
        duration = 2000;
        initResources(context);
    }

    public PercentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        duration = 2000;
        initResources(context);
    }

    public PercentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        duration = 2000;
        initResources(context);
    }

    private void createListeners() {
        updateListener = new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                // An animated value of 0.5 with a targetAngle of 180 gives a sweep of 90 degrees.
                sweepAngle = ((float) animator.getAnimatedValue()) * targetAngle;
                invalidate();
            }
        };
        animatorListener = new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // When the animation ends, the handler removes the listeners of the animator that
                // ended, not of a newer one.
                handler.obtainMessage(0, animation).sendToTarget();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

        };
    }

    private void initResources(Context context) {
        paint = new Paint();
        // The stroke width is read once, as a whole-pixel offset from the dimension resource.
        strokeWidth = context.getResources().getDimensionPixelOffset(R.dimen.nq_margin_8dip);
        startColor = context.getResources().getColor(R.color.percent_blue0);
        endColor = context.getResources().getColor(R.color.percent_blue360);
        trackColor = context.getResources().getColor(R.color.nq_00000000);
    }
    private void drawArc(Canvas canvas) {
        paint.setColor(startColor);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setAntiAlias(true);
        // The gradient runs from startColor at 0 to endColor at ratio, then jumps to trackColor
        // for the rest; a sweepAngle of 90 gives a ratio of 0.25, so the first quarter of the ring
        // is coloured.
        int[] colors = new int[]{startColor, endColor, trackColor, trackColor};
        float ratio = (float) sweepAngle / 360;
        float[] positions = new float[]{0f, ratio, ratio, 1f};

        SweepGradient shader = new SweepGradient(centerX, centerY, colors, positions);
        paint.setShader(shader);

        canvas.save();
        // SweepGradient starts at three o'clock; turning the canvas back 90 degrees about the
        // centre moves the arc's start to twelve o'clock.
        canvas.rotate(-90, centerX, centerY);
        // The stroke is centred on the path, so shrinking by the full stroke width keeps the ring
        // inside radius: a radius of 100 and a stroke of 16 draw a ring spanning 76 to 92 px.
        canvas.drawCircle(centerX, centerY, radius - (int) strokeWidth, paint);
        canvas.restore();
    }

    private void createHandler() {
        // The no-argument Handler binds to the calling thread's Looper, so setAngle must run on a
        // looper thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 0:
                        ((ValueAnimator) msg.obj).removeAllUpdateListeners();
                        ((ValueAnimator) msg.obj).removeAllListeners();
                        break;
                    case 1:
                        invalidate();
                        break;
                }
            }
        };
    }

    private void createAnimator() {
        animator = ValueAnimator.ofFloat(0, 1).setDuration(duration);
        animator.addUpdateListener(updateListener);
        animator.addListener(animatorListener);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        frameCount++;
        // Until setHeight is called with a positive value, both fields are 0 and the frame stays
        // empty.
        if (height <= 0 || measuredHeight <= 0)
            return;
        drawArc(canvas);
    }

    public void setAngle(double targetPercent) {
        // Below 1 becomes 1 percent, above 99 becomes 100, and the percent is turned into degrees.
        // For example, 50 fills half the ring and 100 all of it.
        if(targetPercent<1)
            targetPercent =1;
        else if(targetPercent>99)
            targetPercent = 100;
        // 37.5 percent, for example, becomes 135 degrees.
        targetAngle = targetPercent * 360 / 100;
        FileLogger.writeLogNoteWithTag("ContentValues", "setAngel aimPercent=" + targetPercent);
        // Each call cancels the previous animator, then creates a new listener set, handler and
        // animator, and starts it.
        if (animator != null) {
            // Without this, the old animator would keep writing sweepAngle alongside the new one;
            // cancelling also fires its end callback, so its listeners are removed.
            animator.cancel();
        }
        createListeners();
        createHandler();
        createAnimator();
        animator.start();
    }

    public void setCenterX(int centerX) {
        this.centerX = centerX;
    }

    public void setCenterY(int centerY) {
        this.centerY = centerY;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setHeight(int measuredHeight) {
        FileLogger.writeLogNoteWithTag("ContentValues", "setheight =" + measuredHeight);
        this.measuredHeight = measuredHeight;
        // Both fields hold the same value, so a value of 0 or less blocks drawing.
        this.height = measuredHeight;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }
}
