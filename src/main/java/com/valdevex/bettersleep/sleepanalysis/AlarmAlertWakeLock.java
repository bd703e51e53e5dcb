/*
 * Holds at most one partial CPU wake lock in a static field shared by the process. Acquiring while
 * one is held does nothing, and release clears the field so the next acquire makes a new lock.
 */
package com.valdevex.bettersleep.sleepanalysis;

import android.content.Context;
import android.os.PowerManager;

/**
 * A partial CPU wake lock, held from acquireCpuWakeLock until releaseCpuLock.
 */
public class AlarmAlertWakeLock {
	private static PowerManager.WakeLock sCpuWakeLock;

	public static void acquireCpuWakeLock(Context context) {
		if (sCpuWakeLock != null) {
			return;
		}
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		sCpuWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "bettersleep:cpu");
		sCpuWakeLock.acquire();
	}

	public static void releaseCpuLock() {
		if (sCpuWakeLock != null) {
			sCpuWakeLock.release();
			sCpuWakeLock = null;
		}
	}
}
