/*
 * Serializable value for a program's guide voice, holding a name, a sound id, a background id and
 * an on flag. The name and the background are fixed when it is built, while the sound and the flag
 * can change. It travels inside a SleepProgram, which SleepProgramDao stores as a serialized blob.
 */
package com.valdevex.bettersleep.bean;

import java.io.Serializable;

/**
 * The guide voice of a program, with its background picture and an on flag.
 */
public class ProgramGuide implements Serializable {

    /**
     * Fixed so that blobs already stored still deserialize after compatible changes to the fields.
     */
    private static final long serialVersionUID = 1L;
    private String name;
    private int soundId;
    private int backgroundId;
    private boolean isOn;

    public ProgramGuide(String name, int soundId, int backgroundId, boolean isOn) {
        this.name = name;
        this.soundId = soundId;
        this.backgroundId = backgroundId;
        this.isOn = isOn;
    }

    public boolean isOn() {
        return isOn;
    }

    public void setIsOn(boolean isOn) {
        this.isOn = isOn;
    }

    public String getName() {
        return name;
    }

    public int getSoundId() {
        return soundId;
    }

    public void setSoundId(int soundId) {
        this.soundId = soundId;
    }

    public int getBackgroundId() {
        return backgroundId;
    }
}
