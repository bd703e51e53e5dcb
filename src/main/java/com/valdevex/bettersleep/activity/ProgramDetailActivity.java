/*
 * Builds a ProgramDetailFragment from the SleepProgramData that the launching intent carries under
 * EXTRA_PROGRAM_DETAIL, and plays the hold and top_down animations when the screen closes.
 */
package com.valdevex.bettersleep.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.valdevex.bettersleep.R;
import com.valdevex.bettersleep.bean.SleepProgramData;
import com.valdevex.bettersleep.fragment.ProgramDetailFragment;

/**
 * 程序文件详细信息
 */
public class ProgramDetailActivity extends SingleFragmentActivity {
 public static final String EXTRA_PROGRAM_DETAIL="sleep_program_detail";
    @Override
    protected Fragment createFragment(FragmentActivity activity) {
        SleepProgramData mSleepProgramData=(SleepProgramData) activity.getIntent().getSerializableExtra(EXTRA_PROGRAM_DETAIL);
        return ProgramDetailFragment.newInstance(mSleepProgramData);
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish so the exit uses top_down, the counterpart of the bottom_up
        // entry that the pager screen sets.
        overridePendingTransition(R.anim.hold, R.anim.top_down);
    }
}
