/*
 * Binds DeepSaveResultActivity's annotated fields to views found under the given source view and
 * loads the tip string from resources. It also routes clicks on rl_open_accessiblity to
 * requestAccessibility through a debouncing listener. unbind nulls every bound view field and
 * detaches that listener, and calling it a second time throws IllegalStateException.
 */
package com.df.mobilebattery.activity.normal;

import android.content.res.Resources;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.NestedScrollView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.battery.saver.R;

public class DeepSaveResultActivity_ViewBinding<T extends DeepSaveResultActivity> implements Unbinder {
	/**
	 * Kept until unbind, which clears it to mark the bindings as released.
	 */
	protected T bindingTarget;

	private View unOpenViewRef;

	@UiThread
	public DeepSaveResultActivity_ViewBinding(T target, View source) {
		bindingTarget = target;
		// ButterKnife's findRequired methods throw when the id is absent from the source view, and
		// the AsType variants also check the view's class.
		target.medal = Utils.findRequiredView(source, R.id.medal, "field 'medal'");
		target.extendTime = Utils.findRequiredViewAsType(source, R.id.extend_time, "field 'extendTime'", TextView.class);
		target.textTime = Utils.findRequiredViewAsType(source, R.id.time, "field 'textTime'", TextView.class);
		target.appName = Utils.findRequiredViewAsType(source, R.id.app_name, "field 'appName'", TextView.class);
		target.adContainer = Utils.findRequiredViewAsType(source, R.id.ad_container, "field 'adContainer'", LinearLayout.class);
		target.adParrent = Utils.findRequiredView(source, R.id.ad_parrent, "field 'adParrent'");
		target.close = Utils.findRequiredView(source, R.id.close, "field 'close'");
		target.authorizedTip = Utils.findRequiredViewAsType(source, R.id.tv_authorized_tip, "field 'authorizedTip'", TextView.class);
		target.card = Utils.findRequiredView(source, R.id.card, "field 'card'");
		View view;
		view = Utils.findRequiredView(source, R.id.rl_open_accessiblity, "field 'unOpenView' and method 'requestAccessibility'");
		target.unOpenView = view;
		// A separate reference keeps the clickable view so unbind can still remove its listener
		// after the target field is nulled.
		unOpenViewRef = view;
		// The debouncing listener drops rapid repeat clicks before calling requestAccessibility.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View clickedView) {
				target.requestAccessibility();
			}
		});
		target.successView = Utils.findRequiredView(source, R.id.rl_success_card, "field 'successView'");
		target.banner = Utils.findRequiredView(source, R.id.banner_container, "field 'banner'");
		target.scroll = Utils.findRequiredViewAsType(source, R.id.scroll, "field 'scroll'", NestedScrollView.class);

		Resources res = source.getResources();
		target.advanceTip = res.getString(R.string.advanced_authorize_tip);
	}

	@Override
	@CallSuper
	public void unbind() {
		T target = bindingTarget;
		// A null target means unbind already ran.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");

		target.medal = null;
		target.extendTime = null;
		target.textTime = null;
		target.appName = null;
		target.adContainer = null;
		target.adParrent = null;
		target.close = null;
		target.authorizedTip = null;
		target.card = null;
		target.unOpenView = null;
		target.successView = null;
		target.banner = null;
		target.scroll = null;

		// Detaching the listener stops the view from calling back into the activity after
		// unbinding.
		unOpenViewRef.setOnClickListener(null);
		unOpenViewRef = null;

		bindingTarget = null;
	}
}
