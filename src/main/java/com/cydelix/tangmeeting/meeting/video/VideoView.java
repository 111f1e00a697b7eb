/*
 * Keeps one tile's state (user, showing type, orientation, started, bar visibility) and derives
 * its layout and button from it. showView stores the user and type and lays the tile out;
 * startView and stopView separately start and stop the SDK rendering and report each change to the
 * ViewManager. setOrientation only stores, while onOrientationChanged relays a visible tile at
 * once. Every visibility or bar change ends in updateControlButton so the button follows the tile.
 */
package com.cydelix.tangmeeting.meeting.video;

import android.content.Context;
import android.support.percent.PercentRelativeLayout;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.cydelix.client.bean.CbTangUser;
import com.cydelix.client.tangsdkwapper.MainBusiness;
import com.cydelix.net.utils.LogUtil;
import com.cydelix.tangmeeting.R;

import org.webrtc.videoengine.ViERenderer;

/**
 * One of the two video tiles of the meeting's video pool (video_view_top / video_view_bottom).
 * It renders one user's video: my own camera through the preview (and starts my video share), any
 * other user's through the video view of the SDK. Showing types as in DesktopView: 0 hidden,
 * 1 small at the bottom right, 2 half of the pool (top/left for the top tile, bottom/right for the
 * bottom one), 3 the whole pool. Orientations 1 and 2 are portrait, 3 and 4 landscape.
 */
public class VideoView {
    private static final String TAG = "VideoView";
    public static final int SHOWING_TYPE_INVISIBLE = 0;
    public static final int SHOWING_TYPE_MIN = 1;
    public static final int SHOWING_TYPE_NORMAL = 2;
    public static final int SHOWING_TYPE_MAX = 3;

    /**
     * The source of the current camera, the width/height ratio and user lookups, and the receiver
     * of start/stop notices.
     */
    private final ViewManager viewManager;
    private final PercentRelativeLayout videoPool;
    private final RelativeLayout container;
    /**
     * Chooses the tile's button id, which listener pair receives taps, and which half it takes in
     * the normal layout.
     */
    private final boolean isBottom;
    private final VideoControlButton controlButton;
    private final SurfaceView surfaceView;
    private OnTouchEventListener onTouchEventListener;

    /**
     * -1 means no user; any id of zero or below makes startView and stopView return without SDK
     * calls.
     */
    private long userId = -1;
    private int showingType = SHOWING_TYPE_INVISIBLE;
    private int orientation = 1;
    /**
     * Set only by a completed startView, so stopView issues SDK stop calls only for a tile that
     * was really started.
     */
    private boolean started;
    private boolean barVisible = true;

    public interface OnTouchEventListener {
        boolean onTopViewClicked();

        void onTopViewDoubleClicked();

        boolean onBottomViewClicked();

        void onBottomViewDoubleClicked();
    }

