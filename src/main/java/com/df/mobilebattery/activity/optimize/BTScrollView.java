/*
 * Extends ScrollView with an on/off switch and a listener for vertical offsets. While scrolling is
 * off, the view neither intercepts its children's touches nor accepts a gesture that starts with
 * ACTION_DOWN, so it never begins a drag; other events still reach ScrollView. Each scroll change
 * recomputes atTop before passing the new offset to the listener.
 */
package com.df.mobilebattery.activity.optimize;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * ScrollView whose scrolling can be switched off and which reports
 * vertical scroll changes to a listener.
 */

public class BTScrollView extends ScrollView {

    public interface OnScrollListener {
        void onScrolled(int scrollY);
    }
    private OnScrollListener   scrollListener;
    private boolean            scrollingEnabled = true;
    private boolean atTop   = true;

    public BTScrollView(Context context) {
        super(context);
    }


    public BTScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public BTScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!scrollingEnabled) {
            return false;
        }

        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // True when the child's top minus the scroll offset is 0, for example with child top 0 and
        // scrollY 0.
        atTop = (this.getChildAt(0).getTop() - this.getScrollY()) == 0;
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null)
            scrollListener.onScrolled(t);
    }
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Returning false for ACTION_DOWN means this view receives no later events of that
                // gesture.
                if (!scrollingEnabled)
                    return scrollingEnabled;
                else
                    return super.onTouchEvent(ev);


            default:
                return super.onTouchEvent(ev);

        }
    }
    public void setOnScrollListener(OnScrollListener listener) {
        scrollListener = listener;
    }
    public void setScrollingEnabled(boolean scrollingEnabled) {
        this.scrollingEnabled = scrollingEnabled;

    }
}
