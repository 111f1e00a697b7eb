package com.cydelix.tangmeeting.util;

/**
 * Ordinal order matches the numbered list below it, starting at NONE.
 */
public enum UserVoiceStatus {

    // 说话状态 1.没开启 2.voip打开， 3.voip关闭 4.pstn打开 5.pstn关闭
    NONE, VOIP, VOIP_MUTE, PSTN, PSTN_MUTE;

}
