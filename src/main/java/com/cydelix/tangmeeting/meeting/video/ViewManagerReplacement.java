/*
 * Places meeting participants' videos into two fixed views, top and bottom, by user id, and
 * decides which one a newcomer displaces. replaceView marks the view to overwrite next.
 * showVideoView and removeVideoView move it so the main speaker and the local user stay on screen
 * where possible, and videoCount counts the filled views (0 to 2). When desktop sharing starts,
 * the shown ids are cleared and filed by role into videoListWithDesktop, and videos shown during
 * sharing fill only the top view. setUserListPresenter must be called before any method that looks
 * up users, since the lookups go through the presenter.
 */
package com.cydelix.tangmeeting.meeting.video;

import com.cydelix.client.bean.CbTangUser;
import com.cydelix.client.tangsdkwapper.DocPageInfo;
import com.cydelix.client.tangsdkwapper.MainBusiness;
import com.cydelix.net.utils.LogUtil;
import com.cydelix.tangmeeting.meeting.list.UserListContract;

import java.util.Arrays;
import java.util.List;

public class ViewManagerReplacement implements IViewManager {

  
    private VideoViewReplacement replaceView; // 下一个新视频要替换的视图
    private VideoViewReplacement topVideoView;
    private VideoViewReplacement bottomVideoView;

    private UserListContract.Presenter userListPresenter;
    /**
     * Number of filled views, 0 to 2. The branches in showVideoView and removeVideoView key on
     * this count rather than on the views' ids, so it must stay in step with them.
     */
    private int videoCount;
    private boolean isDesktopShowing;
    private int currentCamera = 1;

    private long[] videoListWithDesktop = new long[]{ //参加会议的一些布局信息，当有桌面共享时，就以此数组中id的顺序进行就以
            -1, -1, -1, -1
    };

    /*
    videoListWithDesktop[0] => 正在演讲者的视频id
    videoListWithDesktop[1] => 自己的视频id

    videoListWithDesktop[2] => 对方的视频id
    videoListWithDesktop[3] => 对方的视频id
    */

    public ViewManagerReplacement(int videoCount, long[] ids, boolean desktopShowing) {
        // ids needs at least two entries: ids[0] goes to the top view and ids[1] to the bottom.
        // videoCount is taken as given and is not checked against how many of these ids are
        // positive.
        this.videoCount = videoCount;
        this.isDesktopShowing = desktopShowing;
        topVideoView = new VideoViewReplacement();
        bottomVideoView = new VideoViewReplacement();
        topVideoView.setUserId(ids[0]);
        bottomVideoView.setUserId(ids[1]);
        // A new manager overwrites the top view first.
        replaceView = topVideoView;
    }


    @Override
    public boolean hasSpaceToShowMyVideo() {
        return false;
    }

    @Override
    public void onDesktopShared(boolean shared, long shareUserId) {
        isDesktopShowing = shared;
        if (shared) {
            // Desktop sharing takes the screen, so running videos are stopped but remembered in
            // videoListWithDesktop. videoCount is reset since both slots are now empty.
            if (videoCount > 0) stopAllVideoWithoutSettingId(true);
            videoCount = 0;
        } else {
            // When sharing ends the remembered layout is discarded; videoCount is left as it is.
            videoListWithDesktop = new long[]{-1, -1, -1, -1};
        }
    }

