/*
 * Screen for choosing a battery saving mode. Modes are BatteryModeItem rows stored with LitePal,
 * and loadModes seeds four defaults on first use. The in-memory modes list, shared with the
 * adapter, is refilled in place from the database on resume, after a returning edit result or on a
 * low-power intent. Selecting a row applies the mode through ModeUtils and updates the mode label.
 * onFinished, which also serves as the PowerStateManager listener between onResume and onPause,
 * redraws the remaining time, percentage, wave height and background colour.
 */
package com.df.mobilebattery.activity.normal;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.battery.saver.R;
import com.df.mobilebattery.adapater.ModeListAdapter;
import com.df.mobilebattery.base.AppActivity;
import com.df.mobilebattery.base.BaseFragment;
import com.df.mobilebattery.config.BatteryPrefs;
import com.df.mobilebattery.core.PowerStateManager;
import com.df.mobilebattery.core.calculation.CalculationListener;
import com.df.mobilebattery.core.calculation.TimeEstimator;
import com.df.mobilebattery.data.bean.BatteryModeItem;
import com.df.mobilebattery.materialdesign.widget.RippleLayout;
import com.df.mobilebattery.service.BatteryService;
import com.df.mobilebattery.utils.FileLogger;
import com.df.mobilebattery.utils.ModeUtils;
import com.df.mobilebattery.utils.SystemUtils;
import com.statusbar.tint.StatusBarTintHelper;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

