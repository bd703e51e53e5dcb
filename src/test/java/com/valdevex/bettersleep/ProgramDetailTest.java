/*
 * Checks the program detail screen and the three-tab program editor against what ends up in the
 * database. Each test seeds the built-in programs through AppTest, opens a screen on one of them
 * by intent, drives its views as a user would, and then reads the program back through
 * SleepProgramDao. Time pickers are answered through the dialog shown last, and the expected alarm
 * is built for today on the device clock. Sound previews are followed through AppTest's players
 * list, by state and data source. The last test builds a TabView in code, outside any activity.
 */
package com.valdevex.bettersleep;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.Switch;
import android.widget.TextView;

import com.valdevex.bettersleep.activity.ProgramDetailActivity;
import com.valdevex.bettersleep.activity.ProgramEditTabsPagerActivity;
import com.valdevex.bettersleep.bean.SleepProgram;
import com.valdevex.bettersleep.bean.SleepProgramData;
import com.valdevex.bettersleep.dao.SleepProgramDao;
import com.valdevex.bettersleep.widget.TabView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.List;

public class ProgramDetailTest extends AppTest {

    /** Sets the time in the time picker the screen shows, and confirms it. */
    private static void pickTime(int hour, int minute) {
        // Takes whichever dialog was shown last, so this must run right after the click that opens
        // the time picker. The positive button runs the dialog's set listener, and idle() lets
        // posted work finish before the test reads the database.
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateTime(hour, minute);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Today's date on the device calendar with the given hour and minute and zero seconds and
     * milliseconds. For 6, 45 it is 06:45:00.000 today, and the assertions expect exactly that
     * stored, even when the moment has already passed.
     */
    private static long today(int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * Reads the program fresh on each call, so the checks see what was saved and not the object
     * the screen holds.
     */
    private SleepProgram stored(int id) {
        return new SleepProgramDao(app).findById(id);
    }

    @Test
    public void theDetailSetsTheAlarmAndOpensTheTabEditor() {
        // The second built-in program, which starts with the no-alarm prompt text.
        SleepProgramData program = seedPrograms().get(1);
        // Built with a controller rather than start, so the same detail instance can later be
        // paused, stopped and restarted as Android does when another activity covers it and then
        // closes.
        ActivityController<ProgramDetailActivity> controller = Robolectric.buildActivity(ProgramDetailActivity.class,
                new Intent(app, ProgramDetailActivity.class).putExtra(ProgramDetailActivity.EXTRA_PROGRAM_DETAIL, program))
                .setup();
        ProgramDetailActivity detail = controller.get();
        TextView alarm = (TextView) detail.findViewById(R.id.edit_program_alarm);
        assertEquals("未设置闹钟，点击设置闹钟时间", alarm.getText().toString());

        click(detail, R.id.edit_program_alarm);
        pickTime(6, 45);
        // Picking the time stores the alarm at once; no save button is pressed.
        assertEquals(today(6, 45), stored(program.getId()).getProgramAlarm().getAlarmTime());

        click(detail, R.id.edit_sleep_program);
        // The detail is paused and stopped before the editor starts, in the order Android uses
        // when a new activity covers it.
        controller.pause().stop();
        ProgramEditTabsPagerActivity editor = startNext(ProgramEditTabsPagerActivity.class);
        // The editor gets the program as the 'sleep_program' extra, delivered parcelled by
        // startNext, so it holds a copy; the id ties it to the stored row.
        assertEquals(program.getId(), ((SleepProgramData) editor.getIntent()
                .getSerializableExtra("sleep_program")).getId());
        ((EditText) editor.findViewById(R.id.edit_program_name_input)).setText("安睡");
        // The typed name is already stored, as the tab test shows the name field saves as it
        // changes.
        editor.finish();

        // back on the detail, which shows the edit and keeps it when the alarm changes again
        controller.restart().resume();
        // The intent still carries the old name, so this passes only if the detail shows the name
        // now stored.
        assertEquals("安睡", ((TextView) detail.findViewById(R.id.edit_program_name_value)).getText().toString());
        click(detail, R.id.edit_program_alarm);
        pickTime(7, 0);
        // Setting the alarm a second time must not write back the name the detail was opened with.
        assertEquals(today(7, 0), stored(program.getId()).getProgramAlarm().getAlarmTime());
        assertEquals("安睡", stored(program.getId()).getName());
        // and the editor opens again on the edit
        click(detail, R.id.edit_sleep_program);
        // A second editor must open on the edited name, not on the program first passed to the
        // detail.
        editor = startNext(ProgramEditTabsPagerActivity.class);
        assertEquals("安睡", ((EditText) editor.findViewById(R.id.edit_program_name_input)).getText().toString());
    }

    @Test
    public void theMonitorProgramsDetailOffersNoSoundEditing() {
        // The third built-in program is the monitor program. Its edit button is INVISIBLE, which
        // keeps its space in the layout, and it shows its no-guide text and a 25-minute duration.
        SleepProgramData monitor = seedPrograms().get(2);
        ProgramDetailActivity detail = start(ProgramDetailActivity.class, new Intent(app, ProgramDetailActivity.class)
                .putExtra(ProgramDetailActivity.EXTRA_PROGRAM_DETAIL, monitor));
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.edit_sleep_program).getVisibility());
        assertEquals("睡眠监测方案，无引导",
                ((TextView) detail.findViewById(R.id.edit_program_guide_name)).getText().toString());
        assertEquals("方案持续时间：25分钟", ((TextView) detail.findViewById(R.id.edit_program_duration)).getText().toString());
    }

