package com.valdevex.bettersleep.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

/**
 * An activity that shows one fragment, made by createFragment, in its content view.
 */
public abstract class SingleFragmentActivity extends FragmentActivity {

    /**
     * Called only when no fragment is in android.R.id.content yet; the result is placed there.
     */
    protected abstract Fragment createFragment(FragmentActivity activity);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentManager fm = getSupportFragmentManager();
        // A re-created activity gets its fragment back from the manager, so it is added once.
        if (fm.findFragmentById(android.R.id.content) == null) {
            fm.beginTransaction().add(android.R.id.content, createFragment(this)).commit();
        }
    }
}
