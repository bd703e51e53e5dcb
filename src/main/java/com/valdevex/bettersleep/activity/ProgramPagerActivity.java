/*
 * Shows every stored sleep program as a page in a ViewPager, lists the selected program's guide,
 * wave, sound and alarm in labels, and routes button taps to other screens. Programs are loaded
 * from SleepProgramDao in ascending id order. sleepProgram holds the one on the current page, and
 * the edit, detail and execute screens receive it as an intent extra. Whenever the activity comes
 * to the front, onResume reloads the list, rebuilds the pager and restores the last page index
 * saved in SharedPreferences. An ImageFetcher with a memory cache is created once, then paused,
 * flushed and closed in step with the lifecycle.
 */
package com.valdevex.bettersleep.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.wunderlist.slidinglayer.SlidingLayer;
import com.valdevex.bettersleep.R;
import com.valdevex.bettersleep.bean.ProgramGuide;
import com.valdevex.bettersleep.bean.ProgramHypnosis;
import com.valdevex.bettersleep.bean.ProgramTheme;
import com.valdevex.bettersleep.bean.SleepProgramData;
import com.valdevex.bettersleep.bigimage.ImageCache;
import com.valdevex.bettersleep.bigimage.ImageFetcher;
import com.valdevex.bettersleep.constants.AppConfig;
import com.valdevex.bettersleep.dao.SleepProgramDao;
import com.valdevex.bettersleep.fragment.ProgramPagerFragment;
import com.valdevex.bettersleep.pagetransformer.ParallaxPageTransformer;
import com.valdevex.bettersleep.util.Utils;

import java.util.ArrayList;

/**
 * 程序主页
 */
public class ProgramPagerActivity extends FragmentActivity implements View.OnClickListener {

    private TextView programName, programGuideName, programWave, programSound, programAlarm;//程序名称
    private TextView executeProgramButton;//立即执行
    private Button programListButton, editProgramButton, collapseIndicatorButton; //程序清单，编辑程序，收起指示器
    private View programDetail, dataTrackButton, personalCenterButton;//程序详细介绍，数据跟踪，个人中心
    private ViewPager viewPager;
    private PagerAdapter mPagerAdapter;
    /**
     * Reloaded by initSleepProgramData and may be null or empty, in which case the pager has no
     * pages.
     */
    private ArrayList<SleepProgramData> sleepPrograms;//所有睡眠程序数据
    /**
     * Program on the current page. At start it is the first loaded program, then the one
     * onPageSelected reports, and it is what the edit, detail and execute screens are sent.
     */
    private SleepProgramData sleepProgram;
    /**
     * Starts at 0, so the first tap on the collapse button shows the data-tracking and
     * personal-center buttons.
     */
    private int indicator = 0;//指示器，偶数为收起状态，奇数为展开状态
    private SlidingLayer mSlidingLayer;
    private SharedPreferences preferences;
    /**
     * Both fields point at the same preference file, AppConfig.APP_PREFERENCE, and the editor
     * stores the selected page index under PAGER_POSITION.
     */
    private SharedPreferences.Editor editor;
    /**
     * Passed to ImageCacheParams as the cache name.
     */
    private static final String IMAGE_CACHE_DIR = "images";

