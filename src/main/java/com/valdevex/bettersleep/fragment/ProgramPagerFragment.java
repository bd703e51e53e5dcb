/*
 * Shows one sleep program as a page; newInstance passes the program in as a serializable argument,
 * and onCreate reads it back. onCreateView fills the page layout from that program, or inflates a
 * blank layout with a notice when no program was given. onActivityCreated runs after onCreateView,
 * so mImageView is already bound when the theme background is loaded through the host
 * ProgramPagerActivity's ImageFetcher. Sound buttons share the previewPlayer field through
 * playSounds, so one preview loops at a time, and onDetach releases it. Tapping the detail area
 * opens ProgramDetailActivity for the same program.
 */
package com.valdevex.bettersleep.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdevex.bettersleep.R;
import com.valdevex.bettersleep.activity.ProgramDetailActivity;
import com.valdevex.bettersleep.activity.ProgramPagerActivity;
import com.valdevex.bettersleep.bean.ProgramDecorate;
import com.valdevex.bettersleep.bean.ProgramGuide;
import com.valdevex.bettersleep.bean.ProgramHypnosis;
import com.valdevex.bettersleep.bean.ProgramTheme;
import com.valdevex.bettersleep.bean.SleepProgram;
import com.valdevex.bettersleep.bean.SleepProgramData;
import com.valdevex.bettersleep.bigimage.ImageFetcher;

import java.io.IOException;

public class ProgramPagerFragment extends Fragment {
	/**
	 * Key of the argument Bundle entry that carries the program from newInstance to onCreate.
	 */
	public static final String EXTRA_PROGRAM = "sleep_program";
	
	/**
	 * Null when the fragment was created without arguments or without this entry; onCreateView and
	 * onActivityCreated both branch on it.
	 */
	private SleepProgramData sleepProgramData;
	private TextView programUUIDTextView;
	private TextView programTypeTextView;
	private TextView programNameTextView;
	private TextView programDescTextView;
	private TextView programDurationTextView;
	private TextView programAlarmTextView;
	private TextView programBgNameTextView;
	private Button programBgSoundsButton;
	private ImageView programBgPicImageView;
	private TextView programGuideNameTextView;
	private Button programGuideSoundsButton;
	private ImageView programGuidePicImageView;
	private TextView programHypnosisNameTextView;
	private Button programHypnosisSoundsButton;
	private ImageView programHypnosisPicImageView;
	private TextView programDecorateNameTextView;
	private Button programDecorateSoundsButton;
	private ImageView programDecoratePicImageView;
	private View programDetailView;
	
	/**
	 * Target of the background image load. It is assigned only when a program exists, which is
	 * also the only case in which onActivityCreated uses it.
	 */
	private ImageView mImageView;
	private ImageFetcher mImageFetcher;
	/**
	 * Latest player handed to playSounds, started or not; null before the first preview and after
	 * onDetach.
	 */
	private MediaPlayer previewPlayer;//正在试听的播放器

