/*
 * Lets the user edit one sleep program's sounds: a play duration picker and three switchable
 * sections (theme sound, guide voice, hypnosis waves), each with a few entries to choose from.
 * Every change is written to the database at once, by passing the whole program and its id to
 * dao.update. Tapping an entry selects it, marks it and starts a looping preview on the alarm
 * stream. One MediaPlayer field is shared by onClick, stop and onDetach. onCreate must run before
 * onCreateView, because the list and resource id arrays the views and handlers use are loaded
 * there; without a program, a blank layout is shown.
 */
package com.valdevex.bettersleep.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.NumberPicker;
import android.widget.Switch;
import android.widget.TextView;

import com.valdevex.bettersleep.R;
import com.valdevex.bettersleep.bean.ProgramGuide;
import com.valdevex.bettersleep.bean.ProgramHypnosis;
import com.valdevex.bettersleep.bean.ProgramTheme;
import com.valdevex.bettersleep.bean.SleepProgram;
import com.valdevex.bettersleep.bean.SleepProgramData;
import com.valdevex.bettersleep.constants.AppConfig;
import com.valdevex.bettersleep.dao.SleepProgramDao;
import com.valdevex.bettersleep.util.Utils;

import java.io.IOException;
import java.util.ArrayList;

/**
 * 编辑方案
 * 包括主题音、催眠波和导引语音以及播放时间
 */
