/*
 * Checks the sleep record screens against nights written straight into the sleep data store. It
 * covers the analysis screen's pager, figures, share text and rings, its delete confirmation and
 * empty state, and the order of the tracking list. Each test seeds its nights with the night
 * helper before starting an activity, and then reads the screen's views. The expected times and
 * durations are traced from one curve point per 6 seconds, which is 600 points an hour.
 */
package com.valdevex.bettersleep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valdevex.bettersleep.activity.DataTrackingActivity;
import com.valdevex.bettersleep.activity.SleepAnalyzeActivity;
import com.valdevex.bettersleep.dao.SleepDataDao;
import com.valdevex.bettersleep.widget.RoundProgressBar;

import org.achartengine.GraphicalView;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.Calendar;

public class SleepAnalyzeTest extends AppTest {
    /**
     * One hour in milliseconds (3,600,000). It fits in an int before widening, and turns a night's
     * hours into its end time and duration.
     */
    private static final long HOUR = 60 * 60 * 1000;

    /** Stores a night that began daysAgo at 23:00: light for its first 20 minutes, then deep. */
    private void night(int daysAgo, double hours, int programId) {
        Calendar start = Calendar.getInstance();
        // Only the day, hour and minute are moved. The seconds and milliseconds stay as they were
        // at the call, and the expectations read the times only to the minute.
        start.add(Calendar.DAY_OF_MONTH, -daysAgo);
        start.set(Calendar.HOUR_OF_DAY, 23);
        start.set(Calendar.MINUTE, 0);
        // 600 points an hour, one per 6 seconds: 8 hours gives 4800 points and 8.5 gives 5100, and
        // the cast truncates any fraction. A night under a third of an hour would have fewer than
        // 200 points, and the fill below would then throw.
        double[] curve = new double[(int) (hours * 600)];
        Arrays.fill(curve, 0.8);
        // The first 200 points, 20 minutes at 6 seconds each, are set to 0.3 and the rest stay at
        // 0.8.
        Arrays.fill(curve, 0, 200, 0.3);
        long begin = start.getTimeInMillis();
        // The end time is begin plus the same duration passed after it, so an 8-hour night from
        // 23:00 ends at 07:00. Going by StorageTest, the 0 is the synced flag and the last
        // argument is the program id, with -1 used for a night with no program.
        new SleepDataDao(app).add(curve, begin, begin + (long) (hours * HOUR), -1, (long) (hours * HOUR), 0, programId);
    }

