/*
 * Wraps an IMediaPlayer in a FrameLayout so a shared video or audio source can be shown inside a
 * meeting layout. setUp only stores the URL, source type and share id. start() then, only from the
 * idle state, registers this player with GnetPlayerManager, creates the media player and
 * TextureView and puts the view into the SectionView container, and openMediaPlayer attaches the
 * listeners and calls prepareAsync. The public control methods and the media player callbacks all
 * move the single integer mCurrentState and report changes to the controller, so a controller must
 * be set before start. releasePlayer frees the media player and surfaces and sets the state back
 * to idle, so start can run again.
 */
package com.cydelix.tangmeeting.meeting.sharevideo.player;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.cydelix.net.utils.LogUtil;
import com.cydelix.tangmeeting.R;
import com.cydelix.tangmeeting.meeting.MeetingActivity;
import com.cydelix.tangmeeting.meeting.sharevideo.GnetPlayerManager;
import com.cydelix.tangmeeting.meeting.sharevideo.controller.GnetVideoPlayerController;
import com.cydelix.tangmeeting.meeting.sharevideo.view.GnetTextureView;
import com.cydelix.tangmeeting.util.ActivityManager;
import com.cydelix.tangmeeting.widget.media.AndroidMediaPlayer;
import com.cydelix.tangmeeting.widget.media.IMediaPlayer;

import java.io.IOException;

/**
 * Gnet视频播放器
 */
public class GnetVideoPlayer extends FrameLayout implements IGnetPlayer {

    private static final String TAG = "GnetVideoPlayer";

    // 播放状态：-1错误，0未初始化，1准备中，2已准备，3播放中，4暂停，5缓冲播放，6缓冲暂停，7播放完成，8拖动中
    private int mCurrentState = 0;

    private Context mContext;
    /**
     * Created on demand by initMediaPlayer and set to null by releasePlayer; the getters and
     * seekTo check for null, while the state-driven methods depend on the state being past idle.
     */
    private IMediaPlayer mMediaPlayer;

    private GnetTextureView mTextureView;
    /**
     * Holds the texture view at index 0 with the controller above it; it also owns the layout type
     * and touch detection, which init wires back to this player's listeners.
     */
    private SectionView mContainer;
    private GnetVideoPlayerController mController;

    /**
     * The first SurfaceTexture handed to the listener; while it is set, onSurfaceTextureDestroyed
     * returns false, so the same texture can be reattached when the view returns. releasePlayer
     * releases it.
     */
    private SurfaceTexture mSurfaceTexture;
    private Surface mSurface;

    private String mUrl;

    /**
     * Seconds counted by seekToRunnable during a seek that should resume playback; set to zero
     * when such a seek starts and again when it completes, and otherwise only logged.
     */
    private int mSeekToTime;

    private IPlayerViewClick mPlayerViewClick;        //player点击事件监听器

    /**
     * Last percent from the buffering-update callback; release does not clear it.
     */
    private int mBufferPercentage;

    /**
     * Both handlers use the no-argument constructor, so they post to the looper of the thread that
     * builds this view.
     */
    private Handler mBuffedHandler = new Handler();
    private Handler mSeekToHandler = new Handler();
    /**
     * Set at each buffering end. The check posted 5 s after a buffering start passes it to
     * networkState and then clears it, so true means a buffering end has been seen since the last
     * report.
     */
    private boolean mBufferedSuccess;           //buffered时是否成功
    /**
     * Grows by one each second while runnable is posted; it keeps counting after buffering ends
     * and is zeroed only at a later buffering start.
     */
    private int buffedTime;                     //缓冲时间
    /**
     * Becomes true at the first buffering end and is never cleared here; from then on each
     * buffering start removes the pending counter and zeroes buffedTime before posting the counter
     * again.
     */
    private boolean buffedTimeSuccess;          //记录buffedTime

    private IPlayerNetworkState networkState;

