/*
 * Binds thirty-three views of a OneKeyOptimizeActivity's layout to its fields and routes the back
 * control's clicks to onBackAction. The constructor looks up every view by id with Butter Knife's
 * required lookups, which throw when a view is absent or not of the named class, so the layout
 * must contain all of them. Only the back view is kept in a private field, because it alone
 * carries a listener that unbind must detach. unbind nulls every bound field on the target and
 * then clears target, so it can run once; a second call throws.
 */
package com.df.mobilebattery.activity.optimize;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.battery.saver.R;
import com.df.mobilebattery.materialdesign.widget.DismissAppListView;
import com.robinhood.ticker.TickerView;

public class OneKeyOptimizeActivity_ViewBinding<T extends OneKeyOptimizeActivity> implements Unbinder {
  protected T target;

  /**
   * Holds the same view as target.mActgoBack, so unbind can remove its listener even after that
   * field is nulled.
   */
  private View goBackView;

  @UiThread
  public OneKeyOptimizeActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.mProgressView = Utils.findRequiredViewAsType(source, R.id.optimize_progress_parent_view, "field 'mProgressView'", FrameLayout.class);
    target.scanloading_road = Utils.findRequiredViewAsType(source, R.id.optimize_scan_bg, "field 'scanloading_road'", ImageView.class);
    target.scanloading_battery = Utils.findRequiredViewAsType(source, R.id.optimize_scan_loading, "field 'scanloading_battery'", ImageView.class);
    // PercentView and BTScrollView come from this package, so they need no import.
    target.scanloading_percent = Utils.findRequiredViewAsType(source, R.id.optimize_scan_percent, "field 'scanloading_percent'", PercentView.class);
    target.scanItemType = Utils.findRequiredViewAsType(source, R.id.optimize_scan_item_desc, "field 'scanItemType'", TextView.class);
    // One lookup serves both the field and the click binding; the description string names both
    // for the error message.
    view = Utils.findRequiredView(source, R.id.navi_go_up, "field 'mActgoBack' and method 'onBackAction'");
    // castView checks that the view found above is a LinearLayout before storing it.
    target.mActgoBack = Utils.castView(view, R.id.navi_go_up, "field 'mActgoBack'", LinearLayout.class);
    goBackView = view;
    view.setOnClickListener(
        new DebouncingOnClickListener() {
          // The clicked view is ignored, since onBackAction takes no argument.
          @Override public void doClick(View clickedView) {
            target.onBackAction();
          }
        }
    );
    target.mActTitle = Utils.findRequiredViewAsType(source, R.id.activity_name, "field 'mActTitle'", TextView.class);
    target.mActBackIcon = Utils.findRequiredViewAsType(source, R.id.ic_go_up, "field 'mActBackIcon'", ImageView.class);
    target.mRunAppsIconList = Utils.findRequiredViewAsType(source, R.id.listview, "field 'mRunAppsIconList'", DismissAppListView.class);
    target.mOkImage = Utils.findRequiredViewAsType(source, R.id.optimize_ok_image, "field 'mOkImage'", ImageView.class);
    target.mOkTimeType = Utils.findRequiredViewAsType(source, R.id.optimize_ok_time_desc, "field 'mOkTimeType'", TextView.class);
    target.mOkTimeData = Utils.findRequiredViewAsType(source, R.id.optimize_ok_time_data, "field 'mOkTimeData'", TextView.class);
    // mOKView, mResultView, mTrResultTopTitleView, mTitleView, mMainView and mTopTi are bound as
    // plain Views, with no type check.
    target.mOKView = Utils.findRequiredView(source, R.id.optimize_ok_parent_view, "field 'mOKView'");
    target.mResultView = Utils.findRequiredView(source, R.id.optimize_result_page, "field 'mResultView'");
    target.mResultTopWaveView = Utils.findRequiredViewAsType(source, R.id.optimize_result_top_bg_view, "field 'mResultTopWaveView'", LinearLayout.class);
    target.mResultTimeType = Utils.findRequiredViewAsType(source, R.id.optimize_result_time_type, "field 'mResultTimeType'", TextView.class);
    target.mResultTime = Utils.findRequiredViewAsType(source, R.id.optimize_result_time_desc, "field 'mResultTime'", TextView.class);
    target.mResultOkImage = Utils.findRequiredViewAsType(source, R.id.optimize_result_top_image, "field 'mResultOkImage'", ImageView.class);
    target.mResultTopBg = Utils.findRequiredViewAsType(source, R.id.top_result_view, "field 'mResultTopBg'", RelativeLayout.class);
    target.mResultAdContainer = Utils.findRequiredViewAsType(source, R.id.ad_container, "field 'mResultAdContainer'", LinearLayout.class);
    target.mResultCardParentView = Utils.findRequiredViewAsType(source, R.id.optimize_result_card_parent_add_view, "field 'mResultCardParentView'", LinearLayout.class);
    target.mTrResultTopTitleView = Utils.findRequiredView(source, R.id.optimize_title_view_result, "field 'mTrResultTopTitleView'");
    target.mTitleView = Utils.findRequiredView(source, R.id.optimize_title_view, "field 'mTitleView'");
    target.mMainView = Utils.findRequiredView(source, R.id.act_optimize_view, "field 'mMainView'");
    target.mScrollView = Utils.findRequiredViewAsType(source, R.id.optimize_result_scrollview, "field 'mScrollView'", BTScrollView.class);
    target.mTopTi = Utils.findRequiredView(source, R.id.topTi, "field 'mTopTi'");
    // hours1, hours2, minute1 and minute2 must be TickerView instances; minute1 and minute2 are
    // bound to the ids that end in second1 and second2.
    target.hours1 = Utils.findRequiredViewAsType(source, R.id.optimize_battery_time_hour1, "field 'hours1'", TickerView.class);
    target.hours2 = Utils.findRequiredViewAsType(source, R.id.optimize_battery_time_hour2, "field 'hours2'", TickerView.class);
    target.minute1 = Utils.findRequiredViewAsType(source, R.id.optimize_battery_time_second1, "field 'minute1'", TickerView.class);
    target.minute2 = Utils.findRequiredViewAsType(source, R.id.optimize_battery_time_second2, "field 'minute2'", TickerView.class);
    target.mResultListView = Utils.findRequiredViewAsType(source, R.id.optimize_result_card_parent_view, "field 'mResultListView'", LinearLayout.class);
    target.mBeforebg = Utils.findRequiredViewAsType(source, R.id.optimize_scan_bg_before, "field 'mBeforebg'", ImageView.class);
    target.mBeforeLoadingbg = Utils.findRequiredViewAsType(source, R.id.optimize_scan_loading_before, "field 'mBeforeLoadingbg'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // The guard makes unbind a one-time call, because target is cleared at the end.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling the fields drops the target's references to the views, in the order they were bound.
    target.mProgressView = null;
    target.scanloading_road = null;
    target.scanloading_battery = null;
    target.scanloading_percent = null;
    target.scanItemType = null;
    target.mActgoBack = null;
    target.mActTitle = null;
    target.mActBackIcon = null;
    target.mRunAppsIconList = null;
    target.mOkImage = null;
    target.mOkTimeType = null;
    target.mOkTimeData = null;
    target.mOKView = null;
    target.mResultView = null;
    target.mResultTopWaveView = null;
    target.mResultTimeType = null;
    target.mResultTime = null;
    target.mResultOkImage = null;
    target.mResultTopBg = null;
    target.mResultAdContainer = null;
    target.mResultCardParentView = null;
    target.mTrResultTopTitleView = null;
    target.mTitleView = null;
    target.mMainView = null;
    target.mScrollView = null;
    target.mTopTi = null;
    target.hours1 = null;
    target.hours2 = null;
    target.minute1 = null;
    target.minute2 = null;
    target.mResultListView = null;
    target.mBeforebg = null;
    target.mBeforeLoadingbg = null;

    // goBackView is used here, not target.mActgoBack, because that field was just set to null.
    goBackView.setOnClickListener(null);
    goBackView = null;

    // Clearing target makes any later unbind fail the guard above.
    this.target = null;
  }
}
