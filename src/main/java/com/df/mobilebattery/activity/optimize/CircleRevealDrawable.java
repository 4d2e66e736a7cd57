/*
 * Draws a filled circle in one background colour, centred in the bounds, whose radius grows from
 * zero to the bounds' diagonal over 600 ms. Setting bounds measures them and drives the animator.
 * The animator's update callback stores the new radius and invalidates, so draw repaints at that
 * size. start and stop only forward to the current animator and do nothing before bounds are first
 * set.
 */
package com.df.mobilebattery.activity.optimize;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

import com.battery.saver.R;
import com.df.mobilebattery.base.BTApplication;

public class CircleRevealDrawable extends Drawable implements Animatable {

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator animator;
    private int width;
    private int height;
    /**
     * Read once at construction from the application's resources, so the BTApplication instance
     * must already exist.
     */
    private int backgroundColor = BTApplication.getInstance().getResources().getColor(R.color.deep_save_normal_bg);
    private int maxRadius;
    private int radius;

    @Override
    public void draw(Canvas canvas) {
        paint.setColor(backgroundColor);
        // Integer division truncates the centre: a width of 101 gives x = 50.
        canvas.drawCircle(width / 2, height / 2, radius, paint);
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter cf) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }

    @Override
    public boolean isRunning() {
        return animator != null && animator.isRunning();
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        width = Math.abs(bounds.width());
        height = Math.abs(bounds.height());
        // This is the full diagonal, not the centre-to-corner distance. For 300x400 bounds,
        // maxRadius is 500 while the corners lie 250 from the centre, so the circle covers the
        // bounds about halfway through.
        maxRadius = (int) Math.sqrt(width * width + height * height);
        // Each bounds change cancels the running reveal, builds a new animator and restarts the
        // reveal from radius 0.
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofInt(0, maxRadius);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The cast holds because ofInt produces Integer values.
                radius = (int) animation.getAnimatedValue();
                invalidateSelf();
            }
        });
        animator.setDuration(600);
        start();
    }

    @Override
    public void start() {
        if (animator != null) {
            animator.start();
        }
    }

    @Override
    public void stop() {
        if (animator != null) {
            // end jumps to the final value, so the circle is left at maxRadius rather than frozen
            // mid-reveal.
            animator.end();
        }
    }
}
