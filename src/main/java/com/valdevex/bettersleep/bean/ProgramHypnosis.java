/*
 * Serializable holder for parallel arrays of names, sound resource ids and background ids, plus
 * one on/off flag; the same index across the three arrays describes one entry.
 */
package com.valdevex.bettersleep.bean;

import java.io.Serializable;

public class ProgramHypnosis implements Serializable {

    private static final long serialVersionUID = 1L;
    private String[] name;
    private int[] soundId;
    private int[] backgroundId;
    private boolean isOn;

    public ProgramHypnosis(String[] name,int[] soundId,int[] backgroundId,boolean isOn) {
        // The arrays are stored as given and not copied, so later changes to their elements show
        // through the getters.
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

    public String[] getName() {
        return name;
    }

    public void setName(String[] name) {
        this.name = name;
    }

    public int[] getSoundId() {
        return soundId;
    }

    public void setSoundId(int[] soundId) {
        this.soundId = soundId;
    }

    public int[] getBackgroundId() {
        return backgroundId;
    }

    public void setBackgroundId(int[] backgroundId) {
        this.backgroundId = backgroundId;
    }
}
