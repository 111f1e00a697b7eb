/*
 * Holder for received chat rows; it adds nothing to the base binding of content, sender, time and
 * date line.
 */
package com.cydelix.tangmeeting.chat.viewholder;

import android.view.View;

import com.cydelix.db.bean.BeanChatMessage;

/**
 * 接收方 视图
 */

public class ViewHolderRecv extends BaseChatViewHolder {
	private static final String tag = "ViewHolderRecv";

	public ViewHolderRecv(View itemView) {
		super(itemView);
	}

	@Override
	public void setContents(BeanChatMessage beanPre, BeanChatMessage bean) {
		super.setContents(beanPre, bean);
	}
}