    private String mSourceType;                 //被分享内容的类型（1是音频，其他是视频）

    /**
     * When true, the next seek completion starts playback, sets state 3 and clears the flag; set
     * by seekTo and by restart(int).
     */
    private boolean needPlay;

    private int id;             //应用分享或者文档分享的id

    /**
     * Seek target applied in onPrepared after the player starts; zero means no seek, and
     * releasePlayer resets it to zero.
     */
    private long skipToPosition; //跳转到当前的时间进度



    public GnetVideoPlayer(Context context) {
        this(context, null);
    }

    /**
     * init builds the container at once, so setController and the layout methods can be used right
     * after construction.
     */
    public GnetVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    /**
     * 设置控制器
     */
    public void setController(GnetVideoPlayerController controller) {
        // Replaces any earlier controller so that only one sits above the video; the new one is
        // reset and bound to this player before it is added.
        mContainer.removeView(mController);
        mController = controller;
        mController.reset();
        mController.setGnetVideoPlayer(this);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mContainer.addView(mController, params);
    }

    /**
     * 设置包含player的父布局
     *
     * @param mediaContainer
     */
    public void setMediaContainer(RelativeLayout mediaContainer) {
        mContainer.setMediaContainer(mediaContainer);
    }

    /**
     * 顶栏、底栏显示/隐藏改变回调
     *
     * @param barVisibility
     */
    public void onBarVisibilityChanged(boolean barVisibility) {
        mContainer.onBarVisibilityChanged(barVisibility);
    }

    /**
     * 设置player点击事件的监听器
     *
     * @param playerViewClick
     */
    public void setOnPlayerClickListener(IPlayerViewClick playerViewClick) {
        this.mPlayerViewClick = playerViewClick;
    }

    /**
     * 设置跟播放网络状态的监听
     *
     * @param networkState
     */
    public void setOnPlayerNetworkState(IPlayerNetworkState networkState) {
        this.networkState = networkState;
    }

    /**
     * 播放器布局到最上层
     *
     * @param relativeLayout
     */
    public void gotoFront(ViewGroup relativeLayout) {
        // Has an effect only when this player is a direct child of the given group.
        relativeLayout.bringChildToFront(this);
    }

    /**
     * 播放地址
     *
     * @param url
     */
    @Override
    public void setUp(int id, String url, String sourceType) {
        // openMediaPlayer reads mUrl, so a new URL takes effect only at the next open: start from
        // idle, or restart after an error or completion. A source type of "1" is played as audio.
        mUrl = url;
        mSourceType = sourceType;
        this.id = id;
        LogUtil.i(TAG, "gnet_player url-->" + url);
    }

    /**
     * 应用分享或者文档分享的id
     *
     * @return
     */
    public int getShareId() {
        return this.id;
    }

    /**
     * 播放器是否含有url
     *
     * @return
     */
    public boolean hasVideoSharing() {
        // release() sets the URL to an empty string, so this returns false after release.
        return !TextUtils.isEmpty(mUrl);
    }

    @Override
    public void start() {
        LogUtil.i(TAG, "start()");
        // Works only from idle; while preparing, playing or in any other state the call is
        // ignored.
        if (mCurrentState == 0) {
            GnetPlayerManager.instance().setCurrentNiceVideoPlayer(this);
            initAudioManager();
            initMediaPlayer();
            // Must follow initMediaPlayer, because outside MeetingActivity initTextureView opens
            // the media player straight away.
            initTextureView();
            addTextureView();
        }
    }

    @Override
    public void start(int position) {
        // Kept even if start then does nothing because the player is not idle; the value then
        // waits for the next onPrepared.
        this.skipToPosition = position;
        start();
    }

