/*
 * Shows apps ranked by power use and opens an app's system settings on tap. Each resume reads the
 * hide-system-apps preference, refreshes the running-app list after the first resume, and loads
 * the ranking from RankManager's cache or from a PowerLoadTask. updateListView marks running apps,
 * filters and sorts the ranking into rankedList, and gives it to the adapter. Tapping a running
 * non-system app, or any app in the running-app list, posts a tip overlay 200 ms later. The
 * overlay closes on its close button, on a touch, on the back key, after 10 s, or when the screen
 * resumes.
 */
package com.df.mobilebattery.activity.normal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.OnClick;

import com.battery.saver.R;
import com.df.mobilebattery.adapater.ConsumptionEmptyAdapter;
import com.df.mobilebattery.base.AppActivity;
import com.df.mobilebattery.base.BTApplication;
import com.df.mobilebattery.base.BaseFragment;
import com.df.mobilebattery.config.AppHelper;
import com.df.mobilebattery.config.BatteryPrefs;
import com.df.mobilebattery.core.RankManager;
import com.df.mobilebattery.core.process.RunningAppScanner;
import com.df.mobilebattery.data.bean.NqApplication;
import com.df.mobilebattery.materialdesign.widget.RippleLayout;
import com.df.mobilebattery.service.AppPowerDataAdapter;
import com.df.mobilebattery.service.PowerLoadTask;
import com.df.mobilebattery.utils.FileLogger;
import com.df.mobilebattery.utils.SystemUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Also serves as the listener for the hide-system-apps checkbox.
 */
public class ConsumptionActivity extends AppActivity implements CompoundButton.OnCheckedChangeListener
{

    @BindView(R.id.back)
    RippleLayout back;
    @BindView(R.id.app_list)
    ListView appList;
    @BindView(R.id.cbk)
    CheckBox cbk;
    @BindView(R.id.rl_show_rank)
    View rlShowRank;
    @BindView(R.id.empty_list)
    ListView emptyList;
    @BindView(R.id.empty_view)
    View emptyView;

    @OnClick(R.id.back)
    void back(){
        onBackPressed();
    }

    AppPowerDataAdapter powerAdapter;
    ConsumptionEmptyAdapter emptyAdapter;
    boolean hideSystemApps = false;
    PowerLoadTask rankTask;
    List<NqApplication> nqApps = new ArrayList<>();
    /**
     * Static, so it is shared by all instances of this screen; loadRankData overwrites it from
     * RankManager on every load.
     */
    private static ArrayList<AppPowerDataAdapter.AppPowerInfo> cachedRankList;

    /**
     * Rebuilds rankedList from a full ranking. It marks an entry running when any scanned running
     * app has its package, and drops the entry if a non-matching running app triggers a failed
     * install check. If nqApps is empty, every entry is kept and none is marked running.
     * RankManager receives the unfiltered list.
     */
    private void updateListView(ArrayList<AppPowerDataAdapter.AppPowerInfo> list) {
        FileLogger.writeLogWithTag("rankList","updateListView:"+list.size());
        // A null emptyView means the views are not bound; nothing is updated then, RankManager
        // included.
        if (null != emptyView) {
            emptyView.setVisibility(View.GONE);
            rankedList.clear();
            for (AppPowerDataAdapter.AppPowerInfo pi : list) {
                pi.setRunning(false);
                boolean installed = true;
                for(NqApplication nq:nqApps){
                    if (nq.packageName.equals(pi.getPackageName())){
                        pi.setRunning(true);
                    }else if(!AppHelper.isPackageInstalled(this,pi.getPackageName())){
                        installed = false;
                    }
                }
                if (!hideSystemApps || !pi.isSystem()) {
                    if (installed){
                        rankedList.add(pi);
                    }
                }
            }
            RankManager.setRankList(list);
            // highest power consumption first
            Collections.sort(rankedList, new Comparator() {
                public int comparePower(AppPowerDataAdapter.AppPowerInfo aa, AppPowerDataAdapter.AppPowerInfo ab)
                {
                    double a = aa.getPower();
                    double b = ab.getPower();
                    return Double.compare(b, a);
                }

                @Override
                public int compare(Object objectA, Object objectB)
                {
                    return comparePower((AppPowerDataAdapter.AppPowerInfo) objectA, (AppPowerDataAdapter.AppPowerInfo) objectB);
                }
            });
            // The adapter is given rankedList itself, and the item click handler indexes that same
            // list by position, so the two orders must stay the same.
            powerAdapter.setData(rankedList);
        }
    }