public class ModeListActivity extends AppActivity implements AdapterView.OnItemClickListener, CalculationListener {
    ModeListAdapter adapter;
    @BindView(R.id.mode_type)
    TextView modeType;
    /**
     * ACTION_BATTERY_CHANGED is sticky, so registering with a null receiver in onFinished just
     * returns the latest battery intent.
     */
    IntentFilter batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
    @BindView(R.id.time)
    TextView time;
    @BindView(R.id.power_left)
    TextView powerLeft;
    @BindView(R.id.mode_list)
    ListView modeList;
    @BindView(R.id.wave)
    View wave;
    @BindView(R.id.close)
    RippleLayout close;
    @BindView(R.id.container)
    View container;
    private List<BatteryModeItem> modes = new ArrayList<>();
    private StatusBarTintHelper tintManager;
    /**
     * Where the screen was opened from, read by handleIntent; onBackPressed checks it for the
     * value 2.
     */
    int fromType;
    String logTag = "mode_save";
    private void updatePowerLevel(final int powerLevel) {
        powerLeft.setText(getResources().getString(R.string.power_percent, powerLevel));
        // Posted to the wave view so the height change runs later on the main thread; wave is
        // nulled when the views are unbound, hence the check.
        wave.post(new Runnable() {
            @Override
            public void run() {
                if (wave == null) {
                    return;
                }
                RelativeLayout.LayoutParams waveLayoutParams = (RelativeLayout.LayoutParams) wave.getLayoutParams();
                int maxPadding = SystemUtils.dpToPx(222);
                int minPadding = 121;
                // Example: if dpToPx(222) gave 666 and dpToPx(10) gave 30, a level of 50 yields
                // (666 - 121) * 50 / 100 + 30 = 272 + 30 = 302 px; minPadding is used as raw
                // pixels.
                waveLayoutParams.height = (maxPadding - minPadding) * powerLevel / 100 + SystemUtils.dpToPx(10);
                wave.setLayoutParams(waveLayoutParams);
            }
        });
        // At 20 percent or less the background and status bar turn red. From Lollipop on the
        // status bar is tinted natively; on KitKat it is tinted through tintManager, and initViews
        // creates tintManager only on that version.
        if (powerLevel <= 20) {
            container.setBackgroundResource(R.color.deep_save_red_bg);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(getResources().getColor(R.color.deep_save_red_bg));
            } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
                tintManager.setTintResource(R.color.deep_save_red_bg);
            }
        } else {
            container.setBackgroundResource(R.color.deep_save_normal_bg);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(getResources().getColor(R.color.deep_save_normal_bg));
            } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
                tintManager.setTintResource(R.color.deep_save_normal_bg);
            }
        }
    }

    private void loadModes(){
        List<BatteryModeItem> modeItems = DataSupport.findAll(BatteryModeItem.class);
        // First run only: the table is empty, so three fixed modes and a selected my-mode built by
        // ModeUtils.getCurrentModeItem are saved, then read back so the list holds the stored
        // rows.
        if (modeItems.isEmpty()){
            BatteryModeItem longLife = new BatteryModeItem(R.string.long_life_title,0,10,false,15000,false
                    ,false,false,false,false,R.string.saving_mode_long_life_details,false);
            BatteryModeItem general = new BatteryModeItem(R.string.general_title,0,10,true,30000,true
                    ,false,false,false,false,R.string.saving_mode_general_details,true);
            BatteryModeItem sleep = new BatteryModeItem(R.string.sleep_title,0,20,false,15000,false
                    ,false,true,false,false,R.string.saving_mode_sleep_details,false);
            BatteryModeItem myMode = ModeUtils.getCurrentModeItem(this);
            myMode.setNameId(R.string.my_mode);
            myMode.setType(BatteryModeItem.MODE_TYPE_MY_MODE);
            myMode.setDetails(R.string.saving_mode_my_mode_details);
            myMode.setSelected(true);
            general.save();
            longLife.save();
            sleep.save();
            myMode.save();

            modeItems = DataSupport.findAll(BatteryModeItem.class);
        }
        // Refilled in place rather than reassigned, because the adapter keeps a reference to this
        // same list.
        modes.clear();
        modes.addAll(modeItems);
        refreshAdapter();
        // Each selected item updates the label in turn, so if more than one were selected, the
        // last one wins.
        for(BatteryModeItem modeItem:modes){
            if (modeItem.isSelected()){
                showModeType(modeItem);
            }
        }
        modeList.setOnItemClickListener(this);
    }

    private void refreshAdapter(){
        // The adapter is built once over modes; later calls only notify it of changes made to that
        // list.
        if (adapter==null){
            adapter = new ModeListAdapter(modes,this);
            modeList.setAdapter(adapter);
        } else{
            adapter.notifyDataSetChanged();
        }
    }

    private String estimateTimeLeft(){
        long lastOptimizeTime = BatteryPrefs.getLastOptimizeCompleteTime(this);
        long lastDeepKillTime = BatteryPrefs.getLastDeepKillCompleteTime(this);
        int saveMinutes = 0;
        // A deep kill or optimize finished within the last 2 minutes (120000 ms) adds its recorded
        // saving. Example: an optimize 1 minute ago with 20 saved minutes adds 1200 seconds.
        if (System.currentTimeMillis() - lastDeepKillTime <= 1000*60*2){
            saveMinutes += BatteryPrefs.getDeepSaveFirstSave(this);
        }
        if (System.currentTimeMillis() - lastOptimizeTime <= 1000*60*2){
            saveMinutes+=BatteryPrefs.getOptimizedSavedTime(this);
        }
        int seconds = TimeEstimator.calcSecondsOnBattery(getApplicationContext()) + saveMinutes * 60;
        return TimeEstimator.formatSeconds(this, seconds);
    }

    public void showModeType(BatteryModeItem selected){
        // Items with an empty custom name fall back to the string resource in nameId; the log
        // records the old label and the new one.
        if (TextUtils.isEmpty(selected.getName())){
            FileLogger.writeLogWithTag(logTag,modeType.getText().toString()+"改为"+getString(selected.getNameId()));
            modeType.setText(selected.getNameId());
        }else {
            FileLogger.writeLogWithTag(logTag,modeType.getText().toString()+"改为"+selected.getName());
            modeType.setText(selected.getName());
        }
    }

    @Override
    protected void handleIntent(Intent intent) {
        // 1: low power, 2: high power, 3: main page
        fromType = intent.getIntExtra("extta_from_type", 3);
        // Low-power entry forces the long-life mode. The selected item is deselected and its id
        // stored as the mode to return to, and the item whose nameId is the long-life title is
        // selected, saved and applied. modeChanged is cleared so the next onResume reloads the
        // list.
        if (fromType == 1){
            modeChanged = false;
            FileLogger.writeLogWithTag(logTag,"handleIntent:EXTRA_FROM_LOW_POWER");
            List<BatteryModeItem> items = DataSupport.findAll(BatteryModeItem.class);
            for (BatteryModeItem item:items){
                if (item.isSelected()){
                    item.setSelected(false);
                    BatteryPrefs.setLastModeBeforeLl(this,item.getId());
                    item.save();
                }
                if (item.getNameId() == R.string.long_life_title){
                    item.setSelected(true);
                    item.save();
                    ModeUtils.applyMode(item, ModeListActivity.this);
                    showModeType(item);
                }
            }
            // If no positive id was recorded, 4 is stored as the return target.
            if (BatteryPrefs.getLastModeBeforeLl(this)<=0){
                BatteryPrefs.setLastModeBeforeLl(this,4L);
            }
            modes.clear();
            modes.addAll(items);
            refreshAdapter();
            BatteryPrefs.setInLowPowerLongLife(this,true);
            startService(BatteryService.createCommandIntent(this,15));
        } else if (fromType == 3){
            FileLogger.writeLogWithTag(logTag,"handleIntent:EXTRA_FROM_MAIN_PAGE");
        } else if (fromType == 2){
            FileLogger.writeLogWithTag(logTag,"handleIntent:EXTRA_FROM_HIGHT_POWER");
        }
    }

    @Override
    public void onStarted() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mode_list;
    }

    @Override
    protected BaseFragment createFragment() {
        return null;
    }

    @Override
    protected void initViews() {
        super.initViews();
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            tintManager = new StatusBarTintHelper(this);
            tintManager.setTintEnabled(true);
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initWindow() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request codes 0 and 1 with RESULT_OK reload; modeChanged is set so that the
        // onResume following this result skips a second loadModes.
        if ((requestCode == 0 || requestCode == 1) && resultCode == Activity.RESULT_OK){
            modeChanged = true;
            List<BatteryModeItem> modeItems = DataSupport.findAll(BatteryModeItem.class);
            modes.clear();
            modes.addAll(modeItems);
            for(BatteryModeItem modeItem:modes){
                if (modeItem.isSelected()){
                    ModeUtils.applyMode(modeItem, ModeListActivity.this);
                    showModeType(modeItem);
                }
            }
            refreshAdapter();
            onFinished();
        }
    }

    @Override
    public void onBackPressed() {
        // When opened from the high-power path, back opens the main screen and finishes instead of
        // the default back behaviour.
        if (fromType == 2){
            Intent toMain = new Intent(this, BatteryMainActivity.class);
            startActivity(toMain);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Set by onActivityResult and consumed by the next onResume, which resets it after one check.
     */
    boolean modeChanged = false;

    @OnClick(R.id.close)
    void onClose(){
        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // the row after the last mode is not a mode item
        if (position != modes.size()){
            // position indexes modes directly, so its order must match the adapter rows;
            // onFinished then redraws the time estimate for the new mode.
            BatteryModeItem mode = modes.get(position);
            ModeUtils.selectMode(mode, modes, this);
            showModeType(mode);
            adapter.notifyDataSetChanged();
            onFinished();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        FileLogger.writeLogWithTag(logTag,"onNewIntent");
        setIntent(intent);
        handleIntent(intent);

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with addListener in onResume, so the listener is attached only between onResume
        // and onPause.
        PowerStateManager.getInstance(getApplicationContext()).removeListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!modeChanged){
            FileLogger.writeLogWithTag(logTag,"onResume修改模式名");
            loadModes();
        }
        modeChanged = false;

        // Registering and the first onFinished share one try, so an exception from either is
        // dropped and the previous display stays.
        try {
            PowerStateManager.getInstance(getApplicationContext())
                    .addListener(this);
            onFinished();
        } catch (Exception e) {
            // ignored
        }
    }

    @Override
    public void onFinished() {
        // Example: level 57 with scale 100 gives 57 percent; integer division truncates, so level
        // 1 of scale 3 yields 33.
        Intent batteryStatus = registerReceiver(null, batteryFilter);
        int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        int percent = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) * 100 / batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        if (status == BatteryManager.BATTERY_STATUS_CHARGING) {
            time.setText(R.string.charging);
        }else{
            String timeLeft = estimateTimeLeft();
            // A time string with a leading zero loses it and keeps the next five characters;
            // otherwise the first six are kept. Each "h" then gets a trailing space. Both cases
            // need at least six characters.
            if (timeLeft.startsWith("0")){
                time.setText(getString(R.string.saving_mode_power_left,timeLeft.subSequence(1,6).toString()).replace("h","h "));
            }else {
                time.setText(getString(R.string.saving_mode_power_left,timeLeft.subSequence(0,6).toString()).replace("h","h "));
            }

        }
        // getSelectedItem returns null when the list has no selected row, and the label is then
        // left unchanged.
        BatteryModeItem selectedItem = (BatteryModeItem) modeList.getSelectedItem();
        if (selectedItem!=null){
            showModeType(selectedItem);
            FileLogger.writeLogWithTag(logTag,"batteryChange修改模式名");
        }
        updatePowerLevel(percent);
    }
}