    @Test
    public void theTabEditorsThreeTabsSaveWhatTheyChange() throws Exception {
        List<SleepProgramData> programs = seedPrograms();
        SleepProgramData program = programs.get(0);
        ActivityController<ProgramEditTabsPagerActivity> controller = Robolectric.buildActivity(
                ProgramEditTabsPagerActivity.class,
                new Intent(app, ProgramEditTabsPagerActivity.class).putExtra("sleep_program", program)).setup();
        ProgramEditTabsPagerActivity editor = controller.get();
        TabView tabs = (TabView) editor.findViewById(R.id.program_edit_tabs);
        ViewPager pager = (ViewPager) editor.findViewById(R.id.program_edit_pager);
        // The editor opens on tab 0, the page holding name and description.
        assertEquals(0, tabs.getSelection());

        // name and description
        ((EditText) editor.findViewById(R.id.edit_program_name_input)).setText("安睡");
        ((EditText) editor.findViewById(R.id.edit_program_desc_input)).setText("雨夜");
        // Name and description were stored as they were typed, with no save step.
        assertEquals("安睡", stored(program.getId()).getName());
        assertEquals("雨夜", stored(program.getId()).getDesc());

        // a tapped tab shows its page: play time, theme, guide and hypnosis
        tabs.getViewByPosition(1).performClick();
        idle();
        assertEquals(1, pager.getCurrentItem());
        click(editor, R.id.edit_program_duration_container);
        // The duration row made a player; it is kept to check that the next preview lets it go.
        MediaPlayer silent = lastPlayer();
        assertEquals(View.VISIBLE, editor.findViewById(R.id.program_duration_picker_container).getVisibility());
        NumberPicker picker = (NumberPicker) editor.findViewById(R.id.program_duration_picker);
        // as a scroll of the picker changes it
        Method setValue = NumberPicker.class.getDeclaredMethod("setValueInternal", int.class, boolean.class);
        setValue.setAccessible(true);
        // setValueInternal with true runs the picker's value-change listener as a user scroll
        // would; plain setValue does not notify it. Value 3 is shown as 30 minutes and stored as
        // 3.
        setValue.invoke(picker, 3, true);
        assertEquals("30分钟", ((TextView) editor.findViewById(R.id.edit_program_duration)).getText().toString());
        assertEquals(3, stored(program.getId()).getProgramPlayDuration().getDurationTime());

        click(editor, R.id.edit_program_bg_name1);
        assertPlays(R.raw.theme_sea, lastPlayer());
        // the row's tap played nothing, and its player is let go with the next tap
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(silent).getState());
        assertEquals(R.raw.theme_sea, stored(program.getId()).getProgramTheme().getSoundId());
        // Tapping the second theme row stores the sea sound and moves the selected flag from row 0
        // to row 1.
        assertEquals(View.VISIBLE, editor.findViewById(R.id.edit_program_bg_name_flag1).getVisibility());
        assertEquals(View.GONE, editor.findViewById(R.id.edit_program_bg_name_flag0).getVisibility());

