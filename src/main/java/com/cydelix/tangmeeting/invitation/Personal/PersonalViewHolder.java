/*
 * Looks up the child views of one contact row once per holder, so the adapter can bind them
 * without repeated findViewById calls. The adapter shows the catalog header and the two split
 * views for the first row of each letter, and the divider for every other row.
 */
package com.cydelix.tangmeeting.invitation.Personal;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydelix.tangmeeting.R;

/**
 * Desc: 个人通讯录子item的ViewHolder
 */

public class PersonalViewHolder extends RecyclerView.ViewHolder {
	public TextView tv_catalog;
	public ImageView image_select;
	public TextView tv_head;
	public TextView tv_contact;
	public View vlineSpite;
	public View vBottomSplit;
	public View vDevide;
	public ImageView id_contact_details_iv;

	public PersonalViewHolder(View itemView) {
		super(itemView);
		tv_catalog = (TextView) itemView.findViewById(R.id.tv_catalog);
		image_select = (ImageView) itemView.findViewById(R.id.image_select);
		tv_head = (TextView) itemView.findViewById(R.id.tv_head);
		tv_contact = (TextView) itemView.findViewById(R.id.tv_contact);
		vDevide = itemView.findViewById(R.id.vDevide);
		vlineSpite = itemView.findViewById(R.id.id_ping_yin_split_view);
		vBottomSplit = itemView.findViewById(R.id.id_id_ping_yin_split_bottom_view);
		id_contact_details_iv = (ImageView)itemView.findViewById(R.id.id_contact_details_iv);
	}
}
