/*
 * Stand-in for the Ambarella camera stream library's listener (a native vendor library).
 */
package com.ambarella.streamview;

public interface AmbaStreamListener {
    void testReceive(byte[] bytes);

    void onStreamViewEvent(int event);
}
