/*
 * Shows the guide layout, and a tap on its enter control starts ProgramPagerActivity and finishes
 * this activity.
 */
package com.valdevex.bettersleep.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.valdevex.bettersleep.R;

/**
 * 引导页，首次启动时显示
 */
public class AppGuideActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_guide);
        findViewById(R.id.app_guide_enter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(AppGuideActivity.this, ProgramPagerActivity.class));
                // Finishing removes the guide from the back stack, so Back from the pager does not
                // return here.
                finish();
            }
        });
    }
}
