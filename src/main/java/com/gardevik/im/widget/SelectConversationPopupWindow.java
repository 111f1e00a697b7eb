/*
 * Shows a popup menu titled with a conversation name that deletes one row from the conversation
 * list. Clicking the entry dismisses the popup. It then deletes the conversation whose "id" is
 * stored in the row map at position, and decides whether the tab's new-message icon can be hidden.
 * Finally it removes that row and refreshes the list. The activities and services it needs are
 * shared through the ActivityManagerUtil registry under string keys. A touch released above
 * pop_layout1 also closes the popup.
 */
package com.gardevik.im.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.gardevik.im.bean.Constants;
import com.gardevik.im.service.BroadcaseService;
import com.gardevik.im.service.SystemMessageService;
import com.gardevik.im.service.TalkService;
import com.gardevik.im.util.ActivityManagerUtil;
import com.gardevik.im.view.ConversationActivity;
import com.gardevik.im.view.MainTabActivity;
import com.gardevik.im.view.R;

public class SelectConversationPopupWindow extends PopupWindow {

	private View mMenuView;
	private LinearLayout ll_close_message;
	private TextView tv_title_message;

	/**
	 * position indexes conversationActivity.mMainBaseAdapter.mDataList, and that row's "id" value
	 * must be integer text because it goes through Integer.parseInt.
	 */
	public SelectConversationPopupWindow(final Activity context, String name,
			final int position) {
		super(context);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.close_conversation_message, null);
		 @SuppressWarnings("deprecation")
		int h = context.getWindowManager().getDefaultDisplay().getHeight();
		 @SuppressWarnings("deprecation")
		int w = context.getWindowManager().getDefaultDisplay().getWidth();
		tv_title_message = (TextView) mMenuView
				.findViewById(R.id.tv_title_message);
		tv_title_message.setText(name);
		ll_close_message = (LinearLayout) mMenuView
				.findViewById(R.id.ll_close_message);
		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体的高
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.mystyle);
		// 实例化一个ColorDrawable颜色为透明
		ColorDrawable dw = new ColorDrawable(0);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);

		ll_close_message.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The popup is closed before any deletion work, so it disappears even if a later
				// step throws.
				dismiss();
				ConversationActivity conversationActivity = (ConversationActivity) ActivityManagerUtil
						.getObject("ConversationActivity");
				//点删除，如果当前数组下标未超
				if(!conversationActivity.isIndexOutOfBounds(position)){
					// The bounds check guards against a position that went stale because the list
					// shrank after the popup was opened.
					TalkService talkService=(TalkService) ActivityManagerUtil.getObject("TalkService");
					
					//删除此会话
					talkService.deleteConversation(Integer.parseInt(conversationActivity.mMainBaseAdapter.mDataList.get(position).get("id").toString()));
					
					//判断是否还有消息，更新tab图标的显示
					BroadcaseService broadcaseService=(BroadcaseService)ActivityManagerUtil.getObject("BroadcaseService");
					// If no BroadcaseService is registered yet, one is built on the conversation
					// activity and registered under the same key, so later lookups reuse it.
					if(broadcaseService==null){
						broadcaseService = new BroadcaseService(conversationActivity);
						ActivityManagerUtil.putObject("BroadcaseService", broadcaseService);
					}
					 // SystemMessageService is looked up, or created and registered, the same way,
					 // because the icon check below needs it.
					 SystemMessageService systemMessageService = (SystemMessageService) ActivityManagerUtil
							   .getObject("SystemMessageService");
					   if (systemMessageService == null) {
						   systemMessageService = new SystemMessageService(conversationActivity);
						    ActivityManagerUtil.putObject("SystemMessageService",systemMessageService);
					   }
					   
					  //判断是否有新的广播
					  if((!broadcaseService.isNewMessage()||(talkService.getCountByType(Constants.currentPlatid,-1)==0))&&//判断是否有新的广播和是否还有广播
							 (!systemMessageService.isNewMessage(!Constants.currentOfflineMsgFin)||(talkService.getCountByType(Constants.currentPlatid,-2)==0))&&//判断是否有离线消息完毕为默认是false所以！
							 (!talkService.isNewMessage() ||(talkService.getCountByType(Constants.currentPlatid,0)==0))){//判断是否有聊天新消息和聊天消息
						    //隐藏新消息图标
						  MainTabActivity mainTabActivity=(MainTabActivity) ActivityManagerUtil.getObject("MainTabActivity");
						  // The icon is hidden only when each of the three checks passes: the
						  // broadcast-service check paired with count type -1, the system-service
						  // check paired with type -2, and the chat check paired with type 0. A
						  // check passes when its service reports no new message or its count for
						  // Constants.currentPlatid is zero. For example, a pending broadcast flag
						  // with one broadcast still stored keeps the icon visible.
						  mainTabActivity.hideNewImage();
					   }
					   
					   // The row is removed only after its id was read for the delete above,
					   // because the same position is used for both.
					   conversationActivity.mMainBaseAdapter.mDataList.remove(position);
					   //刷新列表
					   if(conversationActivity!=null){
					   conversationActivity.mMainBaseAdapter.notifyDataSetChanged();
					   conversationActivity.setBackgroundView();
					   conversationActivity.setTitle(true);
					   }
				}
			}
		});
		// mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		mMenuView.setOnTouchListener(new View.OnTouchListener() {

			// The touch y is relative to mMenuView, so a release above the top of pop_layout1
			// counts as outside the menu. Returning true consumes every touch on the content view.
			public boolean onTouch(View v, MotionEvent event) {

				int height = mMenuView.findViewById(R.id.pop_layout1).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height ) {
						dismiss();
					}
				}
				return true;
			}
		});
	}
}
