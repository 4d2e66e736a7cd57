/*
 * Keeps a single-line TextView scrolling its text as a marquee. The constructors chain to one that
 * sets focusability, single-line mode and marquee ellipsizing, and the overrides make the view
 * always report focus and ignore focus loss.
 */
package com.df.mobilebattery.activity.views;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

//new marquee to scroll beyond the text limit
public class MarqueeTextView extends TextView{
	public MarqueeTextView(Context context) {
		this(context, null);
	} 

	public MarqueeTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MarqueeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle); 
		this.setFocusable(true);
		this.setFocusableInTouchMode(true);
		this.setSingleLine();
		this.setEllipsize(TextUtils.TruncateAt.MARQUEE);
	} 

	@Override
	public boolean isFocused() {
		// always report focus so the marquee keeps scrolling
		return true;
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		// Only focus gains reach TextView, so losing focus never stops the marquee; the
		// window-focus override below applies the same rule.
		if(focused)
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
	}

	@Override
	public void onWindowFocusChanged(boolean focused) {
		if(focused)
		super.onWindowFocusChanged(focused);
	} 
  }