    @Override
    protected void initData()
    {
        setupSystemBars();
        powerAdapter = new AppPowerDataAdapter();
        appList.setAdapter(powerAdapter);
        appList.setOnItemClickListener(new AdapterView.OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                AppPowerDataAdapter.AppPowerInfo pi = rankedList.get(position);
                SystemUtils.openAppSettings(parent.getContext(),pi.getPackageName());
                // The tip follows only for running user apps; system or idle entries just open
                // their settings.
                if (!pi.isSystem() && pi.isRunning()){
                    uiHandler.postDelayed(showTipRunnable,200);
                }
            }
        });
        cbk.setOnCheckedChangeListener(this);
        // Visible until the first updateListView call hides it.
        emptyView.setVisibility(View.VISIBLE);

        // emptyAdapter is still null here, so loadNqApps skips the notify, and the adapter is then
        // built on the already filled list.
        loadNqApps();
        emptyAdapter = new ConsumptionEmptyAdapter(nqApps,this);
        emptyList.setAdapter(emptyAdapter);
        emptyList.setOnItemClickListener(new AdapterView.OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                uiHandler.postDelayed(showTipRunnable,200);
                SystemUtils.openAppSettings(parent.getContext(),nqApps.get(position).packageName);
            }
        });
    }

    @Override
    protected BaseFragment createFragment()
    {
        return null;
    }

    @Override
    protected void initWindow()
    {

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        switch (buttonView.getId()) {
            case R.id.cbk:
                // onResume sets hideSystemApps before calling setChecked, so that call finds the
                // values equal and skips the extra load that onResume performs itself.
                if (hideSystemApps != isChecked) {
                    hideSystemApps = isChecked;
                    BatteryPrefs.setHideSystemConsumptionApp(this,isChecked);
                    loadRankData();
                }
                break;


            default:
                break;
        }
    }

    /**
     * The first resume skips loadNqApps because initData has just filled the list.
     */
    boolean resumedBefore;

    @Override
    protected void onResume()
    {
        super.onResume();
        // When the user returns from the settings screen, a tip that is still pending or showing
        // is dropped.
        uiHandler.removeCallbacks(showTipRunnable);
        hideTipWindow();

        hideSystemApps = BatteryPrefs.isHideSystemConsumptionApp(this);
        cbk.setChecked(hideSystemApps);
        if (resumedBefore){
            loadNqApps();
        }
        resumedBefore = true;

        loadRankData();
    }

    boolean overlayShown;
    private View tipView;
    private WindowManager windowManager;
    private void showTipWindow()
    {
        windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams params= new WindowManager.LayoutParams();
        params.width=WindowManager.LayoutParams.MATCH_PARENT;
        params.height=WindowManager.LayoutParams.WRAP_CONTENT;
        // Uses the TYPE_PHONE window type below API 19 except on the named model; every other case
        // uses TYPE_TOAST.
        if(Build.VERSION.SDK_INT<19&& !Build.MODEL.equals("GT-I9300")) {
            params.type= WindowManager.LayoutParams.TYPE_PHONE;
        }else {
            params.type=WindowManager.LayoutParams.TYPE_TOAST;
        }
        params.format= PixelFormat.TRANSPARENT;
        params.gravity = Gravity.TOP;
        // Places the tip a third of the way down: with a 1920 px screen, y = 1920*8/24 = 640.
        params.y = SystemUtils.getScreenHeight(this)*8/24;
        // NOT_TOUCH_MODAL passes touches outside the tip to the windows behind it, while
        // WATCH_OUTSIDE_TOUCH still sends an outside event, which the touch listener treats as a
        // dismiss.
        params.flags= WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        tipView = LayoutInflater.from(this).inflate(R.layout.app_info_tip,null);
        tipView.findViewById(R.id.close_app_info_tip).setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v)
            {
                windowManager.removeView(tipView);
            }
        });
        tipView.setOnTouchListener(new View.OnTouchListener()
        {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                hideTipWindow();
                return true;
            }
        });
        tipView.setFocusableInTouchMode(true);
        tipView.setOnKeyListener(new View.OnKeyListener()
        {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK || event.getKeyCode() == KeyEvent.KEYCODE_BACK){
                    hideTipWindow();
                }
                // Returning false lets the key continue to normal handling after the tip is
                // hidden.
                return false;
            }
        });
        windowManager.addView(tipView, params);
        overlayShown = true;
        // dismiss the tip automatically after 10 seconds
        Runnable dismiss = new Runnable()
        {

            @Override
            public void run()
            {
                hideTipWindow();
            }
        };
        // The handler is created on the calling thread. When this runs from showTipRunnable, that
        // is the main thread.
        new Handler().postDelayed(dismiss,10000);
        return;
    }

    /**
     * removeView exceptions are swallowed, for example when the tip was already removed, so the
     * close button, a touch, the timer and onResume can each call this without throwing.
     */
    private void hideTipWindow(){
        if (windowManager != null && overlayShown){
            try{
                windowManager.removeView(tipView);
            }catch (Exception e){

            }
        }
    }

    /**
     * Refills nqApps in place, so emptyAdapter, which holds that list, shows the apps that the
     * empty list's clicks index.
     */
    private void loadNqApps(){
        nqApps.clear();
        nqApps.addAll(RunningAppScanner.getRunningApps(this));
        if (emptyAdapter != null) {
            emptyAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Uses RankManager's stored ranking when it is non-empty. Otherwise it runs a PowerLoadTask; a
     * result list gets its system flags set and is shown. A null or empty result changes nothing,
     * so the empty view stays visible.
     */
    private void loadRankData(){
        cachedRankList = RankManager.getRankList();
        if (null == cachedRankList || cachedRankList.isEmpty()) {
            rankTask = new PowerLoadTask(new PowerLoadTask.PowerLoadListener()
            {
                @Override
                public void onResult(ArrayList<AppPowerDataAdapter.AppPowerInfo> list) {
                    if (list != null && !list.isEmpty()) {
                        FileLogger.writeLogWithTag("rankList","排行页面从界面中获取到排行");
                        cachedRankList = list;
                        for(AppPowerDataAdapter.AppPowerInfo sp:list){
                            boolean isSystemApp = SystemUtils.isSystemApp(sp.getPackageName(), BTApplication.getInstance());
                            // An entry counts as system when it is a system app or matches either
                            // of two fixed package names, so hiding system apps also hides those
                            // two.
                            sp.setSystem("com.battery.saver".equals(sp.getPackageName()) ||"com.zrgiu.antivirus".equals(sp.getPackageName()) ||  isSystemApp);
                        }
                        // updateListView also stores this list in RankManager, so later loads take
                        // the cached path.
                        updateListView(list);
                    }
                }

                @Override
                public void onProgress() {

                }
            });
            rankTask.execute();
        }else {
            updateListView(cachedRankList);
        }

    }

    /**
     * Filtered, sorted view of the ranking, shared by the adapter and the item click handler.
     */
    ArrayList<AppPowerDataAdapter.AppPowerInfo> rankedList = new ArrayList<>();

    /**
     * Created during field initialisation on the main thread, so the tip runnable runs there.
     */
    Handler uiHandler = new Handler();

    /**
     * One shared instance, so that onResume's removeCallbacks can cancel the delayed post.
     */
    Runnable showTipRunnable = new Runnable()
    {

        @Override
        public void run()
        {
            showTipWindow();
        }
    };

    @Override
    protected int getLayoutId()
    {
        return R.layout.activity_consumption;
    }
}
