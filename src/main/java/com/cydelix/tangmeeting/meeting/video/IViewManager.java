/*
 * Declares what a meeting screen uses to arrange participant videos by user id and to follow
 * desktop, document and media sharing. Callers hand over a user-list presenter first. They then
 * show or remove single videos, stop all videos (the stop methods return long arrays of ids) and
 * read or set a layout array kept for desktop sharing. The other methods are event hooks for
 * document pages, sync, network loss, reconnection and leaving the conference, plus reading and
 * setting the current camera.
 */
package com.cydelix.tangmeeting.meeting.video;

import com.cydelix.client.tangsdkwapper.DocPageInfo;
import com.cydelix.tangmeeting.meeting.list.UserListContract;

import java.util.List;

public interface IViewManager {

    int getVideoCount();

    void setUserListPresenter(UserListContract.Presenter userListPresenter);

    void shareMyVideo(boolean showTip);

    void stopMyVideo();

    void showVideoView(long userId);

    boolean isShowingSpeakerVideo();

    void showVideo(long userId);

    void removeVideoView(long userId, boolean sync);

    void removeVideoView(long userId);

    long[] getVideoListWithDesktop();

    void setVideoListWithDesktop(long[] videoListWithDesktop);

    void startViewDesktop();

    void onDesktopShared(boolean shared, long shareUserId);

    boolean isDesktopShowing();

    long[] getShowingVideoIds();

    void showSyncVideos(List<Long> onDuringUserId);

    void onMonitorStart();

    void sendSyncMessage();

    void showSyncVideoView(long userId);

    long[] stopAllVideo();

    long[] stopAllVideoWithoutSettingId(boolean releaseRender);

    long[] stopVideoSync();

    void showAnnotationView();

    void stopAnnotationView();

    boolean hasMediaSharing();

    boolean hasContentShareing();

    void beforeDocStartView();

    void onDocPageReady(DocPageInfo docPageInfo);

    void setCurrentDocPage(String fileName, int pageNo);

    void onDocShareStart(int currentSharingSessionId);

    void onDocShareStopped();

    void onDocNameChanged(String docName);

    void onDocFocusChanged(int sessionId);

    void onConfLeft();

    void onNetworkDisconnect();

    void onConfReconnected();

    void onSyncStart();

    void onSyncStop();

    void synchronize();

    boolean isDocShowing();

    void onDocSessionCreated();

    void setMeetingStatus(int meetingStatus);

    boolean hasSpaceToShowMyVideo();

    int getCurrentCamera();

    void setCurrentCamera(int common);

}
