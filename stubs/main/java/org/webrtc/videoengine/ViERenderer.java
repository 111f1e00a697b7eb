/*
 * Stand-in for the video engine's renderer factory (part of the native GNet Tang SDK): gives a plain
 * SurfaceView for the local camera preview; nothing is drawn into it.
 */
package org.webrtc.videoengine;

import android.content.Context;
import android.view.SurfaceView;

public class ViERenderer {
    /**
     * Ignores useOpenGLES2; in WebRTC it asks for an OpenGL ES 2 view where supported.
     */
    public static SurfaceView CreateRenderer(Context context, boolean useOpenGLES2) {
        return new SurfaceView(context);
    }
}
