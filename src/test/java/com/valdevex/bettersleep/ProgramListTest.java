/*
 * Checks the program list and the editor it opens. The list shows one row per stored program, each
 * with pictures for theme, guide and hypnosis and buttons that preview their sounds; a tapped row
 * opens ProgramEditActivity, whose save button writes name and description to the database.
 * Previews are followed through AppTest's players list: a new preview ends the one before it, and
 * leaving a screen ends the last one.
 */
package com.valdevex.bettersleep;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valdevex.bettersleep.activity.ProgramEditActivity;
import com.valdevex.bettersleep.activity.ProgramListActivity;
import com.valdevex.bettersleep.dao.SleepProgramDao;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

public class ProgramListTest extends AppTest {

    @Test
    public void theListOpensTheEditorWhichSavesNameAndDescription() {
        seedPrograms();
        // Built with a controller so the list can be paused and resumed after the editor saves.
        ActivityController<ProgramListActivity> controller = Robolectric.buildActivity(ProgramListActivity.class).setup();
        ProgramListActivity list = controller.get();
        ListView listView = (ListView) list.findViewById(android.R.id.list);
        // One row for each of the three seeded programs.
        assertEquals(3, listView.getAdapter().getCount());
        // the monitor program has neither guide nor hypnosis
        View monitorRow = listView.getAdapter().getView(2, null, listView);
        // Row 2 is the monitor program: its guide label ends in the none text and its hypnosis
        // label is empty after the colon.
        assertEquals("方案引导名称：无", ((TextView) monitorRow.findViewById(R.id.item_program_guide_name)).getText().toString());
        assertEquals("方案催眠名称：", ((TextView) monitorRow.findViewById(R.id.item_program_hypnosis_name)).getText().toString());

        // A null convertView makes the adapter build a fresh row from its current data.
        View firstRow = listView.getAdapter().getView(0, null, listView);
        // each part's own picture
        assertEquals(R.drawable.theme_rain, picture(firstRow, R.id.item_program_bg_pic));
        assertEquals(R.drawable.guide_relax, picture(firstRow, R.id.item_program_guide_pic));
        assertEquals(R.drawable.wave_alpha, picture(firstRow, R.id.item_program_hypnosis_pic));
        // one preview at a time, ended when the list is left
        firstRow.findViewById(R.id.item_program_bg_sounds).performClick();
        MediaPlayer theme = lastPlayer();
        assertPlays(R.raw.theme_rain, theme);
        firstRow.findViewById(R.id.item_program_guide_sounds).performClick();
        // Starting the guide preview ended the theme preview.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(theme).getState());
        MediaPlayer guide = lastPlayer();
        assertPlays(R.raw.guide_relax, guide);

        // Clicking position 0 opens the editor on the first program.
        listView.performItemClick(firstRow, 0, 0);
        ProgramEditActivity editor = startNext(ProgramEditActivity.class);
        ((EditText) editor.findViewById(R.id.edit_program_name_input)).setText("午睡");
        ((EditText) editor.findViewById(R.id.edit_program_desc_input)).setText("二十分钟小憩");
        // This editor's typed text is checked after its save button, and the first program by id
        // is the one edited.
        click(editor, R.id.edit_program_save);

        SleepProgramDao dao = new SleepProgramDao(app);
        assertEquals("午睡", dao.findAllByIdAsc().get(0).getSleepProgram().getName());
        assertEquals("二十分钟小憩", dao.findAllByIdAsc().get(0).getSleepProgram().getDesc());
        editor.finish();
        // The pause and resume must leave the list's data updated, as a freshly built row shows
        // the saved name.
        controller.pause().resume();
        View shown = listView.getAdapter().getView(0, null, listView);
        assertEquals("方案名称：午睡", ((TextView) shown.findViewById(R.id.item_program_name)).getText().toString());
        controller.pause().stop().destroy();
        // Destroying the list ends the guide preview still playing.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(guide).getState());
    }

    private static int picture(View row, int id) {
        // Robolectric's shadow of the drawable tells which resource id it was made from.
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void theEditorsPreviewButtonsPlayTheProgramsSounds() {
        seedPrograms();
        ProgramListActivity list = start(ProgramListActivity.class, new Intent(app, ProgramListActivity.class));
        ListView listView = (ListView) list.findViewById(android.R.id.list);
        // A null row view is passed; position 0 is what picks the first program.
        listView.performItemClick(null, 0, 0);
        ProgramEditActivity editor = startNext(ProgramEditActivity.class);
        int[] buttons = { R.id.edit_program_bg_sounds, R.id.edit_program_guide_sounds, R.id.edit_program_hypnosis_sounds };
        int[] sounds = { R.raw.theme_rain, R.raw.guide_relax, R.raw.wave_alpha };
        for (int i = 0; i < buttons.length; i++) {
            click(editor, buttons[i]);
            // Buttons and sounds pair up by index: theme, guide, hypnosis.
            assertPlays(sounds[i], lastPlayer());
        }
        // one at a time
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(1)).getState());
    }
}
