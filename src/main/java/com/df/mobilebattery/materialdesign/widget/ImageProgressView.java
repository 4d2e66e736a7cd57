/*
 * Draws a thin circular progress ring: a solid white arc for the completed part starting at twelve
 * o'clock and a faint white arc for the rest. onDraw does not call the superclass, so the image
 * drawable itself is not drawn.
 */
package com.df.mobilebattery.materialdesign.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.MainThread;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.df.mobilebattery.utils.SystemUtils;

public class ImageProgressView extends ImageView {

    Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private int progress;
    RectF bounds = new RectF();

    public ImageProgressView(Context context) {
        super(context);
        initPaints();
    }

    public ImageProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public ImageProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    private void initPaints() {
        progressPaint.setColor(Color.WHITE);
        trackPaint.setColor(Color.WHITE);

        // Alpha 51 of 255 makes the track about 20 percent opaque white.
        trackPaint.setAlpha(51);
        progressPaint.setStrokeWidth(SystemUtils.dpToPx(1));
        trackPaint.setStrokeWidth(SystemUtils.dpToPx(1));

        progressPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (progress != 0) {
            // Angles use integer math, so sweeps truncate: at progress 33 the arc sweeps 118
            // degrees and the track starts at 28 with a 241 degree sweep, leaving a 1 degree gap;
            // at 25 the sweeps are exactly 90 and 270.
            canvas.drawArc(bounds, -90, progress * 360 / 100, false, progressPaint);
        }
        if (progress != 100) {
            canvas.drawArc(bounds, progress * 360 / 100 - 90, (100 - progress) * 360 / 100, false, trackPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        // Bounds are a square as tall as the view, centered horizontally and inset by padding;
        // width 200 and height 100 without padding give left 50 and right 150.
        bounds.set((width - height) / 2 + getPaddingLeft(), getPaddingTop(), (width + height) / 2 - getPaddingRight(), height - getPaddingBottom());
    }

    @MainThread
    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }
}
