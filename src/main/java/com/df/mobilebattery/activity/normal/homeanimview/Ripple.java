/*
 * Models one circle whose position, size and opacity follow its progress: the time elapsed since
 * reset, minus a random delay, over duration, clamped to 0..1. reset draws a new size, delay and
 * target point. draw then moves the centre between the origin and the target along a decelerating
 * curve, with inward ripples growing away from the origin and outward ones shrinking back into it.
 * The colour constants are read through BTApplication.getInstance() when the class loads, and
 * activeColor is static, so every ripple shares it.
 */
package com.df.mobilebattery.activity.normal.homeanimview;

import android.animation.TimeInterpolator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;

import com.battery.saver.R;
import com.df.mobilebattery.base.BTApplication;

class Ripple {

    private static final TimeInterpolator interpolator = new DecelerateInterpolator();
    public static final int colorNormal = BTApplication.getInstance().getApplicationContext().getResources().getColor(R.color.deep_save_normal_bg);
    public static final int colorYellow = BTApplication.getInstance().getApplicationContext().getResources().getColor(R.color.deep_save_yellow_bg);
    public static final int colorRed = BTApplication.getInstance().getApplicationContext().getResources().getColor(R.color.deep_save_red_bg);
    public static int activeColor = 0xffff0000;
    private final int    baseRadius;
    private final int    index;
    private final long   stepDelay;
    private final long   duration;
    private       long   startTime;
    private       long   delay;
    private       int    radius;
    private       PointF target     = new PointF();
    private final int    spread;
    private final int    slices;
    private       int    alpha;
    private boolean inward     = false;
    float centerX;
    float centerY;


    Ripple(int index, int baseRadius, int spread, int slices, long delay, long duration) {
        this(index, baseRadius, spread, slices, delay, duration, 0xff);
    }

    Ripple(int index, int baseRadius, int spread, int slices, long delay, long duration, int alpha) {
        this.index = index;
        this.baseRadius = baseRadius;
        this.spread = spread;
        this.slices = slices;
        this.stepDelay = delay;
        this.duration = duration;
        this.alpha = alpha;
    }

    void setActiveColor(int color) {
        activeColor = color;
    }

    private static float lerp(float from, float to, float by) {
        return Lerp.lerp(interpolator.getInterpolation(by), from, to);
    }

    void reset() {
        // The radius lies between half of baseRadius and all of it: a base of 20 px gives 10 to 19
        // px after the int cast.
        radius = (int) ((baseRadius >> 1) + (Math.random()) * (baseRadius >> 1));
        // Index 0 with a 50 ms step gives a delay of 0 to 100 ms; higher indexes wait longer.
        delay = (long) ((index + Math.random()) * stepDelay * (1 + Math.random()));
        startTime = AnimationUtils.currentAnimationTimeMillis();
        placeOnCircle((int) (spread * 0.85f + Math.random() * spread * 0.15f), target, index);
    }

    private void placeOnCircle(int radius, PointF target, int start) {
        float angle = (float) (2 * Math.PI / slices * (start + Math.random()));
        target.x = (float) (Math.cos(angle) * radius);
        target.y = (float) (Math.sin(angle) * radius);
    }

    private float progress() {
        // For example, 1500 ms after reset, with no delay and a 3000 ms duration, this gives 0.5;
        // until the delay ends the value stays 0.
        return Math.min(Math.max((AnimationUtils.currentAnimationTimeMillis() - startTime - delay) * 1.0f / duration, 0f), 1f);
    }

    void draw(Canvas canvas, Paint paint) {
        float progress = progress();
        if(progress!=0){
            if (inward) {
                if (progress > .99) {
                    // Near the end the alpha drops to 1 of 255, almost invisible; outward ripples
                    // do this from progress 0.65 on.
                    paint.setAlpha(1);
                } else {
                    // The alpha fades linearly: 255 at progress 0.4 gives 153.
                    paint.setAlpha((int) (alpha * (1 - progress)));
                }

                centerX = lerp(0, target.x, progress);
                centerY = lerp(0, target.y, progress);
                canvas.drawCircle(centerX, centerY, radius * progress, paint);

            } else {
                if (progress > .65) {
                    paint.setAlpha(1);
                } else {
                    paint.setAlpha((int) (alpha * (1 - progress)));
                }

                centerX = lerp(target.x, 0, progress);
                centerY = lerp(target.y, 0, progress);
                canvas.drawCircle(centerX, centerY, radius * (1 - progress), paint);
            }
        }

    }

    void setInward(boolean inward) {
        this.inward = inward;
    }

    /**
     * True once the clamped progress reaches 1, that is when delay plus duration have passed since
     * reset.
     */
    boolean isFinished() {
        return progress() == 1f;
    }

    private static class Lerp {

        static float lerp(float t, float a, float b) {
            return a + t * (b - a);
        }
    }
}
