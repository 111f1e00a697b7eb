package com.tang.eventmodel;

/**
 * Hears headset and loudspeaker changes (called by name through CListenerWrapper).
 */
public interface IHeadsetPlugEventListener {
    void onHeadsetPlugin();

    void onHeadsetPlugout();

    void onSpeakerOn();

    void onSpeakerOff();
}