    public VideoView(Context context, ViewManager viewManager, PercentRelativeLayout videoPool,
                     View videoContainer, boolean isBottom) {
        this.viewManager = viewManager;
        this.videoPool = videoPool;
        this.container = (RelativeLayout) videoContainer;
        this.isBottom = isBottom;
        this.controlButton = (VideoControlButton) container.findViewById(isBottom ? R.id.btn_bottom_video : R.id.btn_top_video);
        this.surfaceView = ViERenderer.CreateRenderer(context, true);
        // Index 0 keeps the render surface beneath the container's other children, such as the
        // control button.
        container.addView(surfaceView, 0, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Matches the initial SHOWING_TYPE_INVISIBLE state.
        container.setVisibility(View.INVISIBLE);

        final GestureDetector detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // With no listener the tap is not consumed.
                if (onTouchEventListener == null) return false;
                return VideoView.this.isBottom ? onTouchEventListener.onBottomViewClicked()
                        : onTouchEventListener.onTopViewClicked();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (onTouchEventListener != null) {
                    if (VideoView.this.isBottom) {
                        onTouchEventListener.onBottomViewDoubleClicked();
                    } else {
                        onTouchEventListener.onTopViewDoubleClicked();
                    }
                }
                return true;
            }
        });
        container.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true for all events keeps the whole gesture coming to the detector.
                detector.onTouchEvent(event);
                return true;
            }
        });
    }

    public void setOnTouchEventListener(OnTouchEventListener listener) {
        this.onTouchEventListener = listener;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public SurfaceView getSurfaceView() {
        return surfaceView;
    }

    public boolean isMySelf() {
        // A tile without a user (id of zero or below) is never counted as mine.
        return userId > 0 && userId == MainBusiness.getInstance().getconfMyUserId();
    }

    public boolean isRoleMainSpeaker() {
        // Only positive ids are looked up; a tile without a user is never the main speaker.
        CbTangUser user = userId > 0 ? viewManager.getUserById(userId) : null;
        return user != null && user.isRoleMainSpeaker();
    }

    /**
     * Starts rendering the tile's user: my camera preview plus my video share, or the other
     * user's video.
     */
    public void startView() {
        // Without a user nothing starts and the started flag is left unchanged.
        if (userId <= 0) {
            return;
        }
        LogUtil.i(TAG, "startView: " + userId);
        int camera = viewManager.getCurrentCamera();
        // My own tile needs both the local preview and the outgoing share; another user's tile
        // only needs the remote view into the same surface.
        if (isMySelf()) {
            MainBusiness.getInstance().startVideoPreview(camera, surfaceView, 2);
            MainBusiness.getInstance().startVideoShare(userId, camera, 640L, 360L);
        } else {
            MainBusiness.getInstance().startVideoView(userId, surfaceView, 2);
        }
        // started is set after the SDK calls and before the manager is told, so stopView can undo
        // this start.
        started = true;
        viewManager.onViewStatusChanged(userId, true);
        updateControlButton();
    }

    public void stopView() {
        stopView(true);
    }

    /**
     * Stops rendering; for my own video, stopShare stops the camera share as well. The user id
     * stays, as the callers restore or replace it themselves.
     */
    public void stopView(boolean stopShare) {
        // Repeated or premature stops only reset the flag, so no second SDK stop is issued.
        if (!started || userId <= 0) {
            started = false;
            return;
        }
        LogUtil.i(TAG, "stopView: " + userId + ", stopShare " + stopShare);
        int camera = viewManager.getCurrentCamera();
        if (isMySelf()) {
            MainBusiness.getInstance().stopVideoPreview(camera);
            // With stopShare false only my preview stops and my camera keeps being shared.
            if (stopShare) {
                MainBusiness.getInstance().stopVideoShare(userId, camera);
            }
        } else {
            MainBusiness.getInstance().stopVideoView(userId);
        }
        started = false;
        viewManager.onViewStatusChanged(userId, false);
    }

    /**
     * The first frame has arrived: the surface shows.
     */
    public void showVideo() {
        // Only the surface is shown; the container's visibility stays with showView and hide.
        surfaceView.setVisibility(View.VISIBLE);
    }

    /**
     * Stores the user only; rendering still needs startView.
     */
    public void showView(int showingType, long userId) {
        this.userId = userId;
        showView(showingType);
    }

    public void showView(int showingType) {
        this.showingType = showingType;
        // Hiding skips the layout and does not stop rendering.
        if (showingType == SHOWING_TYPE_INVISIBLE) {
            container.setVisibility(View.INVISIBLE);
            updateControlButton();
            return;
        }
        // The container becomes visible before the layout params are applied.
        container.setVisibility(View.VISIBLE);
        updateLayout();
        // A small tile lies over the other tile, so its container and surface are raised.
        if (showingType == SHOWING_TYPE_MIN) {
            bringToFrontOverlay();
        }
        updateControlButton();
    }

    public void hide() {
        showingType = SHOWING_TYPE_INVISIBLE;
        container.setVisibility(View.INVISIBLE);
        updateControlButton();
    }

    public boolean isVisible() {
        // Both checks are needed: the container's visibility and the stored type can be changed
        // separately, for example by a direct setVisibility on the container.
        return container.getVisibility() == View.VISIBLE && showingType != SHOWING_TYPE_INVISIBLE;
    }

    public int getShowingType() {
        return showingType;
    }

    public boolean isShowingMin() {
        return showingType == SHOWING_TYPE_MIN;
    }

    public boolean isShowingNormal() {
        return showingType == SHOWING_TYPE_NORMAL;
    }

    public boolean isShowingMax() {
        return showingType == SHOWING_TYPE_MAX;
    }

    /**
     * Only stored; it takes effect at the next showView or visible onOrientationChanged.
     */
    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    /**
     * Lays the tile out again for the new orientation; after a camera switch the preview surface
     * is brought back on top when the tile is small.
     */
    public void onOrientationChanged(int orientation, boolean cameraChanged) {
        this.orientation = orientation;
        // A hidden tile keeps the new orientation for its next showView without a layout pass.
        if (isVisible()) {
            updateLayout();
            if (cameraChanged && isShowingMin()) {
                bringToFrontOverlay();
            }
        }
    }

    public void onBarVisisbleChanged(boolean visible) {
        barVisible = visible;
        updateControlButton();
    }

    public void bringToFront() {
        videoPool.bringChildToFront(container);
    }

    /**
     * A small tile lies over the large one: its surface goes to the media overlay layer too.
     */
    public void bringToFrontOverlay() {
        // The overlay flag places this surface above the other tile's ordinary surface; raising
        // the container alone does not reorder surfaces.
        surfaceView.setZOrderMediaOverlay(true);
        videoPool.bringChildToFront(container);
        // The pool itself is raised too, above its siblings in its parent.
        videoPool.bringToFront();
    }

    private void updateLayout() {
        PercentRelativeLayout.LayoutParams pr = (PercentRelativeLayout.LayoutParams) container.getLayoutParams();
        boolean portrait = orientation == 1 || orientation == 2;
        int[] anchors = {RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.ALIGN_PARENT_BOTTOM,
                RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.ALIGN_PARENT_RIGHT};
        for (int anchor : anchors) {
            // addRule with 0 clears each anchor left by the previous type before the new ones are
            // set.
            pr.addRule(anchor, 0);
        }
        // With a portrait screen and pool of 1080x1920, the ratio is 0.5625. A portrait small tile
        // is 30% of 1080 by 16.875% of 1920, which is 324x324. In landscape, 16.875% of 1920 by
        // 30% of 1080 is again 324x324.
        float ratio = viewManager.getWhRatio();
        switch (showingType) {
            case SHOWING_TYPE_MIN:
                // A square tile: the ratio is width/height of the portrait screen.
                pr.getPercentLayoutInfo().widthPercent = portrait ? 0.3f : ratio * 0.3f;
                pr.getPercentLayoutInfo().heightPercent = portrait ? ratio * 0.3f : 0.3f;
                pr.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                pr.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                surfaceView.setZOrderMediaOverlay(true);
                break;
            case SHOWING_TYPE_NORMAL:
                if (portrait) {
                    pr.getPercentLayoutInfo().widthPercent = 1.0f;
                    pr.getPercentLayoutInfo().heightPercent = 0.5f;
                    pr.addRule(isBottom ? RelativeLayout.ALIGN_PARENT_BOTTOM : RelativeLayout.ALIGN_PARENT_TOP);
                } else {
                    pr.getPercentLayoutInfo().widthPercent = 0.5f;
                    pr.getPercentLayoutInfo().heightPercent = 1.0f;
                    pr.addRule(isBottom ? RelativeLayout.ALIGN_PARENT_RIGHT : RelativeLayout.ALIGN_PARENT_LEFT);
                }
                // Only the small tile's surface stays on the overlay layer; normal and max tiles
                // turn it off so they don't cover the small one.
                surfaceView.setZOrderMediaOverlay(false);
                break;
            // SHOWING_TYPE_MAX and any other type fill the pool.
            default:
                pr.getPercentLayoutInfo().widthPercent = 1.0f;
                pr.getPercentLayoutInfo().heightPercent = 1.0f;
                surfaceView.setZOrderMediaOverlay(false);
                break;
        }
        videoPool.updateViewLayout(container, pr);
    }

    /**
     * The tile's own button: switch camera on my video, close on another user's, hidden with the
     * bars or when the tile is.
     */
    private void updateControlButton() {
        // A container without the expected button skips button updates.
        if (controlButton == null) {
            return;
        }
        // The user id is pushed even when the button is hidden, so it is current when the button
        // shows again.
        controlButton.setUserId(userId);
        if (!barVisible || !isVisible()) {
            controlButton.setState(VideoControlButton.STATE_GONE);
        } else {
            controlButton.setState(isMySelf() ? VideoControlButton.STATE_CAMERA : VideoControlButton.STATE_CLOSE);
        }
    }
}
