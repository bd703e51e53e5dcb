/*
 * Runs whole monitoring sessions through the execute screen and the monitoring service, using
 * Robolectric shadows for the accelerometer, wake lock, external storage, alarms and media
 * players. The sleep helper starts the service the screen asked for, feeds it a seeded signal
 * minute by minute while moving the looper clock, then exits the screen and destroys the service.
 * The tests then read what the sleep data store, the raw sample files and the analysis screen
 * hold. phone must run before sleep, because it sets the clock, mounts storage, registers the
 * sensor and seeds the programs.
 */
package com.valdevex.bettersleep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.widget.TextView;

import com.valdevex.bettersleep.activity.ProgramExecuteActivity;
import com.valdevex.bettersleep.activity.SleepAnalyzeActivity;
import com.valdevex.bettersleep.bean.SleepData;
import com.valdevex.bettersleep.bean.SleepProgramData;
import com.valdevex.bettersleep.dao.SleepDataDao;
import com.valdevex.bettersleep.sleepanalysis.SleepAnalysisSensors;
import com.valdevex.bettersleep.sleepanalysis.SleepAnalysisService;
import com.valdevex.bettersleep.widget.RoundProgressBar;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Random;

/** The monitoring's own clock reads are Robolectric's, so that a night passes in moments. */
@Config(instrumentedPackages = "com.valdevex.bettersleep.sleepanalysis")
public class SleepMonitoringTest extends AppTest {
    /**
     * One sensor instance serves both the registration in phone and every event built in sleep.
     */
    private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
    private SensorManager sensorManager;

    @Before
    public void sensors() {
        // This manager's shadow is what delivers the built events to the service's listeners.
        sensorManager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
    }

