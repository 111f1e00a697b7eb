/*
 * Stand-in for the Ambarella camera stream library (a native vendor library that decodes the
 * hardware camera's stream into a YUV buffer). There is no camera here: starting reports the
 * stream as rendering (event 1), and the buffer it is given holds a black frame.
 */
package com.ambarella.streamview;

import java.nio.ByteBuffer;

public class AmbaStreamSource {
    public static final int EVENT_RENDERING = 1;
    private static AmbaStreamListener listener;
    private static String url;

    public static void setListener(AmbaStreamListener l) {
        listener = l;
    }

    public static void setBuffer(ByteBuffer buffer) {
        buffer.clear();
        while (buffer.hasRemaining()) {
            buffer.put((byte) 0);
        }
        buffer.flip();
    }

    public static synchronized void startWifi(String streamUrl) {
        url = streamUrl;
        final AmbaStreamListener l = listener;
        if (l != null) {
            new Thread(new Runnable() {
                public void run() {
                    l.onStreamViewEvent(EVENT_RENDERING);
                }
            }).start();
        }
    }

    public static synchronized void stopWifi() {
        url = null;
    }
}
