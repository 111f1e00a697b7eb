/*
 * Shared contract for bottom-menu buttons whose look is driven by one STATE value; each
 * implementation reacts only to the states it handles.
 */
package com.cydelix.tangmeeting.meeting.menu;

public interface BottomMenuItem {
    enum STATE {
        ON, OFF, VOIP, PSTN,
        NONE,
        VOIP_MUTE_ON, VOIP_MUTE_OFF, PSTN_MUTE_ON, PSTN_MUTE_OFF,
        ENABLE, DISABLE,
        FAULT
    }

    void setState(STATE state);
}
