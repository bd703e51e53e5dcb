/*
 * Robolectric tests of the launch path: the launcher starts the splash, which loads and then opens
 * the guide on a first start or the pager after that, seeding three programs only once. A splash
 * destroyed while loading starts nothing. app, start, idle, click, seedPrograms and startNext come
 * from AppTest.
 */
package com.valdevex.bettersleep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.valdevex.bettersleep.activity.AppGuideActivity;
import com.valdevex.bettersleep.activity.ProgramPagerActivity;
import com.valdevex.bettersleep.activity.SplashActivity;
import com.valdevex.bettersleep.bean.ProgramType;
import com.valdevex.bettersleep.bean.SleepProgram;
import com.valdevex.bettersleep.bean.SleepProgramData;
import com.valdevex.bettersleep.dao.SleepProgramDao;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

public class AppStartTest extends AppTest {

    /** Starts the launcher and runs the splash's loading task and minimum display time. */
    private Intent launch() throws InterruptedException {
        // Confirms the manifest's launcher entry is the splash before starting it.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), launcher.getComponent().getClassName());
        SplashActivity splash = start(SplashActivity.class, launcher);
        assertEquals("1.0", ((TextView) splash.findViewById(R.id.version_name)).getText().toString());
        // Polls up to 200 times with 20 ms sleeps, about four seconds, because the splash's work
        // runs off the main thread and then waits out a minimum display time.
        for (int i = 0; i < 200; i++) {
            idle();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                assertTrue(splash.isFinishing());
                return next;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("the splash started nothing");
    }

    @Test
    public void firstStartSeedsTheProgramsAndShowsTheGuide() throws Exception {
        assertEquals(AppGuideActivity.class.getName(), launch().getComponent().getClassName());

        List<SleepProgramData> programs = new SleepProgramDao(app).findAllByIdAsc();
        // A first start seeds exactly three programs, named in the order of the sleep_program_name
        // array.
        assertEquals(3, programs.size());
        String[] names = app.getResources().getStringArray(R.array.sleep_program_name);
        for (int i = 0; i < 3; i++) {
            assertEquals(names[i], programs.get(i).getSleepProgram().getName());
        }
        // The third program is a monitor with no guide, and the second has two hypnosis sounds.
        SleepProgram monitor = programs.get(2).getSleepProgram();
        assertEquals(ProgramType.MONITOR, monitor.getType());
        assertEquals(null, monitor.getProgramGuide());
        assertEquals(2, programs.get(1).getSleepProgram().getProgramHypnosis().getSoundId().length);
    }

    @Test
    public void laterStartsKeepTheStoredProgramsAndOpenThePager() throws Exception {
        launch();
        SleepProgramDao dao = new SleepProgramDao(app);
        SleepProgramData first = dao.findAllByIdAsc().get(0);
        // Renaming before the second launch proves that later starts neither reseed nor overwrite
        // what is stored.
        first.getSleepProgram().setName("我的方案");
        dao.update(first.getSleepProgram(), first.getId());

        assertEquals(ProgramPagerActivity.class.getName(), launch().getComponent().getClassName());
        List<SleepProgramData> programs = dao.findAllByIdAsc();
        assertEquals(3, programs.size());
        assertEquals("我的方案", programs.get(0).getSleepProgram().getName());
    }

    @Test
    public void aSplashLeftWhileLoadingGoesNowhere() throws Exception {
        // The splash is destroyed at once, before its loading and minimum time can finish.
        Robolectric.buildActivity(SplashActivity.class).setup().pause().stop().destroy();
        // well past the loading and the minimum display time
        for (int i = 0; i < 200; i++) {
            idle();
            Thread.sleep(20);
        }
        // A final idle runs any callback posted during the last sleep before checking that no
        // activity started.
        idle();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void theGuideEntersThePager() {
        // Programs are seeded directly, since this test skips the splash that would seed them.
        seedPrograms();
        AppGuideActivity guide = start(AppGuideActivity.class, new Intent(app, AppGuideActivity.class));
        click(guide, R.id.app_guide_enter);
        assertTrue(guide.isFinishing());
        startNext(ProgramPagerActivity.class);
    }
}
