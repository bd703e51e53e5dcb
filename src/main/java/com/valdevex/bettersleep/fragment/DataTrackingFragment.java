/*
 * A list of sleep records, rebuilt on every resume so that records added elsewhere show up on
 * return. Each row shows the start's month and day, the start and end times, and the length in
 * hours and minutes. The rows keep the order that findAllByIdDesc returns, and an empty result
 * shows the empty text.
 */
package com.valdevex.bettersleep.fragment;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.widget.ArrayAdapter;

import com.valdevex.bettersleep.R;
import com.valdevex.bettersleep.bean.SleepData;
import com.valdevex.bettersleep.dao.SleepDataDao;
import com.valdevex.bettersleep.util.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 数据跟踪：按时间由新到旧列出睡眠记录
 */
public class DataTrackingFragment extends ListFragment {

	public static DataTrackingFragment newInstance(int arg) {
		DataTrackingFragment fragment = new DataTrackingFragment();
		Bundle args = new Bundle();
		args.putInt("arg", arg);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onResume() {
		super.onResume();
		setEmptyText(getString(R.string.sleep_record_nothing));
		// Read from the database on the main thread each time the fragment resumes.
		List<SleepData> sleepDatas = new SleepDataDao(getActivity()).findAllByIdDesc();
		List<String> rows = new ArrayList<String>();
		Calendar cal = Calendar.getInstance();
		for (SleepData sleepData : sleepDatas) {
			cal.setTimeInMillis(sleepData.getStartTime());
			// Integer division drops any leftover seconds. A night from 23:10 to 06:35 is 445
			// minutes, which shows as 7小时25分钟 through the /60 and %60 that follow.
			long minutes = (sleepData.getEndTime() - sleepData.getStartTime()) / (60 * 1000);
			rows.add(Utils.getMonth(getActivity(), cal) + Utils.getDayOfMonth(cal) + getString(R.string.day)
					+ "  " + Utils.formatTimeHHmm(sleepData.getStartTime())
					+ " - " + Utils.formatTimeHHmm(sleepData.getEndTime())
					+ "  " + minutes / 60 + "小时" + minutes % 60 + "分钟");
		}
		setListAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, rows));
	}
}
