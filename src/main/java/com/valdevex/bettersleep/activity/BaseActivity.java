package com.valdevex.bettersleep.activity;

import android.app.Activity;

/**
 * The base of the app's plain (fragment-less) screens.
 */
public class BaseActivity extends Activity {
}