        click(editor, R.id.edit_program_guide_name1);
        assertEquals(R.raw.guide_breath, stored(program.getId()).getProgramGuide().getSoundId());
        ((Switch) editor.findViewById(R.id.edit_program_guide_name_switch)).setChecked(false);
        assertFalse(stored(program.getId()).getProgramGuide().isOn());
        // The guide switch is stored at once, and turning it off hides the guide list with GONE.
        assertEquals(View.GONE, editor.findViewById(R.id.edit_program_guide_container).getVisibility());

        click(editor, R.id.edit_program_hypnosis_name1);
        // The hypnosis choice stores an array; the second row holds theta then delta, in that
        // order.
        assertArrayEquals(new int[] { R.raw.wave_theta, R.raw.wave_delta },
                stored(program.getId()).getProgramHypnosis().getSoundId());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.edit_program_hypnosis_name_flag1).getVisibility());

        // a swiped page selects its tab: the alarm
        pager.setCurrentItem(2);
        idle();
        // Swiping the pager to page 2 selects tab 2, the other direction of the tab and page link.
        assertEquals(2, tabs.getSelection());
        click(editor, R.id.edit_program_alarm);
        pickTime(22, 5);
        SleepProgram saved = stored(program.getId());
        assertEquals(today(22, 5), saved.getProgramAlarm().getAlarmTime());
        // The alarm saved on page 2 keeps the name typed on page 0.
        assertEquals("安睡", saved.getName());

        // leaving the editor ends the looping preview
        MediaPlayer preview = lastPlayer();
        // The last player is the hypnosis preview, playing its first sound, theta.
        assertPlays(R.raw.wave_theta, preview);
        controller.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(preview).getState());
    }

    @Test
    public void withTheAlarmStreamMutedTheSoundTabPreviewsNothingAndCanBeLeft() {
        SleepProgramData program = seedPrograms().get(0);
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_ALARM, 0, 0);
        ActivityController<ProgramEditTabsPagerActivity> controller = Robolectric.buildActivity(
                ProgramEditTabsPagerActivity.class,
                new Intent(app, ProgramEditTabsPagerActivity.class).putExtra("sleep_program", program)).setup();
        click(controller.get(), R.id.edit_program_bg_name1);
        MediaPlayer silent = lastPlayer();
        // as a device's player, which refuses to stop one that never started
        shadowOf(silent).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
        assertEquals(ShadowMediaPlayer.State.INITIALIZED, shadowOf(silent).getState());
        assertEquals(R.raw.theme_sea, stored(program.getId()).getProgramTheme().getSoundId());
        controller.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(silent).getState());
    }

    @Test
    public void aTabViewWithoutItsItemLayoutListsNoTabs() {
        // A TabView made in code has no item layout: addItem returns null until setView gives it
        // one, after which a text item becomes a TextView at position 0, even with the view
        // disabled.
        TabView tabs = new TabView(app, null);
        assertNull(tabs.addItem(R.string.app_name, R.drawable.guide_relax));
        tabs.setEnabled(false);
        tabs.setView(R.layout.tab_item, 0, 0);
        tabs.addItem("摘要");
        assertEquals("摘要", ((TextView) tabs.getViewByPosition(0)).getText().toString());
    }
}
