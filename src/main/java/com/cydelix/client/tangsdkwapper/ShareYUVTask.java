/*
 * Pulls raw frames from a camera stream and feeds them to the conference video session.
 * onPreExecute opens the stream. On stream event 1 the listener hands over a direct buffer and,
 * 200 ms later, turns on reading and broadcasts a "showdataready" video property change.
 * doInBackground then copies each frame into a new array and passes it to setExternalData about 30
 * times a second, polling every 200 ms while not reading. stopView and cancel end the loop, after
 * which the stream is stopped.
 */
package com.cydelix.client.tangsdkwapper;

import android.os.AsyncTask;
import android.util.Log;

import com.ambarella.streamview.AmbaStreamListener;
import com.ambarella.streamview.AmbaStreamSource;
import com.cydelix.client.callbackBean.CbVideoPropertyChanged;
import com.cydelix.net.utils.LogUtil;

import java.nio.ByteBuffer;

public class ShareYUVTask extends AsyncTask implements AmbaStreamListener {
    private static final String TAG = "YUVTask";
    private int videoWidth = 1280;
    private int videoHeight = 720;
    /**
     * Allows 1.5 bytes per pixel, the size of a YUV 4:2:0 frame: 1280 x 720 gives 1,382,400 bytes.
     * The constructor recomputes the size for the real dimensions.
     */
    private int BUFFER_SIZE = (int) (videoHeight * videoWidth * 1.5);
    private ByteBuffer mDirectBuffer;
    private String ip = "192.168.2.25";
    private boolean readBuffer = false;

    private boolean startView = true;

    public ShareYUVTask(int width, int height, String ip) {
        videoWidth = width;
        videoHeight = height;
        BUFFER_SIZE = (int) (videoHeight * videoWidth * 1.5);
        mDirectBuffer = ByteBuffer.allocateDirect(BUFFER_SIZE);
        AmbaStreamSource.setListener(this);
        this.ip = ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    @Override
    public void testReceive(byte[] bytes) {
    }

    @Override
    public void onStreamViewEvent(int i) {

        Log.i("ffmpegtest", "--> onStreamViewEvent, i=" + i);
        switch (i) {
            case 1: // 流开始渲染
                if (startView) {
                    AmbaStreamSource.setBuffer(mDirectBuffer);

                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(200);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            readBuffer = true;
                            MainBusiness.getInstance().broadcastMedia(
                                    ISdkMediaListener.onCbVideoInstancePropertyChanged,
                                    new CbVideoPropertyChanged("showdataready", MainBusiness.getInstance().getconfMyUserId(), 0L, 1L));
                        }
                    }).start();
                }
                break;
            default:
                break;
        }
    }

    public void stopView() {
        LogUtil.i(TAG, "stopView()");
        // The flags are cleared only once reading has begun. Before that, startView stays true and
        // the loop ends only through cancel, which stopExternShare calls next.
        if (readBuffer) {
            startView = false;
            readBuffer = false;
        }

        mDirectBuffer.clear();

    }

    public boolean isRunning(){
        return startView;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        //start wifi.
        AmbaStreamSource.startWifi("tcp://" + ip + ":8001");

    }

    @Override
    protected Object doInBackground(Object[] objects) {
        VideoSession vs = MainBusiness.getInstance().getVideoSession();
        if (vs != null) {
            try {
                while (startView && !isCancelled()) {
                    while (readBuffer && !isCancelled()) {
                        byte[] data = new byte[BUFFER_SIZE];
                        // get reads BUFFER_SIZE bytes from the current position. The clear that
                        // follows resets the position to 0; without it, the next get would throw
                        // BufferUnderflowException.
                        mDirectBuffer.get(data);
                        vs.setExternalData(data.length, data, videoWidth, videoHeight, 0);
                        mDirectBuffer.clear();
                        synchronized (this) {
                            // The timed wait acts as a pause of 33 ms (1000/30 in integer
                            // division). An interrupt from cancel(true) lands here and exits both
                            // loops.
                            wait(1000 / 30);
                        }
                    }
                    synchronized (this) {
                        wait(200);
                    }
                }
            } catch (InterruptedException e) {

            }finally {
                LogUtil.i(TAG, "--> stop wifi");
                // Runs however the loop ends, interrupt included, so the stream opened in
                // onPreExecute is stopped.
                AmbaStreamSource.stopWifi();
            }
        }
        return null;
    }
}
