/*
 * Checks the main pager, which pages through the stored programs with one summary per page and
 * buttons that open the other screens for the program on show. It also checks that the page shown
 * last comes back after a destroy and a new start, that a collapsible menu holds the data-tracking
 * and personal-center buttons, and that a sliding detail layer opened by a swipe is closed by back
 * before the screen is left. Each test seeds the three built-in programs first, and previews are
 * followed through AppTest's players list.
 */
package com.valdevex.bettersleep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valdevex.bettersleep.activity.PersonalCenterActivity;
import com.valdevex.bettersleep.activity.ProgramDetailActivity;
import com.valdevex.bettersleep.activity.ProgramEditActivity;
import com.valdevex.bettersleep.activity.ProgramExecuteActivity;
import com.valdevex.bettersleep.activity.ProgramListActivity;
import com.valdevex.bettersleep.activity.ProgramPagerActivity;
import com.valdevex.bettersleep.activity.SleepAnalyzeActivity;
import com.valdevex.bettersleep.bean.SleepProgramData;
import com.valdevex.bettersleep.util.Utils;
import com.wunderlist.slidinglayer.SlidingLayer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.List;

public class ProgramPagerTest extends AppTest {

    /**
     * Casts to TextView, so each id passed must name one.
     */
    private static String text(ProgramPagerActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void pagesThroughTheProgramsShowingEachSummaryAndRemembersThePage() {
        List<SleepProgramData> programs = seedPrograms();
        ActivityController<ProgramPagerActivity> controller =
                Robolectric.buildActivity(ProgramPagerActivity.class).setup();
        ProgramPagerActivity pager = controller.get();
        // Runs work the pager posted during setup before any page is read.
        idle();
        ViewPager viewPager = (ViewPager) pager.findViewById(R.id.program_view_pager);
        assertEquals(3, viewPager.getAdapter().getCount());
        // with no page stored the pager opens on the second program
        assertEquals(1, viewPager.getCurrentItem());
        // The second program: its name, relax guide, theta then delta waves, sea theme and no
        // alarm.
        assertEquals("深度放松", text(pager, R.id.sleep_program_name));
        assertEquals("放松引导", text(pager, R.id.sleep_program_guide_name));
        assertEquals("θδ", text(pager, R.id.sleep_program_wave));
        assertEquals("海浪", text(pager, R.id.sleep_program_sounds));
        assertEquals("无闹钟", text(pager, R.id.sleep_program_alarm));
        // a page's sound preview, one at a time, ended when the pager is left
        View preview = pager.findViewById(R.id.pager_program_bg_sounds);
        preview.performClick();
        MediaPlayer first = lastPlayer();
        preview.performClick();
        // A second tap on the same button makes a new player and ends the first, so it restarts
        // the sound rather than toggling it off.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        MediaPlayer second = lastPlayer();
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(second).getState());

        viewPager.setCurrentItem(0);
        idle();
        assertEquals("快速入睡", text(pager, R.id.sleep_program_name));
        assertEquals("αθδ", text(pager, R.id.sleep_program_wave));
        // The expected text is made from the seeded program's own alarm time, formatted as hours
        // and minutes.
        assertEquals(Utils.formatTimeHHmm(programs.get(0).getSleepProgram().getProgramAlarm().getAlarmTime()),
                text(pager, R.id.sleep_program_alarm));

        viewPager.setCurrentItem(2);
        idle();
        assertEquals("睡眠监测", text(pager, R.id.sleep_program_name));
        // The monitor program shows the none text for guide, wave and sounds, and its alarm as
        // 08:00.
        assertEquals("无", text(pager, R.id.sleep_program_guide_name));
        assertEquals("无", text(pager, R.id.sleep_program_wave));
        assertEquals("无", text(pager, R.id.sleep_program_sounds));
        assertEquals("08:00", text(pager, R.id.sleep_program_alarm));

        controller.pause().stop().destroy();
        // Destroying the pager ended the second preview.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(second).getState());
        ProgramPagerActivity again = start(ProgramPagerActivity.class, new Intent(app, ProgramPagerActivity.class));
        // A new pager opens on page 2, the page shown last, not the default page 1.
        assertEquals(2, ((ViewPager) again.findViewById(R.id.program_view_pager)).getCurrentItem());
        assertEquals("睡眠监测", text(again, R.id.sleep_program_name));
    }

