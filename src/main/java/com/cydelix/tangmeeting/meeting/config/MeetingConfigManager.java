package com.cydelix.tangmeeting.meeting.config;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.cydelix.net.utils.LogUtil;

import java.util.Vector;

/**
 * meeting attributes manager, this class handle meeting attributes update from server
 * and notify specific listeners to do something according to attribute changed
 * <p/>
 * use {@link #registConfigChanged} to register listener
 * <p/>
 * use {@link #unRegistConfigChanged} to unregister listener
 * <p/>
 */
public class MeetingConfigManager {
    public static final String TAG = "MeetingConfigManager";
    private MeetingConfig meetingConfig;

    private MeetingConfigManager() {
        meetingConfig = new MeetingConfig();
    }

    /**
     * store register listeners for onMeetingConfigChanged callback
     */
    private Vector<MeetingConfigObserver> obs = new Vector<MeetingConfigObserver>();
    /**
     * singleton instance of meeting config manager
     */
    private static MeetingConfigManager configManager = null;

    public static MeetingConfigManager getInstance() {
        if (null == configManager) {
            synchronized (MeetingConfigManager.class) {
                if (null == configManager) {
                    configManager = new MeetingConfigManager();
                }
            }
        }

        return configManager;
    }

    /**
     * update meeting config and notify registered listeners
     *
     * @param configStr meeting attributes configurations in raw String format from server
     * @see MeetingConfig
     */
    public void updateMeetingConfig(String configStr) {
        // Null or empty input is ignored, so the current config and observers are left untouched.
        if (!TextUtils.isEmpty(configStr)) {
            Gson gson = new Gson();
            // A JSON literal "null" makes fromJson return null, and the log line below would then
            // throw.
            MeetingConfig newConfig = gson.fromJson(configStr, MeetingConfig.class);
            LogUtil.i(TAG, meetingConfig.toString() + "-> " + newConfig.toString());

            // Observers get the old value before the field is overwritten, so each
            // compare-and-notify must come before its setter.
            if (newConfig.getWatermark() != this.meetingConfig.getWatermark()) {
                notifyObservers(MeetingConfig.PARAM_WATER_MARK,
                        meetingConfig.getWatermark(),
                        newConfig.getWatermark());
            }
            this.meetingConfig.setWatermark(newConfig.getWatermark());

            // Each field is handled on its own, so one update can fire up to three callbacks,
            // always in the order watermark, videoControl, videoStandardSet.
            if (newConfig.getVideoControl() != this.meetingConfig.getVideoControl()) {
                notifyObservers(MeetingConfig.PARAM_VIDEO_CONTROL,
                        meetingConfig.getVideoControl(),
                        newConfig.getVideoControl());
            }
            this.meetingConfig.setVideoControl(newConfig.getVideoControl());

            if (newConfig.getVideoStandardSet() != this.meetingConfig.getVideoStandardSet()) {
                notifyObservers(MeetingConfig.PARAM_VIDEO_STANDARD_SET,
                        meetingConfig.getVideoStandardSet(),
                        newConfig.getVideoStandardSet());
            }
            this.meetingConfig.setVideoStandardSet(newConfig.getVideoStandardSet());
        }
    }

    /**
     * Overwrites both values without notifying observers, so registered listeners never see
     * changes made here.
     */
    public void updateMeetingConfig(int videoStandardSet, int videoControl) {
        LogUtil.i(TAG, "update meeting config from cmd line, videoControl:" + videoControl + ", videoStandardSet:" + videoStandardSet);
        this.meetingConfig.setVideoStandardSet(videoStandardSet);
        this.meetingConfig.setVideoControl(videoControl);
    }

    /**
     * register one listener to listen config attributes changed
     *
     * @param observer listener to be registered
     */
    public synchronized void registConfigChanged(MeetingConfigObserver observer) {
        // Null is rejected here so notifyObservers never has to cast or call a null entry.
        if (observer == null) {
            throw new NullPointerException();
        }
        // A duplicate registration is ignored, so each observer gets one callback per change.
        if (!obs.contains(observer)) {
            obs.addElement(observer);
        }
    }

    /**
     * unregister listener to listen config attributes changed
     *
     * @param o listener to be unregistered
     */
    public synchronized void unRegistConfigChanged(MeetingConfigObserver o) {
        obs.removeElement(o);
    }

    /**
     * notify observers of meeting config attribute changed
     *
     * @param param the field that changed
     * @param oldVal old value of field
     * @param newVal new value of field
     */
    public void notifyObservers(String param, int oldVal, int newVal) {
        LogUtil.i(TAG, "notify observer, " + param + " : " + oldVal + " -> " + newVal);
        // Iterates over a snapshot, so observers can register or unregister during a callback
        // without breaking the loop.
        Object[] arrLocal = obs.toArray();

        if (TextUtils.equals(MeetingConfig.PARAM_WATER_MARK, param)) {
            // Observers are called newest first. A param matching none of the three keys notifies
            // nobody.
            for (int i = arrLocal.length - 1; i >= 0; i--) {
                ((MeetingConfigObserver) arrLocal[i]).onWaterMarkChanged(oldVal, newVal);
            }
        } else if (TextUtils.equals(MeetingConfig.PARAM_VIDEO_CONTROL, param)) {
            for (int i = arrLocal.length - 1; i >= 0; i--) {
                ((MeetingConfigObserver) arrLocal[i]).onVideoControlChanged(oldVal, newVal);
            }
        } else if (TextUtils.equals(MeetingConfig.PARAM_VIDEO_STANDARD_SET, param)) {
            for (int i = arrLocal.length - 1; i >= 0; i--) {
                ((MeetingConfigObserver) arrLocal[i]).onVideoStandardSetChanged(oldVal, newVal);
            }
        }
    }

    /**
     * whether watermark is on
     *
     * @return true if watermark is on
     */
    public boolean isWaterMarkOn() {
        boolean isWaterMarkOn = false;
        // meetingConfig is never null after construction or reset, so this mostly guards the
        // default path. Any value other than 1, including the initial -1, counts as off.
        if (meetingConfig != null) {
            if (meetingConfig.getWatermark() == 1) {
                isWaterMarkOn = true;
            } else {
                isWaterMarkOn = false;
            }
        }
        return isWaterMarkOn;
    }

    /**
     * when quit meeting, reset configs
     * {@link #clearRegisters} should called at the same time
     */
    public void resetMeetingConfig() {
        // A fresh object brings back the defaults, and watermark returns to -1, so the next server
        // update notifies again even if the value is the same as before the meeting. Observers
        // stay registered until clearRegisters runs.
        meetingConfig = new MeetingConfig();
    }

    /**
     * clear listener regsiters
     */
    public void clearRegisters() {
        LogUtil.i(TAG, "clear observers");
        if (null != obs) {
            obs.clear();
        }
    }

}
