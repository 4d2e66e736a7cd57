package com.df.mobilebattery.materialdesign.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

/**
 * Modal dialog without a title whose whole look comes from the given layout. It only inflates the
 * layout; the caller finds the buttons and wires them.
 */
public class WarnDialog extends Dialog {

  public WarnDialog(Context context, int layoutRes) {
    super(context);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    // Set here, so findViewById works before show(). The transparent window lets the layout's
    // own background draw the frame.
    setContentView(layoutRes);
    getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
  }
}
