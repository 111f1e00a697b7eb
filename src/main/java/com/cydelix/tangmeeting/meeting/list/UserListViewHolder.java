/*
 * Holds the child views of one user-list row so that an adapter can bind each field directly. All
 * lookups happen once, in the constructor.
 */
package com.cydelix.tangmeeting.meeting.list;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydelix.tangmeeting.R;

public class UserListViewHolder extends RecyclerView.ViewHolder {
    public TextView txtUserName;
    public ImageView imgUserPhoto;
    public ImageView imgVideo;
    public ImageView imgVoice;
    public TextView txtHostSpeaker;
    public TextView txtCallResult;
    public ImageView mDotView;
    public ImageView imgClientType;

    /**
     * The row layout must contain each of these ids; findViewById returns null for a missing id,
     * and that field then stays null.
     */
    public UserListViewHolder(View itemView) {
        super(itemView);

        txtUserName = (TextView) itemView.findViewById(R.id.txt_user_name);
        imgUserPhoto = (ImageView) itemView.findViewById(R.id.img_user_photo);
        imgVideo = (ImageView) itemView.findViewById(R.id.img_video);
        imgVoice = (ImageView) itemView.findViewById(R.id.img_voice);
        txtHostSpeaker = (TextView) itemView.findViewById(R.id.txt_host_speaker_text);
        txtCallResult = (TextView) itemView.findViewById(R.id.txt_call_result);
        mDotView = (ImageView) itemView.findViewById(R.id.id_user_list_item_dot);
        imgClientType = (ImageView) itemView.findViewById(R.id.img_client_type);
    }
}
