package com.df.mobilebattery.materialdesign.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.battery.saver.R;
import com.df.mobilebattery.data.bean.BatteryModeItem;
import com.df.mobilebattery.utils.ModeUtils;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * Quick mode menu used instead of ModeListActivity on older devices: one row per saved mode, the
 * selected one marked. A tap applies and selects that mode the way ModeListActivity does.
 */
public class ModeMenuWindow extends PopupWindow {
  private final Activity activity;
  private final LinearLayout modeContainer;
  private final List<BatteryModeItem> modes = new ArrayList<>();

  public ModeMenuWindow(Activity activity) {
    super(View.inflate(activity, R.layout.mode_menu_window, null),
        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
    this.activity = activity;
    modeContainer = getContentView().findViewById(R.id.mode_menu_list);
    // Without a background, touches outside and Back do not dismiss the window before API 23.
    setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    setOutsideTouchable(true);
    loadModes();
  }

  /**
   * Rebuilds the rows from the database, since modes may have been edited since the last show,
   * and measures the content, so getMeasuredWidth is known before the window is shown.
   */
  private void loadModes() {
    modes.clear();
    modes.addAll(DataSupport.findAll(BatteryModeItem.class));
    modeContainer.removeAllViews();
    LayoutInflater inflater = LayoutInflater.from(activity);
    for (final BatteryModeItem mode : modes) {
      View row = inflater.inflate(R.layout.mode_menu_item, modeContainer, false);
      ImageView icon = row.findViewById(R.id.mode_icon);
      TextView name = row.findViewById(R.id.mode_name);
      icon.setImageResource(mode.isSelected() ? R.drawable.mode_list_selected : R.drawable.mode_list_select);
      name.setTextColor(activity.getResources().getColor(
          mode.isSelected() ? R.color.mode_selected : R.color.mode_not_selected));
      // A mode without a stored name falls back to the string resource from getNameId.
      if (TextUtils.isEmpty(mode.getName())) {
        name.setText(mode.getNameId());
      } else {
        name.setText(mode.getName());
      }
      row.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          ModeUtils.selectMode(mode, modes, activity);
          dismiss();
        }
      });
      modeContainer.addView(row);
    }
    getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
  }

  @Override
  public void showAsDropDown(View anchor, int xoff, int yoff) {
    loadModes();
    super.showAsDropDown(anchor, xoff, yoff);
  }
}
