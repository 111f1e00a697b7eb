package com.cydelix.sdk;

/**
 * The audio way a joining user prefers (NONE: let the conference's settings decide).
 */
public enum PreferredVoiceType {
    NONE(0),
    VOIP(1),
    PSTN(2),
    /**
     * NO_VOICE is 8, a bit of its own, distinct from VOIP, PSTN or their sum.
     */
    NO_VOICE(8);

    private final int value;

    PreferredVoiceType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
