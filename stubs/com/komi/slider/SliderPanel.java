// Stand-in for the Komi "Slider" library's slide panel (com.komi.slider): the layout that
// SliderUtils puts around an activity's content. The content follows a horizontal drag; released
// past CLOSE_FRACTION of the width it slides out and the listener hears onSlideClosed(), otherwise
// it springs back.
package com.komi.slider;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

class SliderPanel extends FrameLayout {

    private static final float CLOSE_FRACTION = 0.4f;
    private static final int EDGE_DP = 24;
    private static final long ANIMATION_MS = 200;

    private final SliderConfig config;
    private final int touchSlop;
    private final int edgeSize;
    private float downX;
    private float downY;
    private boolean canSlide;
    private boolean dragging;
    private boolean closing;

    SliderPanel(Context context, SliderConfig config) {
        super(context);
        this.config = config;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        edgeSize = (int) (EDGE_DP * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            dragging = false;
            canSlide = !closing && (!config.edge || downX <= edgeSize)
                    && (config.listener == null || config.listener.canSlide(ev));
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            checkDragStart(ev);
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                checkDragStart(ev);
                if (dragging) {
                    getChildAt(0).setTranslationX(ev.getX() - downX);
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    release(ev.getX() - downX);
                }
                break;
        }
        return canSlide;
    }

    private void checkDragStart(MotionEvent ev) {
        float dx = ev.getX() - downX;
        if (canSlide && !dragging && Math.abs(dx) > touchSlop
                && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
            dragging = true;
        }
    }

    private void release(float dx) {
        View content = getChildAt(0);
        closing = Math.abs(dx) > getWidth() * CLOSE_FRACTION;
        content.animate().translationX(closing ? Math.signum(dx) * getWidth() : 0)
                .setDuration(ANIMATION_MS)
                .setUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        invalidate();
                    }
                })
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        if (closing && config.listener != null) {
                            config.listener.onSlideClosed();
                        }
                    }
                });
    }

    /**
     * Draws the scrim behind the content, at full strength at rest and fading as the content leaves.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (Color.alpha(config.scrimColor) > 0 && getWidth() > 0) {
            float remaining = 1 - Math.min(1f, Math.abs(getChildAt(0).getTranslationX()) / getWidth());
            int alpha = (int) (Color.alpha(config.scrimColor) * remaining);
            canvas.drawColor((alpha << 24) | (config.scrimColor & 0xFFFFFF));
        }
        super.dispatchDraw(canvas);
    }
}
