/*
 * Stand-in for the GNet Tang SDK's OpenGL view that draws a shared desktop. Nothing is decoded
 * here, so it shows an empty surface in its background colour and gives a bitmap of its own size;
 * the zoom and scroll gestures, when enabled, belong to the engine and do nothing here.
 */
package com.tang.gnettangsdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;

public class TangGLSurfaceView extends GLSurfaceView {
    private boolean gestureEnabled = true;

    public TangGLSurfaceView(Context context) {
        super(context);
    }

    public Bitmap getBitmap() {
        return Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1), Bitmap.Config.ARGB_8888);
    }

    public void setSurfaceBackgroundColor(int color) {
        setBackgroundColor(color);
    }

    public void setGestureEnable(boolean enable) {
        gestureEnabled = enable;
    }
}
