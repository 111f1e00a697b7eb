// Robolectric shadow standing in for the device's microphone: a MediaRecorder set to an output file
// writes a real AMR-NB file there (the "#!AMR" header on start, then one silent NO_DATA frame per
// 20 ms recorded on stop), so what the app records can be uploaded and played like a recording.
// Use with @Config(shadows = ShadowRecordingMediaRecorder.class).
package com.gardevik.im.host;

import android.media.MediaRecorder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

@Implements(MediaRecorder.class)
public class ShadowRecordingMediaRecorder extends ShadowMediaRecorder {
    private static final byte NO_DATA_FRAME = 0x7C;
    private long startedAt;

    @Implementation
    @Override
    protected void start() {
        super.start();
        startedAt = System.currentTimeMillis();
        write(false, "#!AMR\n".getBytes(StandardCharsets.US_ASCII));
    }

    @Implementation
    @Override
    protected void stop() {
        super.stop();
        // Even an instant stop writes one frame; a device's stop then throws RuntimeException.
        byte[] frames = new byte[(int) Math.max(1, (System.currentTimeMillis() - startedAt) / 20)];
        java.util.Arrays.fill(frames, NO_DATA_FRAME);
        write(true, frames);
    }

    private void write(boolean append, byte[] bytes) {
        if (getOutputPath() == null) {
            return;
        }
        try (FileOutputStream out = new FileOutputStream(getOutputPath(), append)) {
            out.write(bytes);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
