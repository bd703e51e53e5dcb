package com.valdevex.bettersleep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;

import com.valdevex.bettersleep.bean.SleepProgram;
import com.valdevex.bettersleep.bean.SleepProgramData;
import com.valdevex.bettersleep.bean.SleepProgramLab;
import com.valdevex.bettersleep.dao.SleepProgramDao;
import com.valdevex.bettersleep.database.DatabaseHelper;
import com.valdevex.bettersleep.sleepanalysis.SleepAnalysisSensors;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Each test gets a new app: the process-wide singletons that Robolectric keeps between tests are
 * cleared, and the device side is set up as a phone would have it (sound on, media it can play).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected Application app;
    /** Every MediaPlayer the app creates, in order. */
    protected final List<MediaPlayer> players = new ArrayList<MediaPlayer>();

    @Before
    public void newApp() throws Exception {
        // Clears every static field typed as its own class, so the next get() builds a fresh
        // instance on this test's application; a singleton left from an earlier test would keep
        // that test's context and data.
        for (Class<?> c : new Class<?>[] { DatabaseHelper.class, SleepAnalysisSensors.class, SleepProgramLab.class }) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getType() == c && java.lang.reflect.Modifier.isStatic(f.getModifiers())) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        app = RuntimeEnvironment.getApplication();
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_ALARM, 5, 0);
        // Every source reports 60000 ms of sound and no preparation delay, so prepare completes at
        // once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // Players are kept in creation order; lastPlayer and the index checks in the tests rely on
        // it.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // a raw resource's sound is told by where it starts in the resource package
        DataSource.setFileDescriptorTransform((fd, offset) -> "offset " + offset);
    }

    /** The built-in programs, stored as the first start stores them. */
    protected List<SleepProgramData> seedPrograms() {
        SleepProgramDao dao = new SleepProgramDao(app);
        for (SleepProgram program : SleepProgramLab.get(app).getSleepPrograms()) {
            dao.add(program);
        }
        // Read back from the database so each program carries its stored id; the tests pick
        // programs by index 0 to 2.
        return dao.findAllByIdAsc();
    }

    protected static <T extends Activity> T start(Class<T> activityClass, Intent intent) {
        // Idling after setup runs the work the activity posted while starting, before the test
        // looks at it.
        T activity = Robolectric.buildActivity(activityClass, intent).setup().get();
        idle();
        return activity;
    }

    /**
     * Starts the activity that the app asked for last, checking its class. As on Android, the new
     * activity gets a copy of the intent, its extras passed through a Parcel.
     */
    protected <T extends Activity> T startNext(Class<T> activityClass) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        assertEquals(activityClass.getName(), intent.getComponent().getClassName());
        // The Parcel round trip gives the activity a copy of the extras, so it cannot share
        // objects with the test, as on a device.
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent delivered = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return start(activityClass, delivered);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void idleFor(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        // A missing id fails here with an assertion rather than a NullPointerException on the
        // click.
        assertNotNull(view);
        view.performClick();
        idle();
    }

    /** Checks that the player plays the raw resource. */
    protected void assertPlays(int rawId, MediaPlayer player) {
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
        // The expected source is built from the same "offset N" text the transform in newApp
        // gives, so only a player opened on this raw resource matches.
        assertEquals(DataSource.toDataSource("offset " + app.getResources().openRawResourceFd(rawId).getStartOffset()),
                shadowOf(player).getDataSource());
    }

    protected MediaPlayer lastPlayer() {
        // Throws if no player has been created yet.
        return players.get(players.size() - 1);
    }
}
