/*
 * Serializable holder for three parallel arrays of nature-sound names, their sound resource ids
 * and background image ids, where the same index describes one sound.
 */
package com.valdevex.bettersleep.bean;

import java.io.Serializable;

public class ProgramDecorate implements Serializable {

    private static final long serialVersionUID = 1L;
    //自然声音名字
    private String[] name;
    //所有自然声音的资源id
    private int[] soundId;
    //背景图片
    private int[] backgroundId;

    public ProgramDecorate(String[] name,int[] soundId,int[] backgroundId)
    {
        // The arrays are stored by reference and not copied, so any caller sharing them sees
        // changes made to their elements.
        this.name = name;
        this.soundId = soundId;
        this.backgroundId = backgroundId;
    }

    public int[] getSoundId() {
        return soundId;
    }

    public void setSoundId(int[] soundId) {
        this.soundId = soundId;
    }

    public String[] getName() {
        return name;
    }

    public void setName(String[] name) {
        this.name = name;
    }

    public int[] getBackgroundId() {
        return backgroundId;
    }

    public void setBackgroundId(int[] backgroundId) {
        this.backgroundId = backgroundId;
    }
}
