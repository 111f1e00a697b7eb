/*
 * The container is hung from the player, not from itself: updateLayout rewrites the player's
 * RelativeLayout params inside the media container given by setMediaContainer. It then reports the
 * new type to the layout listener. Taps on this frame go through a GestureDetector whose callbacks
 * forward to the touch listener. The frame keeps the current type for getLayoutType.
 */
package com.cydelix.tangmeeting.meeting.sharevideo.player;

import android.content.Context;
import android.graphics.Point;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

/**
 * The shared-media player's content frame. It lays the player out in the meeting's media area by
 * layout type (1 small window at the bottom right, 2 half of the area, 3 the whole area; see
 * LayoutType) and orientation (1, 2 portrait: halves stacked; 3, 4 landscape: side by side), and
 * turns taps into single and double clicks.
 */
public class SectionView extends FrameLayout {
    private final GnetVideoPlayer player;
    private RelativeLayout mediaContainer;
    /**
     * Starts as 3, the whole area, until updateLayout stores another type.
     */
    private int layoutType = 3;
    private OnTouchEventListener onTouchEventListener;
    private OnLayoutChangedListener onLayoutChangedListener;
    private final GestureDetector gestureDetector;

    public interface OnTouchEventListener {
        boolean onClicked();

        void onDoubleClicked();
    }

    public interface OnLayoutChangedListener {
        void changed(int type);
    }

    public SectionView(Context context, GnetVideoPlayer player) {
        super(context);
        this.player = player;
        // onSingleTapConfirmed fires only after the double-tap timeout passes without a second
        // tap, so one double tap never also counts as a single click.
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Whether the tap is consumed is the listener's answer; with no listener it is
                // false.
                return onTouchEventListener != null && onTouchEventListener.onClicked();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (onTouchEventListener != null) {
                    onTouchEventListener.onDoubleClicked();
                }
                // A double tap is always reported as consumed, listener or not.
                return true;
            }
        });
    }

    public void setOnTouchEventListener(OnTouchEventListener listener) {
        this.onTouchEventListener = listener;
    }

    public void setOnLayoutChangedListener(OnLayoutChangedListener listener) {
        this.onLayoutChangedListener = listener;
    }

    public void setMediaContainer(RelativeLayout mediaContainer) {
        this.mediaContainer = mediaContainer;
    }

    public int getLayoutType() {
        return layoutType;
    }

    public void onBarVisibilityChanged(boolean visible) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // True is returned for every event, including ACTION_DOWN; otherwise the view would get no
        // later events of the gesture and the detector could never see a tap end.
        gestureDetector.onTouchEvent(event);
        return true;
    }

    /**
     * Without a media container or RelativeLayout params on the player, only the type is stored
     * and the listener is still told. Sizes come from the whole display, not from the container.
     */
    public void updateLayout(int type, int orientation, boolean topOrLeft) {
        layoutType = type;
        ViewGroup.LayoutParams lp = player.getLayoutParams();
        if (mediaContainer != null && lp instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) lp;
            Point size = new Point();
            ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(size);
            boolean portrait = orientation == 1 || orientation == 2;
            int[] anchors = {RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.ALIGN_PARENT_BOTTOM,
                    RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.ALIGN_PARENT_RIGHT};
            // Anchors left from the previous type would stack with the new ones; addRule with 0
            // removes each of them first.
            for (int anchor : anchors) {
                params.addRule(anchor, 0);
            }
            switch (type) {
                case 1:
                    // Portrait 1080x1920 gives a 540x540 square (both halves of the width);
                    // landscape 1920x1080 gives 960x540, half of each side.
                    params.width = size.x / 2;
                    params.height = portrait ? size.x / 2 : size.y / 2;
                    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    break;
                case 2:
                    if (portrait) {
                        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                        params.height = size.y / 2;
                        // In portrait the halves stack, so topOrLeft picks the top or the bottom
                        // half; in landscape it picks the left or the right half.
                        params.addRule(topOrLeft ? RelativeLayout.ALIGN_PARENT_TOP : RelativeLayout.ALIGN_PARENT_BOTTOM);
                    } else {
                        params.width = size.x / 2;
                        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                        params.addRule(topOrLeft ? RelativeLayout.ALIGN_PARENT_LEFT : RelativeLayout.ALIGN_PARENT_RIGHT);
                    }
                    break;
                // Type 3 and any unknown type fill the container.
                default:
                    params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    break;
            }
            mediaContainer.updateViewLayout(player, params);
            // Only the small window overlaps other children, so only it is raised above them.
            if (type == 1) {
                mediaContainer.bringChildToFront(player);
            }
        }
        if (onLayoutChangedListener != null) {
            onLayoutChangedListener.changed(type);
        }
    }
}
