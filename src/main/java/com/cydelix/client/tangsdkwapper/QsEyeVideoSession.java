/*
 * Adapts VideoSession to an external camera. Previews go through the external-preview path, and
 * sharing and local render reset always use device id 1000 instead of the caller's. A ShareYUVTask
 * feeds the camera's frames into the session. startHardware starts that task at most once, until
 * stopExternShare cancels it and drops the reference.
 */
package com.cydelix.client.tangsdkwapper;

import com.cydelix.sdk.TangInterface;
import com.tang.gnettangsdk.IGNetTangVideoSession;

import java.util.concurrent.Executors;

public class QsEyeVideoSession extends VideoSession {

    private int qsEyeDeviceId = 1000;
    ShareYUVTask task;

    public QsEyeVideoSession(IGNetTangVideoSession videoService) {
        super(videoService);
    }

    @Override
    public int startPreview(int nDevicIndex, Object pWindow, int scaledMode) {
        return startExternalPreview(pWindow, scaledMode);
    }

    @Override
    public void stopPreview(int nDevicIndex) {
        stopExternalPreview();
    }

    @Override
    public int startShare(long nUserID, int nDevicIndex, long nWidth, long nHeight) {
        int ret = super.startShare(nUserID, qsEyeDeviceId, nWidth, nHeight);
        return ret;
    }

    @Override
    public void stopShare(long nUserID, int deviceId) {
        super.stopShare(nUserID, qsEyeDeviceId);
        stopExternShare();
    }

    @Override
    public int resetRenderWindowLocal(int deviceId, Object pWindow, int scaledMode) {
        return super.resetRenderWindowLocal(qsEyeDeviceId, pWindow, scaledMode);
    }

    /**
     * The stream address comes from the join-conference extra data. A new cached thread pool is
     * created for each task started.
     */
    public void startHardware(int width, int height) {

        String ip = TangInterface.getCurrentControl().getConferenceReq().getJoinConfExtra().getIp();

        if (task == null) {
            task = new ShareYUVTask(width, height, ip);
            task.setIp(ip);
            task.executeOnExecutor(Executors.newCachedThreadPool());
        }
    }

    public void stopExternShare() {

        if (task != null) {
            task.stopView();
            // cancel(true) interrupts the task's timed waits so its loop ends and the stream is
            // stopped. Clearing task lets startHardware start a new one.
            task.cancel(true);
            task = null;
        }
    }

    public boolean isRunning() {
        return task != null && task.isRunning();
    }

}