    @Override
    public void restart(int position) {
        LogUtil.i(TAG, "restart position:" + position);
        // needPlay makes the seek-complete callback start playback and set state 3; in states
        // where no seek is made here, it stays set for a later seek.
        needPlay = true;
        // Playing or paused: seek and resume as playing. Error or completed: reopen from the
        // stored URL, ignoring position, though onPrepared still uses skipToPosition if it is
        // non-zero. Buffering-paused: resume as buffering-playing. Idle, preparing, prepared,
        // buffering-playing and seeking: do nothing.
        switch (mCurrentState) {
            case 3:
            case 4:
                mMediaPlayer.seekTo(position);
                mMediaPlayer.start();
                mCurrentState = 3;
                mController.onPlayStateChanged(mCurrentState);
                break;
            case -1:
            case 7:
                // Reset before reopening, because openMediaPlayer sets the data source again and
                // prepares again.
                mMediaPlayer.reset();
                openMediaPlayer();
                break;
            case 6:
                mMediaPlayer.seekTo(position);
                mMediaPlayer.start();
                // Stays a buffering state: playback resumes, but buffering has not ended, so the
                // later buffering-end info moves it to 3.
                mCurrentState = 5;
                mController.onPlayStateChanged(mCurrentState);
                break;
        }
    }

    @Override
    public void restart() {
        LogUtil.i(TAG, "restart");
        // Same transitions as restart(int), without the seek; needPlay is left as it is.
        switch (mCurrentState) {
            case 3:
            case 4:
                mMediaPlayer.start();
                mCurrentState = 3;
                mController.onPlayStateChanged(mCurrentState);
                break;
            case -1:
            case 7:
                mMediaPlayer.reset();
                openMediaPlayer();
                break;
            case 6:
                mMediaPlayer.start();
                mCurrentState = 5;
                mController.onPlayStateChanged(mCurrentState);
                break;
        }
    }

    public void initPause() {
        mController.initState();
    }

    /**
     * 暂停播放
     */
    @Override
    public void pause() {
        LogUtil.i(TAG, "pause");
        // Two separate ifs: after the first block the state is 4, so the second cannot also run.
        // States other than 3 and 5 are left unchanged.
        if (mCurrentState == 3) {
            mMediaPlayer.pause();
            mCurrentState = 4;
            mController.onPlayStateChanged(mCurrentState);
        }
        if (mCurrentState == 5) {
            mMediaPlayer.pause();
            mCurrentState = 6;
            mController.onPlayStateChanged(mCurrentState);
        }
    }

    @Override
    public void seekTo(int pos, boolean needPlay) {
        // Ignored before the first start and after releasePlayer, since both leave mMediaPlayer
        // null.
        if (mMediaPlayer != null) {
            LogUtil.i(TAG, "seekToStart()" + pos);
            this.needPlay = needPlay;
            // A seek that should resume enters state 8 and starts the seconds counter, and
            // onSeekComplete then starts the player and sets 3; with needPlay false the state is
            // kept and only the position moves.
            if (needPlay) {
                mSeekToTime = 0;
                mSeekToHandler.removeCallbacks(seekToRunnable);
                mSeekToHandler.post(seekToRunnable);
                mCurrentState = 8;
                mController.onPlayStateChanged(mCurrentState);
            }
            mMediaPlayer.seekTo(pos);
        }
    }

    /**
     * 播放器的状态是否未初始化
     *
     * @return
     */
    @Override
    public boolean isIdle() {
        // Each isX check compares mCurrentState with one code; seeking (8) has no check of its
        // own.
        return mCurrentState == 0;
    }

    /**
     * 播放器是否在准备中
     *
     * @return
     */
    @Override
    public boolean isPreparing() {
        return mCurrentState == 1;
    }

    /**
     * 播放器的准备工作是否已经做完还未开始真正播放
     *
     * @return
     */
    @Override
    public boolean isPrepared() {
        return mCurrentState == 2;
    }

    /**
     * 播放器是否正在缓冲播放
     *
     * @return
     */
    @Override
    public boolean isBufferingPlaying() {
        return mCurrentState == 5;
    }

