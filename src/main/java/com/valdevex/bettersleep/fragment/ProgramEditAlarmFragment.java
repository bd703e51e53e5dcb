/*
 * Shows a sleep program's alarm time and lets the user pick a new hour and minute, then stores it
 * in the database. newInstance packs the program into the arguments, onCreate reads it back, and
 * onCreateView builds either the alarm text or a blank screen when no program was passed. Tapping
 * the text calls showTimePicker. Confirming a time goes to onTimeSet, which updates the text and
 * persists through saveProgramAlarm, while cancelling only drops the dialog reference.
 */
package com.valdevex.bettersleep.fragment;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import com.valdevex.bettersleep.R;
import com.valdevex.bettersleep.bean.ProgramAlarm;
import com.valdevex.bettersleep.bean.SleepProgram;
import com.valdevex.bettersleep.bean.SleepProgramData;
import com.valdevex.bettersleep.dao.SleepProgramDao;
import com.valdevex.bettersleep.util.Utils;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * {@link Fragment} subclass.
 * Use the {@link ProgramEditAlarmFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ProgramEditAlarmFragment extends Fragment implements
		View.OnClickListener, TimePickerDialog.OnTimeSetListener, DialogInterface.OnCancelListener {
	/**
	 * Bundle key shared by newInstance, which writes the program, and onCreate, which reads it
	 * back; the two must use the same key.
	 */
	public static final String SLEEP_PROGRAM = "sleep_program";

	/**
	 * Null when the fragment has no arguments; onCreateView then shows the blank layout and sets
	 * no click listener, so the picker and save paths never run.
	 */
	private SleepProgramData sleepProgramData;
	private ArrayList<SleepProgramData> sleepPrograms;

	private TextView editAlarmTextView;
	/**
	 * At most one dialog is kept: it is replaced on each opening and cleared on cancel.
	 */
	private TimePickerDialog timePickerDialog;

	/**
	 * Use this factory method to create a new instance of this
	 * fragment using the provided parameters.
	 *
	 * @param sleepProgramData
	 * @return A new instance of fragment ProgramEditAlarmFragment.
	 */
	public static ProgramEditAlarmFragment newInstance(
			SleepProgramData sleepProgramData) {
		// The program travels in the arguments rather than a field, so a fragment the framework
		// rebuilds through the empty constructor still finds it in onCreate.
		ProgramEditAlarmFragment fragment = new ProgramEditAlarmFragment();
		Bundle args = new Bundle();
		args.putSerializable(SLEEP_PROGRAM, sleepProgramData);
		fragment.setArguments(args);
		return fragment;
	}

	public ProgramEditAlarmFragment() {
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
			view = inflater.inflate(R.layout.fragment_program_edit_alarm, container, false);

			SleepProgram program = sleepProgramData.getSleepProgram();

			editAlarmTextView = (TextView) view.findViewById(R.id.edit_program_alarm);
			long alarmTime = program.getProgramAlarm().getAlarmTime();
			// -1 marks "no alarm"; any other value is epoch milliseconds shown as hours and
			// minutes.
			if (alarmTime == -1) {
				editAlarmTextView.setText("方案响铃时间：未设置闹钟，点击设置闹钟时间");
			} else {
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(alarmTime);
				editAlarmTextView.setText("方案响铃时间：" + Utils.formatTimeHHmm(alarmTime) + "点击修改闹钟时间");
			}

			editAlarmTextView.setOnClickListener(this);
		} else {
			view = inflater.inflate(R.layout.fragment_program_edit_blank, container, false);
			TextView blank = (TextView) view.findViewById(R.id.program_edit_blank);
			blank.setText("没有执行方案数据");
		}
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.edit_program_alarm:
				showTimePicker();
				break;
		}
	}

	private void showTimePicker() {
		// Any earlier dialog is dismissed before a new one is built, so repeated taps do not stack
		// dialogs.
		if (timePickerDialog != null) {
			if (timePickerDialog.isShowing()) {
				timePickerDialog.dismiss();
			}

			timePickerDialog = null;
		}

		Calendar calendar = Calendar.getInstance();
		// The picker opens at the stored alarm's hour and minute in the local time zone; for
		// example, an alarm saved at 07:30 local opens the picker at 7 and 30.
		calendar.setTimeInMillis(sleepProgramData.getSleepProgram().getProgramAlarm().getAlarmTime());
		int minute = calendar.get(Calendar.MINUTE);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);

		timePickerDialog = new TimePickerDialog(
				getActivity(), this, hour, minute, DateFormat.is24HourFormat(getActivity()));
		timePickerDialog.setOnCancelListener(this);
		timePickerDialog.show();
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Clearing the reference means the next showTimePicker has nothing to dismiss.
		timePickerDialog = null;
	}

	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		editAlarmTextView.setText(Utils.getTime(hourOfDay, minute, DateFormat.is24HourFormat(getActivity())) + "点击修改闹钟时间");

		// Starts from the current moment and replaces only hour and minute, zeroing seconds and
		// milliseconds; picking 6:45 at 23:10 gives 06:45:00.000 of that same day.
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
		calendar.set(Calendar.MINUTE, minute);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);

		saveProgramAlarm(calendar.getTimeInMillis());
	}

	private void saveProgramAlarm(long alarmTime) {
		// The alarm object is replaced, not edited, and dao.update writes the whole program under
		// the record's id.
		sleepProgramData.getSleepProgram().setProgramAlarm(new ProgramAlarm(alarmTime));
		SleepProgramDao dao = new SleepProgramDao(getActivity());
		dao.update(sleepProgramData.getSleepProgram(), sleepProgramData.getId());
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
