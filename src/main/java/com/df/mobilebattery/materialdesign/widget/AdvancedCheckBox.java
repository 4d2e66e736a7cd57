/*
 * Compound row that inflates a layout with a title, a subtitle and a check box, and handles every
 * touch itself: a press checks the box, and a release inside the row reports to the
 * OnSelectedListener. A release outside or a cancel unchecks the box. Title and subtitle come from
 * XML attributes and replace the layout's text only when non-empty.
 */
package com.df.mobilebattery.materialdesign.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.battery.saver.R;

/**
 * Advanced checkbox
 */
public class AdvancedCheckBox extends RelativeLayout {

  public AdvancedCheckBox(Context context) {
    super(context);
    initView(null);
  }

  public AdvancedCheckBox(Context context, AttributeSet attrs) {
    super(context, attrs);
    initView(attrs);
  }

  public AdvancedCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initView(attrs);
  }

  private void initView(AttributeSet attrs) {
    // Inflation must come before the lookups; all three constructors go through this method, so
    // the view fields are filled in each case.
    View.inflate(getContext(), R.layout.advance_check_box, this);
    titleView = findViewById(R.id.tv_text);
    checkBox = findViewById(R.id.cb);
    subtitleView = findViewById(R.id.tv_text2);
    if (attrs != null) {
      final TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.AdvancedCheckBox);
      String title = typedArray.getString(R.styleable.AdvancedCheckBox_title);
      String subtitle = typedArray.getString(R.styleable.AdvancedCheckBox_subtitle);
      if (!TextUtils.isEmpty(title)) {
        titleView.setText(title);
      }
      if (!TextUtils.isEmpty(subtitle)) {
        subtitleView.setText(subtitle);
      }

      typedArray.recycle();
    }
  }

  private boolean isPointInView(View view, float x, float y) {
    int[] location = new int[2];
    view.getLocationOnScreen(location);
    // Compares raw screen coordinates with the view's on-screen rectangle, edges included: a view
    // at x 100 and 50 wide accepts x from 100 to 150.
    return x >= location[0] && x <= location[0] + view.getWidth() && y >= location[1] &&
        y <= location[1] + view.getHeight();
  }

  @Override public boolean onInterceptTouchEvent(MotionEvent ev) {
    // Returning true routes every event to onTouchEvent, so the inner check box never receives
    // touches directly.
    return true;
  }

  @Override public boolean onTouchEvent(MotionEvent event) {
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        checkBox.setChecked(true);
        // Consuming the down event makes this view receive the rest of the gesture.
        return true;
      case MotionEvent.ACTION_CANCEL:
        // A parent that takes the gesture over undoes the press-time check, as a release outside
        // does.
        checkBox.setChecked(false);
        return false;
      case MotionEvent.ACTION_UP:
        if (isPointInView(this, event.getRawX(), event.getRawY())) {
          if (listener != null) {
            // The box stays checked after a selection; only the listener is told.
            listener.onSelected(this);
          }
        } else {
          checkBox.setChecked(false);
        }
        return false;
      default:
        return false;
    }
  }

  public void setChecked(boolean checked) {
    checkBox.setChecked(checked);
  }

  public static interface OnSelectedListener {
    public void onSelected(AdvancedCheckBox view);
  }

  public void setOnSelectedListener(OnSelectedListener listener) {
    this.listener = listener;
  }

  TextView titleView;
  TextView subtitleView;
  CheckBox checkBox;
  OnSelectedListener listener;
}
