/*
 * Sets up a simple screen. It styles the status and navigation bars through ImmersionBar, makes
 * the back button run the activity's back navigation, rounds two cards and then calls an empty
 * data hook; binding and context come from BaseActivity.
 */
package com.app.cjrjk;

import android.os.Bundle;
import android.view.View;

import com.app.cjrjk.base.BaseActivity;
import com.app.cjrjk.databinding.ActivityAaaBinding;
import com.gyf.immersionbar.ImmersionBar;

import utils.Utils;

public class AaaActivity extends BaseActivity<ActivityAaaBinding> {
    @Override
    public void initActivity(Bundle saveView) {
        // 沉浸式状态栏
        ImmersionBar immersionBar = ImmersionBar.with(this);
        immersionBar.fitsSystemWindows(true);
        immersionBar.statusBarColor(R.color.window_bg);
        immersionBar.navigationBarColor(R.color.white);
        immersionBar.statusBarDarkFont(false);
        int mNightModeFlags = getResources().getConfiguration().uiMode; // 当前屏幕模式
        // 33：夜间模式
        immersionBar.navigationBarDarkIcon(mNightModeFlags != 33);
        // The setter calls above only configure the ImmersionBar instance, and init() applies all
        // of them at once.
        immersionBar.init();

        binding.back.setOnClickListener(this::onBackClick);

        // cardOne passes zero for two of its four radii, while cardTwo uses 24 for all four.
        Utils.setCorners(context, binding.cardOne, 18, 18, 0, 0);
        Utils.setCorners(context, binding.cardTwo, 24, 24, 24, 24);

        initData();
    }

    private void onBackClick(View view) {
        onBackPressed();
    }

    private void initData() {
    }
}
