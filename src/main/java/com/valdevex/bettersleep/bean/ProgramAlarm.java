/*
 * Serializable holder for one alarm time as a long, set once in the constructor and only read
 * afterwards.
 */
package com.valdevex.bettersleep.bean;

import java.io.Serializable;

public class ProgramAlarm implements Serializable{

    private static final long serialVersionUID = 1L;
    private long alarmTime;//闹钟响起的时间

    public ProgramAlarm(long alarmTime)
    {
        this.alarmTime = alarmTime;
    }

    public long getAlarmTime() {
        return alarmTime;
    }


}
