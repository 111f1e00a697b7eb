/*
 * Loads one chat session's messages from the local database and relays sends and incoming messages
 * between the conference SDK wrapper and the view. setUserId picks the session: "0" for the group
 * chat, otherwise the partner's id as a string. initPage and loadMore query on a new thread and
 * post the list to mHandler, which calls initChatListView for what 1 and loadMoreChat for what 2
 * on the handler's thread. Incoming SDK messages for the current session are re-read from the
 * database by cid and appended to the view.
 */
package com.cydelix.tangmeeting.chat;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.widget.ImageView;

import com.cydelix.client.bean.CbChatMessage;
import com.cydelix.client.bean.CbTangUser;
import com.cydelix.client.callbackBean.CbCustomizedData;
import com.cydelix.client.tangsdkwapper.MainBusiness;
import com.cydelix.core.base.ConfBasePresenter;
import com.cydelix.db.bean.BeanChatMessage;
import com.cydelix.db.dao.DaoChatMessage;
import com.cydelix.net.utils.LogUtil;
import com.cydelix.tangmeeting.R;
import com.cydelix.tangmeeting.util.CommonUtil;
import com.tang.gnettangsdk.CGNetTangSessionErrorInfo;

import java.util.List;

public class ChatPresenter extends ConfBasePresenter implements ChatContract.Presenter {
    public static final String TAG = "ChatPresenter";
    DaoChatMessage mDaoChatMessage = null;
    private final ChatContract.View mView;
    private Context mContext;
    /**
     * Stays -1 until setUserId accepts an id.
     */
    private long mUserId = -1;
    /**
     * "0" stands for the group session; this id selects database rows and filters incoming
     * messages.
     */
    private String mSessionID = "0";
    /**
     * The no-argument Handler binds to the looper of the thread that builds the presenter, which
     * is where the view callbacks run.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                List<BeanChatMessage> chatList = (List<BeanChatMessage>) msg.obj;
                LogUtil.i("TAG", "ChatPresenter-mSessionID--->" + mSessionID);
                mView.initChatListView(chatList);
            }
            if (msg.what == 2) {
                List<BeanChatMessage> chatList = (List<BeanChatMessage>) msg.obj;
                mView.loadMoreChat(chatList);
            }
        }
    };

    public ChatPresenter(@NonNull ChatContract.View loginView, Context context) {
        // Registers itself with the view, so the view's presenter is set as soon as this object
        // exists.
        mView = CommonUtil.checkNotNull(loginView, "mView cannot be null!");
        mView.setPresenter(this);
        mDaoChatMessage = DaoChatMessage.getInstance();
        mContext = context;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void sendChatMessage(String msgInfo) {

        // Outside a conference the send is dropped silently. While disconnected a resend toast is
        // shown. A non-zero SDK result is shown as an error, and only a successful send clears the
        // edit box.
        if (!MainBusiness.getInstance().isInConf()) {
            LogUtil.i(TAG, "Conference is end");
            return;
        }
        if(MainBusiness.getInstance().isDisconnect()) {
            mView.showMessage(mContext.getString(R.string.gnet_chat_resend_message));
            return;
        } else {
            int rtn = MainBusiness.getInstance().sendChatMessage(mSessionID,
                    msgInfo);

            if (rtn != 0) {
                mView.showMessage(String.format(mContext.getString(R.string.gnet_chat_retry), rtn));
                return;
            }
            mView.clearSendEditBox();
        }
    }

    @Override
    public void onCbUserAudioSelected(CbTangUser clUserInfo) {

    }

    @Override
    public void onCbUserRemoved(CbTangUser param) {
        super.onCbUserRemoved(param);
        LogUtil.i("LEOO", "onCbUserRemoved()" + param.getUserId());
    }

    @Override
    public void onCbChatMessageReceived(CbChatMessage param) {

        // The session id is computed relative to this user's own conference id before being
        // compared with the open session.
        String sessionId = param.getSessionId(MainBusiness.getInstance()
                .getconfMyUserId());
        if (mSessionID.equals(sessionId)) {

            // The message is expected to be in the database already and is looked up by cid; a
            // missing row is logged and not shown.
            BeanChatMessage data = mDaoChatMessage.selectByCid(param.getCid());
            if (data == null) {
                LogUtil.e("ChatPresenter", "onCbChatMessageReceived() not select from db,cid=" + param.getCid() + ",content=" + param.getMsgContent());
            } else {
                mView.appendChatListView(data);
            }
        }
    }

    @Override
    public void onCbSessionErrorHandle(CGNetTangSessionErrorInfo pErrorInfo) {

    }

    @Override
    public void onCbCustomizedDataReceived(CbCustomizedData customizedData) {

    }


    @Override
    public void onCbCustomizedMessageReceived(String customizedMessage) {

    }

    @Override
    public void initPage(final int offset, final int limit) {
        // The group session gets the "all" title, a private session gets the partner's name, and
        // an unknown partner leaves the title empty.
        String title = "";
        if (mSessionID.equals("0")) {
            title = mContext.getString(R.string.gnet_chat_all);
        } else {
            CbTangUser user = MainBusiness.getInstance().getUserByID(mUserId);
            if (user != null) {
                title = user.getUserName();
            }
        }
        mView.setTitle(title);
        // The database query runs off the calling thread, and its result returns through mHandler
        // with what 1.
        new Thread() {
            @Override
            public void run() {
                List<BeanChatMessage> chatList = mDaoChatMessage
                        .selectAllBySession(mSessionID, offset, limit);
                Message msg = Message.obtain();
                msg.what = 1;
                msg.obj = chatList;
                mHandler.sendMessage(msg);
            }
        }.start();
    }

    @Override
    public void loadMore(final int offset, final int limit) {
        new Thread() {
            @Override
            public void run() {
                List<BeanChatMessage> chatList = mDaoChatMessage
                        .selectAllBySession(mSessionID, offset, limit);
                Message msg = Message.obtain();
                msg.what = 2;
                msg.obj = chatList;
                mHandler.sendMessage(msg);
            }
        }.start();
    }

    @Override
    public void setAvatar(ImageView view, long userId, String name) {
    }

    @Override
    public void setReadFlag() {
        // Marks the whole current session as read, not just the rows on screen.
        mDaoChatMessage.updateReadFlag(mSessionID, true);
    }

    @Override
    public boolean setUserId(long userId) {
        // Rejects this user's own id, returning false and leaving the state unchanged. Ids of 0 or
        // below map to the group session "0"; for example, 1234 becomes session "1234".
        if (MainBusiness.getInstance().getconfMyUserId() != userId) {
            mUserId = userId;
            if (mUserId <= 0) {
                mSessionID = "0";
            } else {
                mSessionID = Long.toString(mUserId);
            }
            return true;
        }
        return false;
    }

    @Override
    public long getUserId() {
        return mUserId;
    }

}