public class ProgramEditSoundFragment extends Fragment implements View.OnClickListener,
        NumberPicker.OnValueChangeListener {

    /**
     * Bundle key under which newInstance stores the program and onCreate reads it back.
     */
    public final static String SLEEP_PROGRAM = "sleep_program";
    /**
     * Program being edited; every handler changes its SleepProgram and saves it under getId().
     * When null, onCreateView shows the blank layout and registers no handlers.
     */
    private SleepProgramData sleepProgramData;
    /**
     * Used only for entry labels: entries 0 to 2 give theme names, 0 and 1 give guide and hypnosis
     * names, so the list needs at least three programs or onCreateView throws
     * IndexOutOfBoundsException.
     */
    private ArrayList<SleepProgramData> sleepPrograms;//所有方案列表
    private SleepProgramDao dao;//数据库交互对象
    private TextView editDurationTextView;//催眠时长
    private NumberPicker durationPicker;//时长选择
    private Switch programNameSwitch, programGuideSwitch, programHypnosisSwitch;//控制项目的打开关闭
    private View programNameContainer, programGuideContainer, programHypnosisContainer;//主要用来影藏和显示
    //记录该种催眠播放是否被选中的图标
    private View[] programNameCheckedFlag;
    private View[] programHypnosisCheckedFlag;
    private View[] programGuideCheckedFlag;
    /**
     * A hypnosis choice saves a whole group as the program's sound id array; only the group's
     * first element is previewed.
     */
    private int[] hypnosisSoundIds;//第一组催眠波资源id
    private int[] hypnosisSoundIds1;//第二组催眠波资源id
    private int[] themeSoundIds;//主题音的资源id
    private int[] guideSoundIds;//引导语音的资源id

    private MediaPlayer mMediaPlayer;//点击名称时试听用的播放器
    /**
     * Set after a preview call returns without an exception; stop() checks it before stopping the
     * player.
     */
    private boolean mPlaying = false;//标记音乐播放状态
    /**
     * Counts taps on the duration row, and its parity decides what the next tap does: 0 shows the
     * picker and becomes 1, 1 hides it and becomes 2.
     */
    private int durationInt = 0;//时间选择的打开收起

    public ProgramEditSoundFragment() {
        //需要一个公共的空构造函数
    }

    /**
     * The program travels in the arguments bundle rather than a constructor, so a copy the
     * framework rebuilds with the empty constructor still receives it.
     */
    public static ProgramEditSoundFragment newInstance(SleepProgramData sleepProgramData) {
        ProgramEditSoundFragment fragment = new ProgramEditSoundFragment();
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
        // Loaded here so the dao, labels and id arrays exist before onCreateView and the click
        // handlers read them.
        initSleepProgramData();
    }

    private void initSleepProgramData() {
        //数据初始化
        dao = new SleepProgramDao(getActivity());
        sleepPrograms = (ArrayList<SleepProgramData>) dao.findAllByIdAsc();
        // The order of each array must match the order of its entry rows and markers, since
        // onClick and the set...CheckedFlag methods pair them by index.
        themeSoundIds = Utils.getResourceIds(getActivity(), R.array.theme_sound);
        guideSoundIds = Utils.getResourceIds(getActivity(), R.array.guide_sound);
        hypnosisSoundIds = Utils.getResourceIds(getActivity(), R.array.waveband_sound);
        hypnosisSoundIds1 = Utils.getResourceIds(getActivity(), R.array.waveband_sound1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view;
        if (sleepProgramData != null) {
            view = inflater.inflate(R.layout.fragment_program_edit_sounds, container, false);
            final SleepProgram sleepProgram = sleepProgramData.getSleepProgram();
            // Both the row and the picker container use this fragment as listener; onClick has no
            // case for the container, so a tap there only ends any running preview.
            view.findViewById(R.id.edit_program_duration_container).setOnClickListener(this);
            view.findViewById(R.id.program_duration_picker_container).setOnClickListener(this);
            durationPicker = (NumberPicker) view.findViewById(R.id.program_duration_picker);
            durationPicker.setDisplayedValues(AppConfig.DURATION_TIME_STRING);
            durationPicker.setMinValue(0);
            // Picker values are indexes into DURATION_TIME_STRING, with the strings shown in place
            // of the numbers; the saved duration is such an index too.
            durationPicker.setMaxValue(AppConfig.DURATION_TIME_STRING.length - 1);
            durationPicker.setOnValueChangedListener(this);
            editDurationTextView = (TextView) view.findViewById(R.id.edit_program_duration);
            int duration = sleepProgram.getProgramPlayDuration().getDurationTime();//获取当前设置的时间选项，-1表示未设置
            if (duration == -1) {
                editDurationTextView.setText("未设置也即未选择任何声音");
            } else {
                // The duration is used directly as an array index, so it must lie between 0 and
                // DURATION_TIME_STRING.length - 1.
                // As in onValueChange, every entry but 0 gets the minutes suffix.
                editDurationTextView.setText(AppConfig.DURATION_TIME_STRING[duration] + (duration == 0 ? "" : "分钟"));
            }
            durationPicker.setValue(duration);

            //背景音
            programNameContainer = view.findViewById(R.id.edit_program_bg_container);
            programNameCheckedFlag = new View[] {
                    view.findViewById(R.id.edit_program_bg_name_flag0),
                    view.findViewById(R.id.edit_program_bg_name_flag1),
                    view.findViewById(R.id.edit_program_bg_name_flag2),
            };
            //是否开启的切换按钮
            programNameSwitch = (Switch) view.findViewById(R.id.edit_program_bg_name_switch);
            //主题音信息
            final ProgramTheme programTheme = sleepProgram.getProgramTheme();
            // The section's visibility and switch follow the saved isOn flag; the marker is
            // refreshed only when the section is shown.
            if (!programTheme.isOn()) {
                programNameContainer.setVisibility(View.GONE);
                programNameSwitch.setChecked(false);
            } else {
                programNameContainer.setVisibility(View.VISIBLE);
                setProgramNameCheckedFlag(programTheme.getSoundId());//使用存在内存中的ID
                programNameSwitch.setChecked(true);
                // When on, the flag is set again and the program is saved, so just opening the
                // screen writes to the database.
                sleepProgramData.getSleepProgram().getProgramTheme().setIsOn(true);
                dao.update(sleepProgramData.getSleepProgram(), sleepProgramData.getId());
            }
            // Attached after the first setChecked, so restoring the saved state does not fire it.
            // Turning off only hides the section and clears isOn; the chosen sound id stays, so
            // turning on again marks the same entry.
            programNameSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (!isChecked) {
                        programNameContainer.setVisibility(View.GONE);

                        sleepProgramData.getSleepProgram().getProgramTheme().setIsOn(false);
                        dao.update(sleepProgramData.getSleepProgram(), sleepProgramData.getId());
                    } else {
                        programNameContainer.setVisibility(View.VISIBLE);
                        setProgramNameCheckedFlag(programTheme.getSoundId());//使用存在内存中的ID

                        sleepProgramData.getSleepProgram().getProgramTheme().setIsOn(true);
                        dao.update(sleepProgramData.getSleepProgram(), sleepProgramData.getId());
                    }
                }
            });
            // Row i shows the theme name of stored program i and, when tapped, selects
            // themeSoundIds[i], so label i and id i must name the same sound.
            view.findViewById(R.id.edit_program_bg_name0).setOnClickListener(this);
            TextView edit_program_bg_name0 = (TextView) view.findViewById(R.id.edit_program_bg_name0);
            edit_program_bg_name0.setText(sleepPrograms.get(0).getSleepProgram()
                    .getProgramTheme().getName());

            view.findViewById(R.id.edit_program_bg_name1).setOnClickListener(this);
            TextView edit_program_bg_name1 = (TextView) view.findViewById(R.id.edit_program_bg_name1);
            edit_program_bg_name1.setText(sleepPrograms.get(1).getSleepProgram()
                    .getProgramTheme().getName());

            view.findViewById(R.id.edit_program_bg_name2).setOnClickListener(this);
            TextView edit_program_bg_name2 = (TextView) view.findViewById(R.id.edit_program_bg_name2);
            edit_program_bg_name2.setText(sleepPrograms.get(2).getSleepProgram()
                    .getProgramTheme().getName());

            //导引语音
            programGuideContainer = view.findViewById(R.id.edit_program_guide_container);
            programGuideCheckedFlag = new View[] {
                    view.findViewById(R.id.edit_program_guide_name_flag0),
                    view.findViewById(R.id.edit_program_guide_name_flag1),
            };
            programGuideSwitch = (Switch) view.findViewById(R.id.edit_program_guide_name_switch);
            // Same pattern as the theme section, with two entries and guideSoundIds.
            final ProgramGuide programGuide = sleepProgram.getProgramGuide();
            if (!programGuide.isOn()) {
                programGuideContainer.setVisibility(View.GONE);
                programGuideSwitch.setChecked(false);
            } else {
                programGuideContainer.setVisibility(View.VISIBLE);
                setProgramGuideCheckedFlag(programGuide.getSoundId());//使用存在内存中的ID
                programGuideSwitch.setChecked(true);
                sleepProgramData.getSleepProgram().getProgramGuide().setIsOn(true);
                dao.update(sleepProgramData.getSleepProgram(), sleepProgramData.getId());
            }
            // Mirrors the theme switch listener, changing the guide's isOn flag.
            programGuideSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (!isChecked) {
                        programGuideContainer.setVisibility(View.GONE);

                        sleepProgramData.getSleepProgram().getProgramGuide().setIsOn(false);
                        dao.update(sleepProgramData.getSleepProgram(), sleepProgramData.getId());
                    } else {
                        programGuideContainer.setVisibility(View.VISIBLE);
                        setProgramGuideCheckedFlag(programGuide.getSoundId());//使用存在内存中的ID

                        sleepProgramData.getSleepProgram().getProgramGuide().setIsOn(true);
                        dao.update(sleepProgramData.getSleepProgram(), sleepProgramData.getId());
                    }
                }
            });
            view.findViewById(R.id.edit_program_guide_name0).setOnClickListener(this);
            TextView edit_program_guide_name0 = (TextView) view.findViewById(R.id.edit_program_guide_name0);
            edit_program_guide_name0.setText(sleepPrograms.get(0).getSleepProgram()
                    .getProgramGuide().getName());

            view.findViewById(R.id.edit_program_guide_name1).setOnClickListener(this);
            TextView edit_program_guide_name1 = (TextView) view.findViewById(R.id.edit_program_guide_name1);
            edit_program_guide_name1.setText(sleepPrograms.get(1).getSleepProgram()
                    .getProgramGuide().getName());

            //催眠波
            programHypnosisContainer = view.findViewById(R.id.edit_program_hypnosis_container);
            programHypnosisCheckedFlag = new View[] {
                    view.findViewById(R.id.edit_program_hypnosis_name_flag0),
                    view.findViewById(R.id.edit_program_hypnosis_name_flag1),
            };
            programHypnosisSwitch = (Switch) view.findViewById(R.id.edit_program_hypnosis_name_switch);
            // Here the saved sound id is an array, and only its length selects the marker.
            final ProgramHypnosis programHypnosis = sleepProgram.getProgramHypnosis();
            if (!programHypnosis.isOn()) {
                programHypnosisContainer.setVisibility(View.GONE);
                programHypnosisSwitch.setChecked(false);
            } else {
                programHypnosisContainer.setVisibility(View.VISIBLE);
                setProgramHypnosisCheckedFlag(programHypnosis.getSoundId().length);//使用存在内存中的ID
                programHypnosisSwitch.setChecked(true);
                sleepProgramData.getSleepProgram().getProgramHypnosis().setIsOn(true);
                dao.update(sleepProgramData.getSleepProgram(), sleepProgramData.getId());
            }
            programHypnosisSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (!isChecked) {
                        programHypnosisContainer.setVisibility(View.GONE);

                        sleepProgramData.getSleepProgram().getProgramHypnosis().setIsOn(false);
                        dao.update(sleepProgramData.getSleepProgram(), sleepProgramData.getId());
                    } else {
                        programHypnosisContainer.setVisibility(View.VISIBLE);
                        setProgramHypnosisCheckedFlag(programHypnosis.getSoundId().length);//使用存在内存中的ID

                        sleepProgramData.getSleepProgram().getProgramHypnosis().setIsOn(true);
                        dao.update(sleepProgramData.getSleepProgram(), sleepProgramData.getId());
                    }
                }
            });
            // A hypnosis row gets a label and a click listener only when that program has hypnosis
            // data; otherwise it keeps the layout's text and ignores taps.
            ProgramHypnosis hypnosis0 = sleepPrograms.get(0).getSleepProgram().getProgramHypnosis();
            if (hypnosis0 != null) {
                // Joins the name parts with no separator; parts "A" and "B" give "AB".
                StringBuffer waveName = new StringBuffer("");
                for (int i = 0; i < hypnosis0.getName().length; i++) {
                    waveName.append(sleepPrograms.get(0).getSleepProgram().getProgramHypnosis().getName()[i]);
                }
                view.findViewById(R.id.edit_program_hypnosis_name0).setOnClickListener(this);
                TextView edit_program_hypnosis_name0 = (TextView) view.findViewById(R.id.edit_program_hypnosis_name0);
                edit_program_hypnosis_name0.setText(waveName.toString());
            }

            ProgramHypnosis hypnosis1 = sleepPrograms.get(1).getSleepProgram().getProgramHypnosis();
            if (hypnosis1 != null) {
                StringBuffer waveName = new StringBuffer("");
                for (int i = 0; i < hypnosis1.getName().length; i++) {
                    waveName.append(sleepPrograms.get(1).getSleepProgram().getProgramHypnosis().getName()[i]);
                }
                view.findViewById(R.id.edit_program_hypnosis_name1).setOnClickListener(this);
                TextView edit_program_hypnosis_name1 = (TextView) view.findViewById(R.id.edit_program_hypnosis_name1);
                edit_program_hypnosis_name1.setText(waveName.toString());
            }
        } else {
            view = inflater.inflate(R.layout.fragment_program_edit_blank, container, false);
            TextView blankTextView = (TextView) view.findViewById(R.id.program_edit_blank);
            blankTextView.setText("没有执行方案数据");
        }
        return view;
    }

    /**
     * Shows the marker at the index whose id equals soundId and hides the rest; if no slot
     * matches, every marker is hidden. themeSoundIds must be no longer than the three markers, or
     * the loop indexes past them.
     */
    private void setProgramNameCheckedFlag(int soundId) {
        for (int i = 0; i < themeSoundIds.length; i++) {
            if (soundId == themeSoundIds[i]) {
                programNameCheckedFlag[i].setVisibility(View.VISIBLE);
            } else {
                programNameCheckedFlag[i].setVisibility(View.GONE);
            }
        }
    }

    /**
     * Same as the theme version, but over guideSoundIds and two markers.
     */
    private void setProgramGuideCheckedFlag(int guideId) {
        for (int i = 0; i < guideSoundIds.length; i++) {
            if (guideId == guideSoundIds[i]) {
                programGuideCheckedFlag[i].setVisibility(View.VISIBLE);
            } else {
                programGuideCheckedFlag[i].setVisibility(View.GONE);
            }
        }
    }

    /**
     * The groups are told apart by length alone: 3 marks the first row, 2 the second, and any
     * other length leaves both markers as they were. So the marker follows the choice only while
     * the two groups have lengths 3 and 2.
     */
    private void setProgramHypnosisCheckedFlag(int length) {
        if (length == 3) {
            programHypnosisCheckedFlag[0].setVisibility(View.VISIBLE);
            programHypnosisCheckedFlag[1].setVisibility(View.GONE);
        } else if (length == 2) {
            programHypnosisCheckedFlag[0].setVisibility(View.GONE);
            programHypnosisCheckedFlag[1].setVisibility(View.VISIBLE);
        }
    }

    /**
     * Saves through a newly made dao instead of the field, with the same update call the handlers
     * use.
     */
    private void saveProgram() {
        SleepProgramDao dao = new SleepProgramDao(getActivity());
        dao.update(sleepProgramData.getSleepProgram(), sleepProgramData.getId());
    }

    /**
     * A raw resource lies inside the application package, so the descriptor refers to the package
     * file, and the start offset and length pick out the sound. Closing the descriptor once
     * setDataSource returns is allowed, because MediaPlayer no longer needs the caller's
     * descriptor then.
     */
    private void setDataSourceFromResource(Resources resources, MediaPlayer mediaPlayer, int resid)
            throws IOException {
        AssetFileDescriptor fd = resources.openRawResourceFd(resid);
        if (fd != null) {
            mediaPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(),
                    fd.getLength());
            fd.close();
        }
    }

    /**
     * Plays only when the alarm stream volume is above zero; at zero the player stays unprepared
     * and silent, yet the caller still sets mPlaying. prepare() is synchronous and blocks until
     * the player is ready, and looping keeps the preview going until stop() releases it.
     */
    private void playSounds(MediaPlayer mediaPlayer) throws IOException,
            IllegalArgumentException, IllegalStateException {
        //检查闹钟音量是否是静音
        AudioManager audioMgr = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        int availableMode = audioMgr.getStreamVolume(AudioManager.STREAM_ALARM);
        if (availableMode != 0) {
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
            mediaPlayer.setLooping(true);
            mediaPlayer.prepare();
            mediaPlayer.start();
        }
    }

    public void stop() {
        if (mPlaying) {
            mPlaying = false;

            if (mMediaPlayer != null) {
                // After release the field is cleared so that no later call reuses the released
                // player. One that the muted alarm stream left unstarted cannot be stopped.
                if (mMediaPlayer.isPlaying()) {
                    mMediaPlayer.stop();
                }
                mMediaPlayer.release();
                mMediaPlayer = null;
            }
        }
        // A player that never played, such as the one a tap on the duration row makes, is
        // released as well.
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Leaving the screen ends the looping preview.
        stop();
    }

    @Override
    public void onClick(View v) {
        // Any earlier preview is stopped first so only one player sounds at a time. stop() only
        // stops a player when mPlaying is true, and mPlaying is set only after playSounds returns
        // without throwing; it releases the player in any case.
        stop();
        // A released player cannot be reused, so each tap builds a new one.
        mMediaPlayer = new MediaPlayer();
        // On a playback error the listener releases the player and clears the field; returning
        // true marks the error as handled, so no completion callback follows.
        mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                mp.stop();
                mp.release();
                mMediaPlayer = null;
                return true;
            }
        });
        switch (v.getId()) {
            case R.id.edit_program_duration_container:
                //隐藏和显示时长选择
                if (durationInt % 2 == 0) {
                    getActivity().findViewById(R.id.program_duration_picker_container).setVisibility(View.VISIBLE);
                } else {
                    getActivity().findViewById(R.id.program_duration_picker_container).setVisibility(View.GONE);
                }
                durationInt++;
                break;
            // Every entry case runs in the same order: store the id in the program, move the
            // marker, save, then preview. The choice is therefore saved even if the preview fails.
            case R.id.edit_program_bg_name0:
                //点击名称直接播放相应的主题音
                sleepProgramData.getSleepProgram().getProgramTheme().setSoundId(themeSoundIds[0]);
                setProgramNameCheckedFlag(themeSoundIds[0]);
                dao.update(sleepProgramData.getSleepProgram(), sleepProgramData.getId());
                try {
                    // Only IOException from loading or preparing is caught; it is printed and the
                    // preview is skipped.
                    setDataSourceFromResource(getResources(), mMediaPlayer, themeSoundIds[0]);
                    playSounds(mMediaPlayer);
                    mPlaying = true;
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.edit_program_bg_name1:
                sleepProgramData.getSleepProgram().getProgramTheme().setSoundId(themeSoundIds[1]);
                setProgramNameCheckedFlag(themeSoundIds[1]);
                dao.update(sleepProgramData.getSleepProgram(), sleepProgramData.getId());
                try {
                    setDataSourceFromResource(getResources(), mMediaPlayer, themeSoundIds[1]);
                    playSounds(mMediaPlayer);
                    mPlaying = true;
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.edit_program_bg_name2:
                sleepProgramData.getSleepProgram().getProgramTheme().setSoundId(themeSoundIds[2]);
                setProgramNameCheckedFlag(themeSoundIds[2]);
                dao.update(sleepProgramData.getSleepProgram(), sleepProgramData.getId());
                try {
                    setDataSourceFromResource(getResources(), mMediaPlayer, themeSoundIds[2]);
                    playSounds(mMediaPlayer);
                    mPlaying = true;
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.edit_program_guide_name0:
                // Guide entries follow the theme pattern, with guideSoundIds and the guide
                // markers.
                sleepProgramData.getSleepProgram().getProgramGuide().setSoundId(guideSoundIds[0]);
                setProgramGuideCheckedFlag(guideSoundIds[0]);
                dao.update(sleepProgramData.getSleepProgram(), sleepProgramData.getId());
                try {
                    setDataSourceFromResource(getResources(), mMediaPlayer, guideSoundIds[0]);
                    playSounds(mMediaPlayer);
                    mPlaying = true;
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.edit_program_guide_name1:
                sleepProgramData.getSleepProgram().getProgramGuide().setSoundId(guideSoundIds[1]);
                setProgramGuideCheckedFlag(guideSoundIds[1]);
                dao.update(sleepProgramData.getSleepProgram(), sleepProgramData.getId());
                try {
                    setDataSourceFromResource(getResources(), mMediaPlayer, guideSoundIds[1]);
                    playSounds(mMediaPlayer);
                    mPlaying = true;
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.edit_program_hypnosis_name0:
                // The whole first group becomes the program's sound id array, and its length picks
                // the marker.
                sleepProgramData.getSleepProgram().getProgramHypnosis().setSoundId(hypnosisSoundIds);
                setProgramHypnosisCheckedFlag(hypnosisSoundIds.length);
                dao.update(sleepProgramData.getSleepProgram(), sleepProgramData.getId());
                try {
                    //试听时只播放该组的第一个催眠波
                    setDataSourceFromResource(getResources(), mMediaPlayer, hypnosisSoundIds[0]);
                    playSounds(mMediaPlayer);
                    mPlaying = true;
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.edit_program_hypnosis_name1:
                // Same as the first group, but using hypnosisSoundIds1.
                sleepProgramData.getSleepProgram().getProgramHypnosis().setSoundId(hypnosisSoundIds1);
                setProgramHypnosisCheckedFlag(hypnosisSoundIds1.length);
                dao.update(sleepProgramData.getSleepProgram(), sleepProgramData.getId());
                try {
                    setDataSourceFromResource(getResources(), mMediaPlayer, hypnosisSoundIds1[0]);
                    playSounds(mMediaPlayer);
                    mPlaying = true;
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        // Index 0 is shown without the minutes suffix; newVal 3 shows DURATION_TIME_STRING[3]
        // followed by 分钟.
        if (newVal == 0) {
            editDurationTextView.setText(AppConfig.DURATION_TIME_STRING[newVal]);
        } else {
            editDurationTextView.setText(AppConfig.DURATION_TIME_STRING[newVal] + "分钟");
        }
        // Saves the picker index, not a number of minutes, matching how onCreateView reads it back
        // as an index. Every scroll step writes to the database.
        sleepProgramData.getSleepProgram().getProgramPlayDuration().setDurationTime(newVal);
        dao.update(sleepProgramData.getSleepProgram(), sleepProgramData.getId());
    }

}
