/*
 * Two string constants, NAME and TYPE, each prefixed with the class name.
 */
package com.valdevex.bettersleep.programkey;

public class QuicklySleepProgramKey {
	public static final String NAME = "QuicklySleepProgramKey_NAME";
	public static final String TYPE = "QuicklySleepProgramKey_TYPE";
}
