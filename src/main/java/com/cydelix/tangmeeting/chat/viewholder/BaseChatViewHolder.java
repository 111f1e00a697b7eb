/*
 * Base RecyclerView holder shared by the sent and received chat rows. The constructor binds the
 * common row views by id and caps the message width from the screen width held in the global
 * params. setContents unescapes the message HTML, passes it through EmojiManager to render /xx
 * codes as images, and fills in sender and time. It compares the message date with the previous
 * message's date to decide whether the date line shows.
 */
package com.cydelix.tangmeeting.chat.viewholder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydelix.TangSdkApp;
import com.cydelix.db.bean.BeanChatMessage;
import com.cydelix.tangmeeting.R;
import com.cydelix.tangmeeting.chat.StringEscapeUtil;
import com.cydelix.tangmeeting.chat.emoji.EmojiManager;
import com.cydelix.tangmeeting.chat.widget.CommonDateLineText;

/**
 * 聊天窗口, 接收or发送聊天内容, 包含数据和为实现该功能所需要的视图组件
 */

public abstract class BaseChatViewHolder extends RecyclerView.ViewHolder {
	public static final int UNREAD_FLAG_NONE = 0; // 无未读提示
	public static final int UNREAD_FLAG_SINGLE = 1; // 单人聊天模式
	public static final int UNREAD_FLAG_GROUP = 2; // 群聊模式（可显示未读人数）

	/**
	 * Only values from 0 to 2 are accepted, through setShowUnreadFlag.
	 */
	public int unreadFlag = UNREAD_FLAG_NONE;
	public TextView unreadsTV; // 未读人数/未读

	public ImageView userStatusImg; // 用户状态图标

	public View msgFromArea; // msg 中发出的人的信息 区域
	public TextView fromNameTV; // 姓名
	public TextView fromTimeTV; // 时间
	public ImageView msgAvatarImg; // 头像
	public TextView tmpHeaderView; // 临时头像的名字(即拿到的是名字，要根据一定规则生成头像，用该组件展示)

	public TextView msgContentTV;
	public TextView originMsgTimeTV; // 原来的发送时间

	public CommonDateLineText msgTimeTV; // 时间线
	public View msgContentArea; // 消息主题 区域

	public BaseChatViewHolder(View itemView) {
		super(itemView);
		unreadsTV = (TextView) itemView.findViewById(R.id.chat_unread_tv);
		msgFromArea = itemView.findViewById(R.id.chat_from_area);
		fromNameTV = (TextView) itemView.findViewById(R.id.chat_from_name_tv);
		fromTimeTV = (TextView) itemView.findViewById(R.id.chat_from_time_tv);
		msgAvatarImg = (ImageView) itemView.findViewById(R.id.common_portrait_iv);
		tmpHeaderView = (TextView) itemView.findViewById(R.id.tmpHeaderView);
		msgContentTV = (TextView) itemView.findViewById(R.id.chat_msg_content_tv);
		msgTimeTV = (CommonDateLineText) itemView.findViewById(R.id.common_time_line_view);
		msgContentArea = itemView.findViewById(R.id.gnet_chat_msg_content_area);

		// 设置最大显示宽度
		Integer screenWidth = TangSdkApp.getGlobalParams().getAsInteger("global_screen_widthpx");
		// Leaves the layout width in place when the stored width is missing or 400 px or less. For
		// example, a 1080 px screen at density 3 gets 1080 − 360 = 720 px.
		if (screenWidth != null && screenWidth > 400) {
			int contentWidth = screenWidth - (int) convertDipToPx(120);
			msgContentTV.setMaxWidth(contentWidth);
		}

	}

	/**
	 * 设置含表情的消息内容
	 * @param bean
	 */
	public void setContents(BeanChatMessage beanPre, BeanChatMessage bean) {

		// 解析聊天内容中表情并设置
		Context context = msgContentTV.getContext();
		// Unescaping runs before emoji matching so that the patterns see the original characters.
		String text = StringEscapeUtil.unescapeHtml(bean.getMsgContent());//转意字符 转回为原字符

		SpannableString spString = EmojiManager.getInstance().stringToExpression(context, text);
		msgContentTV.setText(spString);

		// 设置姓名和时间
		fromNameTV.setText(bean.getSenderName());
		fromTimeTV.setText(bean.getMsgTime());

		// 与上一条消息同一天时不显示时间线
		if (beanPre != null && beanPre.getMsgDate().equals(bean.getMsgDate())) {
			msgTimeTV.setVisibility(View.GONE);
		} else {
			msgTimeTV.setText(bean.getMsgDate());
			msgTimeTV.setVisibility(View.VISIBLE);
		}
	}

	// 像素转换
	public static float convertDipToPx(float fDip) {
		// Uses the application context's display metrics, so it works without a view.
		float fPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				fDip, TangSdkApp.getAppContext().getResources()
						.getDisplayMetrics());
		return fPx;
	}

	public void setShowUnreadFlag(int flag) {
		// Out-of-range flags are ignored and the current value is kept.
		if (flag >= UNREAD_FLAG_NONE && flag <= UNREAD_FLAG_GROUP) {
			unreadFlag = flag;
		}
	}
}
