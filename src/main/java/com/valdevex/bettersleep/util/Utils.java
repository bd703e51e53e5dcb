/*
 * Static helpers used across the app: lenient number parsing, unpacking resource-id arrays, date
 * and clock formatting, localized weekday and month names, score-to-color mapping, dp/px
 * conversion, buffered file writing, starting and stopping the sleep analysis service, and
 * scheduling one wake-up alarm broadcast. No state is kept between calls, and each formatter
 * builds a fresh SimpleDateFormat in the default time zone. The alarm pair works as a unit:
 * sendAlarm and cancelAlarm build equal broadcast PendingIntents (same action, request code 0). So
 * cancelAlarm removes what sendAlarm scheduled, and a second sendAlarm replaces the first.
 */
package com.valdevex.bettersleep.util;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.valdevex.bettersleep.R;
import com.valdevex.bettersleep.sleepanalysis.SleepAnalysisService;

import java.io.BufferedWriter;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Utils {

    // 安全转int
    public static final int convertToInt(Object obj, int def){
        // Starting from the fallback means null, blank text, the string "null" and unparsable text
        // all return def.
        int result = def;
        // "null".equals(obj) only matches when obj itself is a String; any other object whose text
        // is "null" goes on to parsing, fails both parses and keeps def.
        if(obj == null || "".equals(obj.toString().trim()) || "null".equals(obj))
            return result;
        // Integer parsing is tried first; if it fails, a decimal form is truncated toward zero,
        // e.g. "3.7" gives 3 and "-2.9" gives -2, while "abc" fails both and keeps def.
        try{
            result = Integer.valueOf(obj.toString());
        } catch(Exception e){
            try{
                result = Double.valueOf(obj.toString()).intValue();
            } catch(Exception e1){}
        }
        return result;
    }

    // 获取图片资源ID
    public static final int[] getResourceIds(Context ctx, int resId){
        // Reads an array resource of references; an entry that is not a resource comes back as -1.
        TypedArray typedArray = ctx.getResources().obtainTypedArray(resId);
        int len = typedArray.length();
        int[] IDs = new int[len];
        for(int i = 0; i < len; i++){
            IDs[i] = typedArray.getResourceId(i, -1);
        }
        // The TypedArray must be recycled after use; the ids are copied into a plain array first,
        // so the result stays valid afterwards.
        typedArray.recycle();
        return IDs;
    }

    // 获取 sdcard 的绝对路径
    public static final String getSDPath(){
        File sdDir = null;
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if(sdCardExist){
            sdDir = Environment.getExternalStorageDirectory();// 获取根目录
        }
        // When external storage is not mounted, sdDir is still null here and so is the result.
        // Callers get a path only while the card is mounted.
        return sdDir == null ? null : sdDir.toString();
    }

    // yyyy_MM_dd HH_mm_ss
    public static final String formatTimeDebug(long time){
        // The pattern contains no slash or colon, only underscores and a space.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd HH_mm_ss");
        return sdf.format(new Date(time));
    }

    // 关闭 BufferedWriter
    public static final void saveDataClose(BufferedWriter bw){
        // A null writer is ignored, so this can run after a failed open. Closing a BufferedWriter
        // also flushes it, so text passed to saveData may only reach the file at this point.
        if(bw != null){
            try{
                bw.close();
            } catch(Exception e){
                e.printStackTrace();
            }
        }
    }

    // 向文件里写数据
    public static final void saveData(BufferedWriter bw, String dataString){
        // Write failures are printed and swallowed; the caller gets no signal and the writer stays
        // open.
        try{
            bw.write(dataString);

        } catch(Exception e){
            e.printStackTrace();
        }
    }

    // 开始服务
    public static final void startSleepAnalyze(Context context, int sleepProgramId){
        // The analysis program id travels as the int extra "sleepProgramId".
        Intent sleepAnalyzeService = new Intent(context, SleepAnalysisService.class);
        sleepAnalyzeService.putExtra("sleepProgramId", sleepProgramId);
        context.startService(sleepAnalyzeService);
    }

    // 停止服务
    public static final void stopSleepAnalyze(Context context){
        // stopService matches by component, so an intent without the extra stops the service
        // started by startSleepAnalyze.
        Intent sleepAnalyzeService = new Intent(context, SleepAnalysisService.class);
        context.stopService(sleepAnalyzeService);
    }

    // HH:mm
    public static final String formatTimeHHmm(long activateTime){
        // HH is the 24-hour field, whatever the device's clock setting.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        return sdf.format(new Date(activateTime));
    }

    // 小时，分钟
    public static final String getTime(int hourOfDay, int minute, boolean mIs24hour){
        // Minutes 1 to 9 get a leading zero, e.g. 5 becomes "05", and 0 becomes "00".
        String min = "";
        if(minute == 0){
            min = "00";
        } else if(minute > 0 && minute < 10){
            min = "0" + minute;
        } else{
            min = "" + minute;
        }
        String hour = "";
        // In 12-hour mode only hours above 12 are shifted down, e.g. hour 15 and minute 7 give
        // "3:07". Hours are never padded and no AM/PM marker is added.
        if(mIs24hour){
            hour = hourOfDay + ":";

        } else{
            if(hourOfDay > 12){
                hour = (hourOfDay - 12) + ":";
            } else{
                hour = hourOfDay + ":";
            }
        }
        return hour + min;
    }

    // 获取 年
    public static final String getYear(Calendar c){
        return c.get(Calendar.YEAR) + "";
    }

    // 获取 周几
    public static final String getDayOfWeek(Context context, Calendar calendar){
        // A null context or calendar yields an empty string rather than an exception.
        String result = "";
        if(calendar == null || context == null)
            return result;
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), and each value maps to a localized
        // string resource.
        switch(calendar.get(Calendar.DAY_OF_WEEK)){
            case 1: {
                result = context.getResources().getString(R.string.sunday);
                break;
            }
            case 2: {
                result = context.getResources().getString(R.string.monday);
                break;
            }
            case 3: {
                result = context.getResources().getString(R.string.tuesday);
                break;
            }
            case 4: {
                result = context.getResources().getString(R.string.wednesday);
                break;
            }
            case 5: {
                result = context.getResources().getString(R.string.thursday);
                break;
            }
            case 6: {
                result = context.getResources().getString(R.string.friday);
                break;
            }
            case 7: {
                result = context.getResources().getString(R.string.saturday);
                break;
            }
        }
        return result;
    }

    // 获取 日
    public static final String getDayOfMonth(Calendar c){
        return c.get(Calendar.DAY_OF_MONTH) + "";
    }

    // 设置闹钟
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static final void sendAlarm(Context context, long atTime){
        // The action string and request code 0 must match cancelAlarm exactly, or the cancel will
        // not find this PendingIntent.
        Intent intent = new Intent("com.valdevex.bettersleep.ALARM_ALERT");
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // From KitKat on, set() may be deferred and batched by the system, so setExact is used to
        // fire at atTime. RTC_WAKEUP treats atTime as wall-clock milliseconds and wakes the
        // device.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, atTime, sender);
        } else{
            alarmManager.set(AlarmManager.RTC_WAKEUP, atTime, sender);
        }

        // The toast and the log both echo the scheduled time through formatTime.
        Toast.makeText(context, "闹钟广播已发\n响铃时间： " + formatTime(atTime), Toast.LENGTH_LONG).show();
        Log.v("alarm", "响铃的时间： " + formatTime(atTime));
    }

    // 取消闹钟
    public static final void cancelAlarm(Context context){
        // Rebuilds an intent equal to the one in sendAlarm; PendingIntent matching ignores extras,
        // so this cancels the alarm sendAlarm last set.
        Intent intent = new Intent("com.valdevex.bettersleep.ALARM_ALERT");
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(sender);
    }

    // yyyy/MM/dd HH:mm:ss
    public static final String formatTime(long time){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        return sdf.format(new Date(time));
    }

    // 获取 月
    public static final String getMonth(Context context, Calendar calendar){
        String month = "";
        if(calendar == null || context == null)
            return month;
        // Calendar.MONTH is zero-based (JANUARY is 0), so the named constants are matched rather
        // than 1 to 12.
        switch(calendar.get(Calendar.MONTH)){
            case Calendar.JANUARY:
                month = context.getResources().getString(R.string.january);
                break;
            case Calendar.FEBRUARY:
                month = context.getResources().getString(R.string.february);
                break;
            case Calendar.MARCH:
                month = context.getResources().getString(R.string.march);
                break;
            case Calendar.APRIL:
                month = context.getResources().getString(R.string.april);
                break;
            case Calendar.MAY:
                month = context.getResources().getString(R.string.may);
                break;
            case Calendar.JUNE:
                month = context.getResources().getString(R.string.june);
                break;
            case Calendar.JULY:
                month = context.getResources().getString(R.string.july);
                break;
            case Calendar.AUGUST:
                month = context.getResources().getString(R.string.august);
                break;
            case Calendar.SEPTEMBER:
                month = context.getResources().getString(R.string.september);
                break;
            case Calendar.OCTOBER:
                month = context.getResources().getString(R.string.october);
                break;
            case Calendar.NOVEMBER:
                month = context.getResources().getString(R.string.november);
                break;
            case Calendar.DECEMBER:
                month = context.getResources().getString(R.string.december);
                break;
        }
        return month;
    }

    // 根据分数获取颜色
    public static final int getScoreColor(Context context, int sleepscore){
        // Ranges are inclusive: 91 to 100 map to level0, each lower band of ten maps to the next
        // level, and 0 to 60 share level4.
        if(sleepscore >= 91 && sleepscore <= 100)// 极好
            return context.getResources().getColor(R.color.level0);
        if(sleepscore >= 81 && sleepscore <= 90)// 良好
            return context.getResources().getColor(R.color.level1);
        if(sleepscore >= 71 && sleepscore <= 80)// 一般
            return context.getResources().getColor(R.color.level2);
        if(sleepscore >= 61 && sleepscore <= 70)// 较差
            return context.getResources().getColor(R.color.level3);
        if(sleepscore >= 0 && sleepscore <= 60)// 极差
            return context.getResources().getColor(R.color.level4);
        // Scores below 0 or above 100 also get level4.
        return context.getResources().getColor(R.color.level4);
    }

    // 根据手机分辨率从 dip 的单位 转成为 px(象素)
    public static int dip2px(Context context, float dpValue){
        // density is the display's scale factor relative to 160 dpi.
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values to nearest, e.g. 10.3 dp at
        // density 2.0 gives 20.6 + 0.5 = 21.1, so 21 px.
        return (int) (dpValue * scale + 0.5f);
    }

    // 根据手机分辨率从 px(象素) 的单位 转成为 dip
    public static int px2dip(Context context, float pxValue){
        final float scale = context.getResources().getDisplayMetrics().density;
        // Same rounding in the other direction: 21 px at density 2.0 gives 10.5 + 0.5 = 11.0, so
        // 11 dp.
        return (int) (pxValue / scale + 0.5f);
    }

}
