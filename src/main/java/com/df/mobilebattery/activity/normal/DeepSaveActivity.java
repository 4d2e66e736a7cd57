/*
 * Runs a deep battery-saving flow. It gathers running apps plus apps recorded in BatteryPrefs as
 * stopped earlier, gives each an estimated number of minutes, and lets the user choose which to
 * stop. The chosen apps are then stopped behind a full-screen window layer, through one of two
 * paths. On the accessibility path, each stop screen returns with request 133. On the other path,
 * a timer counts the apps off every two seconds. stopCount is shared by onActivityResult,
 * countTask and goResultActivity, and goResultActivity opens DeepSaveResultActivity once, guarded
 * by resultStarted. A return from accessibility settings is picked up in onResume through
 * fromSettings.
 */
package com.df.mobilebattery.activity.normal;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.battery.saver.R;
import com.statusbar.tint.TintManager;
import com.df.mobilebattery.adapater.DeepSaveAdapter;
import com.df.mobilebattery.base.AppActivity;
import com.df.mobilebattery.base.BaseFragment;
import com.df.mobilebattery.config.AdConfig;
import com.df.mobilebattery.config.AppHelper;
import com.df.mobilebattery.config.BatteryPrefs;
import com.df.mobilebattery.ad.dofun.DoFunAdLoader;
import com.df.mobilebattery.ad.koala.KikaAdLoader;
import com.df.mobilebattery.core.calculation.TimeEstimator;
import com.df.mobilebattery.core.process.RunningAppScanner;
import com.df.mobilebattery.data.bean.NqApplication;
import com.df.mobilebattery.materialdesign.util.ColorUtils;
import com.df.mobilebattery.materialdesign.widget.DeepSaveLayerLayout;
import com.df.mobilebattery.materialdesign.widget.DeepSaveProgress;
import com.df.mobilebattery.materialdesign.widget.WarnDialog;
import com.df.mobilebattery.saver.deep.KillAppService;
import com.df.mobilebattery.utils.EventMsg;
import com.df.mobilebattery.utils.FileLogger;
import com.df.mobilebattery.utils.LevelTableUtils;
import com.df.mobilebattery.utils.SystemUtils;
import com.library.ad.core.AdRequest;
import com.library.ad.core.AdRequests;
import com.robinhood.ticker.TickerUtils;
import com.robinhood.ticker.TickerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Implements CancelListener so that the layer window added in showOverlay can report a user cancel
 * through onCancelRequested.
 */
public class DeepSaveActivity extends AppActivity implements DeepSaveLayerLayout.CancelListener {

	@BindView(R.id.desc)
	TextView desc;
	@BindView(R.id.list)
	ListView list;
	@BindView(R.id.bottom_layout)
	View bottomLayout;
	@BindView(R.id.dialog)
	View dialog;
	@BindView(R.id.time_container)
	View timeContainer;
	@BindView(R.id.desc2)
	TextView desc2;
	@BindView(R.id.title)
	TextView title;
	@BindView(R.id.title_container)
	RelativeLayout titleContainer;
	@BindView(R.id.tv_hours)
	TickerView tvHours;
	@BindView(R.id.tv_min1)
	TickerView tvMin1;
	@BindView(R.id.tv_min2)
	TickerView tvMin2;
	@BindView(R.id.tv_plus)
	TextView tvPlus;
	@BindView(R.id.dsp)
	DeepSaveProgress dsp;

	/**
	 * Kept after showOverlay so that removeLayer removes the layer through the same manager that
	 * added it.
	 */
	private WindowManager windowManager;
	DeepSaveLayerLayout layerLayout;
	/**
	 * Rebuilt from the checked apps on each onClick and handed to the layer. Its size is the count
	 * at which the stop loop ends and the cap on the apps that goResultActivity credits.
	 */
	List<NqApplication> deleteList = new ArrayList<>();
	WarnDialog warnDialog;
	/**
	 * Set only by the warning dialog's "not now" button. The cancel listener starts the stop flow
	 * only when this is true.
	 */
	boolean notNowClicked = false;
	/**
	 * Set by openAccessibilitySettings and reset at the end of the next onResume, which then
	 * handles the return from settings.
	 */
	private boolean fromSettings;
	/**
	 * False until the first onResume finishes, so the first resume does not rescan the apps that
	 * onCreate already loaded.
	 */
	private boolean resumed;
	List<NqApplication> appList = new ArrayList<>();
	private boolean cancelled = false;
	/**
	 * Volatile because goResultActivity can run on a Timer thread as well as the main thread. Once
	 * true, goResultActivity returns at once.
	 */
	private volatile boolean resultStarted;
	private ValueAnimator countAnimator;
	ValueAnimator colorAnimator;
	ValueAnimator progressAnimator;
	ObjectAnimator dialogAnimator;
	/**
	 * timer runs the single CountTimeOutTask; countTimer runs countTask every 2000 ms. Both are
	 * cancelled in onDestroy.
	 */
	Timer timer, countTimer;
	/**
	 * Number of apps counted as stopped. It is raised by onActivityResult and countTask, and
	 * raised to at least 2 inside goResultActivity.
	 */
	volatile int stopCount;
	/**
	 * True from API 18. Together with forceKill, it chooses between the accessibility path and the
	 * timed count.
	 */
	private boolean overlaySupported = false;
	/**
	 * Set when the user declines or leaves accessibility settings without enabling the service. It
	 * forces the timed count path even where overlaySupported is true.
	 */
	private boolean forceKill = false;

