/*
 * Arranges the meeting's media area: two VideoView slots for participant cameras, a desktop-share
 * view, a document view and a shared-media player, deciding which are visible, at which showing
 * type and in which z-order. Meeting events arrive through the IViewManager and IPlayerViewManager
 * callbacks (desktop, document and media share start and stop, sync updates, reconnects), and taps
 * come back from the views themselves. Each handler updates shared state, chiefly videoCount,
 * replaceView, isDesktopShowing, isDocShowing and videoListWithDesktop, and then lays the views
 * out again. While a desktop, document or media share is up, showVideoView places a new camera
 * video in the top slot only; with no shared content both slots are used. When SyncService sync is
 * on, layout follows incoming sync data, and sendSyncMessage builds that data from the local
 * layout when this user is main speaker.
 */
package com.cydelix.tangmeeting.meeting.video;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.os.Build;
import android.support.percent.PercentRelativeLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.cydelix.TangSdkApp;
import com.cydelix.client.bean.CbTangUser;
import com.cydelix.client.tangsdkwapper.DocPageInfo;
import com.cydelix.client.tangsdkwapper.MainBusiness;
import com.cydelix.net.utils.LogUtil;
import com.cydelix.tangmeeting.R;
import com.cydelix.tangmeeting.components.QsToast;
import com.cydelix.tangmeeting.meeting.MeetingFragment;
import com.cydelix.tangmeeting.meeting.desktop.DesktopView;
import com.cydelix.tangmeeting.meeting.doc.DocumentView;
import com.cydelix.tangmeeting.meeting.list.UserListContract;
import com.cydelix.tangmeeting.meeting.sharevideo.controller.GnetController;
import com.cydelix.tangmeeting.meeting.sharevideo.controller.GnetVideoPlayerController;
import com.cydelix.tangmeeting.meeting.sharevideo.model.ShareVideoModel;
import com.cydelix.tangmeeting.meeting.sharevideo.player.GnetVideoPlayer;
import com.cydelix.tangmeeting.meeting.sharevideo.player.IPlayerViewManager;
import com.cydelix.tangmeeting.meeting.sync.SyncMediaData;
import com.cydelix.tangmeeting.meeting.sync.SyncService;
import com.cydelix.tangmeeting.rxbus.event.VideoBtnCtrlEvent;
import com.cydelix.tangmeeting.util.StatUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ViewManager implements IViewManager, VideoView.OnTouchEventListener, IPlayerViewManager {
    private static final String TAG = "ViewManager";
    private UserListContract.Presenter userListPresenter;

    private Context context;
    private VideoView topVideoView;
    private VideoView bottomVideoView;
    private DesktopView desktopView;
    private DocumentView documentView;
    private MeetingFragment meetingFragment;

    private int screenWidth;
    private int screenHeight;
    private float whRatio;

    /**
     * Camera index used for the own video. It starts at 1; toggleCamera flips it between 1 and 0,
     * and removeVideoView passes it when stopping the own share for a user with no slot.
     */
    private int currentCamera = 1;
    /**
     * Last orientation received by onOrientationChanged, starting at 1. It is handed to each view
     * and to the player whenever they are laid out, so newly shown content matches the current
     * rotation.
     */
    private int currentOrientation = 1;

    /**
     * Number of VideoView slots in use, 0 to 2. Several paths set it directly instead of counting
     * visible views (the stopAll methods set 0; setLayoutByVideoCount and onDocShareStart set 1),
     * so any change here must keep it in step with what the two views actually show.
     */
    private int videoCount;
    /**
     * Set through setMeetingStatus; the player state callback ignores every change while this is
     * 2.
     */
    private int meetingStatus = 0;
    private VideoControlButton btnTop;
    private VideoControlButton btnBottom;
    private boolean isDesktopShowing;
    private boolean isDocShowing;

    /**
     * User ids saved when camera videos are stopped for a desktop share: slot 0 holds the main
     * speaker, slot 1 the own user, slots 2 and 3 the others, and -1 marks an empty slot. It is
     * reset to all -1 when the desktop share ends, and showVideoViewWithDesktopSharing clears the
     * slot of a user who is shown again.
     */
    private long[] videoListWithDesktop = {-1, -1, -1, -1};
    /**
     * The slot a further video overwrites once both slots are full. With a single video it is the
     * visible slot, and removeVideoView only hides that video when replaceView holds its user.
     */
    private VideoView replaceView;   // 替换视图

    /**
     * Result of the previous notifyMediaPoolChanged call, passed to the fragment as the old state
     * beside the new one. The public hasMediaSharing() method computes its answer live and does
     * not read this field.
     */
    private boolean hasMediaSharing = false;

    private RelativeLayout mediaContainer;
    private PercentRelativeLayout videoPool;

    private GnetVideoPlayerController controller;

    private GnetVideoPlayer videoPlayer;

    public ViewManager(Context context, MeetingFragment meetingFragment,
                       RelativeLayout mediaContainer, RelativeLayout videoTop,
                       RelativeLayout videoBottom) {
        this.meetingFragment = meetingFragment;
        this.mediaContainer = mediaContainer;
        this.videoPool = (PercentRelativeLayout) mediaContainer.findViewById(R.id.video_pool);

        this.context = context;
        btnTop = (VideoControlButton) videoTop.findViewById(R.id.btn_top_video);
        btnBottom = (VideoControlButton) videoBottom.findViewById(R.id.btn_bottom_video);

        // Both buttons call the same toggleCamera. Closing a video is refused with a toast while
        // sync is on, and the view is left untouched in that case.
        btnTop.setClickListener(new VideoControlButton.ClickListener() {

            @Override
            public void onToggleCameraClicked() {
                LogUtil.i(TAG, "click toggle camera, top");
                toggleCamera();
            }

            @Override
            public void onCloseVideoClicked() {
                if (SyncService.get().isSyncOn()) {
                    QsToast.show(meetingFragment.getActivity(), TangSdkApp.getAppContext().getString(R.string.gnet_sync_stopview));
                } else {
                    removeVideoView(topVideoView.getUserId());
                    //主讲人的视频被关闭时通知会议界面
                    if (topVideoView.isRoleMainSpeaker()) {
                        meetingFragment.setVideoHandled();
                    }
                }
            }
        });

        btnBottom.setClickListener(new VideoControlButton.ClickListener() {
            @Override
            public void onToggleCameraClicked() {
                LogUtil.i(TAG, "click toggle camera, bottom");
                toggleCamera();
            }

            @Override
            public void onCloseVideoClicked() {
                if (SyncService.get().isSyncOn()) {
                    QsToast.show(meetingFragment.getActivity(), TangSdkApp.getAppContext().getString(R.string.gnet_sync_stopview));
                } else {
                    removeVideoView(bottomVideoView.getUserId());
                    //主讲人的视频被关闭时通知会议界面
                    if (bottomVideoView.isRoleMainSpeaker()) {
                        meetingFragment.setVideoHandled();
                    }
                }
            }
        });

        // getRealSize, used on API 17 and later, reports the full display including system bars;
        // getSize on older versions leaves decor out. whRatio is width over height, for example
        // 1080 by 1920 gives 0.5625.
        Point point = new Point();
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        if (Build.VERSION.SDK_INT >= 17) {
            wm.getDefaultDisplay().getRealSize(point);
        } else {
            wm.getDefaultDisplay().getSize(point);
        }
        this.screenWidth = point.x;
        this.screenHeight = point.y;
        this.whRatio = (float) screenWidth / screenHeight;

        // Both video views are parented to videoPool and each keeps its own button container; the
        // two views differ only in the final constructor flag, false for top and true for bottom.
        topVideoView = new VideoView(context, this, videoPool, videoTop, false);
        topVideoView.setOnTouchEventListener(this);
        bottomVideoView = new VideoView(context, this, videoPool, videoBottom, true);
        bottomVideoView.setOnTouchEventListener(this);
        desktopView = new DesktopView(context, this, mediaContainer, meetingFragment.getAnnotationView());
        documentView = new DocumentView(context, this, mediaContainer);
        // A single tap on the document toggles the meeting bars, and a double tap runs
        // onDocViewDoubleClicked to cycle the document's size.
        documentView.setOnTouchEventListener(new DocumentView.OnTouchEventListener() {
            @Override
            public void onClick() {
                onAnnotationViewClicked();
            }

            @Override
            public void onDoubleClick() {
                onDocViewDoubleClicked();
            }
        });

        controller = new GnetController(context);
        // Player state 3 mutes the player when the own user's audio status is 0 and, outside sync
        // while a document is shown, puts the player over the document and hides the document;
        // states 4 and 7 hide the player and show the document again. Other states change nothing.
        controller.setPlayerStateChangeListener(new GnetVideoPlayerController.GnetPlayerStateChangeListener() {
            @Override
            public void onPlayStateChanged(int playState) {
                // While meetingStatus is 2 every state change is only logged, so callbacks that
                // arrive in that state do not move any view.
                if (meetingStatus == 2) {
                    LogUtil.i(TAG, "onPlayStateChanged return for leaving meeting");
                } else if (playState == 3) {
                    LogUtil.i(TAG, "--> play state change:" + playState);
                    CbTangUser user = MainBusiness.getInstance().getconfMyUser();
                    if (user != null) {
                        long audioStatus = user.getAudioStatus();
                        LogUtil.i(TAG, "audioStatus-->" + audioStatus);
                        if (audioStatus == 0) {
                            closeVolume();
                        }
                    }
                    if (!SyncService.get().isSyncOn() && isDocShowing()) {
                        videoPlayer.setVisibility(View.VISIBLE);
                        videoPlayer.bringToFront();
                        documentView.hide();
                        //最小化的视频窗口保持在最上层
                        if (videoCount == 1 && topVideoView.isShowingMin()) {
                            videoPool.bringToFront();
                        }
                    }
                } else if (playState == 4 || playState == 7) {
                    if (!SyncService.get().isSyncOn() && isDocShowing()) {
                        videoPlayer.setVisibility(View.GONE);
                        documentView.show();
                        //最小化的视频窗口保持在最上层
                        if (videoCount == 1 && topVideoView.isShowingMin()) {
                            videoPool.bringToFront();
                        }
                    }
                }
            }
        });
        videoPlayer = (GnetVideoPlayer) mediaContainer.findViewById(R.id.id_meeting_gvp);
        // A single tap toggles the meeting bars. A double tap does nothing when there is neither a
        // document nor a camera video, and nothing while sync is on.
        videoPlayer.setOnPlayerClickListener(new GnetVideoPlayer.IPlayerViewClick() {
            @Override
            public void onClick() {
                LogUtil.i(TAG, "videoPlayer onClick");
                meetingFragment.toggleBar();
            }

            @Override
            public void doubleClick() {
                LogUtil.i(TAG, "videoPlayer doubleClick");
                if (!isDocShowing && videoCount == 0) {
                    return;
                }
                if (!SyncService.get().isSyncOn()) {
                    // From player layout 2, the player and any document go to 3, and a single
                    // video drops to type 1 with videoPool pulled to the front; from layout 1, the
                    // player, document and single video all go to 2. Any other layout type is left
                    // as it is.
                    if (videoPlayer.getLayoutType() == 2) {
                        videoPlayer.updateLayout(3, currentOrientation);
                        if (isDocShowing()) {
                            documentView.showDocumentView(3);
                        }
                        //最小化的视频窗口保持在最上层
                        if (videoCount == 1) {
                            topVideoView.showView(1);
                            videoPool.bringToFront();
                        }
                    } else if (videoPlayer.getLayoutType() == 1) {
                        videoPlayer.updateLayout(2, currentOrientation);
                        if (isDocShowing()) {
                            documentView.showDocumentView(2);
                        }
                        if (videoCount == 1) {
                            topVideoView.showView(2);
                        }
                    }
                }
            }
        });
        videoPlayer.setOnPlayerNetworkState(new GnetVideoPlayer.IPlayerNetworkState() {
            @Override
            public void networkState(boolean state) {
                // Only a bad state produces feedback, as tip 6 carrying the bad-network string; a
                // good state is ignored.
                if (!state) {
                    meetingFragment.showTip(
                            6,
                            context.getString(R.string.gnet_meeting_share_media_net_work_bad)
                    );
                }
            }
        });
    }

    @Override
    public void setUserListPresenter(UserListContract.Presenter userListPresenter) {
        this.userListPresenter = userListPresenter;
    }

    @Override
    public void setMeetingStatus(int meetingStatus) {
        this.meetingStatus = meetingStatus;
    }

    public int getCurrentOrientation() {
        return currentOrientation;
    }

    @Override
    public void onDesktopShared(boolean start, long userId) {
        // The flag is set first so that the notifyMediaPoolChanged call below already sees the new
        // desktop state.
        isDesktopShowing = start;
        if (start) {
            //桌面共享开始时隐藏视频源播放器
            if (sharingVideo()) {
                hideVideoPlayer();
            }

            // Camera videos are cleared before the desktop appears. Under sync, monitor or host
            // control, stopAllVideoSync removes them outright; otherwise
            // stopAllVideoWithoutSettingId(true) stops them and records their ids in
            // videoListWithDesktop.
            if (videoCount > 0) {
                if (SyncService.get().isSyncOn() || SyncService.get().isMonitorOn() || SyncService.get().isHostControl()) {
                    stopAllVideoSync();
                } else {
                    stopAllVideoWithoutSettingId(true);
                }
            }
            // The loading image is 2 when the sharer is a phone user and 1 otherwise, including
            // when no user is found for the id.
            CbTangUser user = getUserById(userId);
            if (user != null && user.isPhone()) {
                desktopView.updateLoadingImg(2);
            } else {
                desktopView.updateLoadingImg(1);
            }
            desktopView.setOrientation(currentOrientation);
            desktopView.showDesktopView(3);
            desktopView.startViewDesktop();
            // Outside sync the document view is stopped while the desktop covers the area, but
            // isDocShowing stays true, so the document can be shown again when the desktop share
            // ends.
            if (!SyncService.get().isSyncOn() && isDocShowing()) {
                documentView.stopView(false);
            }
            notifyMediaPoolChanged();
            desktopView.bringToFront();
        } else {
            // videoCount is 0 here unless videos were added during the share through
            // showVideoViewWithDesktopSharing, because the start branch stopped all of them.
            desktopView.stopView();
            desktopView.stopAnnotationView();
            if (videoCount == 0) {
                if (isDocShowing()) {
                    documentView.showDocumentView(3);
                }
            } else {
                if (isDocShowing()) {
                    // With videoCount 1, showVideoViewWithShare restarts the top video for its own
                    // user id at its current showing type, placing it next to the document again.
                    // With videoCount 2 that call does nothing.
                    showVideoViewWithShare(topVideoView.getUserId(), false);
                    documentView.startView();
                } else {
                    topVideoView.showView(3);
                }
            }
            notifyMediaPoolChanged();
            // The saved ids are discarded once the share ends, so the next desktop share starts
            // from an empty record.
            this.videoListWithDesktop = new long[]{-1, -1, -1, -1};
            // The player was hidden when the desktop share started; it is made visible again only
            // when customized data 10 is non-empty.
            String data = MainBusiness.getInstance().getCustomizedData(10L);
            if (!TextUtils.isEmpty(data)) {
                videoPlayer.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public long[] getVideoListWithDesktop() {
        return videoListWithDesktop;
    }

    @Override
    public void setVideoListWithDesktop(long[] videoListWithDesktop) {
        this.videoListWithDesktop = videoListWithDesktop;
    }

    @Override
    public void startViewDesktop() {
        desktopView.showView();
    }

    @Override
    public long[] stopAllVideoWithoutSettingId(boolean stopShare) {
        long[] userIds = new long[]{-1, -1};
        boolean isToten = false;
        boolean isMySelf = false;
        if (topVideoView.isVisible()) {
            topVideoView.hide();
            userIds[0] = topVideoView.getUserId();
            topVideoView.stopView(stopShare);
        }
        if (bottomVideoView.isVisible()) {
            bottomVideoView.hide();
            userIds[1] = bottomVideoView.getUserId();
            bottomVideoView.stopView(stopShare);
        }
        // Both the main speaker id and the speaker box id count as the speaker when filling slot
        // 0.
        long mainSpeakerId = userListPresenter.getMainSpeakerUserId();
        long mainSpeakerBoxId = userListPresenter.getMainSpeakerBoxUserId();
        for (long userId : userIds) {
            //主讲人的视频流放在第一个index
            if (userId > 0 && (userId == mainSpeakerId || userId == mainSpeakerBoxId)) {
                videoListWithDesktop[0] = userId;
                isToten = true;
            }
            //自己的视频流放在第二个index
            if (userId > 0 && userId == userListPresenter.getMySelf().getUserId()) {
                videoListWithDesktop[1] = userId;
                isMySelf = true;
            }
        }
        // Worked example: top 101 is main speaker, bottom 202 is another user, videoCount 2. Slot
        // 0 becomes 101 and isToten is true, isMySelf false. userIds[0] equals slot 0, so the
        // ternary takes userIds[1], and slot 2 becomes 202. With neither role present and two
        // videos, slots 2 and 3 follow replaceView: if replaceView is top, slot 2 gets top's id,
        // otherwise it gets bottom's.
        if (!isToten || !isMySelf) {
            //主讲人和自己只有其一
            if ((isToten && !isMySelf)
                    || (!isToten && isMySelf)) {
                if (videoCount == 2) {
                    videoListWithDesktop[2] = userIds[0] != videoListWithDesktop[0]
                            && userIds[0] != videoListWithDesktop[1] ? userIds[0] : userIds[1];
                }
            } else {
                if (videoCount == 1) {
                    videoListWithDesktop[2] = userIds[0] > 0 ? userIds[0] : userIds[1];
                } else {
                    if (topVideoView == replaceView) {
                        videoListWithDesktop[2] = userIds[0];
                        videoListWithDesktop[3] = userIds[1];
                    } else {
                        videoListWithDesktop[2] = userIds[1];
                        videoListWithDesktop[3] = userIds[0];
                    }
                }
            }
        }
        // videoCount is zeroed only after the filing logic, which reads it to tell one stopped
        // video from two.
        videoCount = 0;
        meetingFragment.updateVideoBtns(new VideoBtnCtrlEvent(4, -1, 2));
        return userIds;
    }

    @Override
    public long[] stopAllVideo() {
        long[] userIds = new long[]{-1, -1};
        if (topVideoView.isVisible()) {
            topVideoView.hide();
            userIds[0] = topVideoView.getUserId();
            removeVideoView(userIds[0]);
        }
        if (bottomVideoView.isVisible()) {
            bottomVideoView.hide();
            userIds[1] = bottomVideoView.getUserId();
            removeVideoView(userIds[1]);
        }
        videoCount = 0;
        meetingFragment.updateVideoBtns(new VideoBtnCtrlEvent(4, -1, 2));
        LogUtil.i(TAG, "---> stop all video : " + Arrays.toString(userIds));
        return userIds;
    }

    @Override
    public long[] stopVideoSync() {
        long[] userIds = new long[]{-1, -1};
        if (topVideoView.isVisible()) {
            topVideoView.hide();
            userIds[0] = topVideoView.getUserId();
            topVideoView.stopView(false);
        }
        if (bottomVideoView.isVisible()) {
            bottomVideoView.hide();
            userIds[1] = bottomVideoView.getUserId();
            bottomVideoView.stopView(false);
        }
        videoCount = 0;
        meetingFragment.updateVideoBtns(new VideoBtnCtrlEvent(4, -1, 2));
        LogUtil.i(TAG, "---> stop all video : " + Arrays.toString(userIds));
        return userIds;
    }

    @Override
    public void shareMyVideo(boolean rotate) {
        LogUtil.i(TAG, "--> viewManager shareMyVideo");
        StatUtil.setDisconnect(false);
        showVideoView(meetingFragment.getMyself().getUserId());
        if (rotate && (currentOrientation == 1
                || currentOrientation == 2)
                && userListPresenter.hasBoxOrPC()) {
            meetingFragment.showRotateAlert();
        }
    }

    @Override
    public void stopMyVideo() {
        LogUtil.i(TAG, "--> viewManager stopMyVideo");
        removeVideoView(meetingFragment.getMyself().getUserId());
    }

    /**
     * Alternates replaceView between the two slots. It is used when neither slot is special, so
     * successive new videos overwrite the slots in turn.
     */
    private void changeReplaceView() {
        if (replaceView == topVideoView) {
            replaceView = bottomVideoView;
        } else {
            replaceView = topVideoView;
        }
    }

    @Override
    public void showSyncVideoView(long userId) {
        showVideoView(userId, false);
    }

    @Override
    public void showVideoView(long userId) {
        showVideoView(userId, true);
    }

    public void showVideoView(long userId, boolean needRemoveCache) {
        LogUtil.i(TAG, "view manager, show video : " + userId);
        // A user who already has a slot is ignored, so repeated show requests for the same user
        // neither restart nor move the video.
        if (userId == topVideoView.getUserId()
                || userId == bottomVideoView.getUserId()) {
            LogUtil.i(TAG, "view manager, video is showing, return : " + userId);
            return;
        }
        int preCount = videoCount;
        // A desktop share by this user does not count here: when the own desktop is being shared,
        // videos go through the ordinary two-slot branch below.
        if (isDesktopShowing && !MainBusiness.getInstance().isMyDesktopSharing()) {
            topVideoView.setOrientation(currentOrientation);
            showVideoViewWithDesktopSharing(userId, needRemoveCache);
        } else {
            if (sharingVideo() || isDocShowing()) {
                topVideoView.setOrientation(currentOrientation);
                showVideoViewWithShare(userId, needRemoveCache);
            } else {
                CbTangUser user = getUserById(userId);
                topVideoView.setOrientation(currentOrientation);
                bottomVideoView.setOrientation(currentOrientation);
                // First video: it takes the top slot at type 3, becomes replaceView, and the
                // screen orientation is unlocked.
                if (videoCount == 0) {
                    videoCount++;
                    topVideoView.showView(3, userId);
                    replaceView = topVideoView;
                    topVideoView.startView();
                    meetingFragment.changeScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                } else if (videoCount == 1) {
                    videoCount++;
                    VideoView showView;
                    if (topVideoView.isVisible()) {
                        showView = bottomVideoView;
                        replaceView = topVideoView;
                    } else {
                        showView = topVideoView;
                        replaceView = bottomVideoView;
                    }
                    showView.showView(2, userId);
                    replaceView.showView(2);
                    showView.startView();
                } else if (videoCount == 2) {
                    // Third video under sync: the slot in replaceView is overwritten directly,
                    // with no role checks, keeping its showing type. A minimized result is pulled
                    // above the overlay.
                    if (SyncService.get().isSyncOn()) {
                        replaceView.stopView(needRemoveCache);
                        replaceView.setUserId(userId);
                        replaceView.showView(replaceView.getShowingType());
                        replaceView.startView();
                        if (replaceView.isShowingMin()) {
                            replaceView.bringToFrontOverlay();
                        }
                    } else {
                        // Third video from the main speaker: the slot not holding the own user is
                        // overwritten. replaceView then flips to the other slot, so the speaker's
                        // video is not the next one replaced. If the own user is in neither slot,
                        // the current replaceView is overwritten and then flipped.
                        long myId = MainBusiness.getInstance().getconfMyUserId();
                        // 新视频是主讲人时，替换不是自己的VideoView
                        boolean changeReplaceView = false;
                        if (user.isRoleMainSpeaker()) {
                            if (myId == topVideoView.getUserId()) {
                                replaceView = bottomVideoView;
                            } else if (myId == bottomVideoView.getUserId()) {
                                replaceView = topVideoView;
                            }
                            replaceView.stopView(needRemoveCache);
                            replaceView.setUserId(userId);
                            replaceView.showView(replaceView.getShowingType());
                            replaceView.startView();
                            if (replaceView == topVideoView) {
                                replaceView = bottomVideoView;
                            } else {
                                replaceView = topVideoView;
                            }
                        } else {
                            // Third video from anyone else. When neither slot holds the speaker,
                            // the slot that is not the own user is overwritten; if neither slot is
                            // the own user, replaceView is used and flipped afterwards, so the
                            // slots alternate. When one slot holds the speaker, the other slot is
                            // overwritten. Example: top is speaker 5, bottom is user 9, new user
                            // 12 arrives, so bottom is stopped and restarted for 12.
                            if (!topVideoView.isRoleMainSpeaker() && !bottomVideoView.isRoleMainSpeaker()) {
                                if (topVideoView.getUserId() == MainBusiness.getInstance().getconfMyUserId()) {
                                    replaceView = bottomVideoView;
                                } else if (bottomVideoView.getUserId() == MainBusiness.getInstance().getconfMyUserId()) {
                                    replaceView = topVideoView;
                                } else {
                                    changeReplaceView = true;
                                }
                            } else if (topVideoView.isRoleMainSpeaker()) {
                                replaceView = bottomVideoView;
                            } else if (bottomVideoView.isRoleMainSpeaker()) {
                                replaceView = topVideoView;
                            }

                            replaceView.stopView(needRemoveCache);
                            replaceView.setUserId(userId);
                            replaceView.showView(replaceView.getShowingType());
                            replaceView.startView();
                            // A replaced view whose showing type is 1 is pulled above the overlay,
                            // so it is not hidden under the larger view.
                            if (replaceView.getShowingType() == 1) {
                                replaceView.bringToFrontOverlay();
                            }
                            if (changeReplaceView) {
                                changeReplaceView();
                            }
                        }
                    }
                }
                // Only this branch reports the count change to the fragment; the desktop and share
                // branches do not call onVideoCountChanged.
                meetingFragment.onVideoCountChanged(preCount, videoCount);
            }
        }
    }

    /**
     * During someone else's desktop share only the top slot is used. The first video splits the
     * area with the desktop at type 2; a later video replaces the top user at the same showing
     * type; with two videos nothing is shown.
     */
    private void showVideoViewWithDesktopSharing(long userId, boolean needRemoveCache) {
        if (videoCount == 0) {
            videoCount++;
            desktopView.showDesktopView(2);
            topVideoView.showView(2, userId);
            topVideoView.startView();
            videoPool.bringToFront();
            replaceView = topVideoView;
        } else if (videoCount == 1) {
            topVideoView.stopView(needRemoveCache);
            topVideoView.setUserId(userId);
            topVideoView.showView(topVideoView.getShowingType());
            topVideoView.startView();
            if (topVideoView.isShowingMin()) {
                videoPool.bringToFront();
            }
        }
        // Runs in every case, even when no view changed, so a user shown again no longer stays in
        // the saved desktop list.
        updateVideListWithDesktop(userId);
    }

    /**
     * Document or media-share variant using only the top slot. The first video puts the player (if
     * any) and the document (if any) at type 2 beside it, and a playing player is brought to the
     * front. A later video swaps the top user while keeping its showing type; with two videos
     * nothing happens.
     */
    private void showVideoViewWithShare(long userId, boolean needRemoveCache) {
        if (videoCount == 0) {
            videoCount++;
            if (sharingVideo()) {
                videoPlayer.updateLayout(2, currentOrientation);
            }
            if (isDocShowing()) {
                documentView.showDocumentView(2);
            }
            if (sharingVideo() && videoPlayer.isPlaying()) {
                videoPlayer.bringToFront();
            }
            topVideoView.showView(2, userId);
            topVideoView.startView();
            replaceView = topVideoView;

        } else if (videoCount == 1) {
            int currentShowingType = topVideoView.getShowingType();
            topVideoView.stopView(needRemoveCache);
            topVideoView.showView(currentShowingType, userId);
            topVideoView.startView();
        }
    }

    /**
     * Clears the first slot holding userId. Example: list {7, -1, 9, -1} with userId 9 becomes {7,
     * -1, -1, -1}; an id that is not in the list leaves it unchanged.
     */
    private void updateVideListWithDesktop(long userId) {
        int index = -1;
        for (int i = 0; i < 4; i++) {
            if (videoListWithDesktop[i] == userId) {
                index = i;
                break;
            }
        }
        if (index >= 0) {
            videoListWithDesktop[index] = -1;
        }
    }

    /**
     * Removes the own video with needRemoveCache false, the same way stopAllVideoSync stops the
     * own video.
     */
    public void stopPreviewMyVideo() {
        removeVideoView(MainBusiness.getInstance().getconfMyUserId(), false);
    }

    @Override
    public void removeVideoView(long userId) {
        removeVideoView(userId, true);
    }

    @Override
    public void removeVideoView(long userId, boolean needRemoveCache) {
        LogUtil.i(TAG, "view manager, remove video : " + userId);
        int preCount = videoCount;
        if (topVideoView.getUserId() == userId
                || bottomVideoView.getUserId() == userId) {
            if (videoCount == 0) {
                return;
            }
            // After the last video goes, the desktop, player or document take type 3; with nothing
            // shared the screen is switched to portrait.
            if (videoCount == 1) {
                if (replaceView.getUserId() == userId) {
                    videoCount--;
                    replaceView.showView(0);
                    replaceView.stopView(needRemoveCache);
                    if (isDesktopShowing) {
                        desktopView.showDesktopView(3);
                    } else if (sharingVideo() || isDocShowing()) {
                        if (sharingVideo()) {
                            videoPlayer.updateLayout(3, currentOrientation);
                        }
                        if (isDocShowing()) {
                            documentView.showDocumentView(3);
                        }
                    } else {
                        // 没有共享内容时切换回竖屏
                        meetingFragment.changeScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                }
            } else if (videoCount == 2) {
                // Whichever slot is removed, the other is shown at type 3 and replaceView ends up
                // pointing at it, so the next new video fills the freed slot.
                videoCount--;
                if (replaceView.getUserId() == userId) {
                    replaceView.showView(0);
                    replaceView.stopView(needRemoveCache);
                    if (replaceView == topVideoView) {
                        bottomVideoView.showView(3);
                        replaceView = bottomVideoView;
                    } else {
                        topVideoView.showView(3);
                        replaceView = topVideoView;
                    }
                } else {
                    replaceView.showView(3);
                    if (replaceView == topVideoView) {
                        bottomVideoView.showView(0);
                        bottomVideoView.stopView(needRemoveCache);
                    } else {
                        topVideoView.showView(0);
                        topVideoView.stopView(needRemoveCache);
                    }
                }
            }
            // The fragment is not told about the count change while a desktop is showing.
            if (!isDesktopShowing) {
                meetingFragment.onVideoCountChanged(preCount, videoCount);
            }
        } else {
            // A user with no slot gets no view change, but when that user is the own user the
            // SDK-level video share is still stopped with the current camera index.
            if (userId == MainBusiness.getInstance().getconfMyUserId()) {
                MainBusiness.getInstance().stopVideoShare(userId, currentCamera);
            }
        }
    }

    @Override
    public int getVideoCount() {
        return videoCount;
    }

    @Override
    public void showVideo(long userId) {
        // Forwards to the slot holding the user; a user in neither slot is ignored.
        if (topVideoView.getUserId() == userId) {
            topVideoView.showVideo();
        } else if (bottomVideoView.getUserId() == userId) {
            bottomVideoView.showVideo();
        }
    }

    public float getWhRatio() {
        return whRatio;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    @Override
    public boolean isDesktopShowing() {
        return isDesktopShowing;
    }

    /**
     * Both video views and the player always receive the bar change; the desktop and document
     * views receive it only while they are shown.
     */
    public void onBarVisibleChanged(boolean visisble) {
        if (isDesktopShowing) {
            desktopView.onBarVisisbleChanged(visisble);
        }
        topVideoView.onBarVisisbleChanged(visisble);
        bottomVideoView.onBarVisisbleChanged(visisble);
        videoPlayer.onBarVisibilityChanged(visisble);
        if (isDocShowing()) {
            documentView.onBarVisisbleChanged(visisble);
        }
    }

    public void onOrientationChanged(int orientation) {
        LogUtil.i(TAG, "--> orientation changed:" + orientation);
        // When one video is maximized, or the desktop is, only the views that share the screen
        // with it are told. Otherwise each visible slot is updated and updateZOrder restores its
        // stacking.
        currentOrientation = orientation;
        if (topVideoView.isShowingMax()) {
            bottomVideoView.onOrientationChanged(orientation, false);
            topVideoView.onOrientationChanged(orientation, false);
        } else if (bottomVideoView.isShowingMax()) {
            topVideoView.onOrientationChanged(orientation, false);
            bottomVideoView.onOrientationChanged(orientation, false);
        } else if (desktopView.isShowingMax()) {
            topVideoView.onOrientationChanged(orientation, false);
            desktopView.onOrientationChanged(orientation);
        } else {
            if (topVideoView.isVisible()) {
                topVideoView.onOrientationChanged(orientation, false);
            }
            if (bottomVideoView.isVisible()) {
                bottomVideoView.onOrientationChanged(orientation, false);
            }
            updateZOrder();
        }
        // The desktop is updated again here when shown, even if the branch above already did so,
        // and a desktop at type 1 is raised.
        if (isDesktopShowing) {
            desktopView.onOrientationChanged(orientation);
            if (desktopView.getShowingType() == 1) {
                desktopView.bringToFront();
            }
        }
        if (sharingVideo()) {
            videoPlayer.updateLayout(videoPlayer.getLayoutType(), currentOrientation);
        }
        if (isDocShowing()) {
            documentView.onOrientationChanged(orientation);
        }
    }

    /**
     * Views at showing type 1 are raised. Bottom is raised after top, so if both are at type 1 the
     * bottom view ends up above.
     */
    private void updateZOrder() {
        // 确保z-order正常
        if (topVideoView.getShowingType() == 1) {
            topVideoView.bringToFront();
        }
        if (bottomVideoView.getShowingType() == 1) {
            bottomVideoView.bringToFront();
        }
    }

    /**
     * Flips the camera index, tells the SDK about the change, stops the preview on the new camera
     * and restarts it on the slot holding the own user. The true flag passed to
     * onOrientationChanged is false everywhere else in this class.
     */
    public void toggleCamera() {
        int precamera = currentCamera;
        if (currentCamera == 1) currentCamera = 0;
        else currentCamera = 1;
        LogUtil.i(TAG, "--> toggle camera" + currentCamera);
        long userId = MainBusiness.getInstance().getconfMyUserId();
        MainBusiness.getInstance().changeShareCamera(precamera, currentCamera);
        MainBusiness.getInstance().stopVideoPreview(currentCamera);

        // Only the top slot is checked for the own user; otherwise the bottom slot's surface is
        // used, whichever user it holds.
        if (topVideoView.getUserId() == userId) {
            MainBusiness.getInstance().startVideoPreview(currentCamera, topVideoView.getSurfaceView(), 2);
            topVideoView.onOrientationChanged(currentOrientation, true);
        } else {
            MainBusiness.getInstance().startVideoPreview(currentCamera, bottomVideoView.getSurfaceView(), 2);
            bottomVideoView.onOrientationChanged(currentOrientation, true);
        }
    }

    public void onViewStatusChanged(long userId, boolean status) {
        meetingFragment.onViewStatusChanged(userId, status);
    }

    public Context getContext() {
        return context;
    }

    /**
     * The presenter's user list is asked first and MainBusiness is the fallback; the result is
     * null when neither knows the id.
     */
    public CbTangUser getUserById(long umsId) {
        CbTangUser user = userListPresenter.getUserById(umsId);
        if (user == null) {
            user = MainBusiness.getInstance().getUserByID(umsId);
        }
        return user;
    }

    public void onAnnotationViewClicked() {
        meetingFragment.toggleBar();
    }

    @Override
    public boolean onTopViewClicked() {
        meetingFragment.toggleBar();
        return true;
    }

    @Override
    public void onTopViewDoubleClicked() {
        LogUtil.i(TAG, "top video max button clicked");
        if (SyncService.get().isSyncOn() && !userListPresenter.getMySelf().isRoleMainSpeaker()) {
            LogUtil.i(TAG, "sync on, button clicked disabled");
            return;
        }
        if (isDesktopShowing) {
            // From maximized or type 1, top and desktop both go to type 2; otherwise top is
            // maximized at 3 and the desktop drops to type 1 and is raised above it.
            if (topVideoView.isShowingMax() || topVideoView.getShowingType() == 1) {
                topVideoView.showView(2);
                desktopView.showDesktopView(2);
            } else {
                topVideoView.showView(3);
                desktopView.showDesktopView(1);
                desktopView.bringToFront();
            }
        } else if (sharingVideo() || isDocShowing()) {
            if (topVideoView.isShowingMax() || topVideoView.isShowingMin()) {
                if (sharingVideo()) {
                    videoPlayer.updateLayout(2, currentOrientation);
                }
                if (isDocShowing()) {
                    documentView.showDocumentViewWithoutSetVisible(2);
                }
                topVideoView.showView(2);
            } else {
                // Top is maximized while the document and player shrink to type 1. A player that
                // is not playing is placed below the document so the document stays visible.
                topVideoView.showView(3);
                if (isDocShowing()) {
                    documentView.showDocumentViewWithoutSetVisible(1);
                }
                if (sharingVideo()) {
                    videoPlayer.updateLayout(1, currentOrientation);
                    videoPlayer.gotoFront(mediaContainer);
                    //未播放时文档保持在最上层
                    if (!videoPlayer.isPlaying()) {
                        documentView.bringToFront();
                    }
                }
            }
        } else {
            // 双击后切换topVideoView的显示大小
            if (videoCount == 2) {
                if (topVideoView.isShowingMax()) {
                    topVideoView.showView(2);
                    if (bottomVideoView.isVisible()) {
                        bottomVideoView.showView(2);
                    }
                } else {
                    if (topVideoView.getShowingType() == 1) {
                        if (bottomVideoView.isVisible()) {
                            bottomVideoView.showView(2);
                        }
                        topVideoView.showView(2);
                    } else {
                        topVideoView.showView(3);
                        if (bottomVideoView.isVisible()) {
                            bottomVideoView.showView(1);
                            bottomVideoView.bringToFrontOverlay();
                        }
                    }
                }
            }
        }
        // Called after every branch; sendSyncMessage itself returns unless sync is on and this
        // user is main speaker.
        sendSyncMessage();
    }

    @Override
    public boolean onBottomViewClicked() {
        meetingFragment.toggleBar();
        return true;
    }

    @Override
    public void onBottomViewDoubleClicked() {
        LogUtil.i(TAG, "bottom video max button clicked");
        if (SyncService.get().isSyncOn() && !userListPresenter.getMySelf().isRoleMainSpeaker()) {
            LogUtil.i(TAG, "sync on, button clicked disabled");
            return;
        }
        if (isDocShowing()) {
            // 双击后切换bottomVideoView与文档的显示大小（和两视频流的情况区分开）
            if (bottomVideoView.isShowingMax() || bottomVideoView.getShowingType() == 1) {
                bottomVideoView.showView(2);
                documentView.showDocumentView(2);
            } else {
                bottomVideoView.showView(3);
                documentView.showDocumentView(1);
                documentView.bringToFront();
            }
        } else {
            // 双击后切换bottomVideoView与topVideoView的显示大小
            if (videoCount == 2) {
                if (bottomVideoView.isShowingMax()) {
                    bottomVideoView.showView(2);
                    if (topVideoView.isVisible()) {
                        topVideoView.showView(2);
                    }
                } else {
                    if (bottomVideoView.getShowingType() == 1) {
                        if (topVideoView.isVisible()) {
                            topVideoView.showView(2);
                        }
                        bottomVideoView.showView(2);
                    } else {
                        bottomVideoView.showView(3);
                        if (topVideoView.isVisible()) {
                            topVideoView.showView(1);
                            topVideoView.bringToFrontOverlay();
                        }
                    }
                }
                sendSyncMessage();
            }
        }
    }

    public void onDesktopViewDoubleClicked() {
        // Ignored under sync or without a video. It toggles between desktop and top video split at
        // type 2, and desktop at 3 with the top video at type 1 and videoPool raised.
        if (!SyncService.get().isSyncOn() && videoCount > 0) {
            if (desktopView.getShowingType() == 1) {
                desktopView.showDesktopView(2);
                topVideoView.showView(2);
            } else {
                desktopView.showDesktopView(3);
                topVideoView.showView(1);
                videoPool.bringToFront();
            }
        }
    }

    public void onDocViewDoubleClicked() {
        // Ignored under sync. It toggles the document between type 1 and a split at type 2, or
        // between split and type 3; the player and a single video follow, with the video dropping
        // to type 1 when the document goes to 3.
        if (SyncService.get().isSyncOn()) {
            return;
        }
        if (documentView.getShowingType() == 1) {
            documentView.showDocumentView(2);
            if (sharingVideo()) {
                videoPlayer.updateLayout(2, currentOrientation);
            }
            if (videoCount == 1) {
                topVideoView.showView(2);
            }
        } else {
            documentView.showDocumentView(3);
            if (sharingVideo()) {
                videoPlayer.updateLayout(3, currentOrientation);
            }
            if (videoCount == 1) {
                topVideoView.showView(1);
                videoPool.bringToFront();
            }
        }
    }

    @Override
    public void sendSyncMessage() {
        CbTangUser mySelf = MainBusiness.getInstance().getconfMyUser();
        if (!SyncService.get().isSyncOn() || mySelf == null || !mySelf.isRoleMainSpeaker()) return;
        long currentId;
        SyncMediaData syncMediaData = null;
        List<SyncMediaData> list = new ArrayList<>();
        if (MainBusiness.getInstance().isMyDesktopSharing()) {
            currentId = MainBusiness.getInstance().getconfMyUserId();
            // 获取当前的页面显示的主源
            syncMediaData = new SyncMediaData("desktop", currentId, MainBusiness.getInstance().getSharerDesktopInstnceId());
            // 获取当前分享的资源
            list.add(new SyncMediaData("desktop", currentId, MainBusiness.getInstance().getSharerDesktopInstnceId()));
        }

        // 媒体资料加入列表
        if (sharingVideo()) {
            // 获取当前的页面显示的主源
            CbTangUser confMainSpeaker = MainBusiness.getInstance().getConfMainSpeaker();
            currentId = confMainSpeaker == null ? 0 : confMainSpeaker.getUserId();
            // The media becomes the main source only when the player's layout type is 3; it is
            // always added to the list.
            if (videoPlayer.getLayoutType() == 3) {
                syncMediaData = new SyncMediaData("media", videoPlayer.getShareId(), currentId);
            }
            // 获取当前分享的资源
            list.add(new SyncMediaData("media", videoPlayer.getShareId(), currentId));
        }

        // 获取当前分享的资源
        long topVideoId, bottomVideoId;
        // With two videos the main source is always set here, replacing a desktop or media pick.
        // At both type 2, the first slot holding the own account wins, otherwise top, then bottom,
        // else -1. Example: top 11 is another account and bottom 22 is the same account as me, so
        // 22 is main. Otherwise the slot at type 3 is main (bottom if top is not).
        if (videoCount == 2) {
            topVideoId = topVideoView.getUserId();
            bottomVideoId = bottomVideoView.getUserId();
            if (topVideoView.getShowingType() == 2 && bottomVideoView.getShowingType() == 2) {
                if (topVideoId > 0 && userListPresenter.isSameAccountUser(mySelf.getUserId(), topVideoId)) {
                    currentId = topVideoId;
                } else if (bottomVideoId > 0 && userListPresenter.isSameAccountUser(mySelf.getUserId(), bottomVideoId)) {
                    currentId = bottomVideoId;
                } else if (topVideoId > 0) {
                    currentId = topVideoId;
                } else if (bottomVideoId > 0) {
                    currentId = bottomVideoId;
                } else {
                    currentId = -1;
                }
            } else if (topVideoView.getShowingType() == 3) {
                currentId = topVideoView.getUserId();
            } else {
                currentId = bottomVideoView.getUserId();
            }
            syncMediaData = new SyncMediaData("video", currentId, MainBusiness.getInstance().getVideoInstanceId(currentId));

            list.add(new SyncMediaData("video", topVideoId, MainBusiness.getInstance().getVideoInstanceId(topVideoId)));
            list.add(new SyncMediaData("video", bottomVideoId, MainBusiness.getInstance().getVideoInstanceId(bottomVideoId)));
        } else if (videoCount == 1) {
            // The single video's id is bottom's when positive, else top's when positive, else 0.
            // It becomes main only if nothing was picked and a slot is maximized.
            topVideoId = topVideoView.getUserId();
            bottomVideoId = bottomVideoView.getUserId();
            currentId = 0;
            if (topVideoId > 0) {
                currentId = topVideoId;
            }
            if (bottomVideoId > 0) {
                currentId = bottomVideoId;
            }
            if (syncMediaData == null && (topVideoView.isShowingMax() || bottomVideoView.isShowingMax())) {
                syncMediaData = new SyncMediaData("video", currentId, MainBusiness.getInstance().getVideoInstanceId(currentId));
            }
            list.add(new SyncMediaData("video", currentId, MainBusiness.getInstance().getVideoInstanceId(currentId)));
        }

        int layout = 2;
        // Example: own desktop share plus one non-maximized video gives the list [desktop, video]
        // with the desktop already picked, so layout stays 2. Media at player layout 1 plus one
        // non-maximized video has no pick, so layout 1 is sent with the media entry as main.
        if (list.size() > 1) {
            if (syncMediaData == null) {
                layout = 1;
                syncMediaData = list.get(0);
            }
        } else if (list.size() == 1) {
            if (syncMediaData == null) {
                syncMediaData = list.get(0);
            }
        } else {
            return;
        }
        SyncService.get().sendSyncMessage(list, layout, syncMediaData);
    }

    @Override
    public void showAnnotationView() {
        desktopView.showAnnotationView();
    }

    @Override
    public void stopAnnotationView() {
        desktopView.stopAnnotationView();
        // 最小化的视频需要重新启动显示
        if (topVideoView.isShowingMin()) {
            final long userId = topVideoView.getUserId();
            topVideoView.stopView(false);
            // View.post defers the restart to a later message on the UI thread, after the current
            // stop and annotation teardown have run.
            videoPool.post(new Runnable() {
                @Override
                public void run() {
                    topVideoView.showView(1, userId);
                    topVideoView.startView();
                }
            });
        }
    }

    @Override
    public long[] getShowingVideoIds() {
        // Returns [top, bottom], with -1 in place of a hidden slot.
        long[] userIds = new long[]{-1, -1};
        if (topVideoView.isVisible()) {
            userIds[0] = topVideoView.getUserId();
        }
        if (bottomVideoView.isVisible()) {
            userIds[1] = bottomVideoView.getUserId();
        }
        return userIds;
    }

    private int getCurrentLayout() {
        // Returns 1 when both slots show at normal size and 2 otherwise; showSyncVideos compares
        // it with SyncService's layout value.
        return topVideoView.isShowingNormal() && bottomVideoView.isShowingNormal() ? 1 : 2;
    }

    private void stopAllVideoSync() {
        // The ids are collected first and removed afterwards, because removeVideoView changes the
        // slots and replaceView during the loop. The own video is removed through
        // stopPreviewMyVideo, others through removeVideoView with the cache flag set to true.
        List<Long> userIds = new ArrayList<>();
        if (topVideoView.isVisible()) {
            long userId = topVideoView.getUserId();
            if (userId > 0) {
                userIds.add(userId);
            }
        }
        if (bottomVideoView.isVisible()) {
            long userId = bottomVideoView.getUserId();
            if (userId > 0) {
                userIds.add(userId);
            }
        }
        for (long userId : userIds) {
            if (userId == MainBusiness.getInstance().getconfMyUserId()) {
                stopPreviewMyVideo();
            } else {
                removeVideoView(userId);
            }
        }
    }

    @Override
    public void showSyncVideos(List<Long> videoIds) {
        int mediaCount = 0;
        SyncMediaData currentSyncMediaData = SyncService.get().getCurrentSyncMedia();
        SyncService.get().hasDesktopSharing();
        boolean docHasSharing = SyncService.get().hasDocumentSharing();
        boolean videoHasSharing = SyncService.get().hasMediaSharing();
        // mediaCount counts the shared content in the sync state. The document and player are
        // shown or hidden to match it, and a document no longer shared goes through
        // onDocShareStopped.
        if (SyncService.get().hasDesktopSharing()) {
            mediaCount++;
        }
        if (SyncService.get().hasDocumentSharing()) {
            isDocShowing = true;
            if (!documentView.isVisible()) {
                documentView.show();
                documentView.startView();
            }
            mediaCount++;
        } else if (isDocShowing()) {
            onDocShareStopped();
        }
        if (SyncService.get().hasMediaSharing()) {
            videoPlayer.setVisibility(View.VISIBLE);
            mediaCount++;
        } else if (sharingVideo()) {
            videoPlayer.setVisibility(View.GONE);
        }
        // Two shared items leave room for no camera video and one item leaves room for a single
        // video, so the list is cut down. Example: document shared and list [5, 8] becomes [5].
        if (mediaCount == 2) {
            videoIds.clear();
        } else if (mediaCount == 1 && videoIds.size() == 2) {
            videoIds.remove(1);
        }
        long[] userIds = getShowingVideoIds();
        StringBuffer sb = new StringBuffer();
        sb.append("--> showing:").append(userIds[0]).append(", ").append(userIds[1])
                .append("; sync videos:").append(videoIds.toString());
        LogUtil.i(TAG, sb.toString());
        if (videoIds.size() == 0) {
            stopAllVideoSync();
        }
        // With desktop and document both shared, layout 2 maximizes the focused one at 3 and puts
        // the other at type 1 on top; any other layout splits them at type 2.
        if (SyncService.get().hasDesktopSharing() && SyncService.get().hasDocumentSharing()) {
            if (SyncService.get().getCurrentLayout() == 2) {
                if (currentSyncMediaData != null && currentSyncMediaData.isDesktop()) {
                    desktopView.showDesktopView(3);
                    documentView.showDocumentView(1);
                    documentView.bringToFront();
                } else {
                    desktopView.showDesktopView(1);
                    documentView.showDocumentView(3);
                    desktopView.bringToFront();
                }
            } else {
                desktopView.showDesktopView(2);
                documentView.showDocumentView(2, false);
            }
        } else if (SyncService.get().hasDocumentSharing() && SyncService.get().hasMediaSharing()) {
            documentView.show();
            videoPlayer.setVisibility(View.VISIBLE);
            if (SyncService.get().getCurrentLayout() == 2) {
                if (currentSyncMediaData != null && currentSyncMediaData.isMedia()) {
                    videoPlayer.updateLayout(3, currentOrientation);
                    documentView.showDocumentView(1);
                    documentView.bringToFront();
                } else {
                    videoPlayer.updateLayout(1, currentOrientation);
                    documentView.showDocumentView(3);
                    videoPlayer.bringToFront();
                }
            } else {
                videoPlayer.updateLayout(2, currentOrientation, false);
                documentView.showDocumentView(2);
            }
        } else if ((!SyncService.get().hasDocumentSharing() || SyncService.get().hasWhiteboardSharing()) && isDocShowing()) {
            documentView.stopView(false);
        }

        // Under layout 2, a focused camera video that was dropped from the list is put back in the
        // last position so it is always shown.
        if (SyncService.get().getCurrentLayout() == 2
                && currentSyncMediaData != null && currentSyncMediaData.isVideo()
                && !videoIds.contains(currentSyncMediaData.getUserid())) {
            if (videoIds.size() == 2) {
                videoIds.set(1, currentSyncMediaData.getUserid());
            } else if (videoIds.size() == 1) {
                videoIds.set(0, currentSyncMediaData.getUserid());
            }
        }

        // For one video: when neither shown user is in the list, everything is stopped and the new
        // video is shown; when the video is already in a slot, only the other slot is removed.
        if (videoIds.size() == 1) {
            long userId = videoIds.get(0);
            if (!videoIds.contains(userIds[0]) && !videoIds.contains(userIds[1])) {
                stopAllVideoSync();
                showSyncVideoView(userId);
            } else if (topVideoView.isVisible() && topVideoView.getUserId() == userId) {
                removeVideoView(bottomVideoView.getUserId(), false);
            } else if (bottomVideoView.isVisible() && bottomVideoView.getUserId() == userId) {
                removeVideoView(topVideoView.getUserId(), false);
            }
        } else {
            // For two videos, replaceView is set to the slot whose user is not in the list, so the
            // loop below overwrites it. Example: showing [11, 22] with list [22, 33]: only 22 is
            // kept, so index is 0, replaceView becomes the view holding 11, 22 is skipped as
            // already shown, and 33 replaces 11. If neither is kept, all are stopped first.
            int count = videoCount;
            int index = -1;
            if (count == 2) {
                if (userIds[0] > 0 && videoIds.contains(userIds[0])) {
                    index = 1;
                    count--;
                }
                if (userIds[1] > 0 && videoIds.contains(userIds[1])) {
                    index = 0;
                    count--;
                }
                if (count == 1) {
                    if (topVideoView.getUserId() == userIds[index]) {
                        replaceView = topVideoView;
                    }
                    if (bottomVideoView.getUserId() == userIds[index]) {
                        replaceView = bottomVideoView;
                    }
                } else if (count == 2) {
                    stopAllVideoSync();
                }
            }
            for (long userId : videoIds) {
                showSyncVideoView(userId);
            }
        }

        int currentLayout = getCurrentLayout();
        int syncLayout = SyncService.get().getCurrentLayout();
        // Sync layout 1 differing from the local layout, or no main source, gives a split: the top
        // video at type 2 beside whichever content exists, or a single video maximized. Content
        // alone is maximized. Nothing changes while the own desktop is being shared.
        if ((syncLayout == 1 && currentLayout != syncLayout) || currentSyncMediaData == null) {
            if (!MainBusiness.getInstance().isMyDesktopSharing()) {
                if (videoCount > 0) {
                    topVideoView.showView(2);
                    if (isDesktopShowing) {
                        desktopView.showDesktopView(2);
                    } else if (videoHasSharing) {
                        videoPlayer.updateLayout(2, currentOrientation);
                    } else if (docHasSharing && MainBusiness.getInstance().hasDocSharing()) {
                        documentView.showDocumentView(2);
                    } else if (videoCount == 1) {
                        replaceView.showView(3);
                    } else if (videoCount == 2) {
                        topVideoView.showView(2);
                        bottomVideoView.showView(2);
                    }
                } else if (mediaCount == 1) {
                    if (isDesktopShowing) {
                        desktopView.showDesktopView(3);
                    } else if (videoHasSharing) {
                        videoPlayer.updateLayout(3, currentOrientation);
                    } else if (docHasSharing) {
                        documentView.showDocumentView(3);
                    }
                }
            }
        } else {
            // Layout 2 maximizes the focused source. For content, any video drops to type 1 with
            // videoPool raised; for a focused camera video, shared content drops to type 1, or
            // with no content the other slot is minimized.
            if (syncLayout == 2) {
                if (currentSyncMediaData.isDesktop() && isDesktopShowing) {
                    if (videoCount > 0) {
                        desktopView.showDesktopView(3);
                        topVideoView.showView(1);
                        videoPool.bringToFront();
                    }
                } else if (currentSyncMediaData.isMedia() && videoHasSharing) {
                    if (videoCount > 0) {
                        videoPlayer.updateLayout(3, currentOrientation);
                        topVideoView.showView(1);
                        videoPool.bringToFront();
                    }
                } else if (currentSyncMediaData.isDocument()) {
                    isDocShowing = true;
                    if (videoCount > 0) {
                        documentView.showDocumentView(3);
                        topVideoView.showView(1);
                        videoPool.bringToFront();
                    }
                } else if (currentSyncMediaData.isWhiteboard()) {
                    if (videoCount == 1) {
                        topVideoView.showView(3);
                    }
                } else if (currentSyncMediaData.isVideo()) {
                    if (isDesktopShowing) {
                        topVideoView.showView(3);
                        desktopView.showDesktopView(1);
                        desktopView.bringToFront();
                    } else {
                        if (videoHasSharing) {
                            topVideoView.showView(3);
                            videoPlayer.updateLayout(1, currentOrientation);
                            videoPlayer.gotoFront(mediaContainer);
                        } else if (docHasSharing) {
                            topVideoView.showView(3);
                            documentView.showDocumentView(1);
                            documentView.bringToFront();
                        } else {
                            if (currentSyncMediaData.getUserid() == topVideoView.getUserId()) {
                                if (!topVideoView.isShowingMax()) {
                                    topVideoView.showView(3);
                                    bottomVideoView.showView(1);
                                    bottomVideoView.bringToFrontOverlay();
                                }
                            } else if (currentSyncMediaData.getUserid() == bottomVideoView.getUserId()) {
                                if (!bottomVideoView.isShowingMax()) {
                                    topVideoView.showView(1);
                                    bottomVideoView.showView(3);
                                    topVideoView.bringToFrontOverlay();
                                }
                            }
                        }
                    }
                } else {
                    if (videoCount == 2) {
                        topVideoView.showView(2);
                        bottomVideoView.showView(2);
                    }
                }
            }
        }
        // Runs after every path so the fragment and the orientation lock reflect the final state.
        notifyMediaPoolChanged();
    }

    @Override
    public void onMonitorStart() {
        if (SyncService.get().isSyncOn()) {
            return;
        }
        long[] userIds = getShowingVideoIds();
        for (long userId : userIds) {
            CbTangUser user = getUserById(userId);
            if (user != null) {
                if (!user.isRoleMainSpeaker() && userId != MainBusiness.getInstance().getconfMyUserId()) {
                    removeVideoView(userId);
                }
            }
        }
    }

    @Override
    public int getCurrentCamera() {
        return currentCamera;
    }

    @Override
    public void setCurrentCamera(int currentCamera) {
        this.currentCamera = currentCamera;
    }

    @Override
    public void setUrl(String intrustions) {
        if (TextUtils.isEmpty(intrustions)) {
            openVolume();
            videoPlayer.release();
            videoPlayer.setVisibility(View.GONE);
            if (hasMediaSharing()) {
                meetingFragment.changeScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            }else {
                meetingFragment.changeScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            if (isDocShowing()) {
                documentView.show();
                //最小化的视频窗口保持在最上层
                if (videoCount == 1 && topVideoView.isShowingMin()) {
                    videoPool.bringToFront();
                }
            } else if (videoCount == 1) {
                if (topVideoView.isVisible()) {
                    topVideoView.showView(3);
                } else {
                    bottomVideoView.showView(3);
                }
            }
        } else {
            videoPlayer.setVisibility(View.VISIBLE);
            // The player is not raised above a desktop share that is currently showing.
            if(!isDesktopShowing()){
                videoPlayer.bringToFront();
            }
            notifyMediaPoolChanged();
            meetingFragment.changeScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            List<ShareVideoModel> videos = ShareVideoModel.getShareModelList(intrustions);
            ShareVideoModel model = videos.get(0);
            videoPlayer.setUp(model.getId(), model.getUrl(), model.getSourceType());
            controller.setTitle(model.getName());
            videoPlayer.setController(controller);
            videoPlayer.setMediaContainer(mediaContainer);
            setLayoutByVideoCount();
        }
    }

    @Override
    public void initMediaPlayer() {
        // Puts the player into its initial paused state; the idle state is only logged.
        LogUtil.i(TAG, "initMediaPlayer-->" + videoPlayer.isIdle());
        videoPlayer.initPause();
    }

    @Override
    public void playVideo(String intrustions, int eventType) {
        if (!videoPlayer.emptyUrl()) {
            updateVideoPlayer(intrustions, eventType);
        }
    }

    @Override
    public void pauseVideo() {
        LogUtil.i(TAG, "pauseVideo()");
        if (sharingVideo() && videoPlayer.isPlaying()) {
            videoPlayer.pause();
        }
    }

    @Override
    public void afterMeetingPlay(String intrustions) {
        LogUtil.i(TAG, "afterMeetingPlay()");
        if (videoPlayer.emptyUrl() || TextUtils.isEmpty(intrustions)) return;
        String[] datas = intrustions.split("\\|");
        if (datas[2].contains(".")) {
            datas[2] = datas[2].split("\\.")[0];
        }
        int position = (int) (Double.valueOf(datas[2]) * 1000);
        int type = Integer.parseInt(datas[1]);
        switch (type) {
            case 1:
                videoPlayer.start(position);
                break;
            case 3:
                if (videoPlayer.isIdle()) {
                    videoPlayer.start(position);
                }
                if (!videoPlayer.isPaused()) {
                    LogUtil.i(TAG, "seekToStart() afterMeetingPlay");
                    videoPlayer.seekTo(position, false);
                    videoPlayer.pause();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean sharingVideo() {
        return videoPlayer.hasVideoSharing();
    }

    private void notifyMediaPoolChanged() {
        // The old value in hasMediaSharing is passed before the field is updated, so the fragment
        // sees both the previous and the new state. Any content or video unlocks the orientation;
        // an empty pool forces portrait.
        boolean hasMedia = false;
        if (videoCount > 0 || isDesktopShowing() || sharingVideo() || isDocShowing) {
            hasMedia = true;
        }
        meetingFragment.onMediaPoolContentChanged(hasMediaSharing, hasMedia);
        if (hasMedia) {
            meetingFragment.changeScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            meetingFragment.changeScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        hasMediaSharing = hasMedia;
    }

    @Override
    public boolean hasMediaSharing() {
        return videoCount > 0 || isDesktopShowing() || sharingVideo() || isDocShowing;
    }

    @Override
    public boolean hasContentShareing() {
        return isDesktopShowing() || sharingVideo() || isDocShowing;
    }

    @Override
    public void reconnected(String instructions) {
        LogUtil.i(TAG, "reconnected:" + instructions);
        if (!videoPlayer.emptyUrl()) {
            updateVideoPlayer(instructions, 21);
        }
    }

    @Override
    public void networkDisconnect() {
        LogUtil.i(TAG, "networkDisconnect()");
        videoPlayer.setVisibility(View.GONE);
        if (videoPlayer.isPlaying()) {
            videoPlayer.pause();
        }
    }

    @Override
    public void reconnectedMediaPlayer() {
        LogUtil.i(TAG, "reconnectedMediaPlayer");
        videoPlayer.setVisibility(View.VISIBLE);
        setLayoutByVideoCount();
    }

    @Override
    public void closeVolume() {
        LogUtil.i(TAG, "closeVolume()");
        videoPlayer.closeVolume();
    }

    @Override
    public void openVolume() {
        LogUtil.i(TAG, "openVolume()");
        videoPlayer.openVolume();
    }

    private void hideVideoPlayer() {
        videoPlayer.setVisibility(View.GONE);
    }

    /**
     * Same field parsing as afterMeetingPlay, with time in milliseconds. Action 0 ends playback
     * and hands the area back to the document or the single video; 3 pauses at time; 1 keeps
     * playback in step; 2 restarts from zero; 4 seeks with the true flag. Other actions are only
     * logged.
     */
    private void updateVideoPlayer(String instructions, int eventType) {
        if (videoPlayer.emptyUrl() || TextUtils.isEmpty(instructions))
            return;
        String[] datas = instructions.split("\\|");
        if (datas[2].contains(".")) {
            datas[2] = datas[2].split("\\.")[0];
        }
        int time = (int) (Double.valueOf(datas[2]) * 1000);
        int type = Integer.parseInt(datas[1]);
        LogUtil.i(TAG, "type:" + type + "<-->time:" + time);
        switch (type) {
            case 0:
                videoPlayer.release();
                videoPlayer.setVisibility(View.GONE);
                if (isDocShowing()) {
                    documentView.show();
                    //最小化的视频窗口保持在最上层
                    if (videoCount == 1 && topVideoView.isShowingMin()) {
                        videoPool.bringToFront();
                    }
                } else if (videoCount == 1) {
                    topVideoView.showView(3);
                }
                notifyMediaPoolChanged();
                break;
            case 3:
                if (videoPlayer.isIdle()) {
                    videoPlayer.start(time);
                }
                LogUtil.i(TAG, "seekToStart() PAUSE");
                videoPlayer.seekTo(time, false);
                if (!videoPlayer.isPaused()) {
                    videoPlayer.pause();
                }
                break;
            case 1:
                if (eventType == 21) {
                    if (videoPlayer.isIdle()) {
                        videoPlayer.start();
                    } else {
                        videoPlayer.restart(time);
                    }
                } else {
                    // Drift check: the allowance buffTime is clamped to 4 through 8 and multiplied
                    // by 1000 to match time. Example: buffTime 2 becomes 4, time 20000 and current
                    // 15000 differ by 5000, which is more than 4000, so playback restarts at
                    // 20000. Any position ahead of time also restarts.
                    long current = videoPlayer.getCurrentPosition();
                    LogUtil.i(TAG, "current：" + current + "--time：" + time);
                    int buffTime = videoPlayer.getBuffedTime();
                    if (buffTime <= 4) {
                        buffTime = 4;
                    }
                    if (buffTime >= 8) {
                        buffTime = 8;
                    }
                    if ((time - current > buffTime * 1000) || (current - time > 0)) {
                        LogUtil.i(TAG, "adjust time :" + Math.abs(current - time));
                        videoPlayer.restart(time);
                    }
                }
                break;
            case 2:
                videoPlayer.seekTo(0, false);
                videoPlayer.restart();
                break;
            case 4:
                LogUtil.i(TAG, "seekToStart() SEEK");
                videoPlayer.seekTo(time, true);
                break;
            default:
                LogUtil.i(TAG, "Error!! unknown instructions " + type);
                break;
        }
    }

    /**
     * Fits camera videos around the player. Two videos are cut to one, kept in the top slot at
     * type 1: the first whose user is main speaker or matches the own id, else the first returned
     * id. The player then takes type 3. One video gives a type 2 split, or follows the document's
     * type when a document is shown.
     */
    private void setLayoutByVideoCount() {
        if (videoCount == 2) {
            long[] ids = stopAllVideo();
            boolean isMainSpeaker = false;
            if (ids.length == 2) {
                for (long id : ids) {
                    CbTangUser user = getUserById(id);
                    if (user != null && (user.isRoleMainSpeaker()
                            || user.getUmsUserId() == MainBusiness.getInstance().getconfMyUserId())) {
                        isMainSpeaker = true;
                        topVideoView.setUserId(id);
                        topVideoView.showView(1);
                        topVideoView.startView();
                        // videoCount and replaceView are set directly because stopAllVideo left
                        // the count at 0 and startView does not touch it.
                        videoCount = 1;
                        replaceView = topVideoView;
                        break;
                    }
                }
                if (!isMainSpeaker) {
                    topVideoView.setUserId(ids[0]);
                    topVideoView.showView(1);
                    topVideoView.startView();
                    videoCount = 1;
                    replaceView = topVideoView;
                }
            }
            videoPlayer.updateLayout(3, currentOrientation);
        } else if (videoCount == 1) {
            if (isDocShowing()) {
                videoPlayer.updateLayout(documentView.getShowingType(), currentOrientation);
                //最小化的视频窗口保持在最上层
                if (topVideoView.isShowingMin()) {
                    videoPool.bringToFront();
                }
            } else {
                videoPlayer.updateLayout(2, currentOrientation);
                topVideoView.showView(2);
            }
        } else {
            videoPlayer.updateLayout(3, currentOrientation);
        }
        // When a document is shown, a playing player hides it and a paused player leaves it in
        // front; otherwise a minimized single video is kept on top.
        if (isDocShowing()) {
            if (videoPlayer.isPlaying()) {
                documentView.hide();
            } else if (videoPlayer.isPaused()) {
                documentView.bringToFront();
            }
        } else {
            //最小化的视频窗口保持在最上层
            if (videoCount == 1 && topVideoView.isShowingMin()) {
                videoPool.bringToFront();
            }
        }
    }

    @Override
    public boolean isDocShowing() {
        return isDocShowing;
    }

    @Override
    public void onDocShareStart(int sessionId) {
        if (isDesktopShowing()) {
            LogUtil.i(TAG, "desktop is showing, return");
            return;
        }
        if (documentView.isVisible()) {
            documentView.onDocShareStart();
            return;
        }
        MainBusiness.getInstance().setDocView(documentView.getDocView());
        documentView.setDocName(MainBusiness.getInstance().getSharingDocName());
        isDocShowing = true;
        documentView.onDocShareStart();
        documentView.setOrientation(currentOrientation);
        if (SyncService.get().isSyncOn()) return;
        if (videoCount == 2) {
            // The first positive id in the order replaceView, other, own, speaker is the one
            // dropped, so the speaker's video is kept longest. Example: top is speaker 5, bottom
            // is own 7, so the ids are {-1, -1, 7, 5} and 7 is picked. Top does not hold 7, so
            // bottom is stopped and top keeps 5.
            VideoView[] items = new VideoView[]{topVideoView, bottomVideoView};
            long[] userIds = {-1, -1, -1, -1};
            for (VideoView videoView : items) {
                //0:replaceView
                //1:其他视频
                //2:自己
                //3:主讲人
                if (videoView.isRoleMainSpeaker()) {
                    userIds[3] = videoView.getUserId();
                } else {
                    if (videoView.isMySelf()) {
                        userIds[2] = videoView.getUserId();
                    } else {
                        if (videoView == replaceView) {
                            userIds[0] = videoView.getUserId();
                        } else {
                            userIds[1] = videoView.getUserId();
                        }
                    }
                }
            }
            long userId = -1;
            for (long id : userIds) {
                if (id > 0) {
                    userId = id;
                    break;
                }
            }
            if (topVideoView.getUserId() == userId) {
                long otherId = bottomVideoView.getUserId();
                bottomVideoView.stopView();
                bottomVideoView.showView(0);
                topVideoView.stopView();
                topVideoView.setUserId(otherId);
                topVideoView.showView(2);
                topVideoView.startView();
            } else {
                bottomVideoView.stopView();
                bottomVideoView.showView(0);
                topVideoView.showView(2);
            }
            replaceView = topVideoView;
            videoCount = 1;
            documentView.showDocumentView(2);
        } else if (videoCount == 1) {
            // A single video in the bottom slot is moved into the top slot so that the shared
            // layout, which only uses top, can manage it.
            if (bottomVideoView.isVisible()) {
                long userId = bottomVideoView.getUserId();
                removeVideoView(userId, false);
                topVideoView.showView(2, userId);
                topVideoView.startView();
            } else {
                topVideoView.showView(2);
            }
            documentView.showDocumentView(2);
        } else {
            documentView.showDocumentView(3);
        }
        // The player follows the document's showing type. A playing player covers the document,
        // keeping a minimized top video above it; otherwise the document is raised.
        if (sharingVideo() && !SyncService.get().isSyncOn()) {
            videoPlayer.updateLayout(documentView.getShowingType(), currentOrientation);
            if (videoPlayer.isPlaying()) {
                videoPlayer.setVisibility(View.VISIBLE);
                videoPlayer.bringToFront();
                documentView.hide();
                //最小化的视频窗口保持在最上层
                if (videoCount == 1 && topVideoView.isShowingMin()) {
                    topVideoView.bringToFront();
                }
            } else {
                documentView.bringToFront();
            }
        }
        notifyMediaPoolChanged();
    }

    @Override
    public void onDocShareStopped() {
        isDocShowing = false;
        documentView.stopView();
        if (SyncService.get().isSyncOn()) {
            if (videoCount > 0) {
                topVideoView.showView(3);
            } else if (isDesktopShowing()) {
                desktopView.showDesktopView(3);
            } else if (sharingVideo()) {
                videoPlayer.updateLayout(3, currentOrientation);
            }
            LogUtil.i(TAG, "onDocShareStopped sync return");
            return;
        }

        if (sharingVideo()) {
            if (!MainBusiness.getInstance().hasDocSharing()) {
                videoPlayer.setVisibility(View.VISIBLE);
                videoPlayer.bringToFront();
                //最小化的视频窗口保持在最上层
                if (topVideoView.isShowingMin()) {
                    videoPool.bringToFront();
                }
            }
        } else if (videoCount == 1) {
            if (topVideoView.isVisible()) {
                topVideoView.showView(3);
            } else if (bottomVideoView.isVisible()) {
                bottomVideoView.showView(3);
            }
        }
        notifyMediaPoolChanged();
    }

    @Override
    public void beforeDocStartView() {
        documentView.startView();
    }

    @Override
    public void setCurrentDocPage(String instanceId, int page) {
        documentView.setCurrentDocPage(instanceId, page);
    }

    @Override
    public void onDocPageReady(DocPageInfo pageInfo) {
        documentView.updatePageReadyInfo(pageInfo);
    }

    @Override
    public void onDocNameChanged(String docName) {
        documentView.setDocName(docName);
    }

    @Override
    public void onDocFocusChanged(int sessionId) {
        if (documentView.isVisible()) {
            documentView.onDocFocusChanged();
        }
    }

    public void resetHideBar() {
        meetingFragment.resetHideBar();
    }

    public void toggleBar() {
        meetingFragment.toggleBar();
    }

    @Override
    public void onConfLeft() {
        documentView.hide();
        documentView.stopView();
    }

    @Override
    public void onNetworkDisconnect() {
        if (isDocShowing()) {
            documentView.stopView();
        }
    }

    @Override
    public void onConfReconnected() {
        documentView.syncDocWithPresenter();
        documentView.startView();
        if (isDesktopShowing()) {
            MainBusiness.getInstance().startDesktopView(desktopView.getDesktopView());
        }
    }

    @Override
    public void onSyncStart() {
        if (isDocShowing()) {
            documentView.onSyncStart();
        }
    }

    @Override
    public void onSyncStop() {
        if (MainBusiness.getInstance().hasDocSharing() && !isDocShowing()) {
            this.onDocShareStart(0);
            MainBusiness.getInstance().startViewDoc();
        }
        if (isDocShowing() && sharingVideo()) {
            LogUtil.i(TAG, "onSyncEnd, update video and doc show");
            if (videoCount == 0) {
                videoPlayer.updateLayout(3, currentOrientation);
                documentView.showDocumentView(3);
            }
            if (videoPlayer.isPlaying()) {
                videoPlayer.bringToFront();
                documentView.hide();
            } else {
                videoPlayer.setVisibility(View.GONE);
                documentView.show();
                documentView.bringToFront();
            }

            //最小化的视频窗口保持在最上层
            if (videoCount > 0 && topVideoView.isShowingMin()) {
                videoPool.bringToFront();
            }
        }
        if (isDocShowing() && isDesktopShowing()) {
            desktopView.showDesktopView(3);
            documentView.stopView(false);
        }
    }

    @Override
    public void synchronize() {
        documentView.syncDocWithPresenter();
    }

    @Override
    public void onDocSessionCreated() {
        MainBusiness.getInstance().setDocView(documentView.getDocView());
    }

    @Override
    public boolean hasSpaceToShowMyVideo() {
        boolean spaceToShow = true;
        if (videoCount == 1 && hasContentShareing() && isShowingSpeakerVideo()) {
            spaceToShow = false;
        }

        return spaceToShow;
    }

    @Override
    public boolean isShowingSpeakerVideo() {
        // True when a main speaker id exists, is positive, and is in either slot; a hidden slot
        // reports -1 and never matches.
        long[] ids = getShowingVideoIds();
        long speakerId = userListPresenter.getMainSpeakerUserId();
        return speakerId > 0 && (ids[0] == speakerId || ids[1] == speakerId);
    }
}
