/*
 * Serializable pairing of a numeric id with a SleepProgram; both are fixed in the constructor and
 * read through getters.
 */
package com.valdevex.bettersleep.bean;

import java.io.Serializable;

public class SleepProgramData implements Serializable{

    private static final long serialVersionUID = 1L;
    private int id;
    private SleepProgram sleepProgram;

    public SleepProgramData(int id, SleepProgram sleepProgram)
    {
        this.id = id;
        this.sleepProgram = sleepProgram;
    }

    public int getId() {
        return id;
    }

    public SleepProgram getSleepProgram() {
        return sleepProgram;
    }
}
