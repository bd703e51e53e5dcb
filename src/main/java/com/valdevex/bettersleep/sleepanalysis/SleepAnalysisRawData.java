package com.valdevex.bettersleep.sleepanalysis;

/**
 * One accelerometer sample; the analysis reads only its z axis.
 */
public class SleepAnalysisRawData {
	private float x;
	private float y;
	private float z;

	public SleepAnalysisRawData(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public float getZ() {
		return z;
	}
}
