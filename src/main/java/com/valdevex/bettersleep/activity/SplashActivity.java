/*
 * The launch entry point, which shows a SplashFragment made with an empty string as its only
 * fragment.
 */
package com.valdevex.bettersleep.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.valdevex.bettersleep.fragment.SplashFragment;

/**
 * 启动屏，应用入口
 */
public class SplashActivity extends SingleFragmentActivity {
    @Override
    protected Fragment createFragment(FragmentActivity activity) {
        return SplashFragment.newInstance("");
    }
}
