package com.cydelix.sdk;

/**
 * The audio ways a user may choose, as a bit mask: VoIP (1), dial-out PSTN (2), call-in (4). The
 * VoIP bit equals PreferredVoiceType.VOIP's value, which ConferenceControl relies on.
 */
public enum AllowUserChooseVoiceType {
    /**
     * 0: no audio way may be chosen.
     */
    AllowUserChooseVoiceType_Nil(0),
    AllowUserChooseVoiceType_VOIP(1),
    AllowUserChooseVoiceType_PSTN(2),
    /**
     * Combined values are the sum of their bits: PSTN_VOIP 3 = 2 + 1, CallIn_VOIP 5 = 4 + 1.
     */
    AllowUserChooseVoiceType_PSTN_VOIP(3),
    AllowUserChooseVoiceType_CallIn(4),
    AllowUserChooseVoiceType_CallIn_VOIP(5);

    private final int value;

    AllowUserChooseVoiceType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
