/*
 * Keeps chat history outside the conference screen by registering with the MainBusiness singleton
 * as a pre-conference sink and saving each chat message it is handed. start registers and then
 * calls the empty onStart, and stop deregisters. Each message is stored as either received or sent
 * from another terminal, depending on whether it is received for the current user's id, followed
 * by the sender's image path. The audio-selection and customized-data callbacks are no-ops.
 */
package com.cydelix;

import android.text.TextUtils;

import com.cydelix.client.bean.CbChatMessage;
import com.cydelix.client.bean.CbTangUser;
import com.cydelix.client.callbackBean.CbCustomizedData;
import com.cydelix.client.tangsdkwapper.MainBusiness;
import com.cydelix.core.base.ConfBasePresenter;
import com.cydelix.db.bean.BeanChatMessage;
import com.cydelix.db.bean.BeanChatUser;
import com.cydelix.db.dao.DaoChatMessage;
import com.cydelix.db.dao.DaoChatUser;
import com.cydelix.net.utils.LogUtil;

/**
 * 在大会页面之外预先注册的回调处理，负责保存聊天消息等数据。
 */
public class SdkBroadcastPreProcess extends ConfBasePresenter {

    @Override
    public void start() {
        // Registration is what routes the callbacks below to this object, so start must run before
        // any chat is expected here.
        MainBusiness.getInstance().addPreSinkConf(this);

        /** 大会前的初始化工作 加在这里 其实该方法没用*/
        onStart();
    }
    @Override
    public void stop() {

        MainBusiness.getInstance().removePreSinkConf();
    }
    @Override
    public void onStart() {
    }
    /**{@hide} 有新用户音频选看*/
    @Override
    public void onCbUserAudioSelected(CbTangUser user) {
    }

    /**{@hide} 有聊天消息被收到*/
    @Override
    public void onCbChatMessageReceived(CbChatMessage cbMessage) {
        LogUtil.i("TAG", "Message Received--->" + cbMessage.getMsgTime() + "----"
                + cbMessage.getMsgContent() + "----" + cbMessage.getSenderName() + "----" + cbMessage.getSenderId());

        // 收到的消息或发送出去的消息
        if (cbMessage.isRecvMsg(MainBusiness.getInstance().getconfMyUserId())) {
            // 由服务端收到聊天
            BeanChatMessage data = BeanChatMessage.initRecvMsg(cbMessage);
            DaoChatMessage.getInstance().insert(data);
        } else {
            // 由自己在其他终端发送的聊天
            BeanChatMessage data = BeanChatMessage.initSendMsgFromOtherTerm(cbMessage);
            DaoChatMessage.getInstance().insert(data);
        }
        /** 无论是收到还是发送出去的消息，都将其用户头像等信息插入 */
        CbTangUser tangUser = MainBusiness.getInstance().getUserByID(cbMessage.getSenderId());
        // Only senders with a non-empty image path get a user row; messages from other senders are
        // saved without one.
        if (!TextUtils.isEmpty(tangUser.getImagePath())) {
            BeanChatUser user = new BeanChatUser();
            user.setSenderId(cbMessage.getSenderId());
            user.setImagePath(tangUser.getImagePath());
            // This runs for every qualifying message, so a sender who posts three messages gets
            // three insert calls.
            DaoChatUser.getInstance().insert(user);
        }
    }

    /**{@hide} 收到自定义数据 */
    @Override
    public void onCbCustomizedDataReceived(CbCustomizedData customizedData) {

    }
    /**
     * Plain-string custom messages are ignored by this handler.
     */
    @Override
    public void onCbCustomizedMessageReceived(String message) {

    }

}
