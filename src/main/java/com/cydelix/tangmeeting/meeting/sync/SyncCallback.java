package com.cydelix.tangmeeting.meeting.sync;

import java.util.List;

/**
 * Receives the outcome of SyncService.onSyncChanged; on failure or own echo the list is empty.
 */
public interface SyncCallback {

    /**
     * @param result  是否解析成功
     * @param watch   主讲推过来的，需要观看的是谁的视频
     */
    void callBack(boolean result, List<Long> watch);

}
