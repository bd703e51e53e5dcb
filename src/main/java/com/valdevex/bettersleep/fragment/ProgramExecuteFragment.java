/*
 * Runs one sleep program on screen: the program read from the fragment arguments drives the
 * layout, the sound players, sleep analysis and a wake-up alarm. onCreate takes the data.
 * onCreateView builds the sliders and the round progress bar and starts a countdown over the
 * program duration. onActivityCreated then starts the audio (skipped for type 1) and the analysis.
 * The countdown posts about one hundred messages to a Handler on this fragment, each advancing the
 * bar, and at 100 the players are released while analysis and alarm go on. The exit button and
 * onDestroy both end everything through stop, sharing the nullable player fields.
 */
package com.valdevex.bettersleep.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.valdevex.bettersleep.R;
import com.valdevex.bettersleep.activity.ProgramExecuteActivity;
import com.valdevex.bettersleep.bean.ProgramDecorate;
import com.valdevex.bettersleep.bean.ProgramGuide;
import com.valdevex.bettersleep.bean.ProgramHypnosis;
import com.valdevex.bettersleep.bean.ProgramTheme;
import com.valdevex.bettersleep.bean.SleepProgram;
import com.valdevex.bettersleep.bean.SleepProgramData;
import com.valdevex.bettersleep.bigimage.ImageFetcher;
import com.valdevex.bettersleep.constants.AppConfig;
import com.valdevex.bettersleep.util.Utils;
import com.valdevex.bettersleep.widget.RoundProgressBar;

import java.io.IOException;
import java.util.Calendar;

public class ProgramExecuteFragment extends Fragment implements SeekBar.OnSeekBarChangeListener, View.OnClickListener, Handler.Callback {
    /**
     * Bundle key under which newInstance stores the program and onCreate reads it back.
     */
    public static final String SLEEP_PROGRAM = "sleep_program";

    /**
     * What code of the progress messages that the countdown posts to the handler.
     */
    private static final int MESSAGE_DRAW_PROGRESS = 4;
    /**
     * Null when the fragment was created without arguments; then the blank layout is shown and no
     * playback or analysis starts.
     */
    private SleepProgramData sleepProgramData;
    /**
     * A player is created only for a part that is switched on, and set back to null once released,
     * so null means there is nothing to stop or adjust.
     */
    private MediaPlayer themePlayer;
    private MediaPlayer guidePlayer;
    private MediaPlayer hypnosisPlayer;
    private MediaPlayer[] decoratePlayer;

    private TextView executeDurationTextView;
    private TextView executeAlarmTextView;
    private SeekBar themeSeekBar;
    private SeekBar guideSeekBar;

    private SeekBar decorateSeekBar;
    private SeekBar waveSeekBar;

    private AudioManager audiomanage;//音频管理器

    private int volumeCurrent;//当前系统音量
    private int volumeMax;//最大系统音量

    private RoundProgressBar timeProgress;

    private ImageFetcher mImageFetcher;

    private ImageView mImageView;

    private View volumeContainer;

    private View volumeSetting;

    private Handler handler;

    /**
     * Duration in minutes, looked up from AppConfig by the program's duration index; it sets both
     * the timer's length and its tick interval.
     */
    private int durationInt = 0;
    /**
     * Steps shown on the progress bar, counting up from 0; playback stops when the count reaches
     * exactly 100.
     */
    private int progress = 0;
    private CountDownTimer countDownTimer;
    /**
     * Two hours in milliseconds (7,200,000); startClock multiplies it by 12 to move a wake-up time
     * forward by one day.
     */
    private long twoHour=2*60*60*1000;

    public ProgramExecuteFragment() {
    }

    /**
     * The program must be Serializable to go into the Bundle, and passing it through arguments
     * lets the platform recreate the fragment with the same data.
     */
    public static ProgramExecuteFragment newInstance(SleepProgramData sleepProgramData) {
        ProgramExecuteFragment fragment = new ProgramExecuteFragment();
        Bundle args = new Bundle();
        args.putSerializable(SLEEP_PROGRAM, sleepProgramData);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            sleepProgramData = (SleepProgramData) getArguments().getSerializable(SLEEP_PROGRAM);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without program data onCreateView showed the blank layout, and there is nothing to run.
        if (sleepProgramData == null) {
            return;
        }
        // The image fetcher comes from the host, so the background loads only when the host is
        // ProgramExecuteActivity; the background id is turned into a string key for it.
        if (getActivity() instanceof ProgramExecuteActivity) {
            mImageFetcher = ((ProgramExecuteActivity) getActivity()).getImageFetcher();
            mImageFetcher.loadImage(sleepProgramData.getSleepProgram().getProgramTheme().getBackgroundId() + "", mImageView);
        }
        // Current and maximum volume are read for the music stream, the same stream that
        // playSounds assigns to every player.
        audiomanage = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        volumeCurrent = audiomanage.getStreamVolume(AudioManager.STREAM_MUSIC);
        volumeMax = audiomanage.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Type 1 programs play no sound, and their controls were already hidden in onCreateView,
        // so only analysis and the alarm start; other types start the players first.
        if (sleepProgramData.getSleepProgram().getType()==1){
            startSleepAnalyze();
        }else {
            executeTask();
            startSleepAnalyze();
        }
    }

