/*
 * Supplies the fragment for this SingleFragmentActivity subclass, which is a
 * PersonalCenterFragment created through newInstance with argument 0.
 */
package com.valdevex.bettersleep.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.valdevex.bettersleep.fragment.PersonalCenterFragment;

public class PersonalCenterActivity extends SingleFragmentActivity {
    @Override
    protected Fragment createFragment(FragmentActivity activity) {
        return PersonalCenterFragment.newInstance(0);
    }
}
