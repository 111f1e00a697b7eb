/*
 * MVP contract: the view shows and hides a progress dialog, renders search results and refreshes
 * the count; the presenter only runs keyword searches.
 */
package com.cydelix.tangmeeting.invitation.newsearch;

import com.cydelix.core.base.IPresenter;
import com.cydelix.core.base.IView;
import com.cydelix.tangmeeting.invitation.Search.BeanSearchItem;

import java.util.List;

public interface InvitationSearchContract {

    interface View extends IView<Presenter>{

        void showQsDialog();

        void cancelQsDialog();

        void showDatas(List<BeanSearchItem> list);

        void renderCount();
    }

    interface Presenter extends IPresenter{
        void searchKeyWord(String keyWord);
    }
}
