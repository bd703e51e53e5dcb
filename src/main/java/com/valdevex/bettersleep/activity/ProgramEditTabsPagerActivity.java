/*
 * Reads a SleepProgramData from the launching intent and edits it across a three-page ViewPager: a
 * summary page, a sound page and an alarm page, each fragment made from that same program
 * reference. A TabView gets one tab per TABS entry. Two listeners keep tab and page in step: a
 * tapped tab moves the pager, and a page that settles by swiping selects its tab. The last
 * setSelection marks the tab for the page shown at start, since the page listener fires only on
 * later changes.
 */
package com.valdevex.bettersleep.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.valdevex.bettersleep.R;
import com.valdevex.bettersleep.bean.SleepProgramData;
import com.valdevex.bettersleep.fragment.ProgramEditAbstractFragment;
import com.valdevex.bettersleep.fragment.ProgramEditAlarmFragment;
import com.valdevex.bettersleep.fragment.ProgramEditSoundFragment;
import com.valdevex.bettersleep.widget.TabView;

/**
 * 编辑方案：摘要、声音、闹钟三个标签页
 */
public class ProgramEditTabsPagerActivity extends FragmentActivity {
    /**
     * Its length is the page count, and positions 0, 1 and 2 match the getItem cases in the same
     * order as these titles.
     */
    private static final String[] TABS = { "摘要", "声音", "闹钟" };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_program_edit_tabs);
        // Null when the intent carries nothing under this key; each fragment then gets null.
        final SleepProgramData sleepProgramData = (SleepProgramData) getIntent()
                .getSerializableExtra(ProgramEditAbstractFragment.SLEEP_PROGRAM);
        final ViewPager viewPager = (ViewPager) findViewById(R.id.program_edit_pager);
        // A state adapter may drop fragments that are off screen and make them again from getItem,
        // so each call must build a fresh instance.
        viewPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return TABS.length;
            }

            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case 0:
                        return ProgramEditAbstractFragment.newInstance(sleepProgramData);
                    case 1:
                        return ProgramEditSoundFragment.newInstance(sleepProgramData);
                    default:
                        // The default covers position 2, the alarm page, and would also catch any
                        // position beyond it.
                        return ProgramEditAlarmFragment.newInstance(sleepProgramData);
                }
            }
        });

        final TabView tabView = (TabView) findViewById(R.id.program_edit_tabs);
        tabView.setView(R.layout.tab_item, 0, 0);
        for (String tab : TABS) {
            tabView.addItem(tab);
        }
        // A tapped tab shows its page, and a swiped page selects its tab.
        tabView.setOnTabFocusChangedListener(new TabView.OnTabFocusChangedListener() {
            @Override
            public void onTabFoucsChanged(TabView tabView, View view, int newFocus, int oldFocus) {
                viewPager.setCurrentItem(newFocus);
            }
        });
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                tabView.setSelection(position);
            }
        });
        // Without this call no tab looks selected on the first page, because adding items does not
        // select one.
        tabView.setSelection(viewPager.getCurrentItem());
    }
}
