/*
 * On each broadcast it looks up the user's default alarm sound and plays it once.
 */
package com.valdevex.bettersleep.sleepanalysis;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;

/**
 * Receives the com.valdevex.bettersleep.ALARM_ALERT broadcast that Utils.sendAlarm schedules and
 * rings the device's default alarm sound.
 */
public class AlarmAlertReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Ringtone ringtone = RingtoneManager.getRingtone(context,
				RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_ALARM));
		// Null when no default alarm sound can be resolved, and then nothing plays.
		if (ringtone != null) {
			// Playing on the alarm stream follows the alarm volume rather than the ringer volume.
			ringtone.setStreamType(AudioManager.STREAM_ALARM);
			ringtone.play();
		}
	}
}