    /**
     * 播放器是否被暂停缓冲
     *
     * @return
     */
    @Override
    public boolean isBufferingPaused() {
        return mCurrentState == 6;
    }

    /**
     * 播放器是否正在播放
     *
     * @return
     */
    @Override
    public boolean isPlaying() {
        return mCurrentState == 3;
    }

    /**
     * 播放器是否被暂停
     *
     * @return
     */
    @Override
    public boolean isPaused() {
        return mCurrentState == 4;
    }

    /**
     * 播放器是否处于错误状态
     *
     * @return
     */
    @Override
    public boolean isError() {
        return mCurrentState == -1;
    }

    /**
     * 是否播放完成
     *
     * @return
     */
    @Override
    public boolean isCompleted() {
        return mCurrentState == 7;
    }

    /**
     * 是否有url
     *
     * @return
     */
    @Override
    public boolean emptyUrl() {
        return TextUtils.isEmpty(mUrl);
    }

    /**
     * 播放的总时间（毫秒）
     *
     * @return
     */
    @Override
    public long getDuration() {
        // Zero when no media player exists, for example before start or after releasePlayer.
        return mMediaPlayer != null ? mMediaPlayer.getDuration() : 0;
    }

    /**
     * 当前位置（毫秒）
     *
     * @return
     */
    @Override
    public long getCurrentPosition() {
        return mMediaPlayer != null ? mMediaPlayer.getCurrentPosition() : 0;
    }

    /**
     * 缓冲百分比
     *
     * @return
     */
    @Override
    public int getBufferPercentage() {
        return mBufferPercentage;

    }

    /**
     * 视频的真实宽度（视频实际宽度）
     *
     * @return
     */
    @Override
    public int getVideoWidth() {
        // -1 rather than 0 when no media player exists; getVideoHeight works the same way.
        return mMediaPlayer != null ? mMediaPlayer.getVideoWidth() : -1;
    }

    /**
     * 视频的真实高度（视频实际高度）
     *
     * @return
     */
    @Override
    public int getVideoHeight() {
        return mMediaPlayer != null ? mMediaPlayer.getVideoHeight() : -1;
    }

