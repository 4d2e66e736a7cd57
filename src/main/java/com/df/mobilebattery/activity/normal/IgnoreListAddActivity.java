/*
 * Lists the installed user apps that are neither system apps nor already on the ignore list, so
 * the user can pick ones to add. Loading runs on a one-shot background thread started from
 * initData. When the list is filled, the loader posts IGNORE_LIST_REFRESH on the EventBus. onEvent
 * receives it on the main thread, sets the empty view and attaches an adapter over the same apps
 * list. showAddedToast shows a short confirmation banner that fades in and later fades out.
 */
package com.df.mobilebattery.activity.normal;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.battery.saver.R;
import com.df.mobilebattery.adapater.IgnoreListAdapter;
import com.df.mobilebattery.base.AppActivity;
import com.df.mobilebattery.base.BaseFragment;
import com.df.mobilebattery.config.BatteryPrefs;
import com.df.mobilebattery.data.bean.NqApplication;
import com.df.mobilebattery.utils.EventMsg;
import com.df.mobilebattery.utils.SystemUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class IgnoreListAddActivity extends AppActivity {

    @BindView(R.id.app_list)
    ListView appList;
    @BindView(R.id.progress)
    ProgressBar progress;
    @BindView(R.id.tips)
    View tips;
    @BindView(R.id.toast)
    TextView toast;
    /**
     * Filled on the loader thread; the adapter is built over this list only when a refresh event
     * arrives on the main thread, and the loader posts that event after its last add.
     */
    private List<NqApplication> apps = new ArrayList<>();
    private IgnoreListAdapter adapter;

    private void showAppList(){
        // appList is nulled when the views are unbound, so an event that arrives after that
        // creates no adapter.
        if (appList!=null){
            adapter = new IgnoreListAdapter(this,apps,false);
            appList.setAdapter(adapter);
            progress.setVisibility(View.GONE);
        }
    }

    private void loadApps(){
        List<String> userApps = SystemUtils.getUserAppPackages(this);
        Set<String> ignore = BatteryPrefs.getIgnoreList(this);
        for (String app : userApps){
            boolean isSystem = SystemUtils.isSystemApp(app,this);
            boolean inIgnoreList = ignore.contains(app);
            // A package that getUserAppPackages returned is still skipped if SystemUtils reports
            // it as a system app or it is already in the ignore set.
            if (!isSystem&&!inIgnoreList){
                NqApplication appInfo = new NqApplication(app);
                if (!appInfo.getLabelName().isEmpty()){
                    apps.add(appInfo);
                }
            }
        }
        EventBus.getDefault().post(EventMsg.IGNORE_LIST_REFRESH);
    }

    /**
     * Time of the most recent showAddedToast call; each delayed check compares against it, so only
     * the timer of the last call hides the banner.
     */
    volatile long lastToastTime;

    public void showAddedToast(String name) {
        lastToastTime = System.currentTimeMillis();
        toast.setText(String.format(getResources().getString(R.string.ignore_added), name));
        if (toast.getVisibility() == View.GONE) {
            toast.setVisibility(View.VISIBLE);
            toast.animate().alpha(1).setDuration(300).start();
        }
        // Example: with calls at 0 ms and 600 ms, the first check at 1000 ms sees 400 ms since the
        // last call and does nothing. The second check at 1600 ms sees 1000 ms and fades the
        // banner out. The fade ends at alpha 0 before hiding, which is why the fade-in above
        // animates alpha back to 1.
        toast.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (toast != null && System.currentTimeMillis() - lastToastTime >= 1000L) {
                    // fade out, then hide
                    ObjectAnimator animator = ObjectAnimator.ofFloat(toast, "alpha", 1, 0);
                    animator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            if (toast != null) {
                                toast.setVisibility(View.GONE);
                            }
                        }
                    });
                    animator.start();
                }
            }
        }, 1000);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_ignore_list_add;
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
        // Shut down once the load is handed over, so its thread ends with the load.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                loadApps();
            }
        });
        executor.shutdown();

        setupSystemBars();
    }

    @Override
    protected void initWindow() {
    }
    @OnClick(R.id.back)
    public void onClick() {
        finish();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registered here and unregistered in onDestroy, so refresh events reach only a live
        // activity. It comes before super.onCreate, whose initData starts the load that posts.
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventMsg msg){
        if (msg == EventMsg.IGNORE_LIST_REFRESH){
            appList.setEmptyView(tips);
            showAppList();
        }
    }
}
