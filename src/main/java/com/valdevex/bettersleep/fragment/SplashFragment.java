/*
 * Shows a splash screen with the app's version name while a background task seeds the sleep
 * program table from the lab's default programs if the table is empty. The task keeps the splash
 * up for at least SHOW_TIME_MIN ms. When loading reports success, it hides the spinner and
 * compares the version code saved in preferences with the installed one. It then opens the guide
 * on a first start or upgrade, and otherwise the program pager, finishing the hosting activity
 * either way.
 */
package com.valdevex.bettersleep.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valdevex.bettersleep.R;
import com.valdevex.bettersleep.activity.AppGuideActivity;
import com.valdevex.bettersleep.activity.ProgramPagerActivity;
import com.valdevex.bettersleep.bean.SleepProgram;
import com.valdevex.bettersleep.bean.SleepProgramData;
import com.valdevex.bettersleep.bean.SleepProgramLab;
import com.valdevex.bettersleep.dao.SleepProgramDao;

import java.util.ArrayList;
import java.util.List;

/**
 * 启动屏
 */
public class SplashFragment extends Fragment {
	/**
	 * Result codes that loadingAppData can return and onPostExecute branches on.
	 */
	private static final int FAILURE = 0;
	private static final int SUCCESS = 1;
	private static final int OFFLINE = 2;

	// 最小展示时间
	private static final int SHOW_TIME_MIN = 1500;

	private TextView versionTextView;
	/** 旋转的进度条 */
	private View splashProgressbar;

	/**
	 * Passes param to the fragment in its argument bundle under the key "extra".
	 */
	public static SplashFragment newInstance(String param) {
		SplashFragment fragment = new SplashFragment();
		Bundle args = new Bundle();
		args.putString("extra", param);
		fragment.setArguments(args);
		return fragment;
	}

	public SplashFragment() {
		// Required empty public constructor
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			getArguments().getString("extra");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_splash, container,
				false);
		versionTextView = (TextView) view.findViewById(R.id.version_name);
		versionTextView.setText(getVersionName(getActivity()));
		splashProgressbar = view.findViewById(R.id.splash_progressbar);
		// Started only after splashProgressbar is assigned, because updateView in onPostExecute
		// uses it.
		initTask();
		return view;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	/**
	 * 启动引导页
	 */
	private void startAppGuide() {
		Intent intent = new Intent(getActivity(), AppGuideActivity.class);
		intent.putExtra("enter_activity_type", 0);
		startActivity(intent);
		// Finishing the host activity keeps Back from returning to the splash.
		getActivity().finish();
	}

	/**
	 * 进入应用首页
	 */
	private void enterApp() {
		Intent intent = new Intent(getActivity(), ProgramPagerActivity.class);
		startActivity(intent);
		getActivity().finish();
	}

	/**
	 * 初始化数据
	 */
	private void initTask() {
		new AsyncTask<Void, Void, Integer>() {

			@Override
			protected Integer doInBackground(Void... params) {
				// Only loadingAppData is timed, and the remainder is slept: a 400 ms load sleeps
				// 1100 ms, while a load of 1500 ms or more adds no delay.
				long startTime = System.currentTimeMillis();
				int result = loadingAppData();
				// 展示闪屏
				long duration = System.currentTimeMillis() - startTime;// 耗时
				if (duration < SHOW_TIME_MIN) {
					try {
						Thread.sleep(SHOW_TIME_MIN - duration);
					} catch (InterruptedException e) {
						// An interrupted sleep only shortens the wait; the loading result is still
						// returned.
						e.printStackTrace();
					}
				}
				return result;
			}

			@Override
			protected void onPostExecute(Integer result) {
				// The splash was left (back, or rotation made a new one) while loading; nothing
				// goes on from this fragment.
				if (getActivity() == null) {
					return;
				}
				// 根据加载结果处理加载状态
				if (result == FAILURE) {
					// 加载失败
				} else if (result == SUCCESS) {
					// 更新旋转加载进红条状态
					updateView();
					// Runs only on SUCCESS, and isFirstStart also stores the current version code,
					// so the guide is chosen once per new version.
					if (isFirstStart()) {
						// 判断是否首次启动
						startAppGuide();
						Log.d("zxb", "第一次启动应用程序");
					} else {
						enterApp();
					}
				} else if (result == OFFLINE) {
					// 离线
				}
			}
		}.execute();
	}

	/**
	 * 更新界面
	 */
	private void updateView() {
		splashProgressbar.setVisibility(View.INVISIBLE);
	}

	/**
	 * 加载应用程序数据
	 */
	private int loadingAppData() {
		SleepProgramDao programDao = new SleepProgramDao(getActivity());
		List<SleepProgramData> list = programDao.findAllByIdAsc();
		// Seeds only when the query returns an empty list; a null list or any existing rows leave
		// the table as it is.
		if (list != null && list.size() == 0) {
			ArrayList<SleepProgram> sleepPrograms = SleepProgramLab.get(
					getActivity()).getSleepPrograms();
			for (SleepProgram s : sleepPrograms) {
				programDao.add(s);
			}
		}
		Log.d("zxb", "初始化数据中");

		// Every path here returns SUCCESS.
		return SUCCESS;
	}

	/** 是否首次启动 */
	private boolean isFirstStart() {
		boolean isFirstStart = false;
		SharedPreferences shp = getActivity().getSharedPreferences("appVersion",
				Context.MODE_PRIVATE);
		// A missing key reads as 0, so on a fresh install any version code of 1 or more counts as
		// a first start.
		int oldVersion = shp.getInt("appVersion", 0);
		int newVersion = getVersionCode(getActivity());
		// A failed lookup (-1) saves nothing and returns false. Otherwise the new code is saved
		// before comparing: with 3 stored and 4 installed, this returns true and stores 4, and the
		// next launch sees 4 >= 4 and returns false.
		if (newVersion != -1) {
			// 保存新版本信息
			getActivity().getSharedPreferences("appVersion",
					Context.MODE_PRIVATE).edit()
					.putInt("appVersion", newVersion).commit();
			// 比较版本信息
			if (oldVersion >= newVersion) {
				isFirstStart = false;
			} else {
				isFirstStart = true;
			}
		}
		return isFirstStart;
	}

	/**
	 * 获取版本号
	 */
	private int getVersionCode(Context context) {
		// -1 marks a failed package lookup; isFirstStart checks for it.
		int versionCode = -1;
		try {
			versionCode = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	/**
	 * 获取版本名称
	 */
	private String getVersionName(Context context) {
		// If the package lookup fails, the empty string leaves the version label blank.
		String versionCode = "";
		try {
			versionCode = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

}