    /**
     * Created in initImageView and exposed through getImageFetcher, and its state follows
     * onResume, onPause and onDestroy.
     */
    private ImageFetcher mImageFetcher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, which otherwise throws. Together
        // with the fullscreen flag it removes the title bar and status bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_program_pager);
        this.initImageView();
        this.initSleepProgramData();
        preferences = getSharedPreferences(AppConfig.APP_PREFERENCE, MODE_PRIVATE);
        editor = getSharedPreferences(AppConfig.APP_PREFERENCE, MODE_PRIVATE).edit();
        programName = (TextView) findViewById(R.id.sleep_program_name);
        programGuideName = (TextView) findViewById(R.id.sleep_program_guide_name);
        programWave = (TextView) findViewById(R.id.sleep_program_wave);
        programSound = (TextView) findViewById(R.id.sleep_program_sounds);
        programAlarm = (TextView) findViewById(R.id.sleep_program_alarm);
        // Runs last because updateSleepProgramDetail writes into the TextViews looked up just
        // above. onResume always follows onCreate, so initSleepProgramData and setView run a
        // second time right after this.
        setView();
    }

    private void initImageView() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int height = dm.heightPixels;
        int width = dm.widthPixels;
        // Half of the longer screen side, whatever the orientation. On a 1080 x 1920 display it
        // gives 1920 / 2 = 960, which is passed to ImageFetcher as its size.
        height = (height > width ? height : width) / 2;

        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this, IMAGE_CACHE_DIR);
        cacheParams.setMemCacheSizePercent(0.25f); // Set memory cache to 25% of app memory
        mImageFetcher = new ImageFetcher(this, height);
        mImageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);
        mImageFetcher.setImageFadeIn(false);

    }

    /**
     * Returns the fetcher made in initImageView, and gives null if called before onCreate has run.
     */
    public ImageFetcher getImageFetcher() {
        return mImageFetcher;
    }

    @Override
    public void onResume() {
        // Reloads programs and rebuilds the pager so the screen matches the database each time the
        // activity returns to the front, then lets the fetcher's tasks run again after onPause
        // stopped them.
        super.onResume();
        this.initSleepProgramData();
        this.setView();
        mImageFetcher.setExitTasksEarly(false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with onResume, this tells tasks to exit early while paused and flushes the cache.
        // onDestroy closes the cache, so the fetcher is not usable after that.
        mImageFetcher.setExitTasksEarly(true);
        mImageFetcher.flushCache();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mImageFetcher.closeCache();
    }

    //初始化睡眠程序集
    private void initSleepProgramData() {
        // When the query gives null or no rows, sleepProgram is left as it was, which means its
        // previous value or null on the first load.
        SleepProgramDao sleepProgramDao = new SleepProgramDao(this);
        sleepPrograms = (ArrayList<SleepProgramData>) sleepProgramDao.findAllByIdAsc();
        if (sleepPrograms != null && sleepPrograms.size() > 0) {
            sleepProgram = sleepPrograms.get(0);
        }
    }

    /**
     * Builds a new adapter on every call, wires the page listener, restores the saved page, binds
     * the click listeners and configures the sliding layer. It relies on sleepPrograms and the
     * TextViews being set first.
     */
    private void setView() {

        viewPager = (ViewPager) findViewById(R.id.program_view_pager);
        FragmentManager fm = getSupportFragmentManager();
        // FragmentStatePagerAdapter creates a ProgramPagerFragment for each position on demand and
        // may destroy off-screen ones while keeping their saved state.
        mPagerAdapter = new FragmentStatePagerAdapter(fm) {
            @Override
            public int getCount() {
                // Reports zero pages when the list is null or empty, so getItem is never asked for
                // an index the list lacks.
                return (sleepPrograms != null && sleepPrograms.size() > 0) ? sleepPrograms.size() : 0;
            }

            @Override
            public Fragment getItem(int pos) {
                return ProgramPagerFragment.newInstance(sleepPrograms.get(pos));
            }
        };
        viewPager.setAdapter(mPagerAdapter);
        // Passing true draws pages in reverse order, and ParallaxPageTransformer applies each
        // page's transform while scrolling.
        viewPager.setPageTransformer(true, new ParallaxPageTransformer());
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps sleepProgram and the labels in step with the visible page. It saves the
                // index with commit, which writes synchronously, so the next setView can restore
                // it.
                sleepProgram = sleepPrograms.get(position);
                updateSleepProgramDetail(sleepProgram);
                editor.putInt(AppConfig.PAGER_POSITION, position);
                editor.commit();
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        // Restores the saved page, and with nothing saved the default is 1, the second program.
        // ViewPager clamps the index to the page range. Because the listener is already attached,
        // a move away from the current item fires onPageSelected above. With saved index 0 no
        // event fires, and sleepProgram stays the first program.
        viewPager.setCurrentItem(preferences.getInt(AppConfig.PAGER_POSITION, 1));

        programListButton = (Button) findViewById(R.id.sleep_program_list);
        programListButton.setOnClickListener(this);
        dataTrackButton = findViewById(R.id.data_track);
        dataTrackButton.setOnClickListener(this);
        personalCenterButton = findViewById(R.id.personal_center);
        personalCenterButton.setOnClickListener(this);
        executeProgramButton = (TextView) findViewById(R.id.execute_program);
        executeProgramButton.setOnClickListener(this);
        editProgramButton = (Button) findViewById(R.id.program_edit);
        editProgramButton.setOnClickListener(this);
        collapseIndicatorButton = (Button) findViewById(R.id.collapse_indicator);
        collapseIndicatorButton.setOnClickListener(this);

        programDetail = findViewById(R.id.sleep_program_detail);
        programDetail.setOnClickListener(this);
        // Fills the labels after the page restore so they match whichever program it selected.
        // This call needs a non-null sleepProgram.
        updateSleepProgramDetail(sleepProgram);

        //侧滑设置
        mSlidingLayer = (SlidingLayer) findViewById(R.id.slidingLayer1);
        setupSlidingLayerPosition();
        // All three options are turned off: there is no shadow, the offset is zero, and the
        // preview offset is -1.
        setupShadow(false);
        setupLayerOffset(false);
        setupPreviewMode(false);

    }

    /**
     * Expects a program whose getSleepProgram and getProgramAlarm are non-null. Guide, hypnosis
     * and theme may be null, and then 无 (none) is shown.
     */
    private void updateSleepProgramDetail(SleepProgramData sleepProgram) {
        programName.setText(sleepProgram.getSleepProgram().getName());
        ProgramGuide programGuide = sleepProgram.getSleepProgram().getProgramGuide();
        programGuideName.setText(programGuide == null ? "无" : programGuide.getName());
        ProgramHypnosis programHypnosis = sleepProgram.getSleepProgram().getProgramHypnosis();
        if (programHypnosis == null) {
            programWave.setText("无");
        } else {
            // Joins every wave name with no separator, so names A and B give AB.
            StringBuffer waveName = new StringBuffer("");
            for (int i = 0; i < programHypnosis.getName().length; i++) {
                waveName.append(sleepProgram.getSleepProgram().getProgramHypnosis().getName()[i]);
            }
            programWave.setText(waveName.toString());
        }
        ProgramTheme programTheme = sleepProgram.getSleepProgram().getProgramTheme();
        if (programTheme == null) {
            programSound.setText("无");
        } else {
            programSound.setText(programTheme.getName());
            // A program of type 1 shows 无 for sound even when it has a theme.
            if (sleepProgram.getSleepProgram().getType() == 1) {
                programSound.setText("无");
            }
        }
        // Alarm times of zero or below show 无闹钟 (no alarm), and larger values are formatted by
        // Utils.formatTimeHHmm.
        long alarm = sleepProgram.getSleepProgram().getProgramAlarm().getAlarmTime();
        String alarmText = "无闹钟";
        if (alarm > 0) {
            alarmText = Utils.formatTimeHHmm(alarm);
        }
        programAlarm.setText(alarmText);
    }

    /**
     * Sticks the layer to the bottom edge at full width, with its height in pixels taken from the
     * layer_size dimension resource.
     */
    private void setupSlidingLayerPosition() {
        ViewGroup.LayoutParams rlp = mSlidingLayer.getLayoutParams();
        mSlidingLayer.setStickTo(SlidingLayer.STICK_TO_BOTTOM);
        rlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        rlp.height = getResources().getDimensionPixelSize(R.dimen.layer_size);
        mSlidingLayer.setLayoutParams(rlp);
    }

    /**
     * Only called with false here, which sets shadow size 0 and removes the drawable.
     */
    private void setupShadow(boolean isChecked) {
        if (isChecked) {
            mSlidingLayer.setShadowSizeRes(R.dimen.shadow_size);
            mSlidingLayer.setShadowDrawable(R.drawable.sidebar_shadow);
        } else {
            mSlidingLayer.setShadowSize(0);
            mSlidingLayer.setShadowDrawable(null);
        }
    }

    private void setupLayerOffset(boolean isChecked) {
        int offset = isChecked ? getResources().getDimensionPixelOffset(R.dimen.offset_distance) : 0;
        mSlidingLayer.setOffsetDistance(offset);
    }

    /**
     * When false, -1 is passed as the preview offset instead of the dimension resource.
     */
    private void setupPreviewMode(boolean isChecked) {
        int previewOffset = isChecked
                ? getResources().getDimensionPixelOffset(R.dimen.preview_offset_distance)
                : -1;
        mSlidingLayer.setPreviewOffsetDistance(previewOffset);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (mSlidingLayer.isOpened()) {
                    mSlidingLayer.closeLayer(true);
                } else {
                    return super.onKeyDown(keyCode, event);
                }
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onClick(View view) {
        // Dispatches on the tapped view's id, and ids not listed do nothing.
        switch (view.getId()) {
            case R.id.execute_program:
                toProgramExecuteActivity();
                break;
            case R.id.sleep_program_list:
                toProgramListActivity();
                break;
            case R.id.collapse_indicator:
                // An even count shows the two buttons and an odd count hides them. From 0, the
                // first tap shows them and leaves 1, and the second hides them and leaves 2.
                if (indicator % 2 == 0) {
                    dataTrackButton.setVisibility(View.VISIBLE);
                    personalCenterButton.setVisibility(View.VISIBLE);
                } else {
                    dataTrackButton.setVisibility(View.GONE);
                    personalCenterButton.setVisibility(View.GONE);
                }
                indicator++;
                break;
            case R.id.data_track:
                toDataTrackingActivity();
                break;
            case R.id.personal_center:
                toPersonalCenterActivity();
                break;
            case R.id.sleep_program_detail:
                toProgramDetailActivity();
                break;
            case R.id.program_edit:
                toProgramEditActivity();
                break;
        }
    }


    private void toProgramEditActivity() {
        Intent intent = new Intent(ProgramPagerActivity.this, ProgramEditActivity.class);
        // Sends the current page's program as a serializable extra, which ProgramEditActivity
        // reads back under the same key.
        intent.putExtra(ProgramEditActivity.EXTRA_PROGRAM, sleepProgram);
        startActivity(intent);
    }

    private void toProgramDetailActivity() {
        Intent intent = new Intent(ProgramPagerActivity.this, ProgramDetailActivity.class);
        intent.putExtra(ProgramDetailActivity.EXTRA_PROGRAM_DETAIL, sleepProgram);
        startActivity(intent);
        // bottom_up slides the detail screen in while the pager holds, and
        // ProgramDetailActivity.finish plays hold and top_down for the return.
        overridePendingTransition(R.anim.bottom_up, R.anim.hold);
    }

    private void toProgramExecuteActivity() {
        Intent intent = new Intent(ProgramPagerActivity.this, ProgramExecuteActivity.class);
        // Uses the same extra pattern with ProgramExecuteActivity's key and enters with fade_in.
        intent.putExtra(ProgramExecuteActivity.EXTRA_PROGRAM, sleepProgram);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.hold);
    }

    private void toPersonalCenterActivity() {
        // Sends no extras, and PersonalCenterActivity and ProgramListActivity build their
        // fragments without reading the intent.
        Intent intent = new Intent(this, PersonalCenterActivity.class);
        startActivity(intent);
    }

    private void toDataTrackingActivity() {
        // The data-track button opens SleepAnalyzeActivity.
        Intent intent = new Intent(this, SleepAnalyzeActivity.class);
        startActivity(intent);
    }

    private void toProgramListActivity() {
        Intent intent = new Intent(this, ProgramListActivity.class);
        startActivity(intent);
    }
}
