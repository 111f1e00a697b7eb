/*
 * Changes the user list's video icon to follow sync and monitoring. Row 0 is the local user: it
 * shows the monitor icon when monitoring is on, or under host control when the user is neither
 * showing video nor master, and it writes the result back into SyncService.isVideoMonitoring.
 * Other rows show an on or off video icon but hide it when sync is on and the user is not synced,
 * or when monitoring is on and the user is not main speaker.
 */
package com.cydelix.tangmeeting.meeting.sync;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.cydelix.TangSdkApp;
import com.cydelix.client.bean.CbTangUser;
import com.cydelix.tangmeeting.R;
import com.cydelix.tangmeeting.meeting.list.UserListAdapter;
import com.cydelix.tangmeeting.meeting.list.UserListViewHolder;

import java.util.List;

public class SyncUserListAdapter extends UserListAdapter {

    public SyncUserListAdapter(Context context, List<CbTangUser> userList, boolean isForPhone) {
        super(context, userList, isForPhone);
    }

    @Override
    public void updateVideoBtn(final UserListViewHolder holder, final CbTangUser bean, int position) {
        // A null bean leaves the holder exactly as it was.
        if (bean != null) {
            // Made visible first because holders are reused; the branches below may hide it again,
            // and without this an icon hidden for an earlier row would stay hidden.
            holder.imgVideo.setVisibility(View.VISIBLE);
            if (position == 0) {
                if (bean.isVideoShare()) {
                    if (SyncService.get().isMonitorOn()) {
                        //盯防中
                        holder.imgVideo.setImageDrawable(ContextCompat.getDrawable(TangSdkApp.getAppContext(), R.drawable.gnet_ic_user_list_video_monitor));
                    } else if (SyncService.get().isHostControl() && !bean.isShowVideo() && !bean.isRoleMaster()) {
                        //自己没有打开视频，并且不是主持人  自己被盯防
                        holder.imgVideo.setImageDrawable(ContextCompat.getDrawable(TangSdkApp.getAppContext(), R.drawable.gnet_ic_user_list_video_monitor));
                        // Binding has a side effect on the shared singleton, so the monitoring
                        // flag only changes when row 0 is bound.
                        SyncService.get().setVideoMonitoring(true);
                    } else {
                        holder.imgVideo.setImageDrawable(ContextCompat.getDrawable(TangSdkApp.getAppContext(), R.drawable.gnet_ic_user_list_video));
                        // Cleared only under host control; otherwise the flag keeps whatever it
                        // held before.
                        if (SyncService.get().isHostControl()) {
                            SyncService.get().setVideoMonitoring(false);
                        }
                    }
                } else {
                    holder.imgVideo.setVisibility(View.INVISIBLE);
                }
            } else {
                if (bean.isVideoShare()) {
                    if (bean.isShowVideo()) {
                        holder.imgVideo.setImageDrawable(ContextCompat.getDrawable(TangSdkApp.getAppContext(), R.drawable.gnet_ic_user_list_video));
                    } else {
                        holder.imgVideo.setImageDrawable(ContextCompat.getDrawable(TangSdkApp.getAppContext(), R.drawable.gnet_ic_user_list_video_off));
                    }

                    // Sync takes priority: when it is on, the monitoring rule is not applied, so a
                    // synced non-speaker keeps a visible icon.
                    if (SyncService.get().isSyncOn()) {
                        //主讲正在视频推屏, 未同步的用户视频都不显示
                        if (!bean.isSync()) {
                            holder.imgVideo.setVisibility(View.INVISIBLE);
                        }
                    } else if (SyncService.get().isMonitorOn() && !bean.isRoleMainSpeaker()) {
                        //正在视频盯防, 非主讲都不显示
                        holder.imgVideo.setVisibility(View.INVISIBLE);
                    }


                } else {
                    holder.imgVideo.setVisibility(View.INVISIBLE);
                }
            }
            holder.imgVideo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is set on every bound row, hidden or not, so the callback fires
                    // only when the icon is visible at click time. getLayoutPosition is also read
                    // at click time, so it gives the row's current position.
                    if (v.getVisibility() == View.VISIBLE) {
                        getClickListener().onSyncVideoBtnClick(holder.getLayoutPosition(), bean);
                    }
                }
            });
        }
    }
}