    /**
     * 释放播放器
     */
    @Override
    public void releasePlayer() {
        LogUtil.i(TAG, "releasePlayer()");
        // Muted first, while mMediaPlayer is still set, because closeVolume does nothing once it
        // is null.
        closeVolume();
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        // The texture view object is kept and added back by the next start; with mSurfaceTexture
        // null by then, the next surface callback takes the first-availability path.
        mContainer.removeView(mTextureView);
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }
        if (mSurfaceTexture != null) {
            mSurfaceTexture.release();
            mSurfaceTexture = null;
        }
        // Stops the seek counter before returning to idle.
        mSeekToHandler.removeCallbacks(seekToRunnable);
        mCurrentState = 0;
        skipToPosition = 0;
    }

    /**
     * 释放所有资源
     */
    @Override
    public void release() {
        // An empty URL makes hasVideoSharing false and emptyUrl true; the controller is reset only
        // if one has been set.
        mUrl = "";
        releasePlayer();
        if (mController != null) {
            mController.reset();
        }
    }

    public int getBuffedTime() {
        return buffedTime;
    }

    public void setBuffedTime(int buffedTime) {
        this.buffedTime = buffedTime;
    }

    public void releaseAudioManager() {
    }



    /**
     * 每次视频分享变化时，layoutType类型都将改变，视频的布局也就重新计算
     *
     * @param type
     * @param orientation
     */
    @Override
    public void updateLayout(int type, int orientation) {
        // Uses true for topOrLeft.
        updateLayout(type, orientation, true);
    }

    /**
     * 每次视频分享变化时，layoutType类型都将改变，视频的布局也就重新计算
     *
     * @param type
     * @param orientation
     * @param topOrLeft
     */
    public void updateLayout(int type, int orientation, boolean topOrLeft) {
        // The container computes the layout; layout types it reports reach the controller through
        // the listener set in init.
        mContainer.updateLayout(type, orientation, topOrLeft);
    }

    /**
     * 当前的布局类型
     */
    @Override
    public int getLayoutType() {
        return mContainer.getLayoutType();
    }

    /**
     * 关闭声音
     */
    @Override
    public void closeVolume() {
        if (mMediaPlayer != null) {
            // Both channels go to zero; without a media player, mute and unmute do nothing, so a
            // volume set before start is not kept.
            mMediaPlayer.setVolume(0.0f, 0.0f);
        }
    }

    /**
     * 开启声音
     */
    @Override
    public void openVolume() {
        if (mMediaPlayer != null) {
            // Restores sound at fixed left and right levels, not full volume.
            mMediaPlayer.setVolume(0.2f, 0.3f);
        }
    }

    /**
     * 初始化显示界面
     */
    private void init() {
        // Created first, with the secondary background colour; the texture view and controller are
        // added to this container later, not to the FrameLayout itself.
        mContainer = new SectionView(mContext, this);
        mContainer.setBackgroundColor(mContext.getResources().getColor(R.color.gnet_color_secondary_bg_black));
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        this.addView(mContainer, params);
        //点击事件监听
        mContainer.setOnTouchEventListener(new SectionView.OnTouchEventListener() {
            @Override
            public boolean onClicked() {
                // Always reports the tap as consumed, even when no click listener is set.
                if (mPlayerViewClick != null) {
                    mPlayerViewClick.onClick();
                }
                return true;
            }

            @Override
            public void onDoubleClicked() {
                if (mPlayerViewClick != null) {
                    mPlayerViewClick.doubleClick();
                }
            }
        });
        //布局发生变化监听器
        mContainer.setOnLayoutChangedListener(new SectionView.OnLayoutChangedListener() {
            @Override
            public void changed(int type) {
                // mController must already be set when the container reports a layout change.
                mController.onLayoutChanged(type);
            }
        });
    }

    private void initAudioManager() {
    }

    /**
     * 初始化内部播放器
     */
    private void initMediaPlayer() {
        LogUtil.i(TAG, "initMediaPlayer()");
        // Reused across restarts; a new AndroidMediaPlayer is made only on the first start or
        // after releasePlayer.
        if (mMediaPlayer == null) {
            mMediaPlayer = new AndroidMediaPlayer();
            mMediaPlayer.setAudioStreamType(0);
        }
    }

    /**
     * 初始化textrueview
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void initTextureView() {
        // Outside MeetingActivity the media player is opened here, before any surface exists, and
        // the surface callback then skips opening because the state is no longer idle; inside it,
        // opening waits for that callback.
        if(!(ActivityManager.getInstance().getCurrentActivity() instanceof MeetingActivity)){
            openMediaPlayer();
        }
        // The texture view and its listener are created once and reused by later starts.
        if (mTextureView == null) {
            mTextureView = new GnetTextureView(mContext);
            mTextureView.getBitmap();
            mTextureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
                @Override
                public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                    // On first availability the media player is opened only if it is still idle,
                    // then bound to a Surface made from this texture; later the saved
                    // texture is reattached so the video survives the view being detached and
                    // reattached.
                    if (mSurfaceTexture == null) {
                        if(mCurrentState == 0){//播放器未初始化时打开
                            openMediaPlayer();
                        }
                        mSurfaceTexture = surface;
                        if (mSurface == null) {
                            mSurface = new Surface(mSurfaceTexture);
                        }
                        mMediaPlayer.setSurface(mSurface);
                    } else {
                        mTextureView.setSurfaceTexture(mSurfaceTexture);
                    }
                }

                @Override
                public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                    LogUtil.i(TAG, "onSurfaceTextureSizeChanged");
                }

                @Override
                public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                    LogUtil.i(TAG, "onSurfaceTextureDestroyed");
                    // Returning false while a texture is saved keeps the system from releasing it,
                    // so the reattach branch above can reuse it; releasePlayer releases it itself.
                    return mSurfaceTexture == null;
                }

                @Override
                public void onSurfaceTextureUpdated(SurfaceTexture surface) {

                }
            });
        }
    }

    /**
     * 打开内部播放器
     */
    private void openMediaPlayer() {
        LogUtil.i(TAG, "gnet_player openMediaPlayer");
        // The screen stays on from open until playback completes.
        mContainer.setKeepScreenOn(true);

        // 监听准备完成
        mMediaPlayer.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                LogUtil.i(TAG, "onPrepared()");
                // For video the state stays at 2 until the render-start info sets 3; for source
                // type "1" it moves to 3 here, and the controller shows its audio view.
                mCurrentState = 2;
                mController.onPlayStateChanged(mCurrentState);

                mp.start();
                if ("1".equals(mSourceType)) {
                    //播放的是music
                    mCurrentState = 3;
                    mController.onPlayStateChanged(mCurrentState);
                    mController.updateMp3View();
                } else {
                    //播放的是video
                    mController.hideMp3View();
                }


                // The seek runs after start; if needPlay is set, its completion also starts the
                // player again and sets 3.
                if(skipToPosition != 0) {
                    mp.seekTo(skipToPosition);
                }
            }
        });
        //监听视频大小改变
        mMediaPlayer.setOnVideoSizeChangedListener(new IMediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sar_num, int sar_den) {
                LogUtil.i(TAG, "gnet_player setOnVideoSizeChangedListener()");
                // Relies on initTextureView having run; the texture view adapts itself to the new
                // video size.
                mTextureView.adaptVideoSize(width, height);
            }
        });
        //监听视频播放完成
        mMediaPlayer.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                LogUtil.i(TAG, "gnet_player setOnCompletionListener()");
                // The completed state lets restart reopen the source from the URL.
                mCurrentState = 7;
                mController.onPlayStateChanged(mCurrentState);
                mContainer.setKeepScreenOn(false);
            }
        });
        //监听视频播放失败
        mMediaPlayer.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                LogUtil.e(TAG, "gnet_player onError() what:" + what + ",extra:" + extra);
                // -38和Integer.MIN_VALUE的错误不进入错误状态，除非what为-38且extra为0
                if (!(what == -38 || what == Integer.MIN_VALUE || extra == -38 || extra == Integer.MIN_VALUE)) {

                    mCurrentState = -1;
                    mController.onPlayStateChanged(mCurrentState);
                }
                if(what == -38 && extra == 0){
                    mCurrentState = -1;
                    mController.onPlayStateChanged(mCurrentState);
                }
                return true;
            }
        });
        //监听播放信息（开始渲染、缓冲、旋转）
        mMediaPlayer.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                LogUtil.i(TAG, "gnet_player setOnInfoListener what:" + what);
                switch (what) {
                    case 3: // 开始渲染
                        mCurrentState = 3;
                        mController.onPlayStateChanged(mCurrentState);
                        break;
                    case 701: // 开始缓冲
                        LogUtil.i(TAG, "onPlayStateChanged BUFFERING START");
                        // A new Handler on each buffering start schedules one report 5 s later, so
                        // overlapping starts give several reports; with no network listener the
                        // report is skipped and the flag is kept.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (networkState != null) {
                                    networkState.networkState(mBufferedSuccess);
                                    mBufferedSuccess = false;
                                }
                            }
                        }, 5000);
                        // After the first buffering end, the pending counter is removed and
                        // buffedTime zeroed before the post below, so the count restarts from this
                        // buffering start.
                        if (buffedTimeSuccess) {
                            buffedTime = 0;
                            mBuffedHandler.removeCallbacks(runnable);
                        }
                        mBuffedHandler.post(runnable);
                        // Paused or buffering-paused becomes buffering-paused; any other state,
                        // including preparing or seeking, becomes buffering-playing.
                        if (mCurrentState == 4
                                || mCurrentState == 6) {
                            mCurrentState = 6;
                        } else {
                            mCurrentState = 5;
                        }
                        mController.onPlayStateChanged(mCurrentState);
                        break;
                    case 702: // 缓冲结束
                        setBuffedTime(buffedTime);
                        LogUtil.i(TAG, "onPlayStateChanged BUFFERING END buffedTime:" + buffedTime);
                        mBufferedSuccess = true;
                        buffedTimeSuccess = true;
                        // Buffering end turns 5 into 3 and 6 into 4; other states, such as seeking
                        // (8), are left alone.
                        if (mCurrentState == 5) {
                            mCurrentState = 3;
                            mController.onPlayStateChanged(mCurrentState);
                        }
                        if (mCurrentState == 6) {
                            mCurrentState = 4;
                            mController.onPlayStateChanged(mCurrentState);
                        }
                        break;
                    case 10001: // 视频旋转角度改变
                        if (mTextureView != null) {
                            // extra is used directly as the view rotation, which View.setRotation
                            // reads in degrees.
                            mTextureView.setRotation(extra);
                        }
                        break;
                }
                return true;
            }
        });
        //监听解码缓冲进度
        mMediaPlayer.setOnBufferingUpdateListener(new IMediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(IMediaPlayer mp, int percent) {
                LogUtil.i(TAG, "gnet_player setOnBufferingUpdateListener percent:" + percent);
                mBufferPercentage = percent;
            }
        });
        //监听拖动完成
        mMediaPlayer.setOnSeekCompleteListener(new IMediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(IMediaPlayer mp) {
                LogUtil.i(TAG, "onSeekComplete()" + mSeekToTime);
                // Only seeks that asked to resume start playback; plain seeks keep the current
                // state.
                if (needPlay) {
                    mSeekToTime = 0;
                    mSeekToHandler.removeCallbacks(seekToRunnable);
                    mMediaPlayer.start();
                    mCurrentState = 3;
                    mController.onPlayStateChanged(mCurrentState);
                    needPlay = false;
                }
            }
        });
        try {
            // The URL is decoded and then parsed. An IOException is logged and leaves the state
            // unchanged, so nothing is prepared and the controller is not told.
            mMediaPlayer.setDataSource(mContext.getApplicationContext(), Uri.parse(Uri.decode(mUrl)), null);
            mMediaPlayer.prepareAsync();
            // The state becomes preparing right after prepareAsync; onPrepared moves it on later.
            mCurrentState = 1;
            mController.onPlayStateChanged(mCurrentState);
        } catch (IOException e) {
            LogUtil.i(TAG, "IOException->" + e.getMessage());
            e.printStackTrace();
        }
    }

    private void addTextureView() {
        // Removed first because adding a view that already has a parent throws; index 0 keeps the
        // video beneath the controller.
        mContainer.removeView(mTextureView);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER);
        mContainer.addView(mTextureView, 0, params);
    }

    /**
     * player点击事件监听器
     *
     */
    public interface IPlayerViewClick {
        /**
         * Gets single and double taps on the container.
         */
        void onClick();
        void doubleClick();
    }

    /**
     * While posted, each run adds one second and posts itself again 1 s later; it is removed by
     * seek completion, by a new resuming seek and by releasePlayer.
     */
    private Runnable seekToRunnable = new Runnable() {
        @Override
        public void run() {
            mSeekToTime++;
            mSeekToHandler.postDelayed(seekToRunnable, 1000);
        }
    };

    /**
     * Same one-second self-reposting counter for buffedTime; it is removed only when a buffering
     * start follows a buffering end.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            buffedTime++;
            mBuffedHandler.postDelayed(runnable, 1000);
        }
    };

    public interface IPlayerNetworkState {
        /**
         * Called 5 s after each buffering start with whether a buffering end has been seen since
         * the last report.
         */
        void networkState(boolean bufferedSuccess);
    }
}
