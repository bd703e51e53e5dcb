/*
 * Lists every sleep program loaded from SleepProgramDao in id order, one row per program, and lets
 * the user open a program for editing or preview its sounds. initSleepProgramData builds a fresh
 * ProgramAdapter over the DAO's list and runs in both onCreate and onResume, so the rows are
 * rebuilt each time the fragment comes back to the foreground, for example after
 * ProgramEditActivity closes. Each row's preview buttons build a MediaPlayer, load a raw resource
 * into it through setDataSourceFromResource and hand it to playSounds. playSounds keeps the player
 * in previewPlayer, a field shared by all rows, so one preview plays at a time, and onDetach
 * releases the last one.
 */
package com.valdevex.bettersleep.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valdevex.bettersleep.R;
import com.valdevex.bettersleep.activity.ProgramEditActivity;
import com.valdevex.bettersleep.bean.ProgramGuide;
import com.valdevex.bettersleep.bean.ProgramHypnosis;
import com.valdevex.bettersleep.bean.ProgramTheme;
import com.valdevex.bettersleep.bean.SleepProgram;
import com.valdevex.bettersleep.bean.SleepProgramData;
import com.valdevex.bettersleep.constants.AppConfig;
import com.valdevex.bettersleep.dao.SleepProgramDao;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

public class ProgramListFragment extends ListFragment {
	private static final String TAG = "ProgramListFragment";
	private static final int REQUEST_PROGRAM = 1;
	private ArrayList<SleepProgramData> sleepPrograms;
	/**
	 * Holds the latest player handed to playSounds, whether it was started or not; it is null
	 * before the first preview and after onDetach.
	 */
	private MediaPlayer previewPlayer;//正在试听的播放器

