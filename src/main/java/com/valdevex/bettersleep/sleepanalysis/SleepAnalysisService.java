/*
 * Runs one accelerometer recording session for the lifetime of the service and, when destroyed,
 * turns it into a stored sleep record. onCreate gets the shared SleepAnalysisSensors singleton and
 * takes a CPU wake lock. onStartCommand reads the program id and starts a new recording. onDestroy
 * releases the lock and stops the recording. Only when the session lasted at least 30 minutes does
 * it pass the samples to SleepAnalysis.sleepAnalysisProcess and save the result through
 * SleepDataDao. Each branch that produces nothing reports an error through MobclickAgent and shows
 * a Toast.
 */
package com.valdevex.bettersleep.sleepanalysis;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.valdevex.bettersleep.dao.SleepDataDao;

import java.util.List;

public class SleepAnalysisService extends Service {
	private SleepAnalysisSensors sleepAnalysisSensors;
	private int sleepProgramId;
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		sleepAnalysisSensors = SleepAnalysisSensors.getInstance(this);
		// The lock is held from creation until the start of onDestroy.
		AlarmAlertWakeLock.acquireCpuWakeLock(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A missing key, or no intent when the system restarts the service, defaults to -1, and
		// that value is stored with the session.
		sleepProgramId = intent == null ? -1 : intent.getIntExtra("sleepProgramId", -1);
		// Every start command begins a fresh recording, which clears the samples held in memory
		// and opens a new file. A second start during a session therefore discards the first
		// session's samples.
		sleepAnalysisSensors.startRecordSleepAnalysisRawData();
		// START_STICKY lets the system recreate the service after it is killed and call
		// onStartCommand with a null intent, which is why the null check above is needed.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		AlarmAlertWakeLock.releaseCpuLock();
		//test
		Toast.makeText(SleepAnalysisService.this,
				"SleepAnalysisService destroy started", Toast.LENGTH_SHORT)
				.show();
		if (sleepAnalysisSensors != null) {
			// Stopping must come before the duration is read, because it is what sets the end
			// time.
			sleepAnalysisSensors.stopRecordSleepAnalysisRawData();
			long sleepMonitorDuration = sleepAnalysisSensors.getEndTime()
					- sleepAnalysisSensors.getStartTime();
			// This is the expected sample count: the listener samples every 100000 µs, which is 10
			// per second. For 3600000 ms, the result is 3600 s, so 36000 points. Integer division
			// drops the partial second first.
			long sleepMonitorDurationPoint = sleepMonitorDuration / 1000 * 10;
			// Minutes are truncated, so 1799999 ms gives 29 and the analysis is skipped.
			int sleepTimeMinute = Long.valueOf(sleepMonitorDuration / 1000 / 60)
					.intValue();
			if (sleepTimeMinute >= 30) {
				List<SleepAnalysisRawData> rawDataArrayList = sleepAnalysisSensors
						.getSleepAnalysisRawData();
				if (rawDataArrayList != null) {
					SleepAnalysisRawData[] rawDataArray = rawDataArrayList
							.toArray(new SleepAnalysisRawData[rawDataArrayList
									.size()]);
					if (rawDataArray != null) {
						// This is the shortfall between expected and received samples. Above 600,
						// which is one minute at 10 per second, it is reported, but the analysis
						// still goes ahead.
						long runtime = sleepMonitorDurationPoint
								- rawDataArray.length;
						if (runtime > 10 * 60) {
							MobclickAgent
									.reportError(
											getApplicationContext(),
											"SleepAnalysisService.onDestroy()-监测时间长度和此长度应该返回的监测点个数相差太大，可认为是监测失败");
						}
						double[] sleepAnalysisData = SleepAnalysis
								.sleepAnalysisProcess(rawDataArray);
						if (sleepAnalysisData != null
								&& sleepAnalysisData.length > 0) {
							SleepDataDao sleepDataDao = new SleepDataDao(
									getApplicationContext());
							long startTime = sleepAnalysisSensors.getStartTime();
							long endTime = sleepAnalysisSensors.getEndTime();
							// The stored duration is endTime - startTime in milliseconds, saved
							// together with the program id read in onStartCommand.
							sleepDataDao
									.add(sleepAnalysisData, startTime, endTime,
											-1, endTime - startTime, 0,
											sleepProgramId);// 添加睡眠程序ID
							Toast.makeText(getApplicationContext(),
									sleepAnalysisData.length + "",
									Toast.LENGTH_SHORT).show();
							Toast.makeText(SleepAnalysisService.this,
									"SleepAnalysisService is Destroyed",
									Toast.LENGTH_SHORT).show();
						} else {
							// 睡眠时间已经大于30分钟，原始数据也不为空。但是分析后的睡眠数据为空或者长度为0
							MobclickAgent
									.reportError(
											getApplicationContext(),
											"SleepAnalysisService.onDestroy()-睡眠时间已经大于30分钟-原始数据也不为空。-但是分析后的睡眠数据为空，或者长度为0");
							Toast.makeText(
									getApplicationContext(),
									"睡眠时间已经大于30分钟\n原始数据也不为空。\n但是分析后的睡眠数据为空，或者长度为0",
									Toast.LENGTH_SHORT)
									.show();
						}
					} else {
						MobclickAgent
								.reportError(getApplicationContext(),
										"SleepAnalysisService.onDestroy()-睡眠时间已经大于30分钟-原始数据由arraylist转化为数组时出错（数组为null）");
						Toast.makeText(
								getApplicationContext(),
								"睡眠时间已经大于30分钟\n原始数据由arraylist转化为数组时出错（数组为null）",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					MobclickAgent.reportError(getApplicationContext(),
							"SleepAnalysisService.onDestroy()-睡眠时间已经大于30分钟-但是睡眠原始监测数据为空");
					Toast.makeText(getApplicationContext(),
							"睡眠时间已经大于30分钟\n但是睡眠原始监测数据为空", Toast.LENGTH_SHORT)
							.show();
				}
			} else {
				MobclickAgent
						.reportError(getApplicationContext(),
								"SleepAnalysisService.onDestroy()-睡眠监测时间不到30分钟-将不会生成睡眠曲线");
				Toast.makeText(
						getApplicationContext(),
						"睡眠监测时间不到30分钟\n将不会生成睡眠曲线\n睡眠监测时间为："
								+ sleepTimeMinute + "分钟", Toast.LENGTH_SHORT)
						.show();
			}
		} else {
			MobclickAgent
					.reportError(
							getApplicationContext(),
							"SleepAnalysisService.onDestroy()-走到这里表示：SleepAnalysisSensors为空。SleepAnalysisService已经开启但是SleepAnalysisSensors初始化失败");
			Toast.makeText(getApplicationContext(),
					"走到这里表示：SleepAnalysisSensors为空。SleepAnalysisService已经开启但是SleepAnalysisSensors初始化失败",
					Toast.LENGTH_SHORT).show();
		}

		// test
		Toast.makeText(SleepAnalysisService.this,
				"SleepAnalysisService destroy succeed", Toast.LENGTH_SHORT)
				.show();
	}
}
