/*
 * Builds the fixed list of sleep programs once per process from string arrays and resource-id
 * arrays in the app resources. It then hands out that list, or a single program found by UUID. The
 * private constructor does all of the building, get creates the single instance lazily, and later
 * calls reuse it. The programs at index 0, 1 and 2 get hand-picked hypnosis, play-duration and
 * alarm settings, and the length of the program-name array sets how many programs exist.
 */
package com.valdevex.bettersleep.bean;

import android.content.Context;

import com.valdevex.bettersleep.R;
import com.valdevex.bettersleep.util.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.UUID;

public class SleepProgramLab {

    private ArrayList<SleepProgram> sleepPrograms;
    private int programNumber;
    private static SleepProgramLab sleepProgramLab;

    private SleepProgramLab(Context mAppContext) {
        //准备数据
        String[] programName = mAppContext.getResources().getStringArray(R.array.sleep_program_name);
        // The description, theme-name, theme-sound and theme-picture arrays are indexed by i too,
        // so each must be at least this long.
        programNumber = programName.length;
        String[] programDesc = mAppContext.getResources().getStringArray(R.array.sleep_program_desc);
        String[] themeName = mAppContext.getResources().getStringArray(R.array.theme_name);
        int[] themeSoundIds = Utils.getResourceIds(mAppContext, R.array.theme_sound);
        int[] themePicIds = Utils.getResourceIds(mAppContext, R.array.theme_pic);
        String[] decorateBgName = mAppContext.getResources().getStringArray(R.array.decorate_name);
        int[] decorateSoundIds = Utils.getResourceIds(mAppContext, R.array.decorate_sound);
        int[] decoratePicIds = Utils.getResourceIds(mAppContext, R.array.decorate_pic);
        String[] guideName = mAppContext.getResources().getStringArray(R.array.guide_name);
        int[] guideSoundIds = Utils.getResourceIds(mAppContext, R.array.guide_sound);
        int[] guideBgIds = Utils.getResourceIds(mAppContext, R.array.guide_pic);
        String[] hypnosisName = mAppContext.getResources().getStringArray(R.array.waveband_name);
        int[] hypnosisSoundIds = Utils.getResourceIds(mAppContext, R.array.waveband_sound);
        int[] hypnosisBgIds = Utils.getResourceIds(mAppContext, R.array.waveband_pic);

        sleepPrograms = new ArrayList<>();

        for(int i = 0; i < programNumber; i++)
        {
            SleepProgram sleepProgram = new SleepProgram();
            // Index 2 is the monitoring program, and every other index, including any index past
            // 2, is a sound program.
            if(i == 2)
                sleepProgram.setType(ProgramType.MONITOR);
            else
                sleepProgram.setType(ProgramType.SOUND);
            sleepProgram.setName(programName[i]);
            sleepProgram.setDesc(programDesc[i]);
            ProgramTheme programTheme = new ProgramTheme(themeName[i], themeSoundIds[i], themePicIds[i], true);
            sleepProgram.setProgramTheme(programTheme);
            // Every program's decorate part receives the same three array objects, so changing an
            // element through one program changes it for all programs.
            ProgramDecorate programDecorate = new ProgramDecorate(decorateBgName, decorateSoundIds, decoratePicIds);
            sleepProgram.setProgramDecorate(programDecorate);
            if(i == 2)
                sleepProgram.setProgramGuide(null);
            else
            {
                // All sound programs use the first guide entry, and only index 2 has no guide.
                ProgramGuide programGuide = new ProgramGuide(guideName[0], guideSoundIds[0], guideBgIds[0], true);
                sleepProgram.setProgramGuide(programGuide);
            }
            if(i == 0)
            {
                ProgramHypnosis programHypnosis = new ProgramHypnosis(hypnosisName, hypnosisSoundIds, hypnosisBgIds, true);
                sleepProgram.setProgramHypnosis(programHypnosis);
            }
            else if(i == 1)
            {
                //跳过第一个波段
                String[] name = new String[2];
                int[] soundid = new int[2];
                int[] bgid = new int[2];
                // Copies entries 1 onward into slot j-1. With three wavebands, entries 1 and 2
                // land in slots 0 and 1, so the two-slot arrays fit a waveband list of three
                // entries.
                for(int j=0; j< hypnosisName.length; j++)
                {
                    if(j != 0)
                    {
                        name[j-1] = hypnosisName[j];
                        soundid[j-1] = hypnosisSoundIds[j];
                        bgid[j-1] = hypnosisBgIds[j];
                    }
                }
                ProgramHypnosis programHypnosis = new ProgramHypnosis(name, soundid, bgid, true);
                sleepProgram.setProgramHypnosis(programHypnosis);
            }
            else if(i == 2)
                sleepProgram.setProgramHypnosis(null);

            // Programs past index 2 get no play duration, alarm or hypnosis, so those parts stay
            // null.
            if(i == 0)
            {
                ProgramPlayDuration programPlayDuration = new ProgramPlayDuration(0);
                sleepProgram.setProgramPlayDuration(programPlayDuration);
                Calendar calendar = Calendar.getInstance();
                // Only the hour and minute are set, on today's date, and the seconds and
                // milliseconds keep their current values. For example, at 22:15:42 this gives
                // 07:30:42 of the same day, which is already past.
                calendar.set(Calendar.HOUR_OF_DAY, 7);
                calendar.set(Calendar.MINUTE, 30);
                ProgramAlarm programAlarm = new ProgramAlarm(calendar.getTimeInMillis());
                sleepProgram.setProgramAlarm(programAlarm);
            }

            else if(i == 1)
            {
                ProgramPlayDuration programPlayDuration = new ProgramPlayDuration(1);
                sleepProgram.setProgramPlayDuration(programPlayDuration);
                // Program 1 gets -1 in place of a clock time.
                ProgramAlarm programAlarm = new ProgramAlarm(-1L);
                sleepProgram.setProgramAlarm(programAlarm);
            }

            else if(i == 2)
            {
                ProgramPlayDuration programPlayDuration = new ProgramPlayDuration(2);
                sleepProgram.setProgramPlayDuration(programPlayDuration);
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.HOUR_OF_DAY, 8);
                calendar.set(Calendar.MINUTE, 0);
                ProgramAlarm programAlarm = new ProgramAlarm(calendar.getTimeInMillis());
                sleepProgram.setProgramAlarm(programAlarm);
            }
            sleepPrograms.add(sleepProgram);
        }
    }

    public static SleepProgramLab get(Context context){
        if (sleepProgramLab == null){
            // The context is used only while the constructor runs and is not stored.
            sleepProgramLab = new SleepProgramLab(context.getApplicationContext());
        }
        return sleepProgramLab;
    }

    public ArrayList<SleepProgram> getSleepPrograms() {
        // Returns the live list itself, so a caller that adds or removes entries changes what
        // every other caller sees.
        return sleepPrograms;
    }

    //找到指定Uuid的Program
    public SleepProgram getSleepProgram(UUID id){
        // Scans the list in order and compares by UUID equality. It returns null when no program
        // matches, which includes a null id.
        for (SleepProgram sleepProgram : sleepPrograms){
            if (sleepProgram.getUuid().equals(id))
                return sleepProgram;
        }
        return null;
    }
}
