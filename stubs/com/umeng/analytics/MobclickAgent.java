/*
 * Stand-in for the Umeng analytics service's MobclickAgent: there is no analytics server here, so
 * an error report is written to the log instead of being sent.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
    private static final String TAG = "MobclickAgent";

    /**
     * Only logs; Umeng's agent sends the report to its service.
     */
    public static void reportError(Context context, String error) {
        Log.e(TAG, error);
    }
}
