/*
 * Shows a popup menu for a single chat message with copy, relay and delete entries. The operation
 * string decides which entries are visible. Delete works on TalkActivity when type is 0 and on
 * TalkHistoryActivity when type is 1, both fetched from ActivityManagerUtil. In either case it
 * deletes the message by the row's id and reloads the adapter list. It then recounts the remaining
 * messages for the same platform, employee and group. If any remain, it rewrites the conversation
 * preview with media tags turned into placeholders; if none remain, it deletes the conversation.
 */
package com.gardevik.im.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.gardevik.im.util.ActivityManagerUtil;
import com.gardevik.im.util.XmlUtil;
import com.gardevik.im.view.R;
import com.gardevik.im.view.TalkActivity;
import com.gardevik.im.view.TalkHistoryActivity;
import com.socks.library.KLog;

/**
 * 消息操作菜单
 */
public class SelectTalkPopupWindow extends PopupWindow {

	private View mMenuView;
	private LinearLayout ll_copy_talkmessage;
	private LinearLayout ll_relay_talkmessag;
	private LinearLayout ll_del_talkmessage;
	private TextView tv_title_talkmessage;
	/**
	 * @param context
	 * @param content
	 *            复制消息内容
	 * @param name
	 *            操作消息标题
	 * @param position
	 *            消息在列表中的位置
	 * @param operation
	 *            操作类别
	 * @param type
	 *            0会话界面操作 1查看会话记录界面操作
	 */
	public SelectTalkPopupWindow(final Activity context,
			final String content, String name, final int position,
			String operation, final int type) {
		// The content argument is only used by the copy entry, and position indexes the chosen
		// activity's mBaseAdapter.mDataList.
		super(context);
		KLog.e("SelectTalkPopupWindow");
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.close_talk_message, null);
    	 @SuppressWarnings("deprecation")
		int h = context.getWindowManager().getDefaultDisplay().getHeight();
    	 @SuppressWarnings("deprecation")
		int w = context.getWindowManager().getDefaultDisplay().getWidth();
        tv_title_talkmessage=(TextView) mMenuView.findViewById(R.id.tv_title_talkmessage);
        tv_title_talkmessage.setText(name);
		ll_copy_talkmessage = (LinearLayout) mMenuView
				.findViewById(R.id.ll_copy_talkmessage);
		ll_relay_talkmessag = (LinearLayout) mMenuView
				.findViewById(R.id.ll_relay_talkmessage);
		ll_del_talkmessage = (LinearLayout) mMenuView
				.findViewById(R.id.ll_del_talkmessage);
		// "Delete" hides copy and keeps relay and delete. "CopyDelete" hides relay and shows copy.
		// Any other value keeps the layout's own visibility. operation must not be null, since
		// equals is called on it.
		if(operation.equals("Delete")){
			ll_copy_talkmessage.setVisibility(View.GONE);
		}else if(operation.equals("CopyDelete")){
			ll_relay_talkmessag.setVisibility(View.GONE);
			ll_copy_talkmessage.setVisibility(View.VISIBLE);
		}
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

