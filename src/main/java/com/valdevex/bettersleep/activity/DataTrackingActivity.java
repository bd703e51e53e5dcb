/*
 * Supplies the fragment for this SingleFragmentActivity subclass, which is a DataTrackingFragment
 * created through newInstance with argument 0.
 */
package com.valdevex.bettersleep.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.valdevex.bettersleep.fragment.DataTrackingFragment;

public class DataTrackingActivity extends SingleFragmentActivity {
    @Override
    protected Fragment createFragment(FragmentActivity activity) {
        return DataTrackingFragment.newInstance(0);
    }
}