	/**
	 * Delay before CountTimeOutTask fires: 10 s from API 18, otherwise 1 s. It is static, so once
	 * set to 1000 it stays that way for later instances in the same process.
	 */
	private static long scanDelay = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 ? 10 * 1000 : 1000;
	TintManager tintManager;
	Typeface typeface;
	/**
	 * Set by any of the warning dialog's actions, so onResume shows that dialog at most once.
	 */
	boolean warnHandled;
	/**
	 * Set on back or close. The progress and color animators check it and stop updating, and
	 * startIfDue and loadApps check it before loading.
	 */
	private boolean isBackOut = false;

	/**
	 * Sets a new adapter over the current appList and refreshes the saved-time tickers. It does
	 * nothing if the list view is not bound.
	 */
	private void bindAdapter() {
		if (list != null) {
			DeepSaveAdapter adapter = new DeepSaveAdapter(this, appList);
			list.setAdapter(adapter);
			updateTimeDisplay();
		}
	}

	/**
	 * Scheduled only by CountTimeOutTask, every 2000 ms, on the Timer thread. Each run counts one
	 * more app as stopped, so with 4 apps selected the result opens on the fourth run, about 6 s
	 * after the first run.
	 */
	TimerTask countTask = new TimerTask() {
		@Override
		public void run() {
			stopCount++;

			if (deleteList == null) {
				return;
			}

			// The layer counter is not pushed past the number of selected apps.
			if (stopCount <= deleteList.size() && null != layerLayout) {
				FileLogger.writeLogNoteWithTag("DeepSaveActivity", "countTask");
				if (layerLayout != null) {
					layerLayout.setCount(stopCount);
				}
			}

			// Tested by equality, so the result opens only on the run that reaches the exact size.
			// goResultActivity ignores any later calls.
			if (deleteList.size() == stopCount) {
				FileLogger.writeLogNoteWithTag("DeepSaveActivity", "countTask  go ResultActivity");
				goResultActivity();
			}

		}
	};

	@Override
	protected void initWindow() {
		// initTickers applies this typeface to the three tickers and the plus sign.
		typeface = Typeface.createFromAsset(getAssets(), "fonts" + "/" + "Roboto_Light.ttf");
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_deep_save;
	}

	@Override
	protected BaseFragment createFragment() {
		return null;
	}

	@Override
	protected int getFragmentContainerId() {
		return 0;
	}

	@Override
	protected void initViews() {

	}

	@Override
	protected void initData() {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 133 marks the return from one stop screen on the accessibility path. Each return counts
		// one app.
		if (requestCode == 133) {
			stopCount++;

			// Returns beyond the selection size are counted but change nothing else.
			if (stopCount <= deleteList.size()) {
				if (layerLayout != null) {
					FileLogger.writeLogNoteWithTag("DeepSaveActivity", "onActivityResult");
					layerLayout.setCount(stopCount);
				}

				// After a cancel, the service is no longer told to continue, and the result is
				// left to onCancelRequested.
				if (!cancelled) {
					KillAppService service = KillAppService.getInstance();
					if (service != null) {
						service.onActivityResume(this);
					}

					if (deleteList.size() == stopCount) {
						goResultActivity();
					}
				}
			}

		} else if (requestCode == 0) { // 从悬浮窗权限页面返回。
			// On return from the overlay permission page, the selection is rebuilt and the overlay
			// is tried again.
			onClick();
		}
	}

