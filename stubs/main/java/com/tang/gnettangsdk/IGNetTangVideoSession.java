/*
 * Stand-in for the GNet Tang SDK's video session (camera capture, encoder and renderer). No frame
 * is captured or drawn: sharing a camera adds the user's video instance and sets the user's
 * videoShareStatus, stopping removes them, and each change is reported through the sinks.
 */
package com.tang.gnettangsdk;

import java.util.ArrayList;
import java.util.List;

public class IGNetTangVideoSession extends IGNetTangBaseSession {
    private static long nextGroupId = 1;

    private IGNetTangVideoSessionSink sink;
    private final List<IGNetTangVideoInstance> instances = new ArrayList<>();
    private final List<String> cameras = new ArrayList<>();

    IGNetTangVideoSession(IGNetTangConference conference, int sessionId) {
        super(conference, GNetTangSessionType.TMC_SESSIONTYPE_VIDEO, sessionId);
    }

    public void setSessionCallback(final IGNetTangVideoSessionSink sink) {
        this.sink = sink;
        properties.put("isServiceReady", new CGNetTangVariant(true));
        conference.post(new Runnable() {
            public void run() {
                sink.onVideoPropertyChanged("isServiceReady", new CGNetTangVariant(false), new CGNetTangVariant(true));
            }
        });
    }

    public long getCameraCount() {
        return cameras.size();
    }

    public void getCameraName(int index, String name) {
    }

    public void updateCameraInfo(CameraInfo cameraInfo, long count) {
        cameras.clear();
        CameraInfoArray array = CameraInfoArray.frompointer(cameraInfo);
        for (int i = 0; i < count && array != null && i < 1; i++) {
            cameras.add(array.getitem(i).getSDeviceId());
        }
    }

    public int startPreview(int deviceIndex, Object window, int scaleMode) {
        return window == null ? -1 : 0;
    }

    public int StopPreview(int deviceIndex) {
        return 0;
    }

    public int startView(long groupId, Object window, int scaleMode) {
        return getInstance(groupId) == null || window == null ? -1 : 0;
    }

    public int stopView(long groupId) {
        return getInstance(groupId) == null ? -1 : 0;
    }

    public int ResetRenderWindowLocal(int deviceIndex, Object window, int scaleMode) {
        return 0;
    }

    public int ResetRenderWindowRemote(long groupId, Object window, int scaleMode) {
        return getInstance(groupId) == null ? -1 : 0;
    }

    public int requestResolution(long groupId, long width, long height) {
        return getInstance(groupId) == null ? -1 : 0;
    }

    private IGNetTangVideoInstance getInstance(long groupId) {
        for (IGNetTangVideoInstance instance : instances) {
            if (instance.getVideoGroupID() == groupId) {
                return instance;
            }
        }
        return null;
    }

    private void setShareStatus(IGNetTangUser user, int status) {
        CGNetTangVariant old = user.getProperty("videoShareStatus");
        CGNetTangVariant value = new CGNetTangVariant(TANG_VARENUM.TANG_VT_I4.swigValue());
        value.setIntVal(status);
        user.properties.put("videoShareStatus", value);
        conference.setUserProperty(user, "videoShareStatus", old, value);
    }

    public int startShare(long userId, int deviceIndex, long width, long height) {
        IGNetTangUser user = conference.getUserByID(userId);
        if (user == null || getVideoInstanceByUserID(userId) != null) {
            return -1;
        }
        final IGNetTangVideoInstance instance = new IGNetTangVideoInstance(userId, nextGroupId++, String.valueOf(deviceIndex));
        instances.add(instance);
        setShareStatus(user, 1);
        conference.post(new Runnable() {
            public void run() {
                if (sink != null) {
                    sink.onVideoInstanceAdded(instance);
                }
            }
        });
        return 0;
    }

    public int StopShare(long userId, int deviceIndex) {
        final IGNetTangVideoInstance instance = getVideoInstanceByUserID(userId);
        if (instance == null) {
            return -1;
        }
        instances.remove(instance);
        IGNetTangUser user = conference.getUserByID(userId);
        if (user != null) {
            setShareStatus(user, 0);
        }
        conference.post(new Runnable() {
            public void run() {
                if (sink != null) {
                    sink.onVideoInstanceRemoved(instance);
                }
            }
        });
        return 0;
    }

    public int SetShareResolution(int deviceIndex, long width, long height) {
        return 0;
    }

    public int ChangeShareCamera(int preDeviceIndex, int deviceIndex) {
        return 0;
    }

    public int ChangeCameraOrientation(int deviceIndex, int angle) {
        return 0;
    }

    public long getVideoInstanceCount() {
        return instances.size();
    }

    public IGNetTangVideoInstance getVideoInstanceByIndex(long index) {
        return index >= 0 && index < instances.size() ? instances.get((int) index) : null;
    }

    public IGNetTangVideoInstance getVideoInstanceByUserID(long userId) {
        for (IGNetTangVideoInstance instance : instances) {
            if (instance.getVideoUserID() == userId) {
                return instance;
            }
        }
        return null;
    }

    public IGNetTangVideoInstance getVideoInstanceMyself() {
        IGNetTangUser me = conference.myself();
        return me == null ? null : getVideoInstanceByUserID(me.getUserID());
    }

    public int startExternalPreview(Object window, int scaleMode) {
        return 0;
    }

    public int setExternalData(long size, byte[] data, long width, long height, long timeStamp) {
        return data == null ? -1 : 0;
    }

    public int stopExternalPreview() {
        return 0;
    }
}
