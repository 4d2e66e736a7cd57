/*
 * Draws a custom bar in place of the stock ProgressBar drawing: a 12 dp band filled with showColor
 * across the full width and, unless dismissed, a translucent white track in its lower 4 dp ending
 * under the middle of a bitmap indicator that moves with progress.
 */
package com.df.mobilebattery.materialdesign.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.battery.saver.R;
import com.df.mobilebattery.materialdesign.util.ColorUtils;
import com.df.mobilebattery.utils.SystemUtils;

public class DeepSaveProgress extends ProgressBar {
    /**
     * Starts as the screen width and is replaced by the real width on each size change.
     */
    private int width;
    private int progress;
    private Bitmap indicator;
    private boolean dismissed;
    private int showColor = getResources().getColor(R.color.deep_save_normal_bg);
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DeepSaveProgress(Context context) {
        super(context);
        init();
    }

    public DeepSaveProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DeepSaveProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        indicator = BitmapFactory.decodeResource(getResources(), R.drawable.advanced_loading);
        width = SystemUtils.getScreenWidth(getContext());
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        paint.setStyle(Paint.Style.FILL);
        //bg
        paint.setColor(showColor);
        canvas.drawRect(0, 0, width, SystemUtils.dpToPx(12), paint);

        if (!dismissed) {
            //track
            paint.setColor(ColorUtils.withAlpha(Color.WHITE, 0.6f));
            if (progress < 0) {
                progress = 0;
            }
            if (progress > 100) {
                progress = 100;
            }
            // px is the indicator's left edge: progress over max times the width minus the bitmap
            // plus 4 dp. With width 1000, a 40 px bitmap, 4 dp as 10 px and max 100, progress 50
            // gives 0.5 × 970 = 485, and the track ends at 485 + 20 = 505.
            float px = progress * 1.0f / getMax() * (width - indicator.getWidth() + SystemUtils.dpToPx(4));
            if (px < 0) {
                // px only goes negative when the view is narrower than the bitmap less 4 dp; it is
                // then pinned to minus 4 dp.
                px = 0 - SystemUtils.dpToPx(4);
            }
            canvas.drawRect(0, SystemUtils.dpToPx(8), px + indicator.getWidth() / 2, SystemUtils.dpToPx(12), paint);
            //indicator
            int top = SystemUtils.dpToPx(10) - indicator.getHeight() / 2;
            // The top offset centers the bitmap vertically on 10 dp, the middle of the 8 to 12 dp
            // track.
            canvas.drawBitmap(indicator, px, top, null);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
    }

    /**
     * Takes effect on the next draw, since no invalidate is requested here.
     */
    public void setDismiss(boolean dismiss) {
        this.dismissed = dismiss;
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        this.progress = progress;
        invalidate();
    }

    public synchronized void setShowColor(int showColor) {
        this.showColor = showColor;
        invalidate();
    }
}