	/**
	 * Use this factory method to create a new instance of
	 * this fragment using the provided parameters.
	 *
	 * @return A new instance of fragment ProgramPagerFragment.
	 */
	public static ProgramPagerFragment newInstance(SleepProgramData sleepProgram) {
		ProgramPagerFragment fragment = new ProgramPagerFragment();
		Bundle args = new Bundle();
		// putSerializable needs SleepProgramData to be Serializable. The framework keeps the
		// arguments when it re-creates the fragment, so the program survives that.
		args.putSerializable(EXTRA_PROGRAM, sleepProgram);
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        	sleepProgramData = (SleepProgramData) getArguments().getSerializable(EXTRA_PROGRAM);
        }
    }
	
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The image is loaded only under a ProgramPagerActivity host that supplies the
		// ImageFetcher; under any other host, the ImageView keeps whatever the layout gives it.
		if (getActivity() instanceof ProgramPagerActivity && sleepProgramData != null) {
			mImageFetcher = ((ProgramPagerActivity) getActivity()).getImageFetcher();
			// The theme's background resource id is passed to loadImage as its decimal string.
			mImageFetcher.loadImage(sleepProgramData.getSleepProgram().getProgramTheme().getBackgroundId() + "", mImageView);
		}
	}

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        // Two layouts: the full page when a program exists, otherwise fragment_program_pager_blank
        // with a fixed message.
        if (sleepProgramData != null) {
        	view = inflater.inflate(R.layout.fragment_program_pager, container, false);
        	
        	SleepProgram sleepProgram = sleepProgramData.getSleepProgram();
        	
			// 配置方案UUID控件
			programUUIDTextView = (TextView)view.findViewById(R.id.pager_program_uuid);
			programUUIDTextView.setText("方案UUID：" + sleepProgram.getUuid().toString());
			
			// 配置方案类型控件
			programTypeTextView = (TextView)view.findViewById(R.id.pager_program_type);
			programTypeTextView.setText("方案类型：" + sleepProgram.getType());
			
			// 配置方案名称控件
			programNameTextView = (TextView)view.findViewById(R.id.pager_program_name);
			programNameTextView.setText("方案名称：" + sleepProgram.getName());
			
			// 配置方案描述控件
			programDescTextView = (TextView)view.findViewById(R.id.pager_program_desc);
			programDescTextView.setText("方案描述：" + sleepProgram.getDesc());
			
			// 设置方案背景主题名称
			final ProgramTheme programTheme = sleepProgram.getProgramTheme();
			programBgNameTextView = (TextView)view.findViewById(R.id.pager_program_bg_name);
			programBgNameTextView.setText("方案背景名称：" + programTheme.getName());
			/*
			 * 在方案背景名称处点击可以预览方案背景声音
			 */
			programBgSoundsButton = (Button)view.findViewById(R.id.pager_program_bg_sounds);
			// Each tap creates a new MediaPlayer, and playSounds releases the one before, so a tap
			// on any sound button replaces the running preview.
			programBgSoundsButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MediaPlayer mMediaPlayer = new MediaPlayer();
					try {
						setDataSourceFromResource(getResources(), mMediaPlayer, programTheme.getSoundId());
						playSounds(mMediaPlayer);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			});
			mImageView = (ImageView) view.findViewById(R.id.imageView);

			// 配置方案装饰名称控件
			final ProgramDecorate programDecorate = sleepProgram.getProgramDecorate();
			programDecorateNameTextView = (TextView)view.findViewById(R.id.pager_program_decorate_name);
			StringBuffer decorateName = new StringBuffer("");
			for (int i = 0; i < programDecorate.getName().length; i++) {
				decorateName.append(programDecorate.getName()[i]);
			}
			programDecorateNameTextView.setText(decorateName);
			/*
			 * 在装饰名称处点击可以预览装饰声音
			 */
			programDecorateSoundsButton = (Button)view.findViewById(R.id.pager_program_decorate_sounds);
			programDecorateSoundsButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MediaPlayer mMediaPlayer = new MediaPlayer();
					try {
						// Only the first decorate sound id is previewed.
						setDataSourceFromResource(getResources(), mMediaPlayer, programDecorate.getSoundId()[0]);
						playSounds(mMediaPlayer);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			});
			
			// 配置方案引导名称控件
			final ProgramGuide programGuide = sleepProgram.getProgramGuide();
			// With no guide, the guide views keep what the layout defines, with no text change and
			// no click listener, and the guide fields stay null.
			if (programGuide != null) {
				programGuideNameTextView = (TextView)view.findViewById(R.id.pager_program_guide_name);
				programGuideNameTextView.setText("方案引导名称：" + programGuide.getName());
				/*
				 * 在方案引导名称处点击可以预览方案引导声音
				 */
				programGuideSoundsButton = (Button)view.findViewById(R.id.pager_program_guide_sounds);
				programGuideSoundsButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						MediaPlayer mMediaPlayer = new MediaPlayer();
						try {
							setDataSourceFromResource(getResources(), mMediaPlayer, programGuide.getSoundId());
							playSounds(mMediaPlayer);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				});
			}
			// 配置方案催眠波段名称控件
			final ProgramHypnosis programHypnosis = sleepProgram.getProgramHypnosis();
			programHypnosisNameTextView = (TextView)view.findViewById(R.id.pager_program_hypnosis_name);
			if (programHypnosis != null) {
				StringBuffer nameJoin = new StringBuffer("");
				// Names are joined with no separator, so two names "A" and "B" show as "AB".
				for (int i = 0; i < programHypnosis.getName().length; ++i) {
					nameJoin.append(programHypnosis.getName()[i]);
				}
				programHypnosisNameTextView.setText("方案催眠名称：" + nameJoin);
				/*
				 * 在方案催眠名称处点击可以预览方案催眠声音
				 */
				programHypnosisSoundsButton = (Button)view.findViewById(R.id.pager_program_hypnosis_sounds);
				programHypnosisSoundsButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// As with the other previews, each tap creates its own looping player, and
						// playSounds releases the one before.
						MediaPlayer mMediaPlayer = new MediaPlayer();
						try {
							setDataSourceFromResource(getResources(), mMediaPlayer, programHypnosis.getSoundId()[0]);
							playSounds(mMediaPlayer);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				});
			} else {
				programHypnosisNameTextView.setText("次方案无催眠波段");
			}
			
			
			// The whole detail area acts as one button that opens the detail screen.
			programDetailView = view.findViewById(R.id.sleep_program_detail);
			programDetailView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openDetail(v);
				}
			});
        } else {
        	view = inflater.inflate(R.layout.fragment_program_pager_blank, container, false);
        	((TextView) view.findViewById(R.id.program_pager_blank)).setText("没有方案数据");
        }
        return view;
    }
	
	/**
	 * Same loading as the list fragment's: the offset and length select the raw resource within
	 * the APK. The descriptor can be closed once setDataSource returns, because the player holds
	 * its own reference.
	 */
	private void setDataSourceFromResource(Resources resources, MediaPlayer player, int res) throws IOException {
        AssetFileDescriptor afd = resources.openRawResourceFd(res);
        if (afd != null) {
            player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
        }
    }
	
	/*
     * 播放声音
     */
    private void playSounds(MediaPlayer player) throws IOException, IllegalArgumentException, IllegalStateException {
        // One preview at a time: the one before is released.
        if (previewPlayer != null) {
            previewPlayer.release();
        }
        previewPlayer = player;
        AudioManager audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        // If the alarm stream is muted, the preview is skipped, but the player is still kept in
        // previewPlayer and released later.
        if (audioManager.getStreamVolume(AudioManager.STREAM_ALARM) != 0) {
            player.setAudioStreamType(AudioManager.STREAM_ALARM);
            player.setLooping(true);
            player.prepare();
            player.start();
        }
    }
    
    private void openDetail(View v) {
    	Intent i = new Intent(getActivity(), ProgramDetailActivity.class);
		// The whole SleepProgramData is sent, so it must be serializable or parcelable to fit in
		// the Intent.
		i.putExtra(ProgramDetailActivity.EXTRA_PROGRAM_DETAIL, sleepProgramData);
		startActivity(i);
        // overridePendingTransition must follow startActivity to apply to this transition:
        // bottom_up animates the entering screen and hold animates this one.
        getActivity().overridePendingTransition(R.anim.bottom_up, R.anim.hold);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Leaving the page ends the looping preview.
        if (previewPlayer != null) {
            previewPlayer.release();
            // Clearing the field keeps a later playSounds from releasing this player a second
            // time.
            previewPlayer = null;
        }
    }
}
