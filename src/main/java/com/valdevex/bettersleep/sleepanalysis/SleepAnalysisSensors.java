package com.valdevex.bettersleep.sleepanalysis;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.valdevex.bettersleep.util.Utils;

import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

public class SleepAnalysisSensors implements SensorEventListener {
	private static SleepAnalysisSensors instance;
	private boolean isRunnding = false;
	private Context context;
	private SensorManager sensorManager;
	private ArrayList<SleepAnalysisRawData> sleepAnalysisRawData;
	private String path;
	private BufferedWriter out;
	private long startTime = 0;
	private long endTime = 0;

	private SleepAnalysisSensors(Context mContext) {
		context = mContext;
		sleepAnalysisRawData = new ArrayList<SleepAnalysisRawData>();
	}

	/**
	 * The first caller's context is kept for the life of the process. Later contexts passed in are
	 * ignored.
	 */
	public static SleepAnalysisSensors getInstance(Context context) {
		if (instance == null) {
			instance = new SleepAnalysisSensors(context);
		}
		return instance;
	}

	/**
	 * Each call opens a new file named from the current time, appends to it, and resets the start
	 * time and the samples in memory.
	 */
	public void startRecordSleepAnalysisRawData() {
		sleepAnalysisRawData.clear();
		long time = System.currentTimeMillis();
		// The file name carries the start time, so each recording session writes to its own file.
		path = Utils.getSDPath()+"/AccData"+ Utils.formatTimeDebug(time)+".txt";
		// A start without a stop before it leaves the last file open, so it is closed here.
		Utils.saveDataClose(out);
		try {
			// If opening the file fails, the exception is only printed, and `out` keeps the
			// writer it held before, closed.
			out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(path, true)));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		startTime = System.currentTimeMillis();
		isRunnding = true;
		sensorManager = (SensorManager) context
				.getSystemService(Context.SENSOR_SERVICE);
		// The first accelerometer in the list is used. A delay of 100000 µs asks for about 10
		// samples per second.
		List<Sensor> list_sensor = sensorManager
				.getSensorList(Sensor.TYPE_ACCELEROMETER);
		// 采样间隔 100000 微秒
		sensorManager.registerListener(this, list_sensor.get(0),
				100000);
	}

	/**
	 * Only unregisters and closes the writer if a start call has set up `sensorManager`.
	 */
	public void stopRecordSleepAnalysisRawData() {
		endTime = System.currentTimeMillis();
		isRunnding = false;
		if (sensorManager != null) {
			sensorManager.unregisterListener(this);
			Utils.saveDataClose(out);
		}
	}

	public boolean isRunning() {
		return isRunnding;
	}

	public ArrayList<SleepAnalysisRawData> getSleepAnalysisRawData() {
		return sleepAnalysisRawData;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// sensorevent类中包含数据如下：1,float x在传感器的数据，2,float
		// y在传感器的数据，3,float z在传感器的数据，4,int8_t
		// 传感器的精度（SENSOR_STATUS_ACCURACY_LOW，SENSOR_STATUS_ACCURACY_MEDIUM，SENSOR_STATUS_ACCURACY_HIGH），5,long
		// timestamp 统计传感器事件发生的时间（相对于开机所用的时间，单位为纳秒）。

		switch (event.sensor.getType()) {
		case Sensor.TYPE_ACCELEROMETER: // 加速度
			// The in-memory list and the file both get one entry per event. The list is the input
			// that `SleepAnalysisService` analyses.
			sleepAnalysisRawData.add(new SleepAnalysisRawData(
					event.values[SensorManager.DATA_X],
					event.values[SensorManager.DATA_Y],
					event.values[SensorManager.DATA_Z]));
			// Each line is "timestamp,x,y,z,". The timestamp is nanoseconds since boot, not
			// wall-clock time.
			String print = String.valueOf(event.timestamp+","+event.values[SensorManager.DATA_X])
					+","+ String.valueOf(event.values[SensorManager.DATA_Y])
					+","+ String.valueOf(event.values[SensorManager.DATA_Z]+",");
			Utils.saveData(out,print);
			break;
		default:
			break;

		}
	}

	public long getStartTime() {
		return startTime;
	}

	public long getEndTime() {
		return endTime;
	}
}
