/*
 * MVP contract for the chat screen: intent extra keys, the Presenter operations for sending,
 * paging, avatars and read state, and the View callbacks that receive message lists.
 */
package com.cydelix.tangmeeting.chat;

import android.widget.ImageView;

import com.cydelix.core.base.IPresenter;
import com.cydelix.core.base.IView;
import com.cydelix.db.bean.BeanChatMessage;

import java.util.List;

public interface ChatContract {
    String ACTION_START_CHAT = "com.sellelor.uc.action.chat";
    /**
     * ChatActivity reads this extra with getLongExtra, so it must be put as a long.
     */
    String EXTRA_USER_ID = "userId";
    String EXTRA_ACCOUNT_APPLY_TIP_CLOSED = "accountApplyTipClosed";
    String EXTAR_ALLOW_CHAT = "allowChat";


    interface Presenter extends IPresenter {

        void sendChatMessage(String content);

        long getUserId();

        void loadMore(int pageIndex,int pageSize);

        void initPage(int pageIndex,int pageSize);

        /**
         * ChatActivity calls this from onCreate and onNewIntent and acts on the boolean in
         * neither.
         */
        boolean setUserId(long userId);

        void setAvatar(ImageView imageView, long userId,String photoUrl);

        void setReadFlag();
    }

    interface View extends IView<Presenter> {

        void clearSendEditBox();

        void loadMoreChat(List<BeanChatMessage> chatMessages);

        void initChatListView(List<BeanChatMessage> chatMessages);

        void appendChatListView(List<BeanChatMessage>  chatMessages);

        void appendChatListView(BeanChatMessage chatMessages);

        public void setTitle(String title);

        void closeChatPageByUserLeave();

        void showQsDialog();

        void cancelQsDialog();

        void showMessage(String message);
    }

}
