/*
 * Keeps one voice recorder and one voice player for the chat screens in static fields shared by
 * all callers. Starting and stopping a recording run as tasks on a single background thread, so
 * they happen in call order. Playback runs on the caller's thread and drives a frame animation on
 * a pair of image views. When playback ends, stopMusic restores the icon, clears the row's isplay
 * flag in the open talk screen's adapter and plays a finish sound, which initSound must have
 * loaded; onDestroy releases everything and resets the state.
 */
package com.gardevik.im.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaRecorder;
import android.media.SoundPool;
import android.os.Environment;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.gardevik.im.bean.Constants;
import com.gardevik.im.view.R;
import com.gardevik.im.view.TalkActivity;
import com.gardevik.im.view.TalkHistoryActivity;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RecorderUtil {
	private static MediaRecorder mMediaRecorder;
	private static MediaPlayer mMediaPlayer;
	private static String mFilePath;
	private static AnimationDrawable mAnimationDrawable;
	/**
	 * Index 0 shows the playback animation and index 1 is hidden when playback stops; both must
	 * exist while a player is active.
	 */
	private static ImageView[] mImageView;
	/**
	 * Animation resource used for the current playback; stopMusic uses it to choose the still icon
	 * to restore.
	 */
	private static int mAnim;
	/**
	 * Holds the finish sound id under soundId and its SoundPool under soundPool, both filled by
	 * initSound.
	 */
	private static Map<String, Object> mSoundMap;
	private static Context mContext;
	/**
	 * Row in the talk adapter whose isplay flag is cleared when playback stops.
	 */
	private static int mPosition;
	/**
	 * True from a successful start until a stop task runs; both stop methods require it before
	 * stopping.
	 */
	private static boolean isRecorder;
	/**
	 * The single thread runs start and stop tasks in submission order, so a stop queued right
	 * after a start always runs after it.
	 */
	private static final ExecutorService mExecutor = Executors.newSingleThreadExecutor();


    /**
     * @功能 获取当前播放语音的位置
     * @return 位置
     */
    public static int getPosition() {
		return mPosition;
	}

    /**
     * @功能 获取音量
     * @return 音量
     */
    public static int getMicVolume(){
        // Returns the peak amplitude since the previous call, or 0 when there is no recorder,
        // including before the queued start task has run.
        if(mMediaRecorder != null){
            return mMediaRecorder.getMaxAmplitude();
        }
        return 0;
    }


    /**
     * @功能 获取当前时间 避免生成同一个文件名
     * @return 文件名
     */
    private static String generatePath() {
        String timepath = "";
        DateFormat formatter = new DateFormat();
        // The file name is the current date and time down to the second, plus an .amr suffix.
        timepath = formatter.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA)) + ".amr";
        // Files go under GardevikIM/<current user id>/sound/ on external storage, and missing
        // parent folders are created.
        String soundpath = Environment.getExternalStorageDirectory() + "/GardevikIM/"
                + Constants.currentUserid + "/sound/" + timepath;
        File f = new File(soundpath);
        if (!f.getParentFile().exists()) {
            f.getParentFile().mkdirs();
        }
        return soundpath;
    }


    /**
     * @功能 初始化声音
     * @param context 上下文
     */
	public static void initSound(Context context) {
		mContext = context;
		SoundPool soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		int soundId = soundPool.load(context, R.raw.talk_playfinish, 1);
		// Repeated calls overwrite both entries in the existing map.
		if (mSoundMap == null) {
			mSoundMap = new HashMap<>();
		}
		mSoundMap.put("soundId", soundId);
		mSoundMap.put("soundPool", soundPool);
	}


    /**
     * @功能 播放声音
     */
	private static void playSound() {
		try {
			// If initSound has not run, mSoundMap is null; the resulting exception is caught and
			// printed, and no sound plays.
			if (mSoundMap.get("soundId") != null
					&& mSoundMap.get("soundPool") != null) {
				// 播放声音
				SoundPool soundPool = (SoundPool) mSoundMap.get("soundPool");
				int soundId = (Integer) mSoundMap.get("soundId");
				// 获取AudioManager实例
				AudioManager mAudioManager = (AudioManager) mContext
						.getSystemService(Context.AUDIO_SERVICE);
				// 获取当前音乐音量
				mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
				// 播放声音
				soundPool.play(soundId, 1, 1, 1, 0, 1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


    /**
     * @功能 开始录音
     */
	public static void startRecorder() {
		// Recording starts on a background thread, so callers cannot assume it is running when this
		// method returns. Any playback is stopped first.
		stopMusic();
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				// A start is ignored while a recorder exists, so a second start before a stop
				// keeps writing the first file.
				if (mMediaRecorder == null) {
					try {
						mFilePath = generatePath();
						mMediaRecorder = new MediaRecorder();
						// Source, output format, encoder and output file are set in this order
						// before prepare(), as MediaRecorder requires.
						mMediaRecorder
								.setAudioSource(MediaRecorder.AudioSource.MIC);
						mMediaRecorder
								.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
						mMediaRecorder
								.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
						mMediaRecorder.setOutputFile(mFilePath);
						mMediaRecorder.prepare();
						mMediaRecorder.start();
						// Set only after start() succeeds; on an IOException the recorder is
						// released and cleared so a later start can try again.
						isRecorder = true;
					} catch (IOException e) {
						e.printStackTrace();
						mMediaRecorder.release();
						mMediaRecorder = null;
					}
				}
			}
		});
	}


    /**
     * @功能 停止录音
     * @return 文件说明
     */
	public static String stopRecorder() {
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				// isRecorder is cleared before stop(). stop() throws if nothing was captured, and
				// the recorder is then released and cleared.
				if (mMediaRecorder != null && isRecorder) {
					try {
						mMediaRecorder.setOnErrorListener(null);
						mMediaRecorder.setOnInfoListener(null);
						mMediaRecorder.setPreviewDisplay(null);
						isRecorder = false;
						mMediaRecorder.stop();
						mMediaRecorder.release();
						mMediaRecorder = null;
						// The finish sound plays only after a successful stop.
						playSound();
					} catch (Exception e) {
						// 解决RuntimeException 的问题
						if (mMediaRecorder != null) {
							mMediaRecorder.release();
							mMediaRecorder = null;
						}
					}
				}
			}
		});
		// Both branches yield mFilePath, which is read on the caller's thread before the queued
		// stop runs. It holds the latest recording path, or null before any recording.
		return (mMediaRecorder != null && isRecorder) ? mFilePath : mFilePath;
	}


    /**
     * @功能 停止录音
     * @return 文件说明
     */
    public static String stopRecord() {
        // The path is captured before the stop is queued, so this returns an empty string when no
        // recording is active at call time, including when a start task is still waiting on the
        // executor.
        String path = (mMediaRecorder != null && isRecorder) ? mFilePath : "";
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (mMediaRecorder != null && isRecorder) {
                    try {
                        mMediaRecorder.setOnErrorListener(null);
                        mMediaRecorder.setOnInfoListener(null);
                        mMediaRecorder.setPreviewDisplay(null);
                        isRecorder = false;
                        mMediaRecorder.stop();
                        mMediaRecorder.release();
                        mMediaRecorder = null;
                    } catch (Exception e) {
                        // 解决RuntimeException 的问题
                        if (mMediaRecorder != null) {
                            mMediaRecorder.release();
                            mMediaRecorder = null;
                        }
                    }
                }
            }
        });
        return path;
    }



	/**
	 * 根据分辨率来动态设置聊天界面内容的左右空隙px
	 * 
	 * @param left
	 * @param top
	 * @param right
	 */
	public static void setPadding(Activity context, LinearLayout layout,
			int left, int top, int right) {
		DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		int height = dm.heightPixels;

		// Exact resolutions get fixed extra padding. The checks run in order, so 1920x1080 takes
		// its own case before the fallback for heights above 960. Any other screen with a height
		// of 960 or less keeps the layout's current padding, and bottom padding is always set to
		// 0.
		if (height == 480 && width == 320) {
			layout.setPadding(left, top, right, 0);
		} else if (height == 800 && width == 480) {
			// A non-zero side grows and a zero side stays zero; on 800x480 with left 10 and right
			// 0 the result is left 80, right 0.
			left = left != 0 ? left + 70 : left;
			right = right != 0 ? right + 50 : right;
			layout.setPadding(left, top, right, 0);
		} else if (height == 854 && width == 480) {
			left = left != 0 ? left + 70 : left;
			right = right != 0 ? right + 50 : right;
			layout.setPadding(left, top, right, 0);
		} else if (height == 960 && width == 640) {
			layout.setPadding(left, top + 30, right + 20, 0);
		} else if (height == 960 && width == 540) {
			layout.setPadding(left + 55, top + 6, right + 45, 0);
		} else if (height == 1920 && width == 1080) {
			layout.setPadding(left + 160, top + 6, right + 240, 0);
		} else if (height > 960) {
			layout.setPadding(left + 30, top, right + 20, 0);
		}

	}

	/**
	 * 播放语音
	 * 
	 * @param context
	 * @param filePath
	 * @param imageView
	 * @param pos
	 */
    public static void playMusic(Activity context, String filePath, ImageView[] imageView, int anim, int pos) {
        mContext = context;
        // A call while a player exists is ignored, so stopMusic must run before another clip can
        // start.
        if (mMediaPlayer == null) {
            try {
                mPosition = pos;
                mAnim = anim;
                mImageView = imageView;
                mImageView[0].setBackgroundResource(R.drawable.talk_voicesms_pause);
                mImageView[0].setVisibility(View.VISIBLE);
				// The animation replaces the pause background set just above, and its drawable
				// loops until stopMusic stops it.
				mImageView[0].setBackgroundResource(anim);
				mAnimationDrawable = (AnimationDrawable) mImageView[0].getBackground();
				mAnimationDrawable.setOneShot(false);
                mMediaPlayer = new MediaPlayer();
                mMediaPlayer.setDataSource(filePath);
                // 获取AudioManager实例
                AudioManager mAudioManager = (AudioManager) context
                        .getSystemService(Context.AUDIO_SERVICE);
                // 获取当前音乐音量
                int streamVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                // 把播放音量设置为当前音乐音量
                mMediaPlayer.setVolume(streamVolume, streamVolume);
                // 音乐不需要循环播放
                mMediaPlayer.setLooping(false);
                // Playback that ends on its own goes through stopMusic, so the icon and the
                // adapter flag reset the same way as on a manual stop.
                mMediaPlayer.setOnCompletionListener(new OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        stopMusic();
                    }
                });
                // prepare() blocks until the file is ready; on any failure the player is released
                // and cleared so a later call can try again.
                mMediaPlayer.prepare();
                mMediaPlayer.start();
				mAnimationDrawable.start();
            } catch (Exception e) {
                e.printStackTrace();
                if (mMediaPlayer != null) {
                    mMediaPlayer.release();
                    mMediaPlayer = null;
                }
            }
        }
    }

    /**
     * @功能 判断是否在播放
     * @return 布尔
     */
	public static boolean isPlay() {
		// False when there is no player, and also while a player exists but is not currently
		// playing.
		return mMediaPlayer != null && mMediaPlayer.isPlaying();
	}

    /**
     * @功能 停止播放
     */
	public static void stopMusic() {
		// Does nothing without an active player; startRecorder calls it, so playback ends when a
		// recording starts.
		if (mMediaPlayer != null) {
			mMediaPlayer.stop();
			mMediaPlayer.release();
			mMediaPlayer = null;
			mAnimationDrawable.stop();
			mAnimationDrawable = null;

			// Restores the still icon that matches the animation used; any other animation id
			// leaves the background unchanged.
			if (mAnim == R.anim.talk_voicesms_my) {
				mImageView[0].setBackgroundResource(R.drawable.talk_voicesms_myplay);
			} else if (mAnim == R.anim.talk_voicesms_other) {
				mImageView[0].setBackgroundResource(R.drawable.talk_voicesms_otherplay);
			}
			mImageView[1].setVisibility(View.GONE);

			// Only the activity whose class name matches the context given to playMusic, and that
			// is still registered in ActivityManagerUtil, gets its row updated; mPosition must
			// still be a valid row in its list.
			if (((TalkActivity) ActivityManagerUtil.getObject("TalkActivity")) != null
					&& mContext.getClass().getSimpleName().equals("TalkActivity")) {
				((TalkActivity) ActivityManagerUtil.getObject("TalkActivity")).mBaseAdapter.mDataList
						.get(mPosition).put("isplay", false);
				((TalkActivity) ActivityManagerUtil.getObject("TalkActivity")).mBaseAdapter
						.notifyDataSetInvalidated();
			} else if (((TalkHistoryActivity) ActivityManagerUtil
					.getObject("TalkHistoryActivity")) != null
					&& mContext.getClass().getSimpleName()
							.equals("TalkHistoryActivity")) {
				((TalkHistoryActivity) ActivityManagerUtil
						.getObject("TalkHistoryActivity")).mBaseAdapter.mDataList
						.get(mPosition).put("isplay", false);
				((TalkHistoryActivity) ActivityManagerUtil
						.getObject("TalkHistoryActivity")).mBaseAdapter.notifyDataSetInvalidated();
			}
			// The finish sound plays after every stop of an active player, whether manual or on
			// completion.
			playSound();
		}
	}

    /**
     * @功能 释放资源
     */
    public static void onDestroy() {
    	// Releases without stopping and resets every static field to its initial value; initSound
    	// must run again before the finish sound can play.
    	if (mMediaRecorder != null) {
    		mMediaRecorder.release();
    	}
    	mMediaRecorder = null;
    	if (mMediaPlayer != null) {
    		mMediaPlayer.release();
    	}
    	mMediaPlayer = null;
    	mFilePath = null;
		mAnimationDrawable = null;
    	mImageView = null;
    	mAnim = 0;
		if (mSoundMap != null) {
			if (mSoundMap.get("soundPool") != null) {
				((SoundPool) mSoundMap.get("soundPool")).release();
			}
			mSoundMap.clear();
			mSoundMap = null;
		}
		mContext = null;
		mPosition = 0;
		isRecorder = false;
    }
}
