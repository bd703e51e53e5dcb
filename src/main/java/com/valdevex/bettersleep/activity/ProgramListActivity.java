/*
 * Supplies the fragment for this SingleFragmentActivity subclass, which is a ProgramListFragment
 * created through newInstance with argument 0.
 */
package com.valdevex.bettersleep.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.valdevex.bettersleep.fragment.ProgramListFragment;

public class ProgramListActivity extends SingleFragmentActivity {
    @Override
    protected Fragment createFragment(FragmentActivity activity) {
        return ProgramListFragment.newInstance(0);
    }
}
