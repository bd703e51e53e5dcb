/*
 * Edits a sleep program's name and description in two text fields and saves after every change.
 * newInstance stores the SleepProgramData in the arguments, and onCreate reads it back.
 * onCreateView fills both fields, or shows a blank notice when there is no data. Each field's
 * TextWatcher calls saveProgram from afterTextChanged. saveProgram copies both fields into the
 * program and writes it with SleepProgramDao under the program's id.
 */
package com.valdevex.bettersleep.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.valdevex.bettersleep.R;
import com.valdevex.bettersleep.bean.SleepProgram;
import com.valdevex.bettersleep.bean.SleepProgramData;
import com.valdevex.bettersleep.dao.SleepProgramDao;

/**
 * 
 * @Title: ProgramEditAbstractFragment.java
 * @Package com.valdevex.bettersleep.fragment
 * @Description: 方案编辑类，包含对方案的编辑等功能，具备更改方案名称等功能
 */
public class ProgramEditAbstractFragment extends Fragment {
	/**
	 * Key shared with ProgramDetailFragment, which uses it as the Intent extra name when it opens
	 * the editor.
	 */
	public static final String SLEEP_PROGRAM = "sleep_program";
	private SleepProgramData sleepProgramData;
	private TextView programNameTextView;
	private EditText programNameEditText;
	private TextView programDescTextView;
	private EditText programDescEditText;

	public static ProgramEditAbstractFragment newInstance(
			SleepProgramData sleepProgramData) {
		ProgramEditAbstractFragment fragment = new ProgramEditAbstractFragment();
		Bundle args = new Bundle();
		args.putSerializable(SLEEP_PROGRAM, sleepProgramData);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			sleepProgramData = (SleepProgramData) getArguments()
					.getSerializable(SLEEP_PROGRAM);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = null;
		SleepProgram sleepProgram = null;
		if (sleepProgramData != null) {
			// 编辑方案摘要界面
			view = inflater.inflate(R.layout.fragment_program_edit_abstract,
					container, false);
			sleepProgram = sleepProgramData.getSleepProgram();
			// 编辑执行方案名称
			programNameTextView = (TextView) view
					.findViewById(R.id.edit_program_name_label);
			programNameTextView.setText("执行方案名称：");
			programNameEditText = (EditText) view
					.findViewById(R.id.edit_program_name_input);
			// setText runs before the watcher is added, so filling in the stored name does not
			// trigger a save.
			programNameEditText.setText(sleepProgram.getName());
			programNameEditText.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {
					// Fires on every edit, so each typed character causes a toast and a database
					// update.
					saveProgram();
				}
			});

			// 编辑执行方案描述
			programDescTextView = (TextView) view
					.findViewById(R.id.edit_program_desc_label);
			programDescTextView.setText("执行方案描述：");
			programDescEditText = (EditText) view
					.findViewById(R.id.edit_program_desc_input);
			programDescEditText.setText(sleepProgram.getDesc());
			programDescEditText.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {
					saveProgram();
				}
			});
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
	 * Reads both fields each time, so a change to either one saves the current name and
	 * description together.
	 */
	private void saveProgram() {
		// 名称，描述改变之后进行保存
		String name = String.valueOf(programNameEditText.getText());
		String desc = String.valueOf(programDescEditText.getText());
		// Shows the values being saved joined by "---"; for example, name Nap and description
		// Short give Nap---Short.
		Toast.makeText(getActivity(), name + "---" + desc, Toast.LENGTH_SHORT)
				.show();
		// The held program is changed in place before the update, so the in-memory copy matches
		// what is written.
		sleepProgramData.getSleepProgram().setName(name);
		sleepProgramData.getSleepProgram().setDesc(desc);
		SleepProgramDao sleepProgramDao = new SleepProgramDao(getActivity());
		sleepProgramDao.update(sleepProgramData.getSleepProgram(),
				sleepProgramData.getId());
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
