/*
 * Plain record of one sleep session: an id, curve data of any type, start and end times, the alarm
 * wake-up time, how long monitoring ran, a sync marker and the linked program id. Unlike the other
 * beans it is not Serializable and has only getters, so its fields are set only through a
 * constructor.
 */
package com.valdevex.bettersleep.bean;

public class SleepData {
    private int id;
    private Object sleepCurve; //睡眠曲线数据
    private long startTime; //睡着时间
    private long endTime; //醒来时间
    private long wakeupTime;    //闹钟自动唤醒的时间
    private long monitorDuration; //监测睡眠持续时间
    private int synced;
    /**
     * Stays -1 when the empty constructor is used, while the other fields keep the Java defaults
     * of 0 and null.
     */
    private int sleepProgramId = -1;

    public SleepData () {}

    /**
     *
     * @param startTime 记录睡眠开始的时间
     * @param endTime 记录睡眠结束的时间
     * @param wakeupTime 闹钟设置的唤醒的时间
     * @param monitorDuration 监测睡眠的时长
     */
    public SleepData(int id, Object sleepCurve, long startTime, long endTime, long wakeupTime, long monitorDuration, int synced, int sleepProgramId) {
        this.id = id;
        this.sleepCurve = sleepCurve;
        this.startTime = startTime;
        this.endTime = endTime;
        this.wakeupTime = wakeupTime;
        this.monitorDuration = monitorDuration;
        this.synced = synced;
        this.sleepProgramId =sleepProgramId;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public int getSynced() {
        return synced;
    }

    public int getId() {
        return id;
    }

    public long getWakeupTime() {
        return wakeupTime;
    }

    public long getMonitorDuration() {
        return monitorDuration;
    }

    public Object getSleepCurve() {
        return sleepCurve;
    }

    public int getSleepProgramId() {
        return sleepProgramId;
    }
}