    /**
     * Starts the theme, guide and hypnosis players of the parts switched on in the sound editor.
     * Theme and hypnosis loop, while the guide plays once. If one source fails with IOException,
     * it is only logged and the other players still start.
     */
    private void executeTask() {
        if (sleepProgramData != null) {
            SleepProgram sleepProgram = sleepProgramData.getSleepProgram();
            //执行主题音
            ProgramTheme programTheme = sleepProgram.getProgramTheme();
            if (programTheme.isOn()) {
                themePlayer = new MediaPlayer();
                try {
                    setDataSourceFromResource(getResources(), themePlayer, programTheme.getSoundId());
                    playSounds(themePlayer, true);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            //执行引导音
            ProgramGuide programGuide = sleepProgram.getProgramGuide();
            if (programGuide != null && programGuide.isOn()) {
                guidePlayer = new MediaPlayer();
                try {
                    setDataSourceFromResource(getResources(), guidePlayer, programGuide.getSoundId());
                    playSounds(guidePlayer, false);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            ProgramDecorate programDecorate = sleepProgram.getProgramDecorate();
            StringBuffer decorateName = new StringBuffer("");
            for (int i = 0; i < programDecorate.getName().length; i++) {
                decorateName.append(programDecorate.getName()[i]);
            }
            //执行睡眠音
            ProgramHypnosis programHypnosis = sleepProgram.getProgramHypnosis();
            if (programHypnosis != null && programHypnosis.isOn()) {
                hypnosisPlayer = new MediaPlayer();
                try {
                    // Only the first of the hypnosis sound ids is played.
                    setDataSourceFromResource(getResources(), hypnosisPlayer, programHypnosis.getSoundId()[0]);
                    playSounds(hypnosisPlayer, true);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        if (sleepProgramData != null) {
            view = inflater.inflate(R.layout.fragment_program_execute, container, false);
            SleepProgram sleepProgram = sleepProgramData.getSleepProgram();
            // Kept in a field so stopPlay can hide the volume button once playback ends.
            volumeSetting=view.findViewById(R.id.volume_setting);
            if (sleepProgram.getType()==1){
                view.findViewById(R.id.volume_setting).setVisibility(View.GONE);
                view.findViewById(R.id.time_progress).setVisibility(View.GONE);

            }
            mImageView = (ImageView) view.findViewById(R.id.imageView);
            // A Handler built without a looper argument binds to the thread running onCreateView,
            // the main thread, so handleMessage can update the views.
            handler = new Handler(this);
            view.findViewById(R.id.volume_setting).setOnClickListener(this);
            volumeContainer = view.findViewById(R.id.volume_container);
            view.findViewById(R.id.exit_program).setOnClickListener(this);

            themeSeekBar = (SeekBar) view.findViewById(R.id.theme_volume);
            themeSeekBar.setOnSeekBarChangeListener(this);
            guideSeekBar = (SeekBar) view.findViewById(R.id.guide_volume);
            guideSeekBar.setOnSeekBarChangeListener(this);
            decorateSeekBar = (SeekBar) view.findViewById(R.id.decorate_volume);
            decorateSeekBar.setOnSeekBarChangeListener(this);
            waveSeekBar = (SeekBar) view.findViewById(R.id.wave_volume);
            waveSeekBar.setOnSeekBarChangeListener(this);
            if (sleepProgram.getType()==1){
                themeSeekBar.setVisibility(View.GONE);
                guideSeekBar.setVisibility(View.GONE);
                decorateSeekBar.setVisibility(View.GONE);
                waveSeekBar.setVisibility(View.GONE);
            }
            timeProgress = (RoundProgressBar) view.findViewById(R.id.time_progress);
            executeDurationTextView = (TextView) view.findViewById(R.id.execute_program_duration);
            // The same duration index selects both the label text and the minute count, so the two
            // AppConfig arrays must stay aligned entry by entry.
            String durationStr = AppConfig.DURATION_TIME_STRING[sleepProgram.getProgramPlayDuration().getDurationTime()];
            durationInt = AppConfig.DURATION_TIME_INT[sleepProgram.getProgramPlayDuration().getDurationTime()];
            timeProgress.setMax(100);
            // As in the sound editor, entry 0 is shown without the minutes suffix.
            executeDurationTextView.setText("方案持续时间：" + durationStr
                    + (sleepProgram.getProgramPlayDuration().getDurationTime() == 0 ? "" : "分钟"));
            // The interval is one hundredth of the total, so onTick fires about once per percent:
            // 30 minutes gives 1,800,000 ms in all and a tick every 18,000 ms. The timer starts
            // here, before the players start in onActivityCreated, and it also runs for type 1,
            // where the bar is hidden.
            countDownTimer = new CountDownTimer(durationInt * 60 * 1000, durationInt * 60 * 10) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // A tick only posts a message; the step count lives in handleMessage, so the
                    // remaining time passed in is not used.
                    handler.sendEmptyMessage(MESSAGE_DRAW_PROGRESS);
                }

                @Override
                public void onFinish() {
                    // Finishing posts one more progress step, the same as a tick.
                    handler.sendEmptyMessage(MESSAGE_DRAW_PROGRESS);
                }
            }.start();
        } else {
            view = inflater.inflate(R.layout.fragment_program_execute_blank, container, false);
            TextView textView = (TextView) view.findViewById(R.id.program_execute_blank);
            textView.setText("没有执行方案数据");
        }
        return view;
    }

    private void setDataSourceFromResource(Resources resources, MediaPlayer player, int res)
            throws IOException {
        // A raw resource sits inside the package file, so the player needs the start offset and
        // length along with the descriptor. The descriptor is closed once setDataSource has taken
        // it.
        AssetFileDescriptor afd = resources.openRawResourceFd(res);
        if (afd != null) {
            player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
                    afd.getLength());
            afd.close();
        }
    }

    private void playSounds(MediaPlayer player, boolean isLoop)
            throws IOException, IllegalArgumentException,
            IllegalStateException {
        // The stream type is set before prepare because MediaPlayer applies it only then; prepare
        // is synchronous and blocks the calling thread until the source is ready.
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setLooping(isLoop);
        player.prepare();
        player.start();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The slider position divided by 100 gives the player volume, applied equally to the left
        // and right channels: a slider at 75 sets 0.75.
        float volume = (float) (progress / 100.0);
        switch (seekBar.getId()) {
            // A part that is missing or switched off has no player for its slider.
            case R.id.theme_volume:
                if (themePlayer != null) {
                    themePlayer.setVolume(volume, volume);
                }
                break;
            case R.id.guide_volume:
                if (guidePlayer != null) {
                    guidePlayer.setVolume(volume, volume);
                }
                break;
            // The wave slider controls the hypnosis player.
            case R.id.wave_volume:
                if (hypnosisPlayer != null) {
                    hypnosisPlayer.setVolume(volume, volume);
                }
                break;
            case R.id.decorate_volume:
                if (decoratePlayer != null) {
                    for (int i = 0; i < decoratePlayer.length; i++) {
                        if (decoratePlayer[i] != null) {
                            decoratePlayer[i].setVolume(volume, volume);
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stop();
    }

    private void startSleepAnalyze() {
        // The toast shows the program id, the same id handed to the sleep analysis.
        Toast.makeText(getActivity(),""+sleepProgramData.getId(),Toast.LENGTH_SHORT).show();
        Utils.startSleepAnalyze(getActivity(), sleepProgramData.getId());
        //发送闹钟
        if (sleepProgramData.getSleepProgram().getProgramAlarm().getAlarmTime() > 0) {
            startClock(sleepProgramData.getSleepProgram().getProgramAlarm().getAlarmTime());
        }
    }

    /**
     * Schedules the alarm at its hour and minute today, or tomorrow if that moment is now or
     * already past. At 23:00, an alarm of 07:30 lands on 07:30 the next day, because 12 times
     * twoHour adds 24 hours. Both branches hand the result to Utils.sendAlarm.
     */
    private void startClock(long alarmTime){
        Calendar currentTime=Calendar.getInstance();
        Calendar wakeupTime=getWakeupTimeCalendar(alarmTime);
        if (currentTime.getTimeInMillis()>=wakeupTime.getTimeInMillis()){
            wakeupTime.setTimeInMillis(wakeupTime.getTimeInMillis()+12*twoHour);
            Utils.sendAlarm(getActivity(),wakeupTime.getTimeInMillis());
        }else {
            Utils.sendAlarm(getActivity(),wakeupTime.getTimeInMillis());
        }
    }


    /**
     * Keeps only the hour and minute of alarmTime, read in the device time zone, and puts them on
     * today's date with seconds and milliseconds zeroed, so the date stored in the alarm does not
     * matter.
     */
    private Calendar getWakeupTimeCalendar(long alarmTime){
        Calendar wakeupTime=Calendar.getInstance();
        wakeupTime.setTimeInMillis(alarmTime);

        int minute=wakeupTime.get(Calendar.MINUTE);
        int hour=wakeupTime.get(Calendar.HOUR_OF_DAY);
        Calendar returnCalendar=Calendar.getInstance();
        returnCalendar.set(Calendar.HOUR_OF_DAY,hour);
        returnCalendar.set(Calendar.MINUTE,minute);
        returnCalendar.set(Calendar.SECOND,0);
        returnCalendar.set(Calendar.MILLISECOND,0);
        return returnCalendar;
    }

    /**
     * Called only from stop; stopPlay leaves the analysis running.
     */
    private void stopSleepAnalyze() {
        Utils.stopSleepAnalyze(getActivity());
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.volume_setting:
                // Toggles between visible and invisible; any state other than INVISIBLE, including
                // GONE, becomes INVISIBLE.
                if (volumeContainer.getVisibility() == View.INVISIBLE) {
                    volumeContainer.setVisibility(View.VISIBLE);
                } else {
                    volumeContainer.setVisibility(View.INVISIBLE);
                }
                break;
            case R.id.exit_program:
                // Everything is stopped before the activity finishes; onDestroy then calls stop
                // again and finds the players already null.
                stop();
                getActivity().finish();
                break;
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Returning true marks each message as handled, so the Handler does nothing further with
        // it.
        switch (msg.what) {
            case MESSAGE_DRAW_PROGRESS:
                progress++;
                timeProgress.setProgress(progress);
                // The check is for exactly 100, so stopPlay runs once even if more messages arrive
                // afterwards.
                if (progress == 100) {
                    stopPlay();
                }
                break;
        }
        return true;
    }


    /**
     * Ends only the sound when the countdown completes. It hides the volume controls and releases
     * the players, while sleep analysis and the alarm stay as they are. Nulling each player lets a
     * later stop skip it.
     */
    public void stopPlay() {
        volumeContainer.setVisibility(View.INVISIBLE);
        volumeSetting.setVisibility(View.GONE);
        if (themePlayer != null) {
            themePlayer.stop();
            themePlayer.release();
            themePlayer = null;
        }
        if (guidePlayer != null) {
            guidePlayer.stop();
            guidePlayer.release();
            guidePlayer = null;
        }
        if (hypnosisPlayer != null) {
            hypnosisPlayer.stop();
            hypnosisPlayer.release();
            hypnosisPlayer = null;
        }
        if (decoratePlayer != null) {
            for (int i = 0; i < decoratePlayer.length; i++) {
                if (decoratePlayer[i] != null) {
                    decoratePlayer[i].stop();
                    decoratePlayer[i].release();
                    decoratePlayer[i] = null;
                }
            }
        }
    }


    /**
     * This is the full teardown: it stops the timer, releases all players, then stops sleep
     * analysis and cancels the alarm. It is safe to call again, because released players are
     * already null.
     */
    public void stop() {
        // The timer is cancelled first, so no further progress messages are posted during
        // teardown.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (themePlayer != null) {
            themePlayer.stop();
            themePlayer.release();
            themePlayer = null;
        }
        if (guidePlayer != null) {
            guidePlayer.stop();
            guidePlayer.release();
            guidePlayer = null;
        }
        if (hypnosisPlayer != null) {
            hypnosisPlayer.stop();
            hypnosisPlayer.release();
            hypnosisPlayer = null;
        }
        if (decoratePlayer != null) {
            for (int i = 0; i < decoratePlayer.length; i++) {
                if (decoratePlayer[i] != null) {
                    decoratePlayer[i].stop();
                    decoratePlayer[i].release();
                    decoratePlayer[i] = null;
                }
            }
        }
        stopSleepAnalyze();
        Utils.cancelAlarm(getActivity());
    }


}
