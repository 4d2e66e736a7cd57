/*
 * Shared activity base: onCreate calls initWindow, locks the screen to portrait, sets the layout
 * from getLayoutId and then runs initViews, so subclasses supply those hooks and a container id.
 * addFragment swaps what that container shows.
 */
package com.df.mobilebattery.base;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.df.mobilebattery.utils.FileLogger;

public abstract class BaseActivity extends AppCompatActivity {

    protected abstract void initData();

    protected abstract void initViews();

    protected abstract int getLayoutId();

    protected abstract void initWindow();

    /**
     * 初始化窗口，设置方向
     */
    private void lockOrientation() {
        initWindow();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initWindow runs before the layout is set and initViews after it, so initViews can find
        // its views.
        lockOrientation();
        setContentView(getLayoutId());
        initViews();
        FileLogger.writeLogEntry("BaseActivity:" + this.toString());
    }

    protected void addFragment(BaseFragment fragment) {
        if (fragment != null) {
            // Replaces the container's fragment and pushes the step on the back stack, both keyed
            // by the fragment's simple class name; a null fragment is ignored.
            getSupportFragmentManager().beginTransaction()
                    .replace(getFragmentContainerId(), fragment, fragment.getClass().getSimpleName())
                    .addToBackStack(fragment.getClass().getSimpleName())
                    .commit();
        }
    }

    protected abstract int getFragmentContainerId();
}