	/**
	 * The int is stored under the "arg" key of the arguments Bundle, which the framework keeps
	 * when it re-creates the fragment.
	 */
	public static ProgramListFragment newInstance(int arg) {
		ProgramListFragment fragment = new ProgramListFragment();
		Bundle args = new Bundle();
		args.putInt("arg", arg);
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			getArguments().getInt("arg", 0);
        }
		initSleepProgramData();
	}

	/*
	 * 初始化睡眠方案数据
	 */
	private void initSleepProgramData() {
		SleepProgramDao dao = new SleepProgramDao(getActivity());
		// The cast needs findAllByIdAsc to return an ArrayList at runtime; any other List type
		// throws ClassCastException here. The field is replaced on each call, not appended to.
		sleepPrograms = (ArrayList<SleepProgramData>) dao.findAllByIdAsc();
		// A new adapter is set on every call rather than refreshing the old one, so the rows
		// always show the list just read.
		ProgramAdapter adapter = new ProgramAdapter(sleepPrograms);
		setListAdapter(adapter);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_program_list, container, false);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Reloading here as well as in onCreate means changes made through the DAO while another
		// screen was on top show up once the list is visible again. On first start the data is
		// therefore read twice.
		initSleepProgramData();
	}
	
	/*
	 * 打开睡眠方案编辑界面
	 */
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// The adapter shows sleepPrograms in the DAO's order without sorting, so the row position
		// picks the matching program.
		SleepProgramData sleepProgramData = ((ProgramAdapter) getListAdapter()).getItem(position);
		Intent i = new Intent(getActivity(), ProgramEditActivity.class);
		// SleepProgramData travels as an extra and so must be serializable or parcelable.
		i.putExtra(ProgramEditActivity.EXTRA_PROGRAM, sleepProgramData);
		startActivity(i);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Leaving the screen ends the looping preview.
		if (previewPlayer != null) {
			previewPlayer.release();
			// Clearing the field keeps a later playSounds from releasing this player a second
			// time.
			previewPlayer = null;
		}
	}
	
	private void setDataSourceFromResource(Resources resources, MediaPlayer player, int res) throws IOException {
        // Raw resources are stored inside the APK, so the descriptor covers the package file, and
        // the start offset and length select this resource's bytes within it.
        AssetFileDescriptor afd = resources.openRawResourceFd(res);
        if (afd != null) {
            player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            // MediaPlayer keeps its own reference to the descriptor, so closing it once
            // setDataSource returns does not cut off playback. If afd is null, the player is left
            // without a data source.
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
        // The new player becomes previewPlayer before the volume check, so even a player that is
        // never started is tracked and released later.
        previewPlayer = player;
        AudioManager audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        // If the alarm stream is muted, the preview is skipped silently and the player is neither
        // prepared nor started. Playback uses the alarm stream, so its volume, not the media
        // volume, decides whether a preview is heard.
        if (audioManager.getStreamVolume(AudioManager.STREAM_ALARM) != 0) {
            player.setAudioStreamType(AudioManager.STREAM_ALARM);
            // Looping is on, so a preview keeps playing until the next preview or onDetach
            // releases it.
            player.setLooping(true);
            // prepare() is synchronous here, and start() is valid only once it has returned.
            player.prepare();
            player.start();
        }
    }

	/**
	 * Adapter over the fragment's sleepPrograms list; getView builds every row itself.
	 */
	private class ProgramAdapter extends ArrayAdapter<SleepProgramData> {
		
		public ProgramAdapter(ArrayList<SleepProgramData> sleepPrograms) {
			// Layout resource 0 is passed because getView inflates list_item_sleep_program itself
			// and never uses the base class's default view.
			super(getActivity(), 0, sleepPrograms);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so a non-null convertView still carries the previous program's
			// texts, images and listeners. Every view below is therefore set on each call,
			// including null listeners.
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(R.layout.list_item_sleep_program, null);
			}
			
			SleepProgramData sleepProgramData = getItem(position);
			
			// The program, its theme, alarm and play duration are dereferenced without checks, so
			// each item needs all of them; only guide and hypnosis may be null.
			SleepProgram sleepProgram = sleepProgramData.getSleepProgram();
			
			// 配置方案UUID控件
			TextView programUUIDTextView = (TextView)convertView.findViewById(R.id.item_program_uuid);
			programUUIDTextView.setText("方案UUID：" + sleepProgram.getUuid().toString());
			
			// 配置方案类型控件
			TextView programTypeTextView = (TextView)convertView.findViewById(R.id.item_program_type);
			programTypeTextView.setText("方案类型：" + sleepProgram.getType());
			
			// 配置方案名称控件
			TextView programNameTextView = (TextView)convertView.findViewById(R.id.item_program_name);
			programNameTextView.setText("方案名称：" + sleepProgram.getName());
			
			// 配置方案描述控件
			TextView programDescTextView = (TextView)convertView.findViewById(R.id.item_program_desc);
			programDescTextView.setText("方案描述：" + sleepProgram.getDesc());
			
			// 设置睡眠方案持续时间
			TextView programDurationTextView = (TextView)convertView.findViewById(R.id.item_program_duration);
			int duration = sleepProgram.getProgramPlayDuration().getDurationTime();
			// Duration is an index into DURATION_TIME_STRING; 0 means playback stops automatically
			// after falling asleep, -1 means no sound was chosen, so 3 shows as "30分钟".
			if (duration == 0) {
				programDurationTextView.setText("方案持续时间：入睡后自动停止播放");
			} else if (duration == -1) {
				programDurationTextView.setText("方案持续时间：未设置也即未选择任何声音");
			} else {
				programDurationTextView.setText("方案持续时间：" + AppConfig.DURATION_TIME_STRING[duration] + "分钟");
			}
			
			// 设置睡眠方案响铃时间
			TextView programAlarmTextView = (TextView)convertView.findViewById(R.id.item_program_alarm);
			long alarm = sleepProgram.getProgramAlarm().getAlarmTime();
			// Alarm time is epoch milliseconds, with -1 meaning no alarm; the minute is padded to
			// two digits, so 7:05 shows as "7:05".
			if (alarm == -1) {
				programAlarmTextView.setText("方案响铃时间：未设置闹钟");
			} else {
				// Calendar.getInstance uses the device's default time zone, so the hour shown is
				// local. The date part is dropped, and HOUR_OF_DAY gives a 24-hour clock, such as
				// 21:30.
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(alarm);
				programAlarmTextView.setText("方案响铃时间：" + calendar.get(Calendar.HOUR_OF_DAY) + ":" + String.format("%02d", calendar.get(Calendar.MINUTE)));
			}
			
			// 设置方案背景主题名称
			ProgramTheme programTheme = sleepProgram.getProgramTheme();
			TextView programBgNameTextView = (TextView)convertView.findViewById(R.id.item_program_bg_name);
			programBgNameTextView.setText("方案背景名称：" + programTheme.getName());
			/*
			 * 在方案背景名称处点击可以预览方案背景声音
			 */
			Button programBgSoundsButton = (Button)convertView.findViewById(R.id.item_program_bg_sounds);
			// The listener captures this row's theme, and getView sets a new one on each call, so
			// a recycled row never keeps the earlier program's sound.
			programBgSoundsButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Each tap creates a new MediaPlayer; playSounds releases the one before.
					MediaPlayer mMediaPlayer = new MediaPlayer();
					try {
						setDataSourceFromResource(getResources(), mMediaPlayer, programTheme.getSoundId());
						playSounds(mMediaPlayer);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			});
			// 配置方案背景图片预览
			ImageView programBgPicImageView = (ImageView)convertView.findViewById(R.id.item_program_bg_pic);
			programBgPicImageView.setImageResource(programTheme.getBackgroundId());
			
			// 配置方案引导名称控件
			ProgramGuide programGuide = sleepProgram.getProgramGuide();
			TextView programGuideNameTextView = (TextView)convertView.findViewById(R.id.item_program_guide_name);
			programGuideNameTextView.setText("方案引导名称：" + (programGuide == null ? "无" : programGuide.getName()));
			/*
			 * 在方案引导名称处点击可以预览方案引导声音
			 */
			Button programGuideSoundsButton = (Button)convertView.findViewById(R.id.item_program_guide_sounds);
			// Passing null when there is no guide clears any listener left from a recycled row, so
			// the button does nothing for such a program.
			programGuideSoundsButton.setOnClickListener(programGuide == null ? null : new View.OnClickListener() {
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
			// 配置方案引导图片预览
			ImageView programGuidePicImageView = (ImageView)convertView.findViewById(R.id.item_program_guide_pic);
			// With no guide, id 0 is passed, which clears any image left from a recycled row.
			programGuidePicImageView.setImageResource(programGuide == null ? 0 : programGuide.getBackgroundId());
			
			// 配置方案催眠波段名称控件
			ProgramHypnosis programHypnosis = sleepProgram.getProgramHypnosis();
			TextView programHypnosisNameTextView = (TextView)convertView.findViewById(R.id.item_program_hypnosis_name);
			StringBuffer nameJoin = new StringBuffer("");
			// The null check sits in the loop condition, so a missing hypnosis gives an empty
			// name. Names are joined with no separator, so {"Alpha", "Wave"} shows as "AlphaWave".
			for (int i = 0; programHypnosis != null && i < programHypnosis.getName().length; ++i) {
				nameJoin.append(programHypnosis.getName()[i]);
			}
			programHypnosisNameTextView.setText("方案催眠名称：" + nameJoin);
			/*
			 * 在方案催眠名称处点击可以预览方案催眠声音
			 */
			Button programHypnosisSoundsButton = (Button)convertView.findViewById(R.id.item_program_hypnosis_sounds);
			programHypnosisSoundsButton.setOnClickListener(programHypnosis == null ? null : new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MediaPlayer mMediaPlayer = new MediaPlayer();
					try {
						// Only the first sound id is previewed, even when the hypnosis has
						// several; the image below likewise uses only the first background id.
						setDataSourceFromResource(getResources(), mMediaPlayer, programHypnosis.getSoundId()[0]);
						playSounds(mMediaPlayer);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			});
			// 配置方案催眠图片预览
			ImageView programHypnosisPicImageView = (ImageView)convertView.findViewById(R.id.item_program_hypnosis_pic);
			programHypnosisPicImageView.setImageResource(programHypnosis == null ? 0 : programHypnosis.getBackgroundId()[0]);
			
			return convertView;
		}
	}
}
