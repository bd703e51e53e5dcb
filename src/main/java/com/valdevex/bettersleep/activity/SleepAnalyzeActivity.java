/*
 * Shows one stored sleep record at a time: four round score bars, a paged chart of each record's
 * sleep curve, a breakdown of times and durations, and the sleep program used that night. onResume
 * reloads all records in ascending id order and, when their count has changed, jumps to the newest
 * one. Paging the chart, either by swiping or with the previous/next buttons, sets the shared
 * position and re-runs updateView. The score bars animate by posting handler messages to this
 * activity one step at a time, and the chart pages are built on a later message. Delete, share and
 * sync all act on the current position.
 */
package com.valdevex.bettersleep.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.valdevex.bettersleep.R;
import com.valdevex.bettersleep.adapter.SleepRecordCurveAdapter;
import com.valdevex.bettersleep.bean.ProgramGuide;
import com.valdevex.bettersleep.bean.ProgramHypnosis;
import com.valdevex.bettersleep.bean.ProgramTheme;
import com.valdevex.bettersleep.bean.SleepData;
import com.valdevex.bettersleep.bean.SleepProgram;
import com.valdevex.bettersleep.dao.SleepDataDao;
import com.valdevex.bettersleep.dao.SleepProgramDao;
import com.valdevex.bettersleep.sleepanalysis.SleepScore;
import com.valdevex.bettersleep.util.Utils;
import com.valdevex.bettersleep.widget.RoundProgressBar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class SleepAnalyzeActivity extends BaseActivity implements
		OnClickListener, OnPageChangeListener, Callback {
	private static int UPDATE_SLEEP_DATA = 1;
	/**
	 * Message codes handled in handleMessage. The four draw codes each advance one score bar by a
	 * step, and MESSAGE_DRAW_CURVE rebuilds the chart pages.
	 */
	private static final int MESSAGE_DRAW_SCORE = 0;
	private static final int MESSAGE_DRAW_DURATION = 1;
	private static final int MESSAGE_DRAW_DEEP = 2;
	private static final int MESSAGE_DRAW_RHYTHM = 3;
	private static final int MESSAGE_DRAW_CURVE = 4;
	/**
	 * When false, each run*Ani method sets its bar straight to the final score instead of stepping
	 * up from zero.
	 */
	private boolean isRunAni = true;
	/**
	 * Each score is the target value for its bar, and the matching progress field is the value the
	 * animation has reached so far. Each update* method resets its progress field to 0 before it
	 * starts a new run.
	 */
	private int sleepScore = 0;
	private int sleepScoreProgress = 0;
	private int sleepDurationScore = 0;
	private int sleepDurationProgress = 0;
	private int sleepDeepScore = 0;
	private int sleepDeepProgress = 0;
	private int sleepRhythmScore = 0;
	private int sleepRhythmProgress = 0;
	private boolean isUpdating = false;
	private Handler handler;
	private List<SleepData> sleepDataList = new ArrayList<SleepData>();
	/**
	 * Record count seen at the last load. initSleepData compares against it so the chart and views
	 * are rebuilt only when records were added or removed.
	 */
	private int sleepDataListSize = 0;
	/**
	 * Index into sleepDataList, and also the chart page index, because drawCurveView makes exactly
	 * one page per record.
	 */
	private int sleepRecordPositon = 0;
	/**
	 * Step used to thin out long curves before plotting. For example, 2880 samples become the
	 * points at indices 0, 10, …, 2870, which gives 288 points.
	 */
	private int downSamplingRate = 10;
	private SleepRecordCurveAdapter sleepCurveAdapter;
	private TextView tv_sleep_record_year_week;
	private TextView tv_sleep_record_month_day;
	private View sleep_record_previous;
	private View sleep_record_next;
	private View tv_sleep_record_delete;
	private View sleep_record_sync_container;
	private View sleep_record_sync;
	private TextView tv_sleep_record_start_time;
	private TextView tv_sleep_record_duration;
	private TextView tv_sleep_record_end_time;
	private TextView tv_sleep_record_detail_duration;
	private TextView tv_sleep_record_detail_go_bed_time;
	private TextView tv_sleep_record_detail_fall_asleep_time;
	private TextView tv_sleep_record_detail_fall_asleep_duration;
	private TextView tv_sleep_record_detail_light_sleep_duration;
	private TextView tv_sleep_record_detail_deep_sleep_duration;
	private TextView tv_sleep_record_detail_wakeup_time;
	private TextView tv_sleep_record_detail_light_getup_time;
	private View tv_sleep_record_share;
	private TextView curveLoading;
	private View sleepScoreArrow;
	private View sleepDurationArrow;
	private View sleepDeepArrow;
	private View sleepRhythmArrow;
	private RoundProgressBar sleepScoreProgressBar;
	private RoundProgressBar sleepDurationProgressBar;
	private RoundProgressBar sleepDeepProgressBar;
	private RoundProgressBar sleepRhythmProgressBar;
	private ViewPager sleepCurveViewPager;
	private ProgressBar sleep_record_sync_progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.setContentView(R.layout.activity_sleep_analyze);
		// The handler must exist before the sendEmptyMessage calls below. It runs on the main
		// looper, so every animation step happens on the UI thread.
		handler = new Handler(this);

		curveLoading = (TextView) this.findViewById(R.id.sleep_record_loading);
		tv_sleep_record_year_week = (TextView) this
				.findViewById(R.id.sleep_record_year_week);
		tv_sleep_record_month_day = (TextView) this
				.findViewById(R.id.sleep_record_month_day);
		sleep_record_previous = this.findViewById(R.id.sleep_record_previous);
		sleep_record_previous.setOnClickListener(this);
		sleep_record_next = this.findViewById(R.id.sleep_record_next);
		sleep_record_next.setOnClickListener(this);
		tv_sleep_record_start_time = (TextView) this
				.findViewById(R.id.sleep_record_start_time);
		tv_sleep_record_duration = (TextView) this
				.findViewById(R.id.sleep_record_duration);
		tv_sleep_record_end_time = (TextView) this
				.findViewById(R.id.sleep_record_end_time);
		tv_sleep_record_delete = this.findViewById(R.id.sleep_record_delete);
		tv_sleep_record_delete.setOnClickListener(this);
		tv_sleep_record_share = this.findViewById(R.id.sleep_record_share);
		tv_sleep_record_share.setOnClickListener(this);
		sleep_record_sync_container = this
				.findViewById(R.id.sleep_record_sync_container);
		sleep_record_sync_container.setOnClickListener(this);
		sleep_record_sync = this.findViewById(R.id.sleep_record_sync);
		sleep_record_sync_progress = (ProgressBar) this
				.findViewById(R.id.sleep_record_sync_progress);
		tv_sleep_record_detail_duration = (TextView) this
				.findViewById(R.id.sleep_record_detail_duration);
		tv_sleep_record_detail_go_bed_time = (TextView) this
				.findViewById(R.id.sleep_record_detail_go_bed_time);
		tv_sleep_record_detail_fall_asleep_time = (TextView) this
				.findViewById(R.id.sleep_record_detail_fall_asleep_time);
		tv_sleep_record_detail_fall_asleep_duration = (TextView) this
				.findViewById(R.id.sleep_record_detail_fall_asleep_duration);
		tv_sleep_record_detail_light_sleep_duration = (TextView) this
				.findViewById(R.id.sleep_record_detail_light_sleep_duration);
		tv_sleep_record_detail_deep_sleep_duration = (TextView) this
				.findViewById(R.id.sleep_record_detail_deep_sleep_duration);
		tv_sleep_record_detail_wakeup_time = (TextView) this
				.findViewById(R.id.sleep_record_detail_wakeup_time);
		tv_sleep_record_detail_light_getup_time = (TextView) this
				.findViewById(R.id.sleep_record_detail_light_getup_time);

		sleepScoreArrow = this.findViewById(R.id.sleep_score_arrow);
		sleepScoreProgressBar = (RoundProgressBar) this
				.findViewById(R.id.sleep_score);
		sleepScoreProgressBar.setOnClickListener(this);
		// All scores are still 0 at this point, so this first message only paints the bar grey at
		// 0. The real animation starts once onResume loads data.
		handler.sendEmptyMessage(MESSAGE_DRAW_SCORE);

		sleepDurationArrow = this.findViewById(R.id.sleep_duration_arrow);
		sleepDurationProgressBar = (RoundProgressBar) this
				.findViewById(R.id.sleep_duration);
		sleepDurationProgressBar.setOnClickListener(this);
		handler.sendEmptyMessage(MESSAGE_DRAW_DURATION);

		sleepDeepArrow = this.findViewById(R.id.sleep_deep_arrow);
		sleepDeepProgressBar = (RoundProgressBar) this
				.findViewById(R.id.sleep_deep);
		sleepDeepProgressBar.setOnClickListener(this);
		handler.sendEmptyMessage(MESSAGE_DRAW_DEEP);

		sleepRhythmArrow = this.findViewById(R.id.sleep_rhythm_arrow);
		sleepRhythmProgressBar = (RoundProgressBar) this
				.findViewById(R.id.sleep_rhythm);
		sleepRhythmProgressBar.setOnClickListener(this);
		handler.sendEmptyMessage(MESSAGE_DRAW_RHYTHM);

	}

	public void initSleepData() {
		SleepDataDao sleepDataDao = new SleepDataDao(getApplicationContext());
		// Records come back in ascending id order, so the last element is the newest and position
		// - 1 is the record before it.
		sleepDataList = sleepDataDao.findAllByIdAsc();
		// With no records, the loading text is reused to say there is nothing to show, and the
		// size is reset so the next non-empty load is treated as a change.
		if (sleepDataList == null || sleepDataList.size() <= 0) {
			sleepDataListSize = 0;
			curveLoading.setVisibility(View.VISIBLE);
			curveLoading.setText(R.string.sleep_record_nothing);
			return;
		}
		// An unchanged count skips all work, so returning to this screen keeps the page the user
		// was on. A delete lowers the count, which triggers a full rebuild.
		if (sleepDataList.size() != sleepDataListSize) {
			this.sleepDataListSize = sleepDataList.size();
			// This message is handled only after the current call finishes. As a result, the text
			// and score views below are filled before the chart pages exist.
			handler.sendEmptyMessage(MESSAGE_DRAW_CURVE);
			// 显示最新一天的睡眠情况
			sleepRecordPositon = sleepDataList.size() - 1;
			updateView(sleepRecordPositon);
		}
	}

	/**
	 * Refreshes every panel for the record at posistion. updateArrowIndicator reads
	 * sleepDataListSize, so that field must already match the list.
	 */
	private void updateView(int posistion) {
		updateArrowIndicator(posistion);
		updateSleepDuration(posistion);
		updateSleepDeep(posistion);
		updateSleepRhythm(posistion);
		updateSleepScore(posistion);
		updateTitleDate(posistion);
		updateSleepDetail(posistion);
		updateSyncedView(posistion);
	}

	private void updateSyncedView(int positon) {
		// While a sync is flagged as running, every page shows the spinner instead of the cloud
		// icon.
		if (isUpdating) {
			sleep_record_sync.setVisibility(View.GONE);
			sleep_record_sync_progress.setVisibility(View.VISIBLE);
		} else {
			// A synced value of 1 picks the server icon. Any other value shows the local icon.
			if (sleepDataList.get(positon).getSynced() == 1) {
				sleep_record_sync
						.setBackgroundResource(R.drawable.icon_cloud_server);
				sleep_record_sync_progress.setVisibility(View.GONE);
			} else {
				sleep_record_sync
						.setBackgroundResource(R.drawable.icon_cloud_local);
				sleep_record_sync_progress.setVisibility(View.GONE);
			}
		}
	}

	private void updateSleepDetail(int posistion) {
		long startTime = sleepDataList.get(posistion).getStartTime();
		long endTime = sleepDataList.get(posistion).getEndTime();
		double[] curveData = (double[]) sleepDataList.get(posistion).getSleepCurve();
		int eneterDeepSleepSpendTimeMinute = getEnterDeepDuration(curveData);

		tv_sleep_record_detail_fall_asleep_duration
				.setText(eneterDeepSleepSpendTimeMinute + "");
		// Time asleep equals time in bed minus the minutes before the first deep sample. For
		// example, 23:00 to 07:00 is 480 minutes; with 12 minutes to reach deep sleep, this leaves
		// 468, shown as 7 hours 48 minutes.
		long during = ((endTime - startTime) / (60 * 1000)
				- eneterDeepSleepSpendTimeMinute);// 单位是分钟
		long duringHour = during / 60;
		long duringMin = during - duringHour * 60;
		tv_sleep_record_detail_duration.setText(duringHour + "小时" + duringMin
				+ "分钟");

		during = ((endTime - startTime) / (60 * 1000));// 单位是分钟
		duringHour = during / 60;
		duringMin = during - duringHour * 60;
		tv_sleep_record_duration.setText(duringHour + "小时" + duringMin + "分钟");

		tv_sleep_record_detail_go_bed_time.setText(Utils
				.formatTimeHHmm(startTime));
		tv_sleep_record_start_time.setText(Utils.formatTimeHHmm(startTime));
		// The fall-asleep clock time is the start time moved forward by the same minutes shown as
		// the fall-asleep duration.
		long sleepStartTime = startTime
				+ eneterDeepSleepSpendTimeMinute * 60 * 1000;
		tv_sleep_record_detail_fall_asleep_time.setText(Utils
				.formatTimeHHmm(sleepStartTime));

		int lightTimeHour = getLightDuration(curveData) / 60;
		int lightTimeMin = getLightDuration(curveData) % 60;
		tv_sleep_record_detail_light_sleep_duration.setText(lightTimeHour
				+ "小时" + lightTimeMin + "分钟");
		int deepTimeHour = getDeepDuration(curveData) / 60;
		int deepTimeMin = getDeepDuration(curveData) % 60;
		tv_sleep_record_detail_deep_sleep_duration.setText(deepTimeHour
				+ "小时" + deepTimeMin + "分钟");

		int lightTime = getLightDuration(curveData);
		int deepTime = getDeepDuration(curveData);
		// Both counts must be positive, which also keeps the divisor above zero. Otherwise the
		// efficiency view is left untouched.
		if (deepTime > 0 && lightTime > 0) {
			// The division is done in int before the float conversion. For example, light 200 and
			// deep 100 give 20000 / 300 = 66, shown as "66%".
			float sleepEfficiency = (100 * lightTime) / (lightTime + deepTime);
			((TextView) this.findViewById(R.id.sleep_record_detail_sleep_efficiency))
					.setText(Math.round(sleepEfficiency) + "%");
		}

		long wakeUpTime = sleepDataList.get(posistion).getWakeupTime();
		tv_sleep_record_detail_wakeup_time.setText(Utils
				.formatTimeHHmm(wakeUpTime));
		tv_sleep_record_end_time.setText(Utils.formatTimeHHmm(endTime));
		tv_sleep_record_detail_light_getup_time.setText(Utils
				.formatTimeHHmm(endTime));

		int programId = sleepDataList.get(posistion).getSleepProgramId();
		SleepProgramDao sleepProgramDao = new SleepProgramDao(this);
		// With no matching program, all program fields keep their previous text.
		SleepProgram program = sleepProgramDao.findById(programId);
		if (program != null) {
			((TextView) this.findViewById(R.id.sleep_program_name))
					.setText(program.getName());

			ProgramGuide programGuide = program.getProgramGuide();
			if (programGuide == null) {
				((TextView) this
						.findViewById(R.id.sleep_program_guide_name))
						.setText("无");
			} else {
				((TextView) this
						.findViewById(R.id.sleep_program_guide_name))
						.setText(programGuide.getName());
			}

			ProgramHypnosis programHypnosis = program.getProgramHypnosis();
			if (programHypnosis == null) {
				((TextView) this.findViewById(R.id.sleep_program_wave))
						.setText("无");
			} else {
				StringBuffer buffer = new StringBuffer("");
				// Each name in the hypnosis array is appended with no separator between entries.
				for (int i = 0; i < programHypnosis.getName().length; i++) {
					buffer.append(program.getProgramHypnosis().getName()[i]);
				}
				((TextView) this.findViewById(R.id.sleep_program_wave))
						.setText(buffer.toString());
			}

			ProgramTheme programTheme = program.getProgramTheme();
			if (programTheme == null) {
				((TextView) this.findViewById(R.id.sleep_program_sounds))
						.setText("无");
			} else {
				((TextView) this.findViewById(R.id.sleep_program_sounds))
						.setText(programTheme.getName());
				// A program of type 1 shows the placeholder text even when it has a theme.
				if (program.getType() == 1) {
					((TextView) this.findViewById(R.id.sleep_program_sounds))
							.setText("无");
				}
			}

			long time = program.getProgramAlarm().getAlarmTime();
			String alarm = "无闹钟";
			// A non-positive alarm time means no alarm, so the placeholder text is kept.
			if (time > 0) {
				alarm = Utils.formatTimeHHmm(time);
			}
			((TextView) this.findViewById(R.id.sleep_program_alarm))
					.setText(alarm);
		}
	}

	/**
	 * Counts samples below 0.67 as light sleep. A sample exactly equal to 0.67 counts as neither
	 * light nor deep. A null curve gives 0.
	 */
	private int getLightDuration(double[] sleepCurve) {
		int lightSleepCount = 0;
		if (sleepCurve != null) {
			int curveLength = sleepCurve.length;
			for (int i = 0; i < curveLength; i++) {
				if (sleepCurve[i] < 0.67) {
					lightSleepCount++;
				}
			}
			// Each sample counts as 6, and the integer division by 60 truncates. For example, 95
			// samples give 570 / 60 = 9 minutes.
			int lightTime = lightSleepCount * 6 / 60;// 单位是分钟
			return lightTime;
		}
		return 0;
	}

	/**
	 * Mirror of getLightDuration for samples above 0.67, using the same 6 / 60 conversion to
	 * minutes.
	 */
	private int getDeepDuration(double[] sleepCurve) {
		int deepSleepCount = 0;
		if (sleepCurve != null) {
			int curveLength = sleepCurve.length;
			for (int i = 0; i < curveLength; i++) {
				if (sleepCurve[i] > 0.67) {
					deepSleepCount++;
				}
			}
			int deepTime = deepSleepCount * 6 / 60;// 单位是分钟
			return deepTime;
		}
		return 0;
	}

	/**
	 * Minutes before the first sample above 0.67. Two cases both give 0: a curve whose first
	 * sample is already deep, and a curve with no deep sample at all. For example, a first deep
	 * sample at index 150 gives 150 * 6 / 60 = 15 minutes.
	 */
	private int getEnterDeepDuration(double[] sleepCurve) {
		int deepSleepIndex = 0;
		if (sleepCurve != null) {
			int curveLength = sleepCurve.length;
			for (int i = 0; i < curveLength; i++) {
				if (sleepCurve[i] > 0.67) {
					deepSleepIndex = i;
					break;
				}
			}
			int eneterDeepSleepSpendTime = deepSleepIndex * 6 / 60;// 单位是分钟
			return eneterDeepSleepSpendTime;
		}
		return 0;
	}

	/**
	 * The arrow is selected when this record scored lower than the one before it in the list. For
	 * the first record, the arrow keeps whatever state it had.
	 */
	private void updateSleepRhythm(int position) {
		sleepRhythmProgress = 0;
		sleepRhythmScore = getSleepRhythmPoint(position);
		if (position > 0) {
			int preSleepRhythmScore = getSleepRhythmPoint(position - 1);
			if (sleepRhythmScore >= preSleepRhythmScore) {
				sleepRhythmArrow.setSelected(false);
			} else {
				sleepRhythmArrow.setSelected(true);
			}
		}
		// Starts the step-by-step fill from 0. Later steps come through MESSAGE_DRAW_RHYTHM in
		// handleMessage.
		runSleepRhythmAni();
	}

	/**
	 * Same pattern as updateSleepRhythm, using the deep-sleep quality score.
	 */
	private void updateSleepDeep(int position) {
		sleepDeepProgress = 0;
		sleepDeepScore = getSleepDeepPoint(position);
		if (position > 0) {
			int preSleepDeepScore = getSleepDeepPoint(position - 1);
			if (sleepDeepScore >= preSleepDeepScore) {
				sleepDeepArrow.setSelected(false);
			} else {
				sleepDeepArrow.setSelected(true);
			}
		}
		runSleepDeepAni();
	}

	/**
	 * Same pattern, using the overall score, which is computed again from the three sub-scores.
	 */
	private void updateSleepScore(int position) {
		sleepScoreProgress = 0;
		sleepScore = getSleepScorePoint(position);
		if (position > 0) {
			int preSleepScore = getSleepScorePoint(position - 1);
			if (sleepScore >= preSleepScore) {
				sleepScoreArrow.setSelected(false);
			} else {
				sleepScoreArrow.setSelected(true);
			}
		}
		runSleepScoreAni();
	}

	/**
	 * Same pattern, using the duration score.
	 */
	private void updateSleepDuration(int position) {
		sleepDurationProgress = 0;
		sleepDurationScore = getSleepDurationPoint(position);
		if (position > 0) {
			int preSleepDurationScore = getSleepDurationPoint(position - 1);
			if (sleepDurationScore >= preSleepDurationScore) {
				sleepDurationArrow.setSelected(false);
			} else {
				sleepDurationArrow.setSelected(true);
			}
		}
		runSleepDurationAni();
	}

	/**
	 * Both title lines come from the record's start time: the year plus weekday, and the month
	 * plus day of month.
	 */
	private void updateTitleDate(int postion) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(sleepDataList.get(postion).getStartTime());
		String year = Utils.getYear(cal)
				+ this.getResources().getString(R.string.year);
		String week = Utils.getDayOfWeek(getApplicationContext(), cal);
		tv_sleep_record_year_week.setText(year + week);
		String month = Utils.getMonth(getApplicationContext(), cal);
		String day = Utils.getDayOfMonth(cal)
				+ this.getResources().getString(R.string.day);
		tv_sleep_record_month_day.setText(month + day);
	}

	private void updateCurveView() {
		// Builds one chart page per record. Then the pager jumps to the newest page.
		List<View> curveViewList = drawCurveView(sleepDataList);
		sleepCurveAdapter = new SleepRecordCurveAdapter(this, curveViewList, 0);
		sleepCurveViewPager = (ViewPager) this
				.findViewById(R.id.sleep_record_curve);
		sleepCurveViewPager.setAdapter(sleepCurveAdapter);
		if (sleepDataList != null && sleepDataList.size() > 0) {
			// 显示最新一天的曲线
			sleepCurveViewPager.setCurrentItem(sleepDataList.size() - 1);
		}
		// The listener is attached only after the jump, and the views for the newest record were
		// already filled by initSleepData.
		sleepCurveViewPager.setOnPageChangeListener(this);
		curveLoading.setVisibility(View.GONE);
	}

	private int getSleepDurationPoint(int posistion) {
		// The record length is converted to hours by dividing milliseconds by 3.6E06 (ms per
		// hour). For example, 7.5 hours of data is passed as 7.5 together with 8, and the double
		// result is truncated to int.
		return Double.valueOf(
				SleepScore.duration_score(((sleepDataList.get(posistion)
						.getEndTime() - sleepDataList.get(posistion)
						.getStartTime()) / 3.6E06), 8))
				.intValue();
	}

	private int getSleepScorePoint(int posistion) {
		// Combines the duration, deep-sleep and rhythm sub-scores, recomputing each one, and
		// truncates the result.
		return Double.valueOf(
				SleepScore.sleep_score(getSleepDurationPoint(posistion),
						getSleepDeepPoint(posistion),
						getSleepRhythmPoint(posistion))).intValue();
	}

	/**
	 * Both inputs are fixed values, so every record gets the same rhythm score.
	 */
	private int getSleepRhythmPoint(int posistion) {
		double startDif = 0.45d;
		double endDif = 0.65d;
		return Double.valueOf(SleepScore.rhythm_score(startDif, endDif))
				.intValue();
	}

	// 最后一个参数为入睡时间长度，是否大于10分钟
	private int getSleepDeepPoint(int posistion) {
		long startTime = sleepDataList.get(posistion).getStartTime();
		long endTime = sleepDataList.get(posistion).getEndTime();
		double[] curveData = (double[]) sleepDataList.get(posistion).getSleepCurve();
		// Whole minutes in bed, stored as a double so that the ratio below uses floating-point
		// division. For example, 120 deep minutes out of 480 gives 0.25.
		double sleepTimeMinute = Long
				.valueOf((endTime - startTime) / DateUtils.MINUTE_IN_MILLIS)
				.intValue();
		double deepSleepTimeMinute = getDeepDuration(curveData);
		double deepPercent = deepSleepTimeMinute / sleepTimeMinute;
		double stdDsr = 0.35d;
		// The wake-up count and the long-wake flag are fixed. Only deepPercent and the late-sleep
		// flag depend on the record.
		int wakeupNum = 0;
		boolean isLongWakeup = false;
		boolean isSleepLate = false;
		// The late-sleep flag is set when reaching the first deep sample took more than 10
		// minutes. The method's own comment describes the last argument the same way.
		if (getEnterDeepDuration(curveData) > 10) {
			isSleepLate = true;
		} else {
			isSleepLate = false;
		}
		return Double.valueOf(
				SleepScore.quality_score(deepPercent, stdDsr, wakeupNum,
						isLongWakeup, isSleepLate)).intValue();
	}

	/**
	 * Each call draws one step and then posts itself again, until progress passes the score. A
	 * score of 40 therefore takes 41 message rounds (0 to 40). A score of 0 or below skips
	 * animation and paints the bar grey at 0.
	 */
	private void runSleepDurationAni() {
		if (sleepDurationScore > 0) {
			if (isRunAni) {
				if (sleepDurationProgress <= sleepDurationScore) {
					sleepDurationProgressBar.setCricleProgressColor(Utils
							.getScoreColor(getApplicationContext(),
									sleepDurationScore));
					sleepDurationProgressBar.setTextColor(Utils.getScoreColor(
							getApplicationContext(), sleepDurationScore));
					sleepDurationProgressBar.setProgress(sleepDurationProgress);
					sleepDurationProgress++;
					handler.sendEmptyMessage(MESSAGE_DRAW_DURATION);
				}
			} else {
				sleepDurationProgressBar.setProgress(sleepDurationScore);
			}
		} else {
			sleepDurationProgressBar.setTextColor(Utils.getScoreColor(
					getApplicationContext(), 0));
			sleepDurationProgressBar.setProgress(0);
		}

	}

	/**
	 * Same stepping loop as runSleepDurationAni, for the overall score bar.
	 */
	private void runSleepScoreAni() {
		if (sleepScore > 0) {
			if (isRunAni) {
				if (sleepScoreProgress <= sleepScore) {
					sleepScoreProgressBar.setCricleProgressColor(Utils.getScoreColor(getApplicationContext(), sleepScore));
					sleepScoreProgressBar.setTextColor(Utils.getScoreColor(getApplicationContext(), sleepScore));
					sleepScoreProgressBar.setProgress(sleepScoreProgress);
					sleepScoreProgress++;
					handler.sendEmptyMessage(MESSAGE_DRAW_SCORE);
				}
			} else {
				sleepScoreProgressBar.setProgress(sleepScore);
			}
		} else {
			sleepScoreProgressBar.setTextColor(Utils.getScoreColor(getApplicationContext(), 0));
			sleepScoreProgressBar.setProgress(0);
		}
	}

	/**
	 * Same stepping loop, for the rhythm bar.
	 */
	private void runSleepRhythmAni() {
		if (sleepRhythmScore > 0) {
			if (isRunAni) {
				if (sleepRhythmProgress <= sleepRhythmScore) {
					sleepRhythmProgressBar.setCricleProgressColor(Utils
							.getScoreColor(getApplicationContext(),
									sleepRhythmScore));
					sleepRhythmProgressBar.setTextColor(Utils.getScoreColor(
							getApplicationContext(), sleepRhythmScore));
					sleepRhythmProgressBar.setProgress(sleepRhythmProgress);
					sleepRhythmProgress++;
					handler.sendEmptyMessage(MESSAGE_DRAW_RHYTHM);
				}
			} else {
				sleepRhythmProgressBar.setProgress(sleepRhythmScore);
			}
		} else {
			sleepRhythmProgressBar.setTextColor(Utils.getScoreColor(
					getApplicationContext(), 0));
			sleepRhythmProgressBar.setProgress(0);
		}

	}

	/**
	 * Same stepping loop, for the deep-sleep bar.
	 */
	private void runSleepDeepAni() {

		if (sleepDeepScore > 0) {
			if (isRunAni) {
				if (sleepDeepProgress <= sleepDeepScore) {
					sleepDeepProgressBar.setCricleProgressColor(Utils
							.getScoreColor(getApplicationContext(),
									sleepDeepScore));
					sleepDeepProgressBar.setTextColor(Utils.getScoreColor(
							getApplicationContext(), sleepDeepScore));
					sleepDeepProgressBar.setProgress(sleepDeepProgress);
					sleepDeepProgress++;
					handler.sendEmptyMessage(MESSAGE_DRAW_DEEP);
				}
			} else {
				sleepDeepProgressBar.setProgress(sleepDeepScore);
			}
		} else {
			sleepDeepProgressBar.setTextColor(Utils.getScoreColor(
					getApplicationContext(), 0));
			sleepDeepProgressBar.setProgress(0);
		}

	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case MESSAGE_DRAW_SCORE:
			runSleepScoreAni();
			break;

		case MESSAGE_DRAW_DURATION:
			runSleepDurationAni();
			break;

		case MESSAGE_DRAW_DEEP:
			runSleepDeepAni();
			break;

		case MESSAGE_DRAW_RHYTHM:
			runSleepRhythmAni();
			break;

		case MESSAGE_DRAW_CURVE:
			updateCurveView();
			break;

		default:
			break;
		}
		// Returning true marks every message as handled by this callback, including unknown codes.
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every resume, but initSleepData redraws only when the record count has
		// changed.
		initSleepData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sleep_record_previous:
			if (sleepCurveViewPager != null && sleepRecordPositon > 0) {
				// Only moves the pager. The resulting onPageSelected call updates
				// sleepRecordPositon and the views.
				sleepCurveViewPager.setCurrentItem(sleepRecordPositon - 1, true);
			}
			break;
		case R.id.sleep_record_next:
			if (sleepCurveAdapter != null && sleepCurveViewPager != null) {
				int count = sleepCurveAdapter.getCount();
				if (sleepRecordPositon < count) {
					sleepCurveViewPager.setCurrentItem(sleepRecordPositon + 1,
							true);
				}
			}
			break;
		case R.id.sleep_record_delete:
			deleteSleepRecord(sleepRecordPositon);
			break;
		case R.id.sleep_record_sync_container:
			syncSleepData();
			break;
		case R.id.sleep_record_share:
			shareSleepRecord();
			break;
		default:
			break;
		}
	}

	private void syncSleepData() {
		if (isUpdating)
			return;
		if (sleepDataList == null || sleepDataList.size() <= 0)
			return;
		// Snapshot of the position, so the lookup reads the record shown when the button was
		// tapped.
		final int sleepRecordPositonCopy = sleepRecordPositon;
		int synced = sleepDataList.get(sleepRecordPositonCopy).getSynced();
		if (synced == 1) {
			Toast.makeText(getApplicationContext(), "数据已经同步", Toast.LENGTH_SHORT)
					.show();
		} else {
			sleep_record_sync_progress.setVisibility(View.VISIBLE);
			sleep_record_sync.setVisibility(View.GONE);
			// The flag blocks further sync taps and makes updateSyncedView show the spinner on
			// every page.
			isUpdating = true;
		}

	}

	private void shareSleepRecord() {
		if (sleepDataList == null || sleepDataList.size() <= 0)
			return;
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		// The shared text is assembled from the title and time views as currently displayed, plus
		// a fresh overall score for the current position.
		intent.putExtra(Intent.EXTRA_TEXT, tv_sleep_record_year_week.getText() + " "
				+ tv_sleep_record_month_day.getText() + "\n上床 " + tv_sleep_record_start_time.getText()
				+ "，起床 " + tv_sleep_record_end_time.getText() + "\n睡眠得分 "
				+ getSleepScorePoint(sleepRecordPositon));
		startActivity(Intent.createChooser(intent, "分享睡眠记录"));
	}

	/**
	 * positon is captured when the dialog is built, so confirming deletes that record even if the
	 * user pages while the dialog is open.
	 */
	private void deleteSleepRecord(final int positon) {
		if (sleepDataList == null || sleepDataList.size() <= 0)
			return;
		AlertDialog deleteDialog = new AlertDialog.Builder(this)
				.setTitle(
						this.getResources().getString(
								R.string.sleep_record_delete_hint))
				.setPositiveButton(
						this.getResources().getString(R.string.ok),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// The list is checked again because it may have been reloaded
								// while the dialog was open.
								if (sleepDataList == null
										|| sleepDataList.size() <= 0)
									return;
								int id = sleepDataList.get(positon).getId();
								SleepDataDao sleepDataDao = new SleepDataDao(
										getApplicationContext());
								sleepDataDao.delete(id);
								// The delete lowers the record count, so this reload rebuilds the
								// chart and jumps to the newest remaining record.
								initSleepData();
							}
						})
				.setNegativeButton(
						this.getResources().getString(R.string.cancel),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).create();
		deleteDialog.show();
	}

	private void updateArrowIndicator(int position) {
		// With one record both arrows are hidden. At the newest record only previous shows, at the
		// oldest only next shows, and in between both show.
		if (sleepDataListSize == 1) {
			sleep_record_next.setVisibility(View.INVISIBLE);
			sleep_record_previous.setVisibility(View.INVISIBLE);
		} else if (position == sleepDataListSize - 1) {
			sleep_record_next.setVisibility(View.INVISIBLE);
			sleep_record_previous.setVisibility(View.VISIBLE);
		} else if (position == 0) {
			sleep_record_previous.setVisibility(View.INVISIBLE);
			sleep_record_next.setVisibility(View.VISIBLE);
		} else {
			sleep_record_previous.setVisibility(View.VISIBLE);
			sleep_record_next.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Swipes and button moves both end here. This keeps the shared position matched to the
		// visible page.
		sleepRecordPositon = position;
		updateView(sleepRecordPositon);
	}

	private List<View> drawCurveView(List<SleepData> sleepDataList) {
		List<View> curveViewList = new ArrayList<View>();
		// A null list yields a single blank page, so the pager still has content to show.
		if (sleepDataList == null) {
			LayoutInflater inflater = (LayoutInflater) getApplication()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			curveViewList.add(inflater.inflate(R.layout.sleep_curve_blank, null));
			return curveViewList;
		}
		View curView = null;
		int size = sleepDataList.size();
		for (int index = 0; index < size; index++) {
			XYSeries mCurrentSeries = new XYSeries("睡眠质量曲线");// 单条序列
			double[] sleepCurve = null;
			sleepCurve = (double[]) sleepDataList.get(index).getSleepCurve();
			// A record with no curve still gets a blank page. This keeps page indexes equal to
			// list indexes, which onPageSelected depends on.
			if (sleepCurve == null) {
				LayoutInflater inflater = (LayoutInflater) getApplication()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				curView = inflater.inflate(R.layout.sleep_curve_blank, null);
				curveViewList.add(curView);
				continue;
			}
			int curveLength = sleepCurve.length;
			// Curves longer than 500 samples are thinned by downSamplingRate. X values are
			// renumbered 0, 1, 2… so the chart width stays compact.
			if (curveLength > 500) {
				int seriaIndex = 0;
				for (int i = 0; i < curveLength; i += downSamplingRate) {
					// The sample is plotted as 1 minus its value, so higher samples (deep sleep
					// above 0.67) appear lower on the 0 to 1 Y axis.
					mCurrentSeries.add(seriaIndex, 1.0d - sleepCurve[i]);
					seriaIndex++;
				}
			} else {
				for (int j = 0; j < curveLength; j++) {
					mCurrentSeries.add(j, 1.0d - sleepCurve[j]);
				}
			}
			XYMultipleSeriesDataset mDataset = new XYMultipleSeriesDataset();// 多条序列
			mDataset.addSeries(mCurrentSeries);
			XYSeriesRenderer lineRender = new XYSeriesRenderer();// 单个序列渲染
			lineRender.setColor(Color.WHITE);
			lineRender.setLineWidth(7f);// 线宽度
			lineRender.setShowLegendItem(false);
			XYMultipleSeriesRenderer mRenderer = new XYMultipleSeriesRenderer();// 单个图表渲染
			mRenderer.addSeriesRenderer(lineRender);
			mRenderer.setPanEnabled(false, false);// 不允许左右拉动
			mRenderer.setZoomEnabled(false, false);// 不允许放大、缩小
			mRenderer.setYAxisMin(0);
			mRenderer.setYAxisMax(1);
			mRenderer.setLabelsTextSize(30f);// 标签的文字大小
			mRenderer.setShowLabels(true);
			// A label count of 0 on both axes, together with a zero-size legend, leaves only the
			// curve visible.
			mRenderer.setYLabels(0);
			mRenderer.setXLabels(0);
			mRenderer.setLegendTextSize(0);
			mRenderer.setLegendHeight(0);
			mRenderer.setMarginsColor(getResources().getColor(
					R.color.sleep_curve_mrgins_color));
			// The negative bottom margin of 28 dp, converted to pixels, pushes the plot area below
			// the view's bottom edge.
			mRenderer.setMargins(new int[] { 0, 0,
					-Utils.dip2px(this, 28), 0 });
			// Draws a smoothed cubic line chart with a smoothness of 0.3 and the fixed 0 to 1 Y
			// range set above.
			GraphicalView curve = ChartFactory.getCubeLineChartView(
					getApplicationContext(), mDataset, mRenderer, 0.3f);
			curve.setBackgroundResource(R.drawable.sleep_curve_background);
			curveViewList.add(curve);
		}
		return curveViewList;
	}
}
