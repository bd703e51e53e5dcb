/*
 * Checks the screen that runs a program: it plays the program's sounds, starts sleep monitoring,
 * sets the wake alarm, and undoes all three on exit. Each test opens it with a built-in program as
 * the 'sleep_program' extra and follows the MediaPlayers it creates, in order, through AppTest's
 * players list. Volume sliders are checked against the players' left volume, the progress ring
 * against the main looper's clock, and the service and alarm through Robolectric's shadows of the
 * application and AlarmManager.
 */
package com.valdevex.bettersleep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.valdevex.bettersleep.activity.ProgramExecuteActivity;
import com.valdevex.bettersleep.bean.SleepProgramData;
import com.valdevex.bettersleep.sleepanalysis.SleepAnalysisService;
import com.valdevex.bettersleep.widget.RoundProgressBar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.time.Duration;
import java.util.Calendar;

public class ProgramExecuteTest extends AppTest {

    @Test
    public void theExecuteScreenPlaysShowsItsVolumePanelAndRingAndExits() throws Exception {
        SleepProgramData program = seedPrograms().get(0);
        // Built with a controller so the test can destroy it at the end and look at the cache.
        ActivityController<ProgramExecuteActivity> controller = Robolectric.buildActivity(ProgramExecuteActivity.class,
                new Intent(app, ProgramExecuteActivity.class).putExtra("sleep_program", program)).setup();
        ProgramExecuteActivity execute = controller.get();
        // the theme's picture, decoded off the main thread, is the background
        ImageView background = (ImageView) execute.findViewById(R.id.imageView);
        // The loop alternates real 20 ms sleeps with running the main looper, up to 100 rounds,
        // about two seconds, until the background drawable is set.
        for (int i = 0; i < 100 && background.getDrawable() == null; i++) {
            Thread.sleep(20);
            idle();
        }
        assertEquals(48, ((BitmapDrawable) background.getDrawable()).getBitmap().getWidth());

        // theme, guide and the first hypnosis wave
        assertEquals(3, players.size());
        // Players are made in the order theme, guide, hypnosis, which indexes 0 to 2 rely on.
        assertPlays(R.raw.theme_rain, players.get(0));
        assertPlays(R.raw.guide_relax, players.get(1));
        assertPlays(R.raw.wave_alpha, players.get(2));

        // monitoring starts for this program, and the alarm is set for the next 7:30
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(SleepAnalysisService.class.getName(), service.getComponent().getClassName());
        // The default -2 makes a missing 'sleepProgramId' extra fail the check.
        assertEquals(program.getId(), service.getIntExtra("sleepProgramId", -2));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        Calendar wakeup = Calendar.getInstance();
        // Exactly one alarm is scheduled, at 7:30, after now and at most 24 * 60 * 60 * 1000 = 86
        // 400 000 ms ahead, so today's 7:30 if still to come, else tomorrow's.
        assertEquals(1, alarms.getScheduledAlarms().size());
        wakeup.setTimeInMillis(alarms.peekNextScheduledAlarm().triggerAtTime);
        assertEquals(7, wakeup.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, wakeup.get(Calendar.MINUTE));
        assertTrue(wakeup.getTimeInMillis() > System.currentTimeMillis());
        assertTrue(wakeup.getTimeInMillis() - System.currentTimeMillis() <= 24 * 60 * 60 * 1000);

        View volumes = execute.findViewById(R.id.volume_container);
        assertEquals(View.INVISIBLE, volumes.getVisibility());
        // One button toggles the volume panel between INVISIBLE and VISIBLE.
        click(execute, R.id.volume_setting);
        assertEquals(View.VISIBLE, volumes.getVisibility());
        ((SeekBar) execute.findViewById(R.id.theme_volume)).setProgress(40);
        // Slider progress 40 gives the theme player volume 0.4.
        assertEquals(0.4f, shadowOf(players.get(0)).getLeftVolume(), 0.001f);
        click(execute, R.id.volume_setting);
        assertEquals(View.INVISIBLE, volumes.getVisibility());

        // 60 minutes of play: the ring moves a step every 36 seconds
        RoundProgressBar ring = (RoundProgressBar) execute.findViewById(R.id.time_progress);
        // Six minutes of looper time is 360 s, ten steps of 36 s on a ring of 3600 / 36 = 100
        // steps; 9 to 11 allows a step either way for where the first tick falls.
        idleFor(Duration.ofMinutes(6));
        assertTrue(ring.getProgress() >= 9 && ring.getProgress() <= 11);

        click(execute, R.id.exit_program);
        // Exit finishes the activity, takes all three players to END, stops the monitoring service
        // and clears the alarm.
        assertTrue(execute.isFinishing());
        for (int i = 0; i < 3; i++) {
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(i)).getState());
        }
        assertEquals(SleepAnalysisService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertNull(alarms.peekNextScheduledAlarm());
        // leaving writes the picture to the disk cache
        controller.pause().stop().destroy();
        // Counts the files directly in cacheDir/images; exactly one is expected.
        assertEquals(1, new File(app.getCacheDir(), "images").list().length);
    }

    @Test
    public void aGuideSwitchedOffIsNotPlayedAndItsSliderDoesNothing() {
        // as the sound editor's switch leaves it
        SleepProgramData program = seedPrograms().get(0);
        // The flag is changed on the program before it goes into the intent, so the screen reads
        // it from the extra. Only two players are made, so index 1 is the hypnosis wave.
        program.getSleepProgram().getProgramGuide().setIsOn(false);
        ProgramExecuteActivity execute = start(ProgramExecuteActivity.class, new Intent(app, ProgramExecuteActivity.class)
                .putExtra("sleep_program", program));
        assertEquals(2, players.size());
        assertPlays(R.raw.theme_rain, players.get(0));
        assertPlays(R.raw.wave_alpha, players.get(1));
        click(execute, R.id.volume_setting);
        ((SeekBar) execute.findViewById(R.id.guide_volume)).setProgress(40);
        ((SeekBar) execute.findViewById(R.id.wave_volume)).setProgress(30);
        // The guide slider has no player to act on; the wave slider at 30 sets the hypnosis player
        // to 0.3.
        assertEquals(0.3f, shadowOf(players.get(1)).getLeftVolume(), 0.001f);
    }

    @Test
    public void withoutAProgramTheScreenIsBlankAndRunsNothing() {
        // No 'sleep_program' extra: the screen shows its blank text, makes no player and starts no
        // service.
        ProgramExecuteActivity execute = start(ProgramExecuteActivity.class, new Intent(app, ProgramExecuteActivity.class));
        assertEquals("没有执行方案数据", ((TextView) execute.findViewById(R.id.program_execute_blank)).getText().toString());
        assertTrue(players.isEmpty());
        assertNull(shadowOf(app).getNextStartedService());
    }
}