	@Override
	public void onBackPressed() {
		// 在动画中按了返回键，直接退出，清除动画。
		isBackOut = true;
		// When the slide-up dialog is visible, back only hides it instead of leaving the activity.
		if (dialog.getVisibility() == View.VISIBLE) {
			hideDialog();
		} else {
			super.onBackPressed();
		}
	}

	@OnClick(R.id.back)
	public void back() {
		isBackOut = true;
		finish();
	}

	@OnClick(R.id.extend)
	public void onClick() {
		if (appList != null && !appList.isEmpty()) {
			deleteList.clear();
			for (NqApplication app : appList) {
				if (app.isChecked) {
					deleteList.add(app);
					BatteryPrefs.removeFromWhiteList(app.packageName, this);
				} else {
					BatteryPrefs.addToWhiteList(app.packageName, this);
				}
			}
		}

		// Also true when appList is empty, so an empty scan only shows the toast.
		if (noneChecked()) {
			Toast.makeText(this, R.string.deep_save_not_selected, Toast.LENGTH_SHORT).show();
		} else {
			// The prompt appears only on the accessibility path while the service is off. The
			// forced or pre-API-18 path goes straight to the overlay.
			if (overlaySupported && !forceKill) {
				if (!SystemUtils.isAccessibilityServiceEnabled()) {
					showDialog();
				} else {
					showOverlay();
				}
			} else {
				showOverlay();
			}
		}
	}

	/**
	 * Returns false at the first checked app and true when none is found, including for an empty
	 * list.
	 */
	private boolean noneChecked() {
		for (NqApplication app : appList) {
			if (app.isChecked) {
				return false;
			}
		}
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// tintManager exists only from API 19. Every later use of it is behind the same API-level
		// check.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			tintManager = new TintManager(this);
			tintManager.setTintEnabled(true);
		}

		overlaySupported = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;

		initTickers();

