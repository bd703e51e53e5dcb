package com.valdevex.bettersleep.bean;

import java.io.Serializable;

/**
 * How long a program plays: an index into AppConfig's duration tables.
 */
public class ProgramPlayDuration implements Serializable {

    /**
     * Copies serialized under one serialVersionUID are not read back under another.
     */
    private static final long serialVersionUID = 1L;
    private int durationTime;

    public ProgramPlayDuration(int durationTime) {
        this.durationTime = durationTime;
    }

    public int getDurationTime() {
        return durationTime;
    }

    public void setDurationTime(int durationTime) {
        this.durationTime = durationTime;
    }
}