    @Override
    public boolean isShowingSpeakerVideo() {
        return false;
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
    public void showSyncVideos(List<Long> onDuringUserId) {

    }

    @Override
    public void onMonitorStart() {
        long[] showingVideoIds = getShowingVideoIds(); //获取所有正在显示的人
        for (long id : showingVideoIds) {
            CbTangUser user = getUserById(id);
            // 演讲者，演讲盒子，自己 不被移除
            if (user != null && !user.isRoleMainSpeaker() && id != MainBusiness.getInstance().getconfMyUserId()) {
                // 移除其他视频
                removeVideoView(id);
            }
        }
    }

    @Override
    public void sendSyncMessage() {

    }

    @Override
    public void startViewDesktop() {

    }

    @Override
    public long[] stopAllVideoWithoutSettingId(boolean releaseRender) {
        // Clears both views like stopAllVideo but leaves videoCount untouched. The stopped ids are
        // then filed by role into videoListWithDesktop.
        long[] result = new long[]{-1, -1};
        if (topVideoView.getUserId() > 0) {
            result[0] = topVideoView.getUserId();
            topVideoView.setUserId(-1);
        }
        if (bottomVideoView.getUserId() > 0) {
            result[1] = bottomVideoView.getUserId();
            bottomVideoView.setUserId(-1);
        }

        boolean hasMainSpeaker = false;
        boolean hasMySelf = false;

        // Either the main speaker or the speaker box counts as speaker for slot 0. If both were
        // showing, the later id in result (bottom) ends up in slot 0.
        long speakerId = userListPresenter.getMainSpeakerUserId();
        long speakerBoxId = userListPresenter.getMainSpeakerBoxUserId();

        for (long id : result) {
            if (id > 0 && (id == speakerId || id == speakerBoxId)) {
                videoListWithDesktop[0] = id;
                hasMainSpeaker = true;
            }
            if (id > 0 && id == userListPresenter.getMySelf().getUserId()) {
                videoListWithDesktop[1] = id;
                hasMySelf = true;
            }
        }

        // Slots 2 and 3 are filled only when speaker and self were not both found. With exactly
        // one found and two videos, slot 2 gets the id not already in slot 0 or 1; e.g. result {4,
        // 9} with 9 as self and 4 no speaker gives slot 1 = 9 and slot 2 = 4.
        if (!(hasMainSpeaker && hasMySelf)) {
            if ((hasMainSpeaker && !hasMySelf) || (!hasMainSpeaker && hasMySelf)) {
                if (videoCount == 2) {
                    videoListWithDesktop[2] = result[0] != videoListWithDesktop[0] && result[0] != videoListWithDesktop[1] ? result[0] : result[1];
                }
            } else {
                // When neither role is found, a single video goes to slot 2. With two videos, the
                // one in replaceView (the next to be overwritten) is listed first; e.g. top=7,
                // bottom=9 and replaceView=bottom give slots 2 and 3 = 9 and 7.
                if (videoCount == 1) {
                    videoListWithDesktop[2] = result[0] > 0 ? result[0] : result[1];
                } else {
                    if (topVideoView == replaceView) {
                        videoListWithDesktop[2] = result[0];
                        videoListWithDesktop[3] = result[1];
                    } else {
                        videoListWithDesktop[2] = result[1];
                        videoListWithDesktop[3] = result[0];
                    }
                }
            }
        }
        return result;
    }

    /**
     * 停止所有视频上屏
     *
     * @return 停止前上屏的用户id，无则为-1
     */
    @Override
    public long[] stopAllVideo() {
        long[] result = new long[]{-1, -1};
        if (topVideoView.getUserId() > 0) {
            result[0] = topVideoView.getUserId();
            topVideoView.setUserId(-1);
        }
        if (bottomVideoView.getUserId() > 0) {
            result[1] = bottomVideoView.getUserId();
            bottomVideoView.setUserId(-1);
        }
        // Unlike stopAllVideoWithoutSettingId, this resets the count and leaves
        // videoListWithDesktop unchanged.
        videoCount = 0;
        LogUtil.i("tangphone", "---> stop all video : " + Arrays.toString(result));
        return result;
    }

    @Override
    public long[] stopVideoSync() {
        return stopAllVideo();
    }

    @Override
    public void shareMyVideo(boolean isViewSharing) {
        LogUtil.i("tangphone", "--> viewManager shareMyVideo");
        // The local user's video is placed by the same rules as any other user's.
        long userId = userListPresenter.getMySelf().getUserId();

        showVideoView(userId);
    }

    @Override
    public void stopMyVideo() {
        LogUtil.i("tangphone", "--> viewManager stopMyVideo");
        long userId = userListPresenter.getMySelf().getUserId();
        removeVideoView(userId);
    }

    @Override
    public void showAnnotationView() {

    }

    @Override
    public void stopAnnotationView() {

    }

    @Override
    public void onDocShareStart(int currentSharingSessionId) {

    }

    @Override
    public int getVideoCount() {
        return videoCount;
    }

    @Override
    public void showVideo(long userId) {

    }

    /**
     * 显示用户的视频（内部判断正在显示哪些用户）
     *
     * @param userId 对端userID
     */
    @Override
    public void showVideoView(long userId) {
        LogUtil.i("tangphone", "view manager, show video : " + userId);
        // 如果用户正在显示，则不需要刷新
        if (userId == topVideoView.getUserId()
                || userId == bottomVideoView.getUserId()) {
            LogUtil.i("tangphone", "view manager, video is showing, return : " + userId);
            return;
        }
        // 如果此时正在共享桌面，特殊处理
        if (isDesktopShowing) {
            showVideoViewWithDesktopSharing(userId);
            return;
        }

        // The user is looked up through the presenter, then MainBusiness; the one- and two-video
        // branches read its role.
        CbTangUser user = getUserById(userId);
        // The first video lands in the top view, which also becomes replaceView.
        if (videoCount == 0) {
            videoCount++;
            topVideoView.setUserId(userId);
            replaceView = topVideoView;
        } else if (videoCount == 1) {
            videoCount++;
            // The occupied view becomes replaceView and the empty one takes the newcomer. If the
            // occupant is the main speaker and the newcomer is not, replaceView moves to the
            // newcomer's view, so a third user replaces the newcomer rather than the speaker; e.g.
            // top=speaker 5 and new user 8 give bottom=8 and replaceView=bottom.
            VideoViewReplacement showView;
            if (topVideoView.getUserId() > 0) {
                replaceView = topVideoView;
                showView = bottomVideoView;
            } else {
                replaceView = bottomVideoView;
                showView = topVideoView;
            }
            if (user.isRoleMainSpeaker()) {
                showView.setUserId(userId);
            } else {
                CbTangUser replaceViewUser = getUserById(replaceView.getUserId());
                if (replaceViewUser == null || !replaceViewUser.isRoleMainSpeaker()) {
                    showView.setUserId(userId);
                } else {
                    replaceView = showView;
                    showView.setUserId(userId);
                }
            }
        } else if (videoCount == 2) {
            // A speaker newcomer overwrites replaceView, then replaceView flips to the other view,
            // so the next newcomer lands beside this speaker.
            if (user.isRoleMainSpeaker()) {
                replaceView.setUserId(userId);
                if (replaceView == topVideoView) {
                    replaceView = bottomVideoView;
                } else {
                    replaceView = topVideoView;
                }
            } else {
                boolean changeReplaceView = false;
                // If neither shown user is the speaker, the local user's view is kept by pointing
                // replaceView at the other one. With no local user shown, replaceView is
                // overwritten and then flipped, so replacements alternate. When one shown user is
                // the speaker, replaceView is used as is and not flipped. E.g. top=3 (self),
                // bottom=8 and newcomer 12 give bottom=12, with replaceView staying bottom.
                if (!isRoleMainSpeaker(topVideoView.getUserId())
                        && !isRoleMainSpeaker(bottomVideoView.getUserId())) {
                    if (topVideoView.getUserId() == MainBusiness.getInstance().getconfMyUserId()) {
                        replaceView = bottomVideoView;
                    } else if (bottomVideoView.getUserId() == MainBusiness.getInstance().getconfMyUserId()) {
                        replaceView = topVideoView;
                    } else {
                        changeReplaceView = true;
                    }
                }
                replaceView.setUserId(userId);
                if (changeReplaceView) {
                    changeReplaceView();
                }
            }
        }
    }

    private void changeReplaceView() {
        if (replaceView == topVideoView) {
            replaceView = bottomVideoView;
        } else {
            replaceView = topVideoView;
        }
    }

    /**
     * During desktop sharing only the top view is filled. With no video it is set and counted;
     * with one it is overwritten and the count stays 1; with two no view changes. In each case the
     * id is then struck from videoListWithDesktop.
     */
    private void showVideoViewWithDesktopSharing(long userId) {
        if (videoCount == 0) {
            videoCount++;
            topVideoView.setUserId(userId);
            replaceView = topVideoView;
        } else if (videoCount == 1) {
            topVideoView.setUserId(userId);
        }
        updateVideListWithDesktop(userId);
    }

    private void updateVideListWithDesktop(long userId) {
        // Clears only the first slot holding userId. The fixed bound of 4 needs
        // videoListWithDesktop to have at least four entries, which setVideoListWithDesktop does
        // not check.
        int index = -1;
        for (int i = 0; i < 4; i++) {
            if (videoListWithDesktop[i] == userId) {
                index = i;
                break;
            }
        }
        if (index >= 0) videoListWithDesktop[index] = -1;
    }

    @Override
    public void removeVideoView(long userId) {
        removeVideoView(userId, true);
    }

    @Override
    public void removeVideoView(long userId, boolean sync) {
        LogUtil.i("tangphone", "view manager, remove video : " + userId);

        int videoCount = this.videoCount;

        // Ids on neither view are ignored, as is any call while the count is 0.
        if (topVideoView.getUserId() != userId
                && bottomVideoView.getUserId() != userId) {
            return;
        }
        if (this.videoCount == 0) {
            return;
        }

        if (this.videoCount == 1) {
            // 一个视频的话，关闭就关闭了
            if (replaceView.getUserId() == userId) {
                this.videoCount--;
                replaceView.setUserId(-1);
            }
        } else if (this.videoCount == 2) {
            // Afterwards replaceView points at the view still showing, which keeps that rule for
            // the one-video case. E.g. with top=5, bottom=6 and replaceView=top, removing 6 clears
            // bottom, while removing 5 clears top and moves replaceView to bottom.
            this.videoCount--;
            // 两个视频的话，只关闭一个
            if (replaceView.getUserId() == userId) {
                replaceView.setUserId(-1);
                if (replaceView == topVideoView) {
                    replaceView = bottomVideoView;
                } else {
                    replaceView = topVideoView;
                }
            } else {
                // userId is known to be on one of the views, so if replaceView does not hold it,
                // the other view does.
                if (replaceView == topVideoView) {
                    bottomVideoView.setUserId(-1);
                } else {
                    topVideoView.setUserId(-1);
                }
            }
        }
    }


    @Override
    public void setUserListPresenter(UserListContract.Presenter userListPresenter) {
        this.userListPresenter = userListPresenter;
    }

    @Override
    public boolean isDesktopShowing() {
        return isDesktopShowing;
    }

    public CbTangUser getUserById(long userId) {
        // The presenter is asked first, then MainBusiness; the result may still be null.
        CbTangUser user = userListPresenter.getUserById(userId);
        if (user == null) {
            user = MainBusiness.getInstance().getUserByID(userId);
        }
        return user;
    }

    /**
     * 获取当前上屏的用户Id
     *
     * @return long[] 返回上屏的用户id
     */
    @Override
    public long[] getShowingVideoIds() {
        // Index 0 is the top view and index 1 the bottom; non-positive ids are reported as -1.
        long[] arr = new long[]{-1, -1};
        if (topVideoView.getUserId() > 0) {
            arr[0] = topVideoView.getUserId();
        }
        if (bottomVideoView.getUserId() > 0) {
            arr[1] = bottomVideoView.getUserId();
        }
        return arr;
    }

    @Override
    public int getCurrentCamera() {
        return currentCamera;
    }

    @Override
    public void setCurrentCamera(int currentCamera) {
        this.currentCamera = currentCamera;
    }


    private boolean isRoleMainSpeaker(long userId) {
        CbTangUser user = getUserById(userId);
        // Users that cannot be found count as not the speaker.
        if (user != null) {
            return user.isRoleMainSpeaker();
        }
        return false;
    }


    @Override
    public void showSyncVideoView(long userId) {

    }

    @Override
    public boolean hasMediaSharing() {
        return false;
    }

    @Override
    public void beforeDocStartView() {

    }

    @Override
    public void onDocPageReady(DocPageInfo docPageInfo) {

    }

    @Override
    public void setCurrentDocPage(String instanceId, int page) {

    }

    @Override
    public void onDocShareStopped() {

    }

    @Override
    public void onDocNameChanged(String docName) {

    }

    @Override
    public void onDocFocusChanged(int sessionId) {

    }

    @Override
    public void onConfLeft() {

    }

    @Override
    public void onNetworkDisconnect() {

    }

    @Override
    public void onConfReconnected() {

    }

    @Override
    public void onSyncStart() {

    }

    @Override
    public void onSyncStop() {

    }

    @Override
    public void synchronize() {

    }

    @Override
    public boolean isDocShowing() {
        return false;
    }

    @Override
    public void onDocSessionCreated() {

    }

    @Override
    public void setMeetingStatus(int meetingStatus) {

    }
    @Override
    public boolean hasContentShareing() { //是否有桌面共享/文档
        return false;
    }
}
