/*
 * LinearLayout whose ripple effect is handled by a RippleDelegate attached at construction;
 * touches, background changes and click listeners are routed through that delegate.
 */
package com.df.mobilebattery.materialdesign.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.df.mobilebattery.materialdesign.RippleDelegate;
import com.df.mobilebattery.materialdesign.drawable.RippleBackgroundDrawable;

public class RippleLayout extends LinearLayout {

    private RippleDelegate rippleHelper = new RippleDelegate();

    public RippleLayout(Context context) {
        super(context);
        init(context, null, 0, 0);
    }

    public RippleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0, 0);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        setupRipple(context, attrs, defStyleAttr, defStyleRes);
    }

    private void setupRipple(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        rippleHelper.attach(this, context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The superclass handles the event first so normal clicks still fire; the result is true
        // if either it or the delegate consumed the event.
        boolean handled = super.onTouchEvent(event);
        return rippleHelper.onTouchEvent(event) || handled;
    }

    @Override
    public void setBackgroundDrawable(Drawable background) {
        Drawable existing = getBackground();
        // When a ripple background is already installed, a plain drawable becomes its inner
        // background instead of replacing the ripple.
        if (existing instanceof RippleBackgroundDrawable && !(background instanceof RippleBackgroundDrawable)) {
            ((RippleBackgroundDrawable) existing).setBackground(background);
        } else {
            super.setBackgroundDrawable(background);
        }
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        // The caller's listener is stored in the delegate and the delegate itself is registered,
        // the recursive call landing in the first branch; passing null still registers the
        // delegate.
        if (listener == rippleHelper) {
            super.setOnClickListener(listener);
        } else {
            rippleHelper.setClickListener(listener);
            setOnClickListener(rippleHelper);
        }
    }
}
