/*
 * Shows one sleep program's details: name, description, alarm, background theme, guide, hypnosis
 * wave and play duration. The user can change the alarm time here or open the full editor. The
 * SleepProgramData comes in as a serialized argument from newInstance and is read in onCreate.
 * onCreateView then inflates the detail layout and fills it through updateView, or shows a blank
 * notice when no data came. A picked alarm time is written into the program and persisted with
 * SleepProgramDao. onResume reloads the program by id and redraws, so edits made in
 * ProgramEditTabsPagerActivity show on return.
 */
package com.valdevex.bettersleep.fragment;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.valdevex.bettersleep.R;
import com.valdevex.bettersleep.activity.ProgramEditTabsPagerActivity;
import com.valdevex.bettersleep.bean.ProgramAlarm;
import com.valdevex.bettersleep.bean.ProgramGuide;
import com.valdevex.bettersleep.bean.ProgramHypnosis;
import com.valdevex.bettersleep.bean.ProgramTheme;
import com.valdevex.bettersleep.bean.SleepProgram;
import com.valdevex.bettersleep.bean.SleepProgramData;
import com.valdevex.bettersleep.constants.AppConfig;
import com.valdevex.bettersleep.dao.SleepProgramDao;
import com.valdevex.bettersleep.util.Utils;

import java.util.Calendar;

/**
 * 
 * @Title: ProgramDetailFragment.java
 * @Package com.valdevex.bettersleep.fragment
 * @Description: 执行方案详情，显示执行方案的背景音乐等内容，可以进行编辑
 */
