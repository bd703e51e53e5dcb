/*
 * Int codes for the type field of SleepProgram; 0 is also that field's default.
 */
package com.valdevex.bettersleep.bean;

public class ProgramType {
    public static final int SOUND = 0;
    public static final int MONITOR = 1;
}
