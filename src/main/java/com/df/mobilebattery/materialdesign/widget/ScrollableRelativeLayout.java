/*
 * RelativeLayout that lets the user drag one child, the view with id ad_parrent, vertically within
 * its bounds through a ViewDragHelper; it claims every touch gesture for itself.
 */
package com.df.mobilebattery.materialdesign.widget;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.battery.saver.R;
import com.df.mobilebattery.utils.FileLogger;

public class ScrollableRelativeLayout extends RelativeLayout{
    ViewDragHelper dragHelper;
    public ScrollableRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDragHelper();
    }

    public ScrollableRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDragHelper();
    }
    void initDragHelper(){
        dragHelper = ViewDragHelper.create(this,new ViewDragHelper.Callback(){

            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                FileLogger.writeLog(child.getId()+"--");
                // Only that child can be captured; every capture attempt is written to the file
                // log.
                return child.getId()== R.id.ad_parrent;
            }
            @Override
            public int clampViewPositionVertical(View child, int top, int dy) {
                // The top padding serves as both margins: height 1000, child 200 and top padding
                // 20 give a range of 20 to 780. No horizontal clamp is overridden, and the
                // Callback default returns 0.
                final int topBound = getPaddingTop();
                final int bottomBound = getHeight() - child.getHeight() - topBound;
                FileLogger.writeLog("clampViewPositionVertical");
                return Math.min(Math.max(top, topBound), bottomBound);
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        final int action = MotionEventCompat.getActionMasked(ev);
        // Intercepting on ACTION_DOWN sends the whole gesture to onTouchEvent and the drag helper,
        // so children never receive touches.
        if (action == MotionEvent.ACTION_DOWN) {
            return true;
        }

        return dragHelper.shouldInterceptTouchEvent(ev);
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dragHelper.processTouchEvent(event);
        return true;
    }
}
