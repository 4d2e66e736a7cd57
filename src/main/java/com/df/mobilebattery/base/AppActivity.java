/*
 * Base screen that hosts one fragment container in activity_base. After BaseActivity locks
 * orientation, sets the layout and runs initViews, onCreate binds ButterKnife views, runs
 * initData, passes any launch intent to handleIntent and asks createFragment for a first fragment.
 * The unbinder taken in onCreate is released in onDestroy.
 */
package com.df.mobilebattery.base;

import android.content.Intent;
import android.os.Bundle;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.battery.saver.R;
import com.df.mobilebattery.utils.FileLogger;
import com.df.mobilebattery.utils.StatusBarUtils;

public abstract class AppActivity extends BaseActivity {
    private Unbinder unbinder;

    @Override
    protected void initViews() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binding must come after super.onCreate, since that call sets the content view the bound
        // fields are looked up in.
        unbinder = ButterKnife.bind(this);
        initData();
        if (getIntent() != null) {
            handleIntent(getIntent());
        }
        // The first fragment is added only when getFragments() is null; a null from createFragment adds
        // nothing.
        if (getSupportFragmentManager().getFragments() == null) {
            BaseFragment fragment = createFragment();
            if (fragment != null) {
                addFragment(fragment);
            }
        }
        FileLogger.writeLogEntry("AppActivity:" + toString());
    }

    protected void handleIntent(Intent intent) {

    }

    /**
     * 首次进入时要加载的 Fragment，可以返回 null
     */
    protected abstract BaseFragment createFragment();

    @Override
    protected void onDestroy() {
        // Views are unbound before the superclass teardown runs.
        unbinder.unbind();
        super.onDestroy();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_base;
    }

    @Override
    protected int getFragmentContainerId() {
        return R.id.fragment_container;
    }

    protected void setupSystemBars() {
        StatusBarUtils.enableTranslucentStatus(this);
        StatusBarUtils.setStatusBarDarkMode(this);
    }
}
