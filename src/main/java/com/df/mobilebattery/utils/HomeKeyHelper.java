/*
 * Turns ACTION_CLOSE_SYSTEM_DIALOGS broadcasts into home-key and recent-apps callbacks. Call
 * register before expecting events and setListener to receive them, then unregister with a Context
 * when done. Events that arrive while no listener is set are dropped.
 */
package com.df.mobilebattery.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

/**
 * 监听 Home 键
 */
public class HomeKeyHelper extends BroadcastReceiver {
	public interface HomeKeyListener {
		void onRecentAppsPressed();
		void onHomeKeyPressed();
	}

	private HomeKeyListener listener;

	public HomeKeyHelper() {

	}

	public void register(Context context) {
		final IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		context.registerReceiver(this, filter);
	}

	public void setListener(HomeKeyListener listener) {
		this.listener = listener;
	}

	public void unregister(Context context) {
		context.unregisterReceiver(this);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The reason extra decides the callback. "homekey" calls onHomeKeyPressed and "recentapps"
		// calls onRecentAppsPressed. A missing, empty or other reason calls nothing.
		final String reason = intent.getStringExtra("reason");
		
		if (intent.getAction().equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
            if (!TextUtils.isEmpty(reason) && listener != null) {
                if (reason.equals("homekey")) {
                    listener.onHomeKeyPressed();
                } else if (reason.equals("recentapps")) {
                    listener.onRecentAppsPressed();
                }
            }
        }
	}
}
