/*
 * Shows every part of one sleep program and lets the user edit its name and description, preview
 * its sounds and save. newInstance puts the program into the arguments, onCreate reads it, and
 * onCreateView either fills the detail views and wires their buttons or shows a blank screen. Each
 * sound button creates a new MediaPlayer, loads a raw resource through setDataSourceFromResource
 * and hands it to playSounds. playSounds keeps only the newest player in previewPlayer, releasing
 * the one before. The save button copies the two text fields into the program and writes it
 * through SleepProgramDao. onDetach releases any preview still held.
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
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valdevex.bettersleep.R;
import com.valdevex.bettersleep.bean.ProgramGuide;
import com.valdevex.bettersleep.bean.ProgramHypnosis;
import com.valdevex.bettersleep.bean.ProgramTheme;
import com.valdevex.bettersleep.bean.SleepProgram;
import com.valdevex.bettersleep.bean.SleepProgramData;
import com.valdevex.bettersleep.constants.AppConfig;
import com.valdevex.bettersleep.dao.SleepProgramDao;

import java.io.IOException;
import java.util.Calendar;

/**
 * {@link Fragment} subclass.
 * Use the {@link ProgramEditFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ProgramEditFragment extends Fragment {
	/**
	 * Bundle key written by newInstance and read by onCreate; both must agree.
	 */
	public static final String SLEEP_PROGRAM = "sleep_program";

	/**
	 * When this is null, onCreateView inflates only the blank layout, so none of the view fields
	 * below are set and saveProgram cannot be reached.
	 */
	private SleepProgramData sleepProgramData;

	private TextView editProgramUUIDTextView;
	private TextView editProgramTypeTextView;

	private TextView programNameTextView;
	private EditText programNameEditText;
	private TextView programDescTextView;
	private EditText programDescEditText;
	private TextView editDurationTextView;
	private TextView editAlarmTextView;
	private TextView editProgramBgNameTextView;
	private Button editProgramBgSoundsButton;
	private ImageView editProgramBgPicImageView;
	private TextView editProgramGuideNameTextView;
	private Button editProgramGuideSoundsButton;
	private ImageView editProgramGuidePicImageView;
	private TextView editProgramHypnosisNameTextView;
	private Button editProgramHypnosisSoundsButton;
	private ImageView editProgramHypnosisPicImageView;

	private Button saveProgramButton;
	/**
	 * Owns the one preview player kept alive; whoever replaces or clears it must release the old
	 * one.
	 */
	private MediaPlayer previewPlayer;//正在试听的播放器

	/**
	 * Use this factory method to create a new instance of
	 * this fragment using the provided parameters.
	 *
	 * @param sleepProgramData
	 * @return A new instance of fragment ProgramEditFragment.
	 */
	public static ProgramEditFragment newInstance(SleepProgramData sleepProgramData) {
		ProgramEditFragment fragment = new ProgramEditFragment();
		Bundle args = new Bundle();
		args.putSerializable(SLEEP_PROGRAM, sleepProgramData);
		fragment.setArguments(args);
		return fragment;
	}

	public ProgramEditFragment() {
		// Required empty public constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			sleepProgramData = (SleepProgramData) getArguments().getSerializable(SLEEP_PROGRAM);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view;
		if (sleepProgramData != null) {
			view = inflater.inflate(R.layout.fragment_program_edit, container, false);

			//根据SleepProgramData显示执行方案数据
			SleepProgram program = sleepProgramData.getSleepProgram();

			//==========显示执行方案各项数据===========
			editProgramUUIDTextView = (TextView) view.findViewById(R.id.edit_program_uuid);
			editProgramUUIDTextView.setText("执行方案UUID：" + program.getUuid().toString());

			editProgramTypeTextView = (TextView) view.findViewById(R.id.edit_program_type);
			editProgramTypeTextView.setText("执行方案类型：" + program.getType());

			programNameTextView = (TextView) view.findViewById(R.id.edit_program_name_label);
			programNameTextView.setText("执行方案名称：");
			programNameEditText = (EditText) view.findViewById(R.id.edit_program_name_input);
			programNameEditText.setText(program.getName());
			programNameEditText.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});

			programDescTextView = (TextView) view.findViewById(R.id.edit_program_desc_label);
			programDescTextView.setText("执行方案描述：");
			programDescEditText = (EditText) view.findViewById(R.id.edit_program_desc_input);
			programDescEditText.setText(program.getDesc());
			programDescEditText.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});

			editDurationTextView = (TextView) view.findViewById(R.id.edit_program_duration);
			int duration = program.getProgramPlayDuration().getDurationTime();
			// Duration codes: 0 means playback stops once the user falls asleep, -1 means unset
			// (no sound chosen), and any other value indexes DURATION_TIME_STRING's minutes.
			if (duration == 0) {
				editDurationTextView.setText("方案持续时间：入睡后自动停止播放");
			} else if (duration == -1) {
				editDurationTextView.setText("方案持续时间：未设置也即未选择任何声音");
			} else {
				// The code is used as an array index; for example, a duration of 3 prints the
				// fourth entry. A code past the array's end would throw
				// ArrayIndexOutOfBoundsException.
				editDurationTextView.setText("方案持续时间：" + AppConfig.DURATION_TIME_STRING[duration] + "分钟");
			}

			editAlarmTextView = (TextView) view.findViewById(R.id.edit_program_alarm);
			long alarmTime = program.getProgramAlarm().getAlarmTime();
			// -1 means no alarm; other values are epoch milliseconds read in the local time zone.
			if (alarmTime == -1) {
				editAlarmTextView.setText("方案响铃时间：未设置闹钟");
			} else {
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(alarmTime);
				// Hour and minute are joined as plain ints, the minute padded to two digits.
				editAlarmTextView.setText("方案响铃时间：" +
								calendar.get(Calendar.HOUR_OF_DAY) + ":" +
								String.format("%02d", calendar.get(Calendar.MINUTE))
				);
			}

			ProgramTheme programTheme = program.getProgramTheme();
			editProgramBgNameTextView = (TextView) view.findViewById(R.id.edit_program_bg_name);
			editProgramBgNameTextView.setText("执行方案背景名称：" + programTheme.getName());
			editProgramBgSoundsButton = (Button) view.findViewById(R.id.edit_program_bg_sounds);
			// The theme has no null branch here, so its button always gets a listener.
			editProgramBgSoundsButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MediaPlayer mMediaPlayer = new MediaPlayer();
					try {
						setDataSourceFromResource(getResources(), mMediaPlayer, programTheme.getSoundId());
						playSounds(mMediaPlayer);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			});

			ProgramGuide programGuide = program.getProgramGuide();
			editProgramGuideNameTextView = (TextView) view.findViewById(R.id.edit_program_guide_name);
			editProgramGuideNameTextView.setText("执行方案引导名称：" + (programGuide == null ? "无" : programGuide.getName()));
			editProgramGuideSoundsButton = (Button) view.findViewById(R.id.edit_program_guide_sounds);
			// With no guide the listener is null, so tapping the button does nothing.
			editProgramGuideSoundsButton.setOnClickListener(programGuide == null ? null : new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MediaPlayer mMediaPlayer = new MediaPlayer();
					try {
						setDataSourceFromResource(getResources(), mMediaPlayer, programGuide.getSoundId());
						playSounds(mMediaPlayer);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			});

			ProgramHypnosis programHypnosis = program.getProgramHypnosis();
			editProgramHypnosisNameTextView = (TextView) view.findViewById(R.id.edit_program_hypnosis_name);
			StringBuffer nameJoin = new StringBuffer("");
			// The null check sits in the loop condition, so a missing hypnosis leaves the name
			// empty. Names are joined with no separator; for example, {"A","B"} gives "AB".
			for (int i = 0; programHypnosis != null && i < programHypnosis.getName().length; i++) {
				nameJoin.append(programHypnosis.getName()[i]);
			}
			editProgramHypnosisNameTextView.setText("执行方案催眠名称：" + nameJoin.toString());
			editProgramHypnosisSoundsButton = (Button) view.findViewById(R.id.edit_program_hypnosis_sounds);
			editProgramHypnosisSoundsButton.setOnClickListener(programHypnosis == null ? null : new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MediaPlayer mMediaPlayer = new MediaPlayer();
					try {
						// Only the first sound id of the hypnosis is previewed.
						setDataSourceFromResource(getResources(), mMediaPlayer, programHypnosis.getSoundId()[0]);
						playSounds(mMediaPlayer);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			});

			saveProgramButton = (Button) view.findViewById(R.id.edit_program_save);
			saveProgramButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					saveProgram();
				}
			});
		} else {
			view = inflater.inflate(R.layout.fragment_program_edit_blank, container, false);
			TextView blank = (TextView) view.findViewById(R.id.program_edit_blank);
			blank.setText("没有执行方案数据");
		}
		return view;
	}

	private void saveProgram() {
		// String.valueOf turns the Editable into its current text.
		String programName = String.valueOf(programNameEditText.getText());
		String programDesc = String.valueOf(programDescEditText.getText());
		Toast.makeText(getActivity(), programName + "---" + programDesc, Toast.LENGTH_SHORT).show();

		// Only name and description change; every other part of the program is written back as it
		// was loaded.
		sleepProgramData.getSleepProgram().setName(programName);
		sleepProgramData.getSleepProgram().setDesc(programDesc);

		SleepProgramDao dao = new SleepProgramDao(getActivity());
		dao.update(sleepProgramData.getSleepProgram(), sleepProgramData.getId());
	}

	/**
	 * 从资源文件中获取音频信息
	 *
	 * @param res
	 * @param mediaPlayer
	 * @param resid
	 * @throws java.io.IOException
	 */
	private void setDataSourceFromResource(Resources res,
	                                       MediaPlayer mediaPlayer, int resid) throws IOException {
		// The descriptor covers the raw resource's slice inside the app package, which is why
		// offset and length are passed along. It is closed once setDataSource has taken it.
		AssetFileDescriptor afd = res.openRawResourceFd(resid);
		if (null != afd) {
			mediaPlayer.setDataSource(afd.getFileDescriptor(),
					afd.getStartOffset(), afd.getLength());
			afd.close();
		}
	}

	/**
	 * 播放声音
	 *
	 * @param mediaPlayer
	 * @throws java.io.IOException
	 * @throws IllegalArgumentException
	 * @throws IllegalStateException
	 */
	private void playSounds(MediaPlayer mediaPlayer) throws IOException,
					IllegalArgumentException, IllegalStateException {
		// One preview at a time: the one before is released.
		if (previewPlayer != null) {
			previewPlayer.release();
		}
		// The new player is stored before the volume check, so even a player that never starts is
		// released later.
		previewPlayer = mediaPlayer;
		// 获取系统的音量
		AudioManager audioManager = (AudioManager) getActivity().getSystemService(
						Context.AUDIO_SERVICE);

		// With the alarm stream muted the method returns before prepare, and the stored player
		// stays unprepared and silent.
		if (audioManager.getStreamVolume(AudioManager.STREAM_ALARM) == 0) {
			return;
		}
		// 设置声音流为闹钟声流并进行播放
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
		// Looping keeps the preview going until the next preview or onDetach releases it.
		mediaPlayer.setLooping(true);
		// prepare is synchronous and runs on the calling thread, the UI thread here.
		mediaPlayer.prepare();
		mediaPlayer.start();
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Leaving the screen ends the looping preview.
		if (previewPlayer != null) {
			previewPlayer.release();
			// Clearing the field stops a later playSounds from releasing the same player a second
			// time.
			previewPlayer = null;
		}
	}
}
