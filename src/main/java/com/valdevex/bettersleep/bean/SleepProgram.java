/*
 * Serializable description of one sleep program. It combines a type code, a name and a description
 * with optional theme, guide, hypnosis, play-duration, decorate and alarm parts, any of which may
 * be null. Each instance gets a random UUID at construction that no setter changes, and
 * SleepProgramLab looks programs up by that UUID.
 */
package com.valdevex.bettersleep.bean;

import java.io.Serializable;
import java.util.UUID;

/**
 * Serializing a program also serializes every non-null part, so those part types have to be
 * Serializable for serialization to succeed.
 */
public class SleepProgram implements Serializable {

    private static final long serialVersionUID = 1L;
    private UUID uuid;
    private int type;//类型,见ProgramType
    private String name;
    private String desc;
    private ProgramTheme programTheme;
    private ProgramGuide programGuide;
    private ProgramHypnosis programHypnosis;
    private ProgramPlayDuration programPlayDuration;
    private ProgramDecorate programDecorate;
    private ProgramAlarm programAlarm;

    public SleepProgram()
    {
        // Each object gets a fresh random UUID, so an id only matches programs built in the same
        // run, and rebuilding the list produces new ids.
        uuid = UUID.randomUUID();
    }

    public UUID getUuid() {
        return uuid;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public ProgramTheme getProgramTheme() {
        return programTheme;
    }

    public void setProgramTheme(ProgramTheme programTheme) {
        this.programTheme = programTheme;
    }

    public ProgramGuide getProgramGuide() {
        return programGuide;
    }

    public void setProgramGuide(ProgramGuide programGuide) {
        this.programGuide = programGuide;
    }

    public ProgramHypnosis getProgramHypnosis() {
        return programHypnosis;
    }

    public void setProgramHypnosis(ProgramHypnosis programHypnosis) {
        this.programHypnosis = programHypnosis;
    }

    public ProgramPlayDuration getProgramPlayDuration() {
        return programPlayDuration;
    }

    public void setProgramPlayDuration(ProgramPlayDuration programPlayDuration) {
        this.programPlayDuration = programPlayDuration;
    }

    public ProgramDecorate getProgramDecorate() {
        return programDecorate;
    }

    public void setProgramDecorate(ProgramDecorate programDecorate) {
        this.programDecorate = programDecorate;
    }

    public ProgramAlarm getProgramAlarm() {
        return programAlarm;
    }

    public void setProgramAlarm(ProgramAlarm programAlarm) {
        this.programAlarm = programAlarm;
    }

    @Override
    public String toString() {
        // Prints the theme, guide, hypnosis and play-duration parts through their own toString,
        // and prints null for parts that are unset. The decorate and alarm parts are not included.
        return "SleepProgram{" +
                "uuid=" + uuid +
                ", type=" + type +
                ", name='" + name + '\'' +
                ", desc='" + desc + '\'' +
                ", programTheme=" + programTheme +
                ", programGuide=" + programGuide +
                ", programHypnosis=" + programHypnosis +
                ", programPlayDuration=" + programPlayDuration +
                '}';
    }
}