    /**
     * Throws a ClassCastException if the id does not belong to a TextView.
     */
    private static String text(SleepAnalyzeActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void itShowsTheNewestNightAndPagesToTheOthers() {
        // Only the later night gets this program, so the name and wave checked below belong to the
        // newest night.
        int programId = seedPrograms().get(0).getId();
        night(2, 6, -1);
        night(1, 8, programId);
        // Pages run oldest first, so the newest night is page 1 of 2.
        SleepAnalyzeActivity analysis = start(SleepAnalyzeActivity.class, new Intent(app, SleepAnalyzeActivity.class));

        ViewPager curves = (ViewPager) analysis.findViewById(R.id.sleep_record_curve);
        assertEquals(2, curves.getAdapter().getCount());
        assertEquals(1, curves.getCurrentItem());
        assertTrue(curves.getChildAt(0) instanceof GraphicalView);
        assertEquals(View.GONE, analysis.findViewById(R.id.sleep_record_loading).getVisibility());
        // On the last page the next button is hidden.
        assertEquals(View.INVISIBLE, analysis.findViewById(R.id.sleep_record_next).getVisibility());
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -1);
        // Only the text after the month character is compared, so the check does not depend on how
        // the month is written.
        assertEquals(day.get(Calendar.DAY_OF_MONTH) + "日", text(analysis, R.id.sleep_record_month_day)
                .substring(text(analysis, R.id.sleep_record_month_day).indexOf("月") + 1));
        assertEquals("8小时0分钟", text(analysis, R.id.sleep_record_duration));
        assertEquals("23:00", text(analysis, R.id.sleep_record_detail_go_bed_time));
        // 200 light points of 6 seconds: 20 minutes to fall asleep
        assertEquals("20", text(analysis, R.id.sleep_record_detail_fall_asleep_duration));
        assertEquals("23:20", text(analysis, R.id.sleep_record_detail_fall_asleep_time));
        // 8 hours minus the 20 light minutes gives 7 hours 40 minutes of deep sleep.
        assertEquals("7小时40分钟", text(analysis, R.id.sleep_record_detail_deep_sleep_duration));
        assertEquals("快速入睡", text(analysis, R.id.sleep_program_name));
        assertEquals("αθδ", text(analysis, R.id.sleep_program_wave));
        RoundProgressBar duration = (RoundProgressBar) analysis.findViewById(R.id.sleep_duration);
        RoundProgressBar score = (RoundProgressBar) analysis.findViewById(R.id.sleep_score);
        // For 8 hours, SleepRulesTest has duration_score(8, 8) at about 99.9, and this ring shows
        // 99.
        assertEquals(99, duration.getProgress());
        assertTrue(score.getProgress() > 60);
        // longer than the night before: its duration shows no fall
        assertFalse(analysis.findViewById(R.id.sleep_duration_arrow).isSelected());

        click(analysis, R.id.sleep_record_share);
        // The started activity carries the send intent inside EXTRA_INTENT, so that inner intent
        // is the one read here.
        Intent share = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        String shared = share.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(shared, shared.contains(text(analysis, R.id.sleep_record_month_day)) && shared.contains("23:00")
                && shared.contains("睡眠得分 " + score.getProgress()));

        // Going back reaches the 6-hour night. Its ring falls below 99, and on the first page the
        // previous button is hidden.
        click(analysis, R.id.sleep_record_previous);
        assertEquals(0, curves.getCurrentItem());
        assertEquals("6小时0分钟", text(analysis, R.id.sleep_record_duration));
        assertTrue(duration.getProgress() < 99);
        assertEquals(View.INVISIBLE, analysis.findViewById(R.id.sleep_record_previous).getVisibility());
    }

    @Test
    public void itDeletesANightOnlyOnceConfirmedAndSaysWhenThereIsNone() {
        night(1, 7, -1);
        SleepAnalyzeActivity analysis = start(SleepAnalyzeActivity.class, new Intent(app, SleepAnalyzeActivity.class));
        click(analysis, R.id.sleep_record_delete);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The negative button must leave the night stored. idle lets queued work run before the
        // store is read.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(1, new SleepDataDao(app).findAllByIdAsc().size());

        click(analysis, R.id.sleep_record_delete);
        // The positive button deletes the only night. The loading view then shows again, carrying
        // the nothing-recorded text.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, new SleepDataDao(app).findAllByIdAsc().size());
        assertEquals(View.VISIBLE, analysis.findViewById(R.id.sleep_record_loading).getVisibility());
        assertEquals(app.getString(R.string.sleep_record_nothing), text(analysis, R.id.sleep_record_loading));
    }

    @Test
    public void dataTrackingListsTheNightsNewestFirst() {
        night(2, 6, -1);
        night(1, 8.5, -1);
        // The 8.5-hour night from 23:00 ends at 07:30 and comes first; the 6-hour night ends at
        // 05:00. Only the end of each item's text is checked.
        DataTrackingActivity tracking = start(DataTrackingActivity.class, new Intent(app, DataTrackingActivity.class));
        ListView list = (ListView) tracking.findViewById(android.R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(list.getAdapter().getItem(0).toString().endsWith("23:00 - 07:30  8小时30分钟"));
        assertTrue(list.getAdapter().getItem(1).toString().endsWith("23:00 - 05:00  6小时0分钟"));
    }
}