		// The progress runs for 2 s. loadApps fills appList inside this same call, so the progress
		// end sees the scan result, or an empty list when the scan was skipped.
		startProgressAnimation();
		startIfDue();

	}

	/**
	 * Both timers are cancelled so no task opens the result after destroy. The EventBus
	 * registration made in initTickers is released here.
	 */
	@Override
	protected void onDestroy() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}

		if (countTimer != null) {
			countTimer.cancel();
			countTimer = null;
		}

		BatteryPrefs.clearKilledApps(this);
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * Listeners are removed before cancel so that no end callback runs, such as the progress end
	 * opening the result screen after the window has gone.
	 */
	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		cancelAnimator(countAnimator);
		cancelAnimator(colorAnimator);
		cancelAnimator(progressAnimator);
		cancelAnimator(dialogAnimator);
	}

	@Subscribe
	public void onEvent(Object object) {
		if (object instanceof EventMsg) {
			if (object == EventMsg.CHECK_CHANGED) {
				updateTimeDisplay();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Back from accessibility settings. If the service is now on, the overlay starts. If not,
		// the user is warned once, and a second return while the warning is up starts the forced
		// path.
		if (fromSettings) {
			FileLogger.writeLogWithTag("DeepSaveActivity", "onResume fromsetting");
			if (SystemUtils.isAccessibilityServiceEnabled()) {
				FileLogger.writeLogWithTag("DeepSaveActivity", "onResume fromsetting isServiceEnabled");
				// Records that accessibility was on before deep saving began.
				BatteryPrefs.setAccessibilityEnableBeforeDeepSaving(this, true);
				showOverlay();

				if (dialog.getVisibility() == View.VISIBLE) {
					dialog.setVisibility(View.GONE);
				} else if (warnDialog != null && warnDialog.isShowing()) {
					warnDialog.dismiss();
				}
			} else {
				FileLogger.writeLogWithTag("DeepSaveActivity", "onResume fromsetting false");
				// This is the first return without the service, so the slide-up prompt gives way
				// to the warning dialog.
				if (dialog.getVisibility() == View.VISIBLE) {
					dialog.setVisibility(View.GONE);
					if (!warnHandled) {
						showWarnDialog();
					}
				} else if (warnDialog != null && warnDialog.isShowing()) {
					// dismiss does not run the dialog's OnCancelListener, so the forced-mode
					// settings are applied here before the stop flow restarts.
					warnDialog.dismiss();
					forceKill = true;
					scanDelay = 1000;
					onClick();
					FileLogger.writeLogWithTag("DeepSaveActivity", "onResume fromsetting is showed can start kill process");
				} else {
					FileLogger.writeLogWithTag("DeepSaveActivity", "onResume fromsetting can start kill process");
				}
			}
			fromSettings = false;
		} else if (resumed) {
			FileLogger.writeLogWithTag("DeepSaveActivity", "onResume notfirst");
			appList = loadAppList();
			assignTimes();
			bindAdapter();
			updateTimeDisplay();
		}

		resumed = true;
	}

	/**
	 * Fires once, after scanDelay. On the accessibility path with nothing stopped yet, it closes
	 * the screen started with request 133, opens the result and then starts counting. In forced or
	 * no-overlay mode it only starts counting, unless counting has already started. Otherwise it
	 * does nothing and leaves the timer in place.
	 */
	private class CountTimeOutTask extends TimerTask {
		@Override
		public void run() {
			FileLogger.writeLogNote("deep_save_time_out_appears");
			// Accessibility path with no stop screen returned yet. The timeout gives up on the
			// screens, opens the result and lets countTask carry on counting behind it.
			if (overlaySupported && stopCount < 1 && !forceKill) {
				FileLogger.writeLogWithTag("DeepSaveActivity", "goResultActivity---> timeOutTask");
				// Closes any screen still open under request code 133.
				finishActivity(133);
				goResultActivity();
				countTimer = new Timer();
				countTimer.schedule(countTask, 0, 2000);

				if (timer != null) {
					timer.cancel();
					timer = null;
				}
			} else if (!overlaySupported || forceKill) {
				FileLogger.writeLogWithTag("DeepSaveActivity", "goResultActivity---> timeOutTask else");
				// A second layer, after a return from the overlay permission page, keeps the count
				// that the first one started: countTask can be scheduled only once.
				if (countTimer == null) {
					countTimer = new Timer();
					countTimer.schedule(countTask, 0, 2000);
				}

				if (timer != null) {
					timer.cancel();
					timer = null;
				}
			}
		}
	}

	/**
	 * fromSettings is set after the launch so that the next onResume treats the resume as a return
	 * from settings.
	 */
	public void openAccessibilitySettings() {
		Intent intent = new Intent();
		intent.setAction(Settings.ACTION_ACCESSIBILITY_SETTINGS);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		fromSettings = true;
	}

	/**
	 * The timeout timer is scheduled before addView, so it still fires if adding the layer fails.
	 * Each call cancels the previous timer, then replaces timer and layerLayout.
	 */
	private void showOverlay() {

		// TYPE_PHONE below API 19 and TYPE_TOAST from 19. On 19 and above, the status bar tint is
		// also switched to the plain background for the layer.
		int windowType = WindowManager.LayoutParams.TYPE_PHONE;
		if (Build.VERSION.SDK_INT >= 19) {
			windowType = WindowManager.LayoutParams.TYPE_TOAST;
			tintManager.setTintColor(getResources().getColor(R.color.common_act_bg));
		}

		// The previous timeout is cancelled so that repeated calls, such as after the permission
		// page, leave only one timeout pending.
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer();
		timer.schedule(new CountTimeOutTask(), scanDelay);

		// The layer gets the same deleteList instance that the stop loop and goResultActivity
		// read.
		layerLayout = new DeepSaveLayerLayout(this, deleteList);
		layerLayout.setCancelListener(this);
		windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, windowType,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_FULLSCREEN
						| WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, PixelFormat.TRANSLUCENT);
		windowParams.windowAnimations = android.R.style.Animation_Activity;
		windowParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

		try {
			windowManager.addView(layerLayout, windowParams);
		} catch (Exception e) {
			// Adding the layer failed. On API 23 and above without overlay permission, the
			// permission page is opened with request 0, and onActivityResult re-runs onClick on
			// return. Otherwise the failure is swallowed and only the timeout remains.
			if (Build.VERSION.SDK_INT >= 23 && !Settings.canDrawOverlays(this)) {
				Toast.makeText(this, "please choose and start " + getResources().getString(R.string.app_name), Toast.LENGTH_SHORT).show();
				startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION), 0);
			}
		}

	}

	/**
	 * Warning dialog shown after the user returns from settings without enabling the service. Any
	 * of its actions set warnHandled.
	 */
	private void showWarnDialog() {
		warnDialog = new WarnDialog(this, R.layout.second_warn);
		warnDialog.show();

		warnDialog.findViewById(R.id.enable).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				enable();

				warnHandled = true;
			}
		});

		warnDialog.findViewById(R.id.notnow).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// cancel rather than dismiss, so the OnCancelListener runs and starts the forced
				// flow.
				warnDialog.cancel();
				warnHandled = true;
				notNowClicked = true;
			}
		});

		// A back-key cancel also runs this listener. It switches to forced mode with a 1 s delay
		// but starts the flow only after "not now".
		warnDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialogInterface) {
				warnHandled = true;
				forceKill = true;
				scanDelay = 1000;

				if (notNowClicked) {
					onClick();
				}
			}
		});
	}

	@SuppressLint("InflateParams")
	public void showMaskingDialog() {
		final View maskDialog = getLayoutInflater().inflate(R.layout.masking_setting_dialog, null);
		WindowManager.LayoutParams windowParams;
		final WindowManager windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		windowParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
		final Handler handler = new Handler();
		final Runnable r = new Runnable() {
			public void run() {
				try {
					windowManager.removeView(maskDialog);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

		windowParams.type = Build.VERSION.SDK_INT >= 19 ? WindowManager.LayoutParams.TYPE_TOAST : WindowManager.LayoutParams.TYPE_PHONE;
		windowParams.format = PixelFormat.TRANSPARENT;
		windowParams.gravity = Gravity.TOP;
		windowParams.flags = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
		windowManager.addView(maskDialog, windowParams);

		maskDialog.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				try {
					windowManager.removeView(maskDialog);
					handler.removeCallbacks(r);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return true;
			}
		});

		maskDialog.setFocusableInTouchMode(true);
		maskDialog.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View view, int keyCode, KeyEvent event) {
				if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
					try {
						windowManager.removeView(maskDialog);
						handler.removeCallbacks(r);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				return false;
			}
		});

		handler.postDelayed(r, 10000);
	}

	@Override
	public void onCancelRequested() {
		cancelled = true;
		if (!resultStarted) {
			FileLogger.writeLogWithTag("DeepSaveActivity", "goResultActivity---> onCancel");
			goResultActivity();
		}

		if (null != layerLayout) {
			layerLayout.postDelayed(new Runnable() {
				@Override
				public void run() {
					// Checked again because removeLayer may have cleared the field during the 500
					// ms wait.
					if (null != layerLayout) {
						layerLayout.onAllClosed();
					}
				}
			}, 500);
		}
	}

	/**
	 * Removes the layer window and detaches its cancel listener. It broadcasts TOP_LAYER_REMOVED
	 * and clears the color filters on the selected apps' icons. A second call does nothing, since
	 * layerLayout is then null.
	 */
	public void removeLayer() {
		if (null != layerLayout) {
			windowManager.removeView(layerLayout);
			layerLayout.clearCancelListener();
			layerLayout = null;
			EventBus.getDefault().post(EventMsg.TOP_LAYER_REMOVED);
			if (deleteList != null) {
				for (NqApplication app : deleteList) {
					app.getIcon().clearColorFilter();
				}
			}
		}
	}

	@OnClick({ R.id.close, R.id.outside })
	public void close() {
		hideDialog();
	}

	@OnClick(R.id.enable)
	public void enable() {
		showMaskingDialog();

		openAccessibilitySettings();
	}

	private void startCountAnimation() {
		// Counts the headline number from 1 up to the app count over 1 s. For 7 apps, the text
		// passes through 1 to 7.
		countAnimator = ObjectAnimator.ofInt(1, appList.size());
		countAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				int value = (Integer) animation.getAnimatedValue();
				if (desc != null) {
					desc.setText(String.format(getResources().getString(R.string.apps_draining_power), value));
					desc.setTextColor(Color.parseColor("#FF5B56"));
				}
			}
		});
		countAnimator.setDuration(1000);
		countAnimator.start();
	}

	/**
	 * Over 500 ms, desc slides in from the right edge while desc2 slides out to the left by the
	 * same distance. The end of the slide starts the count and color animations and binds the
	 * list.
	 */
	private void startSlideAnimation() {
		final int screenWidth = SystemUtils.getScreenWidth(this);
		ValueAnimator animator = ValueAnimator.ofFloat(0, screenWidth).setDuration(500);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float value = (Float) animation.getAnimatedValue();
				if (desc != null) {
					desc.setTranslationX(screenWidth - value);
				}

				if (desc2 != null) {
					desc2.setTranslationX(-value);
				}
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animator) {
				if (desc2 != null) {
					desc2.setVisibility(View.GONE);
				}
				startCountAnimation();
				startColorAnimation();
				bindAdapter();
			}

			@Override
			public void onAnimationStart(Animator animation) {
				if (desc != null) {
					desc.setVisibility(View.VISIBLE);
				}
			}
		});
		animator.start();
	}

	/**
	 * Sums getTime over checked apps, in minutes. Unchecked apps add nothing.
	 */
	private int getTotalSavedTime() {
		int minutes = 0;
		for (NqApplication app : appList) {
			if (app.isChecked) {
				minutes += app.getTime();
			}
		}
		return minutes;
	}

	/**
	 * Acts only on a running animator, so a finished or never-started one is left alone.
	 */
	private void cancelAnimator(ValueAnimator animator) {
		if (animator != null && animator.isRunning()) {
			animator.removeAllListeners();
			animator.removeAllUpdateListeners();
			animator.cancel();
		}
	}

	/**
	 * Blends the header color from blue to red over 1 s through applyColor.
	 */
	private void startColorAnimation() {
		final int from = Color.parseColor("#3697ff");
		final int to = Color.parseColor("#ff5b56");
		colorAnimator = ObjectAnimator.ofFloat(0, 1);
		colorAnimator.setDuration(1000);
		colorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {

				if (isBackOut) {
					return;
				}

				float fraction = (Float) animation.getAnimatedValue();
				int value = ColorUtils.blend(from, to, fraction);
				applyColor(value);
			}
		});
		colorAnimator.start();
	}

	/**
	 * Paints the header, the time strip, the progress widget and, from API 19, the status bar tint
	 * with one color.
	 */
	private void applyColor(int value) {
		if (titleContainer != null) {
			titleContainer.setBackgroundColor(value);
		}

		if (timeContainer != null) {
			timeContainer.setBackgroundColor(value);
		}

		if (dsp != null) {
			dsp.setShowColor(value);
		}

		if (Build.VERSION.SDK_INT >= 19 && !isBackOut) {
			tintManager.setTintColor(value);
		}
	}

	/**
	 * Makes the prompt visible, then slides it up from below the screen over 200 ms.
	 */
	private void showDialog() {
		dialog.setVisibility(View.VISIBLE);
		dialogAnimator = ObjectAnimator.ofFloat(dialog, "y", SystemUtils.getScreenHeight(this), 0);
		dialogAnimator.setDuration(200);
		dialogAnimator.start();
	}

	private void hideDialog() {
		dialogAnimator = ObjectAnimator.ofFloat(dialog, "y", 0, SystemUtils.getScreenHeight(this));
		dialogAnimator.setDuration(200).start();
		dialog.setVisibility(View.GONE);
	}

	/**
	 * Registers for EventBus here, and onDestroy unregisters it. The tickers start at 0:00 on the
	 * normal background color.
	 */
	private void initTickers() {
		EventBus.getDefault().register(this);
		tvHours.setTypeface(typeface);
		tvMin1.setTypeface(typeface);
		tvMin2.setTypeface(typeface);
		tvPlus.setTypeface(typeface);

		tvHours.setCharacterList(TickerUtils.getDefaultNumberList());
		tvMin1.setCharacterList(TickerUtils.getDefaultNumberList());
		tvMin2.setCharacterList(TickerUtils.getDefaultNumberList());

		tvHours.setAnimationDuration(1000);
		tvMin1.setAnimationDuration(1000);
		tvMin2.setAnimationDuration(1000);

		tvHours.setText("0");
		tvMin1.setText("0");
		tvMin2.setText("0");

		applyColor(getResources().getColor(R.color.deep_save_normal_bg));
	}

	/**
	 * Ads are requested on each open. The app scan runs only if at least 120 s have passed since
	 * the last completed deep kill. Otherwise appList stays empty, and the progress end opens the
	 * result with nothing to clean.
	 */
	private void startIfDue() {
		// 如果退出，不加载广告、应用列表。
		if (isBackOut) {
			return;
		}

		loadAd();
		long lastCompleted = BatteryPrefs.getLastDeepKillCompleteTime(this);
		if (System.currentTimeMillis() - lastCompleted >= 120 * 1000) {
			loadApps();
		}
	}

	private void loadApps() {
		// 如果退出，不加载应用列表。
		if (isBackOut) {
			return;
		}

		appList = loadAppList();
		assignTimes();
		if (desc != null) {
			// The 1 s delay lets the progress animation show before the list slides in. An empty
			// scan never starts the slide.
			desc.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (appList != null && !appList.isEmpty()) {
						startSlideAnimation();
					}
				}
			}, 1000);
		}
	}

	/**
	 * Previously stopped packages from BatteryPrefs are added back so that they can be offered
	 * again. Duplicates are judged by NqApplication's equals through contains. Entries without a
	 * label or icon are skipped.
	 */
	private List<NqApplication> loadAppList() {
		List<NqApplication> apps = RunningAppScanner.getRunningApps(this);

		for (String packageName : BatteryPrefs.getKilledApps(this)) {
			NqApplication app = new NqApplication(packageName);
			if (!apps.contains(app) && !TextUtils.isEmpty(app.getLabelName()) && app.getIcon() != null) {
				apps.add(app);
			}
		}
		return apps;
	}

	/**
	 * The estimate for the list size is split evenly and jittered per app. For example, 60 minutes
	 * over 4 apps gives an average of 15, and each app gets 13 to 17. Any result below 1 is
	 * replaced by a value from 2 to 6.
	 */
	private void assignTimes() {
		int totalMinutes = TimeEstimator.getHoursLeft(getApplication());
		int minutes = LevelTableUtils.tableValueForLevel(appList.size(), totalMinutes);
		if (appList.size() > 0) {
			int avgMinutes = minutes / appList.size();
			Random random = new Random();
			for (NqApplication app : appList) {
				int time = avgMinutes + random.nextInt(5) - 2;
				if (time < 1) {
					time = random.nextInt(5) + 2;
				}
				app.setTime(time);

				// Whitelisted apps are unchecked after the time is set, so they keep a time but do
				// not count toward the total.
				if (AppHelper.isInWhiteList(this, app.packageName)) { // 在白名单中则不选。
					app.isChecked = false;
				}
			}

			// Checked apps come first, then apps sorted by label. The adapter and deleteList
			// follow this order.
			Collections.sort(appList, new Comparator<NqApplication>() {
				@Override
				public int compare(NqApplication lhs, NqApplication rhs) {
					if (lhs.isChecked != rhs.isChecked) {
						return lhs.isChecked ? -1 : 1;
					}
					return lhs.getLabelName().compareTo(rhs.getLabelName());
				}
			});
		}
	}

	/**
	 * Splits total minutes into an hour ticker and two minute digits. For 125 minutes, that is 2,
	 * 0 and 5.
	 */
	private void updateTimeDisplay() {
		int value = getTotalSavedTime();
		int hours = value / 60;
		int mins = value % 60;

		tvHours.setText(hours + "");
		if (mins < 10) {
			tvMin1.setText(0 + "");
		} else {
			tvMin1.setText(mins / 10 + "");
		}
		tvMin2.setText(mins % 10 + "");
	}

	/**
	 * Fills the progress ring from 0 to 100 over 2 s, accelerating. At the end it either brings up
	 * the app list or, with no apps, opens the result with noneed_clean and finishes.
	 */
	private void startProgressAnimation() {
		progressAnimator = ValueAnimator.ofInt(0, 100).setDuration(2000);
		progressAnimator.setInterpolator(new AccelerateInterpolator());
		progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				if (isBackOut) {
					return;
				}
				int value = (Integer) animation.getAnimatedValue();
				if (dsp != null) {
					dsp.setProgress(value);
				}
			}
		});
		progressAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				if (isBackOut) {
					return;
				}

				if (dsp != null) {
					dsp.setDismiss(true);
				}
				// appList holds the scan made in onCreate. It is empty when the scan was skipped
				// or found nothing.
				if (appList.size() > 0) {
					animateBottomLayout();
				} else {
					// 如果退出，不启动结果页面。
					if (!isBackOut) {
						FileLogger.writeLogNoteWithTag("DeepSaveActivity", "goResultActivity---> isBackOut="+isBackOut);
						Intent intent = new Intent(DeepSaveActivity.this, DeepSaveResultActivity.class);
						intent.putExtra("noneed_clean", true);
						startActivity(intent);
						overridePendingTransition(0, 0);
						finish();
					} else {
						finish();
					}
				}
			}
		});
		progressAnimator.start();
	}

	/**
	 * Slides the bottom panel from the screen bottom to its laid-out top over 1 s. It is made
	 * visible right after the start, so it first appears off-screen.
	 */
	private void animateBottomLayout() {
		int height = SystemUtils.getScreenHeight(this);
		int top = bottomLayout.getTop();
		ObjectAnimator animator = ObjectAnimator.ofFloat(bottomLayout, "y", height, top).setDuration(1000);
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				if (list != null) {
					ViewGroup.LayoutParams layoutParams = list.getLayoutParams();
					// The list takes the screen height minus 332 dp and the status bar height, so
					// it fits under the header.
					layoutParams.height = SystemUtils.getScreenHeight(getApplication()) - SystemUtils.dpToPx(332) - AppHelper.getStatusBarHeight(getApplication());
					list.setLayoutParams(layoutParams);
				}
			}
		});
		animator.start();
		bottomLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Converts the stopped count into the number of apps whose minutes are credited. It is floored
	 * at 2, then gets one added on the accessibility path or one taken off otherwise, and is
	 * capped at the list size. For example, stopCount 0 with 5 apps selected credits 3 apps on the
	 * accessibility path and 1 otherwise. Once the result has been started, later calls do
	 * nothing.
	 */
	private void goResultActivity() {
		if (resultStarted) {
			return;
		}
		FileLogger.writeLogWithTag("DeepSaveActivity", "goResultActivity---> goResultActivity deleteList=" + deleteList.size() + "----stopedCount=" + stopCount);

		// This writes to the field itself, so a countTask still running continues from the raised
		// value.
		if (stopCount < 2) {
			stopCount = 2;
		}

		int tempAppCount = 0;
		if (overlaySupported && !forceKill) { // 有权限时。
			tempAppCount = stopCount + 1;
		} else {
			tempAppCount = stopCount - 1;
		}

		FileLogger.writeLogNoteWithTag("DeepSaveActivity", "goResultActivity---> tempCount=" + tempAppCount);

		// For example, a credited count of 3 with only 2 apps selected is cut to 2. An empty
		// selection gives 0 and adds no time.
		if (tempAppCount > deleteList.size()) { // 不超过列表中的应用数。
			tempAppCount = deleteList.size();
		}

		int saveTime = 0;
		try {
			// Credits the first apps in deleteList order, which follows the sort made in
			// assignTimes.
			for (NqApplication app : deleteList.subList(0, tempAppCount)) { // 按杀死的应用数计算增加的时间。
				saveTime += app.getTime();
				FileLogger.writeLogNoteWithTag("DeepSaveActivity", "goResultActivity---> savedTime=" + saveTime);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		FileLogger.writeLogEntryWithTag("DeepSaveActivity", "---goResultAct saveTime=" + saveTime);
		// For example, 135 saved minutes are passed as 2 hours and 15 minutes.
		int hours = saveTime / 60;
		int minutes = saveTime % 60;

		Intent intent = new Intent(this, DeepSaveResultActivity.class);
		intent.putExtra("saved_hours", hours);
		intent.putExtra("saved_minutes", minutes);
		intent.putExtra("noneed_clean", false);
		// Tells the result screen whether the user cancelled the layer.
		intent.putExtra("isCancel", cancelled);

		startActivity(intent);
		overridePendingTransition(0, 0);
		resultStarted = true;
	}

	/**
	 * 请求广告。
	 */
	private void loadAd() {
		// 0=不请求；1=koala；2=DoFun；3=koala 和 DoFun。
		int requestRule = AdConfig.getAdvancedRequestRule();
		// With rule 0, no ad request is made at all.
		if (requestRule == 0) {
			FileLogger.writeLogWithTag("Remote_Config", "配置不请求广告");
			return;
		}
		FileLogger.writeLogWithTag("GA_AD", "深度省电请求：" + requestRule);
		List<AdRequest> requestList = new ArrayList<>();
		if (requestRule == 1) {
			// isDofunPriorDisplay decides which of the two loaders gets priority 1; the other gets
			// 2. Both loaders use a one-hour cache time.
			AdRequest kikaAdLoader = new KikaAdLoader("ad2").setCategory("").setPriority(AdConfig.isDofunPriorDisplay() ? 1 : 2).setCacheTime(60 * 60 * 1000);
			requestList.add(kikaAdLoader);
		} else if (requestRule == 2) {
			AdRequest doFunAdLoader = new DoFunAdLoader("d6326").setPriority(!AdConfig.isDofunPriorDisplay() ? 1 : 2).setCacheTime(60 * 60 * 1000);
			requestList.add(doFunAdLoader);
		} else if (requestRule == 3) {
			AdRequest kikaAdLoader = new KikaAdLoader("ad2").setCategory("").setPriority(AdConfig.isDofunPriorDisplay() ? 1 : 2).setCacheTime(60 * 60 * 1000);
			AdRequest doFunAdLoader = new DoFunAdLoader("d6326").setPriority(!AdConfig.isDofunPriorDisplay() ? 1 : 2).setCacheTime(60 * 60 * 1000);
			requestList.add(kikaAdLoader);
			requestList.add(doFunAdLoader);
		}

		// Each built request is started independently. An unknown rule builds none.
		for (AdRequest request : requestList) {
			AdRequests.newRequest(request).start();
		}
	}
}
