/*
 * Draws one filled circle that travels between the view's centre and a random point, repainted on
 * every frame of an endlessly repeating 3000 ms animator. startAnimation tears down any earlier
 * run, builds the animator and posts startRunnable after the delay. Each update marks the view
 * ready and invalidates it, and each repeat restarts the ripple with a new random rotation. onDraw
 * moves the origin to the centre before drawRipples fills unfinished ripples in Ripple's static
 * colour. Detaching stops the animation and drops the outside listener.
 */
package com.df.mobilebattery.activity.normal.homeanimview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.df.mobilebattery.utils.SystemUtils;

import java.util.ArrayList;

public class OptimizationTransition extends View {
    /**
     * maxRadius serves as each ripple's spread, the distance of its far point, and minRadius as
     * its base radius.
     */
    private static final int  maxRadius                   = SystemUtils.dpToPx(200);
    private static final  int  minRadius                 = SystemUtils.dpToPx(10);
    private final Paint                      paint = new Paint();

    private final ArrayList<Ripple>          ripples  = new ArrayList<Ripple>(1);
    private final ValueAnimator.AnimatorUpdateListener updateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override public void onAnimationUpdate(ValueAnimator animator) {
            markReady(animator);
            invalidate();
        }
    };
    private  Animator.AnimatorListener       animatorListener;

    private ValueAnimator animator;
    /**
     * Set by the first animator update and never set back to false, so nothing is drawn before a
     * first start.
     */
    private boolean       ready;
    private int           width;
    private int           height;
    private int           rotation;

    public OptimizationTransition(Context context) {
        this(context, null);
    }

    public OptimizationTransition(Context context, AttributeSet attrs) {
        super(context, attrs);

        initPaint();
    }
    /**
     * Style 2 is yellow, style 3 is the normal colour and always outward, and style 1 or any other
     * value is red; for those other styles, isOpen true means outward. The colour is a static
     * Ripple field, so it covers all ripples at once.
     */
    private void applyStyle(int type, boolean isOpen) {

        rotation = (int) (Math.random() * 360);

        for (Ripple r : ripples) {
            r.reset();

            switch (type){
                case 1:
                    r.setActiveColor(Ripple.colorRed);
                    r.setInward(!isOpen);
                    break;
                case 2:
                    r.setActiveColor(Ripple.colorYellow);
                    r.setInward(!isOpen);
                    break;
                case 3:
                    r.setActiveColor(Ripple.colorNormal);
                    r.setInward(false);
                    break;
                default:
                    r.setActiveColor(Ripple.colorRed);
                    r.setInward(!isOpen);
                    break;
            }
        }
    }

    private void markReady(ValueAnimator animator) {
            ready = true;
    }
    private void drawRipples(Canvas canvas) {
        if (!ready) return;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Ripple.activeColor);
        canvas.save();
        // The origin is already the centre, so this turns the ripple's direction about it by 0 to
        // 359 degrees.
        canvas.rotate(rotation);

        for (Ripple r : ripples) {
            if (!r.isFinished()) r.draw(canvas, paint);
        }
        paint.setStyle(Paint.Style.STROKE);
        canvas.restore();
    }

    private void initPaint() {
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        // The text size is 14sp.
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14.0f, this.getContext().getResources().getDisplayMetrics()));
        initRipples();
    }
    private void restartRipples() {
        rotation = (int) (Math.random() * 360);

        for (Ripple r : ripples) {
            r.reset();
        }
    }
    private void initRipples() {
        // A new view has no ripples, so the first call builds exactly one.
        if (ripples.size() == 1) {
            restartRipples();
        } else {
            ripples.clear();

            for (int i = 0; i < 1; i++) {
                // The circle's radius is 5 to 10 dp and its far point lies 170 to 200 dp from the
                // centre; the 3000 ms duration matches the animator's cycle.
                Ripple r = new Ripple(i, minRadius, maxRadius, 1, 50, 3000);
                r.reset();
                ripples.add(r);
            }
        }
    }
    /**
     * Drops a start still waiting for its delay, cancels the running animator, if any, and redraws
     * the view.
     */
    public void stopAnimation() {
        removeCallbacks(startRunnable);
        // An animator still waiting for its delay is not yet running; removing startRunnable above
        // keeps it from starting.
        if (animator != null && animator.isRunning()) {
            animator.removeAllUpdateListeners();
            animator.removeAllListeners();
            animator.cancel();
            animator = null;
        }
        invalidate();
    }

    /**
     * Starts the endlessly repeating ripple animation after the given delay.
     * @param startDelay time delay in ms
     */
    public void startAnimation(long startDelay) {
        stopAnimation();

        animator = ValueAnimator.ofInt(0, 1);
        animator.setDuration(3000);
        // A null interpolator means linear timing; the 0 to 1 value is never read, because the
        // animator only paces redraws and repeats.
        animator.setInterpolator(null);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(updateListener);
        animator.addListener(new AnimatorListenerAdapter() {

            @Override public void onAnimationRepeat(Animator animation) {
                super.onAnimationRepeat(animation);
                restartRipples();
            }

            @Override public void onAnimationStart(Animator animation) {
                if (animatorListener != null) {
                    animatorListener.onAnimationStart(animation);
                }
            }
        });


        postDelayed(startRunnable, startDelay);
    }

    private final Runnable startRunnable = new Runnable() {
        @Override public void run() {
            animator.start();
        }
    };
    /**
     * Starts the animation without delay and colours the ripples
     * according to the given style.
     * @param style optimization style in use
     */
    public void startWithStyle(boolean isOpen, int style) {
        startAnimation(0);
        // startAnimation(0) still posts the start, so the style is in place before the animator's
        // first frame.
        applyStyle(style, isOpen);
    }
    @Override protected void onDetachedFromWindow() {
        // The animation stops, and start events stop being forwarded, once the view leaves the
        // window.
        stopAnimation();
        animatorListener = null;
        super.onDetachedFromWindow();
    }
    @Override protected void onDraw(Canvas canvas) {
        if (!isInEditMode()) {
            canvas.save();
            // In a 1080 by 600 view this puts the origin at 540, 300.
            canvas.translate(width >> 1, height >> 1);
            drawRipples(canvas);
            canvas.restore();
        }
    }

    @Override protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        width = w;
        height = h;
    }

    public void setAnimatorListener(Animator.AnimatorListener animatorListener) {
        this.animatorListener = animatorListener;
    }
}