    @Test
    public void itsButtonsOpenEachScreenWithTheShownProgram() {
        List<SleepProgramData> programs = seedPrograms();
        ProgramPagerActivity pager = start(ProgramPagerActivity.class, new Intent(app, ProgramPagerActivity.class));
        // the monitor program, which has neither guide nor hypnosis
        ((ViewPager) pager.findViewById(R.id.program_view_pager)).setCurrentItem(2);
        // Page 2 differs from the default page, so the id checks below prove the buttons use the
        // page on show.
        idle();

        click(pager, R.id.sleep_program_list);
        // startNext takes each started intent in turn, so every click needs its own startNext
        // before the next.
        startNext(ProgramListActivity.class);
        click(pager, R.id.program_edit);
        assertEquals(programs.get(2).getId(), ((SleepProgramData) startNext(ProgramEditActivity.class).getIntent()
                .getSerializableExtra(ProgramEditActivity.EXTRA_PROGRAM)).getId());
        click(pager, R.id.sleep_program_detail);
        startNext(ProgramDetailActivity.class);
        click(pager, R.id.execute_program);
        assertEquals(programs.get(2).getId(), ((SleepProgramData) startNext(ProgramExecuteActivity.class).getIntent()
                .getSerializableExtra("sleep_program")).getId());

        View dataTrack = pager.findViewById(R.id.data_track);
        View personalCenter = pager.findViewById(R.id.personal_center);
        // The menu buttons start GONE, and one tap on the collapse indicator shows both.
        assertEquals(View.GONE, dataTrack.getVisibility());
        click(pager, R.id.collapse_indicator);
        assertEquals(View.VISIBLE, dataTrack.getVisibility());
        assertEquals(View.VISIBLE, personalCenter.getVisibility());
        click(pager, R.id.data_track);
        startNext(SleepAnalyzeActivity.class);
        click(pager, R.id.personal_center);
        PersonalCenterActivity personal = startNext(PersonalCenterActivity.class);
        // The content root's first child is the fragment's view, whose first child is the title
        // text.
        ViewGroup fragmentView = (ViewGroup) ((ViewGroup) personal.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("个人中心", ((TextView) fragmentView.getChildAt(0)).getText().toString());
        click(pager, R.id.collapse_indicator);
        // A second tap on the indicator hides both buttons again.
        assertEquals(View.GONE, dataTrack.getVisibility());
        assertEquals(View.GONE, personalCenter.getVisibility());
    }

    @Test
    public void backClosesTheOpenDetailLayerBeforeLeaving() {
        seedPrograms();
        ProgramPagerActivity pager = start(ProgramPagerActivity.class, new Intent(app, ProgramPagerActivity.class));
        SlidingLayer layer = (SlidingLayer) pager.findViewById(R.id.slidingLayer1);
        assertFalse(layer.isOpened());
        // a swipe up from the bottom edge opens it
        View root = pager.getWindow().getDecorView();
        // The swipe runs down the middle of the screen, starting 2 px above the bottom.
        float x = root.getWidth() / 2f;
        float bottom = root.getHeight() - 2;
        long now = SystemClock.uptimeMillis();
        // One stream sharing down time now: down, a move 200 px up after 50 ms, and up there after
        // 100 ms.
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, bottom, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, x, bottom - 200, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x, bottom - 200, 0));
        assertTrue(layer.isOpened());

        // onKeyDown returns true for back while the layer is open: the layer closes and the
        // activity does not finish.
        assertTrue(pager.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(layer.isOpened());
        assertFalse(pager.isFinishing());
    }
}