public class ProgramDetailFragment extends Fragment implements
		View.OnClickListener, TimePickerDialog.OnTimeSetListener,
		DialogInterface.OnCancelListener {
	/**
	 * Bundle key for the SleepProgramData passed to newInstance.
	 */
	public static final String SLEEP_PROGRAM_DETAIL = "sleep_program_detail";
	private SleepProgramData sleepProgramData;
	private TextView programNameTextView;
	private TextView programDescTextView;
	private ImageView editProgramBgPicImageView;
	private TextView editProgramBgNameTextView;
	private ImageView editProgramGuidePicImageView;
	private ImageView editProgramHypnosisPicImageView;
	private TextView editDurationTextView;
	private TextView editProgramGuideNameTextView;
	private TextView editProgramHypnosisNameTextView;
	private TextView editAlarmTextView;
	/**
	 * Detail layout inflated in onCreateView and kept so onResume can refill it; stays null when
	 * no program data was given.
	 */
	View editProgramView;

	/**
	 * Current alarm picker: showTimePicker replaces it and onCancel clears it.
	 */
	private TimePickerDialog timePickerDialog;

	/**
	 * Passes the data through the argument bundle, which Android keeps when the fragment is
	 * re-created.
	 */
	public static ProgramDetailFragment newInstance(
			SleepProgramData sleepProgramData) {
		ProgramDetailFragment fragment = new ProgramDetailFragment();
		Bundle args = new Bundle();
		args.putSerializable(SLEEP_PROGRAM_DETAIL, sleepProgramData);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			sleepProgramData = (SleepProgramData) getArguments()
					.getSerializable(SLEEP_PROGRAM_DETAIL);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = null;
		if (sleepProgramData != null) {
			editProgramView = inflater.inflate(
					R.layout.fragment_program_detail, container, false);
			updateView(editProgramView, sleepProgramData.getSleepProgram());
			view = editProgramView;
		} else {
			view = inflater.inflate(R.layout.fragment_program_edit_blank,
					container, false);
			TextView programEditBlank = (TextView) view
					.findViewById(R.id.program_edit_blank);
			programEditBlank.setText("没有执行方案数据");
		}
		return view;
	}

	/**
	 * Fills every field from sleepProgram and sets the alarm and edit click handlers. It runs on
	 * first layout and again from onResume, so it looks up views and resets their text each time.
	 * Type 1 is treated as a monitoring program: the edit button and background label are hidden
	 * and the music text is replaced.
	 */
	private void updateView(View editProgramView, SleepProgram sleepProgram) {
		if (sleepProgram.getType() == 1) {
			// 睡检类方案，不显示编辑按钮
			editProgramView.findViewById(R.id.edit_sleep_program)
					.setVisibility(View.INVISIBLE);
		}
		programNameTextView = (TextView) editProgramView
				.findViewById(R.id.edit_program_name_value);
		programNameTextView.setText(sleepProgram.getName());

		programDescTextView = (TextView) editProgramView
				.findViewById(R.id.edit_program_desc_value);
		programDescTextView.setText(sleepProgram.getDesc());

		// 显示方案闹铃
		editAlarmTextView = (TextView) editProgramView
				.findViewById(R.id.edit_program_alarm);
		long programAlarmTime = sleepProgram.getProgramAlarm().getAlarmTime();
		// -1 marks an unset alarm, and the text then prompts the user to set one. Any other value
		// is shown as HH:mm ahead of the edit prompt.
		if (programAlarmTime == -1) {
			editAlarmTextView.setText("未设置闹钟，点击设置闹钟时间");
		} else {
			editAlarmTextView.setText(Utils.formatTimeHHmm(programAlarmTime)
					+ "点击修改闹钟时间");
		}
		// 点击修改闹铃时间
		editAlarmTextView.setOnClickListener(this);

		ProgramTheme programTheme = sleepProgram.getProgramTheme();
		editProgramBgNameTextView = (TextView) editProgramView
				.findViewById(R.id.edit_program_bg_name);
		editProgramBgNameTextView.setText(programTheme.getName());

		if (sleepProgram.getType() == 1) {
			editProgramView.findViewById(R.id.edit_program_bg_name_label)
					.setVisibility(View.INVISIBLE);
			editProgramBgNameTextView.setText("睡眠监测方案，无音乐");
		}

		ProgramGuide programGuide = sleepProgram.getProgramGuide();
		editProgramGuideNameTextView = (TextView) editProgramView
				.findViewById(R.id.edit_program_guide_name);
		// A null guide is shown as having no guide, and its label is hidden.
		if (programGuide != null) {
			editProgramGuideNameTextView.setText(programGuide.getName());
		} else {
			editProgramGuideNameTextView.setText("睡眠监测方案，无引导");
			editProgramView.findViewById(R.id.edit_program_guide_name_label)
					.setVisibility(View.INVISIBLE);
		}

		ProgramHypnosis programHypnosis = sleepProgram.getProgramHypnosis();
		editProgramHypnosisNameTextView = (TextView) editProgramView
				.findViewById(R.id.edit_program_hypnosis_name);
		if (programHypnosis != null) {
			StringBuffer nameJoin = new StringBuffer("");
			// The hypnosis name is an array whose parts are joined with no separator, so {"a","b"}
			// shows as "ab".
			for (int i = 0; i < programHypnosis.getName().length; i++) {
				nameJoin.append(programHypnosis.getName()[i]);
			}
			editProgramHypnosisNameTextView.setText(nameJoin.toString());
		} else {
			editProgramHypnosisNameTextView.setText("睡眠监测方案，无催眠波");
			editProgramView.findViewById(R.id.edit_program_hypnosis_name_label)
					.setVisibility(View.INVISIBLE);
		}

		editDurationTextView = (TextView) editProgramView
				.findViewById(R.id.edit_program_duration);
		int durationTime = sleepProgram.getProgramPlayDuration()
				.getDurationTime();
		// 0 means stop playback after falling asleep, -1 means no sound was chosen, and any other
		// value indexes DURATION_TIME_STRING's minutes.
		if (durationTime == 0) {
			editDurationTextView.setText("方案持续时间：入睡后自动停止播放");
		} else if (durationTime == -1) {
			editDurationTextView.setText("方案持续时间：未设置也即未选择任何声音");
		} else {
			// For example, durationTime 2 reads DURATION_TIME_STRING[2], "25", and shows 25
			// minutes. Since 0 is caught above, the usable values here are 1 to 5.
			editDurationTextView.setText("方案持续时间：" + AppConfig.DURATION_TIME_STRING[durationTime] + "分钟");
		}

		// 点击显示编辑方案界面
		editProgramView.findViewById(R.id.edit_sleep_program)
				.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Dispatches the two views that updateView made clickable.
		switch (v.getId()) {
		case R.id.edit_sleep_program:
			toProgramEditActivity();
			break;
		case R.id.edit_program_alarm:
			showTimePicker();
			break;
		}
	}

	/**
	 * Any earlier dialog is dismissed if it is showing, then dropped, so at most one picker is
	 * live. The new picker opens at the hour and minute of the stored alarm time and follows the
	 * device's 12- or 24-hour setting.
	 */
	private void showTimePicker() {
		if (timePickerDialog != null) {
			if (timePickerDialog.isShowing()) {
				timePickerDialog.dismiss();
			} else {
				Log.v("ClockActivity", "mTimePickerDialog is not null");
			}
			timePickerDialog = null;
		}

		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(sleepProgramData.getSleepProgram()
				.getProgramAlarm().getAlarmTime());
		int min = calendar.get(Calendar.MINUTE);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);

		timePickerDialog = new TimePickerDialog(getActivity(), this, hour, min,
				DateFormat.is24HourFormat(getActivity()));

		timePickerDialog.setOnCancelListener(this);
		timePickerDialog.show();

	}

	/**
	 * Updates the label, then builds today's date at the chosen hour and minute with seconds and
	 * milliseconds zeroed, and saves that instant as the alarm. For example, 7:30 gives today at
	 * 07:30:00.000 local time, even if that moment has already passed.
	 */
	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		editAlarmTextView.setText(Utils.getTime(hourOfDay, minute,
				DateFormat.is24HourFormat(getActivity())) + "点击修改闹钟时间");
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
		calendar.set(Calendar.MINUTE, minute);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		saveProgramAlarm(calendar.getTimeInMillis());
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Drops the reference after a cancel, so the next tap builds a fresh dialog.
		timePickerDialog = null;
	}

	// 持久化修改后的方案
	private void saveProgramAlarm(long time) {
		// 先更新闹铃，再持久化
		sleepProgramData.getSleepProgram().setProgramAlarm(new ProgramAlarm(time));
		// Writes the changed program back under the program's own id.
		SleepProgramDao sleepProgramDao = new SleepProgramDao(getActivity());
		sleepProgramDao.update(sleepProgramData.getSleepProgram(),
				sleepProgramData.getId());
	}
	/**
	 * The editor receives the current data as an Intent extra under ProgramEditAbstractFragment's
	 * key. The edit button exists only in the detail layout, which is inflated only when
	 * sleepProgramData is non-null.
	 */
	private void toProgramEditActivity() {
		// 跳转到ProgramEditTabsPagerActivity，编辑执行方案
		Intent intent = new Intent(getActivity(),
				ProgramEditTabsPagerActivity.class);
		// 传递SleepProgramData
		intent.putExtra(ProgramEditAbstractFragment.SLEEP_PROGRAM,
				sleepProgramData);
		startActivity(intent);
	}

	@Override
	public void onResume() {
		super.onResume();
		// 从编辑界面返回，需要更新方案
		if (sleepProgramData != null) {
			// Reloads from the database instead of using the held copy, because the editor saves
			// its own copy. The wrapper is rebuilt so later alarm saves start from the reloaded
			// program.
			int sleepProgramId = sleepProgramData.getId();
			SleepProgramDao sleepProgramDao = new SleepProgramDao(getActivity());
			SleepProgram sleepProgram = sleepProgramDao
					.findById(sleepProgramId);
			sleepProgramData = new SleepProgramData(sleepProgramId, sleepProgram);
			updateView(editProgramView, sleepProgram);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

}
