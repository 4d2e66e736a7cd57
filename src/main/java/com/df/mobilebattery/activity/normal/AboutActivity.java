/*
 * Shows the about screen. initData applies the system bars and writes a fixed "V1.0.02" label, the
 * close button finishes the activity, and the logo tap does nothing.
 */
package com.df.mobilebattery.activity.normal;

import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.battery.saver.R;
import com.df.mobilebattery.base.AppActivity;
import com.df.mobilebattery.base.BaseFragment;

public class AboutActivity extends AppActivity
{
    @BindView(R.id.tv_version)
    TextView tvVersion;

    @OnClick(R.id.close)
    void back()
    {
        finish();
    }

    @OnClick(R.id.about_logo_imageview)
    void aboutBuild()
    {

    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.activity_about;
    }

    @Override
    protected void initWindow()
    {

    }

    @Override
    protected void initViews()
    {

    }

    @Override
    protected void initData()
    {
        setupSystemBars();
        tvVersion.setText(String.format("V%s", "1.0.02"));
    }

    @Override
    protected BaseFragment createFragment()
    {
        return null;
    }


}
