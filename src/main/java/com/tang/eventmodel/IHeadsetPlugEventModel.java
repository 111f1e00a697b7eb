package com.tang.eventmodel;

/**
 * Watches the headset and switches the loudspeaker.
 */
public interface IHeadsetPlugEventModel {
    boolean isHeadsetConnected();

    int toggleLoudSpeaker(boolean enableTag);

    void registerListener(IHeadsetPlugEventListener listener);

    void unRegisterListener(IHeadsetPlugEventListener listener);
}
