/*
 * Shared constants: a debug flag, preference keys, and the sleep duration options.
 */
package com.valdevex.bettersleep.constants;

public class AppConfig {
	public static final boolean ISDEUG = true;

	public static final String APP_PREFERENCE = "better_sleep_preference";

	public static final String PAGER_POSITION = "pager_position";

	/**
	 * 表示睡催时间选项
	 */
	public static final String[] DURATION_TIME_STRING = { "入睡自动停止", "20", "25",
			"30", "35", "40" };
	/**
	 * Indexes match DURATION_TIME_STRING; index 0 pairs the auto-stop label with 60.
	 */
	public static final int[] DURATION_TIME_INT = { 60, 20, 25, 30, 35, 40 };
}