    /**
     * Runs a program from the execute screen for the given minutes, the phone on the bed feeding
     * the accelerometer ten samples a second: restless for the first third, then still. Leaves
     * the screen, which stops the monitoring service.
     */
    private void sleep(SleepProgramData monitor, int minutes) {
        ProgramExecuteActivity execute = start(ProgramExecuteActivity.class,
                new Intent(app, ProgramExecuteActivity.class).putExtra("sleep_program", monitor));
        // Robolectric does not run a started service by itself. The service is built from the
        // intent the screen started, then created and sent one start command with flags 0 and
        // start id 1.
        ServiceController<SleepAnalysisService> service = Robolectric
                .buildService(SleepAnalysisService.class, shadowOf(app).getNextStartedService())
                .create().startCommand(0, 1);
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

        // A fixed seed makes the signal, and so the curve, the same on every run.
        Random random = new Random(7);
        for (int minute = 0; minute < minutes; minute++) {
            // Integer division: for 45 minutes the first 15 are restless. The z value scatters
            // around 9.8 with a spread of 2 while restless and 0.02 while still.
            float restlessness = minute < minutes / 3 ? 2f : 0.02f;
            // 600 samples a minute at 10 a second. Timestamps are in nanoseconds and 100 ms apart.
            for (int i = 0; i < 600; i++) {
                shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                        .setSensor(accelerometer).setTimestamp(minute * 60_000_000_000L + i * 100_000_000L)
                        .setValues(new float[] { 0f, 0f, 9.8f + (float) random.nextGaussian() * restlessness })
                        .build());
            }
            // The monitoring's clock reads come from Robolectric, so moving the clock a minute
            // keeps its time in step with the samples fed.
            idleFor(Duration.ofMinutes(1));
        }
        // Exiting the screen must stop the service, which is checked by class name. destroy then
        // runs the service's teardown, after which the wake lock is released.
        click(execute, R.id.exit_program);
        assertEquals(SleepAnalysisService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    /** The phone's side: the clock, external storage and an accelerometer; and the programs. */
    private SleepProgramData phone() {
        // Puts Robolectric's clock at the real current time, so the times the monitoring stores
        // line up with the wall clock.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        // Raw samples are written as AccData files under external storage, which must read as
        // mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(sensorManager).addSensor(accelerometer);
        // The third seeded program is the one the analysis screen later names 睡眠监测.
        return seedPrograms().get(2);
    }

    @Test
    public void aNightOfMonitoringIsAnalysedStoredAndShown() throws Exception {
        SleepProgramData monitor = phone();
        // 45 minutes is over the 30-minute minimum shown in aShortSessionStoresNothing.
        sleep(monitor, 45);

        List<SleepData> nights = new SleepDataDao(app).findAllByIdDesc();
        assertEquals(1, nights.size());
        SleepData night = nights.get(0);
        assertEquals(monitor.getId(), night.getSleepProgramId());
        // The stored span must be within 2 seconds of 45 minutes.
        assertEquals(45 * 60 * 1000, night.getEndTime() - night.getStartTime(), 2000);
        double[] curve = (double[]) night.getSleepCurve();
        // a point each 6 seconds: light while restless, deep once still
        assertEquals(45 * 10, curve.length, 5);
        // A sixth of the way in falls in the restless third and must read below 0.67. Two thirds
        // of the way in is still and must read above it.
        assertTrue(curve[curve.length / 6] < 0.67);
        assertTrue(curve[curve.length * 2 / 3] > 0.67);
        File[] raw = Environment.getExternalStorageDirectory().listFiles((dir, name) -> name.startsWith("AccData"));
        // Four comma-separated values are written per sample, so 45 minutes at 600 samples a
        // minute gives 27,000 samples.
        assertEquals(45 * 600, Files.readString(raw[0].toPath()).split(",").length / 4);

        SleepAnalyzeActivity analysis = start(SleepAnalyzeActivity.class, new Intent(app, SleepAnalyzeActivity.class));
        assertEquals("睡眠监测", ((TextView) analysis.findViewById(R.id.sleep_program_name)).getText().toString());
        assertEquals("0小时45分钟", ((TextView) analysis.findViewById(R.id.sleep_record_duration)).getText().toString());
        assertTrue(((RoundProgressBar) analysis.findViewById(R.id.sleep_deep)).getProgress() > 0);
    }

    @Test
    public void aShortSessionStoresNothing() {
        // 20 minutes is under the 30-minute minimum: nothing is stored, and a toast reports the
        // time measured.
        sleep(phone(), 20);
        assertEquals(0, new SleepDataDao(app).findAllByIdAsc().size());
        assertTrue(ShadowToast.showedToast("睡眠监测时间不到30分钟\n将不会生成睡眠曲线\n睡眠监测时间为：20分钟"));
    }

    @Test
    public void eachNightIsAnalysedFromItsOwnSamples() {
        // Two sessions run back to back. Each curve's length follows only its own minutes, 310 and
        // 320 points, so samples from the first session do not carry into the second.
        SleepProgramData monitor = phone();
        sleep(monitor, 31);
        sleep(monitor, 32);
        List<SleepData> nights = new SleepDataDao(app).findAllByIdAsc();
        assertEquals(2, nights.size());
        assertEquals(31 * 10, ((double[]) nights.get(0).getSleepCurve()).length, 5);
        assertEquals(32 * 10, ((double[]) nights.get(1).getSleepCurve()).length, 5);
    }

    @Test
    public void theServiceRecordsWhenStartedWithoutAProgramOrRestartedWithoutAnIntent() {
        phone();
        // Started without the screen's intent and its program, the service still starts the shared
        // sensor recorder.
        ServiceController<SleepAnalysisService> service = Robolectric.buildService(SleepAnalysisService.class)
                .create().startCommand(0, 1);
        assertTrue(SleepAnalysisSensors.getInstance(app).isRunning());
        service.destroy();
        service = Robolectric.buildService(SleepAnalysisService.class).create();
        // A null intent with START_FLAG_RETRY is how the system restarts a service, and recording
        // must resume in that case too.
        service.get().onStartCommand(null, Service.START_FLAG_RETRY, 1);
        assertTrue(SleepAnalysisSensors.getInstance(app).isRunning());
        service.destroy();
    }

    @Test
    public void theAlarmRingsTheDefaultAlarmSoundAtItsTime() {
        Uri alarmSound = Uri.parse("file:///system/media/audio/alarms/alarm.ogg");
        RingtoneManager.setActualDefaultRingtoneUri(app, RingtoneManager.TYPE_ALARM, alarmSound);
        SleepProgramData program = seedPrograms().get(2);
        start(ProgramExecuteActivity.class, new Intent(app, ProgramExecuteActivity.class).putExtra("sleep_program", program));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Opening the execute screen schedules an RTC_WAKEUP alarm, and no media player exists
        // before the alarm fires.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertTrue(players.isEmpty());

        // The clock is moved up to the trigger time, then the alarm is fired and idle runs the
        // posted work. The last player must then be playing the default alarm sound.
        idleFor(Duration.ofMillis(alarm.triggerAtTime - System.currentTimeMillis()));
        alarms.fireAlarm(alarm);
        idle();
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(lastPlayer()).getState());
        assertEquals(DataSource.toDataSource(app, alarmSound), shadowOf(lastPlayer()).getDataSource());
    }
}
