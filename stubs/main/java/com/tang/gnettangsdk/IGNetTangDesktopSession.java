/*
 * Stand-in for the GNet Tang SDK's desktop-share session. No screen is captured, encoded or drawn:
 * sharing sets the sharer and the size and calls the sink back, viewing, zoom and scroll are kept.
 */
package com.tang.gnettangsdk;

import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.util.DisplayMetrics;
import android.widget.ImageView;

public class IGNetTangDesktopSession extends IGNetTangBaseSession {
    private IGNetTangDesktopSessionSink sink;
    private TangGLSurfaceView view;
    private IGNetTangWhiteboardSession annotation;
    private double zoom = 1.0;
    private int scrollX;
    private int scrollY;
    private boolean waterMark;

    IGNetTangDesktopSession(IGNetTangConference conference, int sessionId) {
        super(conference, GNetTangSessionType.TMC_SESSIONTYPE_DESKTOP, sessionId);
        properties.put("shareUserID", new CGNetTangVariant(-1L));
        properties.put("ID", new CGNetTangVariant((long) sessionId));
    }

    public void setSessionCallback(IGNetTangDesktopSessionSink sink) {
        this.sink = sink;
    }

    private void call(Runnable r) {
        conference.post(r);
    }

    public int startView(TangGLSurfaceView view) {
        if (view == null) {
            return -1;
        }
        this.view = view;
        call(new Runnable() {
            public void run() {
                if (sink != null) {
                    sink.onDesktopViewerStarted();
                }
            }
        });
        return 0;
    }

    public int stopView() {
        if (view == null) {
            return -1;
        }
        view = null;
        call(new Runnable() {
            public void run() {
                if (sink != null) {
                    sink.onDesktopViewerStopped();
                }
            }
        });
        return 0;
    }

    public void setCustomizedAnnotationView(ImageView view) {
    }

    public IGNetTangBaseSession getAnnotationSession() {
        if (annotation == null) {
            annotation = new IGNetTangWhiteboardSession(conference, getSessionID());
        }
        return annotation;
    }

    public void zoomView(double factor, int centerX, int centerY) {
        zoom = factor;
    }

    public void scroll(int posX, int posY) {
        scrollX = posX;
        scrollY = posY;
    }

    public double getZoom() {
        return zoom;
    }

    public int getScrollPosX() {
        return scrollX;
    }

    public int getScrollPosY() {
        return scrollY;
    }

    public long getSharerUserID() {
        return properties.get("shareUserID").getUintVal();
    }

    public long getShareDesktopWidth() {
        CGNetTangVariant width = properties.get("width");
        return width == null ? 0 : width.getUintVal();
    }

    public long getShareDesktopHeight() {
        CGNetTangVariant height = properties.get("height");
        return height == null ? 0 : height.getUintVal();
    }

    public int startShare(Context context, MediaProjectionManager manager, Intent data) {
        IGNetTangUser me = conference.myself();
        if (me == null || context == null) {
            return -1;
        }
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        properties.put("shareUserID", new CGNetTangVariant(me.getUserID()));
        properties.put("width", new CGNetTangVariant((long) dm.widthPixels));
        properties.put("height", new CGNetTangVariant((long) dm.heightPixels));
        call(new Runnable() {
            public void run() {
                if (sink != null) {
                    sink.onDesktopShared();
                }
            }
        });
        return 0;
    }

    public void stopShare() {
        properties.put("shareUserID", new CGNetTangVariant(-1L));
        call(new Runnable() {
            public void run() {
                if (sink != null) {
                    sink.onDesktopShareStoped();
                }
            }
        });
    }

    public int setWaterMarkStatus(boolean status) {
        waterMark = status;
        return 0;
    }

    public int setWaterMarkParams(String mark, float textSize, long textColor, float angle, float colSpace, float rowSpace) {
        return waterMark ? 0 : -1;
    }
}
