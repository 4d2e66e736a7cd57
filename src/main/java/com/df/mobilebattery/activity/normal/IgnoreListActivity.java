/*
 * Lists the apps on the stored white list, reloading them from BatteryPrefs on each resume so that
 * additions made in IgnoreListAddActivity appear on return. The adapter is built once around the
 * shared apps list and afterwards only notified. showRemovedToast displays a fading in-screen
 * message naming a removed app, and the tips view stands in for the list when it is empty.
 */
package com.df.mobilebattery.activity.normal;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.battery.saver.R;
import com.df.mobilebattery.adapater.IgnoreListAdapter;
import com.df.mobilebattery.base.AppActivity;
import com.df.mobilebattery.base.BaseFragment;
import com.df.mobilebattery.config.BatteryPrefs;
import com.df.mobilebattery.data.bean.NqApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class IgnoreListActivity extends AppActivity {

    @BindView(R.id.app_list)
    ListView appList;
    @BindView(R.id.add_app)
    View addApp;
    @BindView(R.id.tips)
    View tips;
    @BindView(R.id.toast)
    TextView toast;

    IgnoreListAdapter adapter;
    /**
     * Shared by reference with the adapter, so it is refilled in place rather than replaced.
     */
    List<NqApplication> apps = new ArrayList<>();
    /**
     * Time of the latest toast; each delayed fade compares against it to tell whether a newer
     * toast has been shown since.
     */
    volatile long lastToastTime;

    /**
     * Rebuilds apps from the white-list package names, skipping any app whose label is empty.
     */
    private void loadIgnoredApps() {
        Set<String> whiteSet = BatteryPrefs.getWhiteList(this);
        apps.clear();
        for (String pkg : whiteSet) {
            NqApplication app = new NqApplication(pkg);
            if (!TextUtils.isEmpty(app.getLabelName())){
                apps.add(app);
            }
        }
        // The first call creates and attaches the adapter; later calls only refresh it.
        if (adapter == null) {
            adapter = new IgnoreListAdapter(this, apps, true);
            appList.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Timing trace: with toasts at 0 ms and 600 ms, the first check at 1000 ms sees a gap of 400
     * ms and skips, and the second check at 1600 ms sees 1000 ms and fades the toast out.
     */
    public void showRemovedToast(String appName) {
        lastToastTime = System.currentTimeMillis();
        toast.setText(String.format(getResources().getString(R.string.ignore_removed), appName));
        // Fades in only when the toast is hidden; a toast already showing just gets the new text.
        if (toast.getVisibility() == View.GONE) {
            toast.setVisibility(View.VISIBLE);
            toast.animate().alpha(1).setDuration(300).start();
        }
        // Fade out only if no newer toast was shown within the last second
        toast.postDelayed(new Runnable() {
            @Override
            public void run() {
                // toast may be null by the time the runnable runs, so it returns early.
                if(toast == null) return;
                if (System.currentTimeMillis() - lastToastTime >= 1000) {
                    ObjectAnimator animator = ObjectAnimator.ofFloat(toast, "alpha", 1, 0);
                    animator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            if (toast != null)
                                toast.setVisibility(View.GONE);
                        }
                    });
                    animator.start();
                }
            }
        }, 1000);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_ignore_list;
    }

    @Override
    protected BaseFragment createFragment() {
        return null;
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void initData() {
        setupSystemBars();
        // tips replaces the list whenever the adapter has no items.
        appList.setEmptyView(tips);
    }

    @Override
    protected void initWindow() {
    }

    @OnClick({R.id.back, R.id.big_add, R.id.add_app})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.big_add:
            // Both add buttons open the same screen.
            case R.id.add_app:
                Intent intent = new Intent(this, IgnoreListAddActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadIgnoredApps();
    }
}
