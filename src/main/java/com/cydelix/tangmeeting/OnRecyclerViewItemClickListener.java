package com.cydelix.tangmeeting;

import android.view.View;

import com.cydelix.client.bean.CbTangUser;

/**
 * Clicks in the meeting's and the invitation's RecyclerView lists: a row, a long press, a row's
 * audio or video button, the list header, and the sync-video button of a participant row.
 */
public interface OnRecyclerViewItemClickListener {
    void onItemClick(View view, int position);

    void onItemLongClick(View view, int position);

    void onVoiceBtnClick(int position);

    void onVedioBtnClick(int position);

    void onHeaderClick(View view);

    /**
     * Gets the participant along with the position, unlike the other row buttons.
     */
    void onSyncVideoBtnClick(int position, CbTangUser user);
}
