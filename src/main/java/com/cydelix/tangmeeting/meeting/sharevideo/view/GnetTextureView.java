package com.cydelix.tangmeeting.meeting.sharevideo.view;

import android.content.Context;
import android.view.TextureView;

/**
 * The surface of the shared-media player: it keeps the video's aspect ratio inside the space it
 * is given (adaptVideoSize is called when the video's size is known).
 */
public class GnetTextureView extends TextureView {
    private int videoWidth;
    private int videoHeight;

    public GnetTextureView(Context context) {
        super(context);
    }

    public void adaptVideoSize(int width, int height) {
        // Only a changed size triggers a new layout pass.
        if (videoWidth != width || videoHeight != height) {
            videoWidth = width;
            videoHeight = height;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Until the video size is known, both sizes are 0 and the view takes what its measure
        // specs allow.
        int width = getDefaultSize(videoWidth, widthMeasureSpec);
        int height = getDefaultSize(videoHeight, heightMeasureSpec);
        if (videoWidth > 0 && videoHeight > 0) {
            // Fit inside: the side that would overflow is shortened.
            if ((long) videoWidth * height > (long) width * videoHeight) {
                // For example, a 1920x1080 video in 1000x1000 gives 1000x562. The products are
                // computed in long so large sizes cannot overflow an int.
                height = (int) ((long) width * videoHeight / videoWidth);
            } else {
                width = (int) ((long) height * videoWidth / videoHeight);
            }
        }
        setMeasuredDimension(width, height);
    }
}
