/*
 * Builds a ProgramEditFragment from the SleepProgramData that the launching intent carries under
 * EXTRA_PROGRAM.
 */
package com.valdevex.bettersleep.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.valdevex.bettersleep.bean.SleepProgramData;
import com.valdevex.bettersleep.fragment.ProgramEditFragment;

/**
 * 编辑程序
 */
public class ProgramEditActivity extends SingleFragmentActivity {

 public static final String EXTRA_PROGRAM="sleep_program";

    @Override
    protected Fragment createFragment(FragmentActivity activity) {
        // getSerializableExtra gives null when the intent lacks the extra, and that value goes to
        // newInstance unchanged.
        SleepProgramData mSleepProgramData=(SleepProgramData) activity.getIntent().getSerializableExtra(EXTRA_PROGRAM) ;
        return ProgramEditFragment.newInstance(mSleepProgramData);
    }

}