		ll_copy_talkmessage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dismiss();
				// This is the older android.text ClipboardManager, whose setText stores content as
				// plain text.
				ClipboardManager clipboard = (ClipboardManager) context
						.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
				clipboard.setText(content);
			}
		});

		ll_relay_talkmessag.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dismiss();
				KLog.e("转存");
			}
		});

		ll_del_talkmessage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dismiss();
				// type picks which activity's list and service are used. Any value other than 0 or
				// 1 only dismisses the popup.
				if(type==0){
				//点删除，调取当前数组，再把该列表发到adapter
				TalkActivity talkActivity = (TalkActivity) ActivityManagerUtil
						.getObject("TalkActivity");
				//先删除消息
				talkActivity.mTalkService.deleteTalkhistoryById(Integer
						.parseInt(talkActivity.mBaseAdapter.mDataList.get(
								position).get("id").toString()));
				//获取新数组
				talkActivity.mBaseAdapter.mDataList=talkActivity.getData(1018);
				//刷新adapter列表
				talkActivity.mBaseAdapter.notifyDataSetInvalidated();
				// The count is read after the delete, so it reflects the messages that remain. For
				// example, deleting the only message gives 0, and the conversation is removed
				// below.
				int count = talkActivity.mTalkService.getCount(talkActivity.mPlatId,
						talkActivity.mEmployee_id, talkActivity.mGrouptype);
				// The conversation id is looked up with the same platform, employee and group
				// triple as the count, so the update or delete targets this chat.
				int conversation_id = talkActivity.mTalkService.getConversationByEmployee(
						talkActivity.mPlatId,talkActivity. mEmployee_id,
						talkActivity.mGrouptype);
				//删除消息后修改会话内容
				if (count > 0) {
					String msg =talkActivity.mTalkService.getTalkHistoryContent(
							talkActivity.mPlatId,talkActivity.mEmployee_id, talkActivity.mGrouptype);
					// Each tag pair is replaced only when both its opening and closing markers
					// occur. The regexes are non-greedy, so each tagged span matches on its own. A
					// null msg skips all four rewrites and is passed through as is.
					if (msg != null && msg.indexOf("[ekimg]") != -1
							&& msg.indexOf("[/ekimg]") != -1) {
						msg = XmlUtil.getRegexpString("\\[ekimg\\](.+?)\\[/ekimg\\]",
								msg, "[图片]");
					}
					if (msg != null && msg.indexOf("[eksound]") != -1
							&& msg.indexOf("[/eksound]") != -1) {
						msg = XmlUtil.getRegexpString(
								"\\[eksound\\](.+?)\\[/eksound\\]", msg, "[语音]");
					}
					if (msg != null && msg.indexOf("[ekfile]") != -1
							&& msg.indexOf("[/ekfile]") != -1) {
						msg = XmlUtil.getRegexpString(
								"\\[ekfile\\](.+?)\\[/ekfile\\]", msg, "[文件]");
					}
					if (msg != null && msg.indexOf("[ekmdir]") != -1
							&& msg.indexOf("[/ekmdir]") != -1) {
						msg = XmlUtil.getRegexpString(
								"\\[ekmdir\\](.+?)\\[/ekmdir\\]", msg, "[文件夹]");
					}
					talkActivity.mTalkService.updataConversationContentById(msg,
							conversation_id);
				}
				// Only a count of exactly zero deletes the conversation. A negative count neither
				// updates nor deletes it.
				if(count==0){
				//如果聊天消息删完了，则把会话一起删除
				talkActivity.mTalkService.deleteConversation(conversation_id);
				}
				}else if(type==1){
					//点删除，调取当前数组，再把该列表发到adapter
					TalkHistoryActivity talkHistoryActivity = (TalkHistoryActivity) ActivityManagerUtil
							.getObject("TalkHistoryActivity");
					//先删除消息
					talkHistoryActivity.mTalkService.deleteTalkhistoryById(Integer
							.parseInt(talkHistoryActivity.mBaseAdapter.mDataList.get(
									position).get("id").toString()));
					//获取新数组
					talkHistoryActivity.mBaseAdapter.mDataList=talkHistoryActivity.getData();
					//刷新adapter列表
					talkHistoryActivity.mBaseAdapter.notifyDataSetInvalidated();
					// This mirrors the type 0 branch against TalkHistoryActivity, except that the
					// list is reloaded with getData() and no argument.
					int count = talkHistoryActivity.mTalkService.getCount(talkHistoryActivity.mPlatId,
							talkHistoryActivity.mEmployee_id, talkHistoryActivity.mGrouptype);
					int conversation_id = talkHistoryActivity.mTalkService.getConversationByEmployee(
							talkHistoryActivity.mPlatId,talkHistoryActivity. mEmployee_id,
							talkHistoryActivity.mGrouptype);
					//删除消息后修改会话内容
					if (count > 0) {
						String msg =talkHistoryActivity.mTalkService.getTalkHistoryContent(
								talkHistoryActivity.mPlatId,talkHistoryActivity.mEmployee_id, talkHistoryActivity.mGrouptype);
						if (msg != null && msg.indexOf("[ekimg]") != -1
								&& msg.indexOf("[/ekimg]") != -1) {
							msg = XmlUtil.getRegexpString("\\[ekimg\\](.+?)\\[/ekimg\\]",
									msg, "[图片]");
						}
						if (msg != null && msg.indexOf("[eksound]") != -1
								&& msg.indexOf("[/eksound]") != -1) {
							msg = XmlUtil.getRegexpString(
									"\\[eksound\\](.+?)\\[/eksound\\]", msg, "[语音]");
						}
						if (msg != null && msg.indexOf("[ekfile]") != -1
								&& msg.indexOf("[/ekfile]") != -1) {
							msg = XmlUtil.getRegexpString(
									"\\[ekfile\\](.+?)\\[/ekfile\\]", msg, "[文件]");
						}
						if (msg != null && msg.indexOf("[ekmdir]") != -1
								&& msg.indexOf("[/ekmdir]") != -1) {
							msg = XmlUtil.getRegexpString(
									"\\[ekmdir\\](.+?)\\[/ekmdir\\]", msg, "[文件夹]");
						}
						talkHistoryActivity.mTalkService.updataConversationContentById(msg,
								conversation_id);
					}
					if(count==0){
					//如果聊天消息删完了，则把会话一起删除
					talkHistoryActivity.mTalkService.deleteConversation(conversation_id);
					}
				}
			}
		});

		// 点击选择框外面则销毁弹出框
		mMenuView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// This uses the same outside-tap rule as the conversation popup, measured against
				// pop_layout2.
				int height = mMenuView.findViewById(R.id.pop_layout2).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				return true;
			}
		});

	}
}
