/*
 * Runs a sleep program full screen. SingleFragmentActivity adds a ProgramExecuteFragment built
 * from the program in the intent, and this activity owns the ImageFetcher that the fragment gets
 * through getImageFetcher. The fetcher follows the lifecycle: on pause its loads are dropped and
 * new bitmaps are written to disk, on resume loads run again, and on destroy its disk cache is
 * closed.
 */
package com.valdevex.bettersleep.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

import com.valdevex.bettersleep.bean.SleepProgramData;
import com.valdevex.bettersleep.bigimage.ImageCache;
import com.valdevex.bettersleep.bigimage.ImageFetcher;
import com.valdevex.bettersleep.fragment.ProgramExecuteFragment;

/**
 * 执行方案，全屏
 */
public class ProgramExecuteActivity extends SingleFragmentActivity {
    public static final String EXTRA_PROGRAM = "sleep_program";
    private static final String IMAGE_CACHE_DIR = "images";

    private ImageFetcher mImageFetcher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The title and fullscreen settings come before super.onCreate, because the window
        // features must be requested before content is added, and the base class adds the fragment
        // there.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        // Ready before onStart, where the fragment asks for it.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this, IMAGE_CACHE_DIR);
        // The memory cache gets a quarter of the app's maximum memory, counted in KB by
        // ImageCacheParams.
        cacheParams.setMemCacheSizePercent(0.25f);
        // Target size is half the longer screen side, so a 1080 by 1920 display gives 960 pixels.
        mImageFetcher = new ImageFetcher(this, Math.max(dm.heightPixels, dm.widthPixels) / 2);
        mImageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);
        mImageFetcher.setImageFadeIn(false);
    }

    @Override
    protected Fragment createFragment(FragmentActivity activity) {
        SleepProgramData sleepProgramData = (SleepProgramData) activity.getIntent().getSerializableExtra(EXTRA_PROGRAM);
        return ProgramExecuteFragment.newInstance(sleepProgramData);
    }

    public ImageFetcher getImageFetcher() {
        return mImageFetcher;
    }

    @Override
    public void onResume() {
        super.onResume();
        mImageFetcher.setExitTasksEarly(false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Set before the flush, so running loads stop showing their results while the new bitmaps
        // are saved.
        mImageFetcher.setExitTasksEarly(true);
        mImageFetcher.flushCache();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After closing, the disk cache is no longer read or written, but the memory cache stays
        // in place.
        mImageFetcher.closeCache();
    }
}
