/*
 * Declares three audio callbacks, for speaking IDs, speaking names and audio property changes,
 * each paired with a String constant whose value is that method's own name.
 */
package com.cydelix.client.tangsdkwapper;

import com.cydelix.client.bean.CbAudioProperty;

/**
 * TANGSDK音频事件接口
 */

public interface ISdkAudioListener {
    String onCbSpeakingIdsChanged = "onCbSpeakingIdsChanged";
    void onCbSpeakingIdsChanged(String ids);

    String onCbSpeakingNamesChanged = "onCbSpeakingNamesChanged";
    void onCbSpeakingNamesChanged(String names);

    String onCbAudioPropertyChanged = "onCbAudioPropertyChanged";

    /**
     * 音频属性改变
     * @param propertyChanged
     */
    void onCbAudioPropertyChanged(CbAudioProperty propertyChanged);
}
