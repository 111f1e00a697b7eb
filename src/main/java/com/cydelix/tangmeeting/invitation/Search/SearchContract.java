/*
 * Defines the search screen's contract: the view shows or hides a progress dialog and displays
 * result lists, and the presenter runs keyword searches.
 */
package com.cydelix.tangmeeting.invitation.Search;

import com.cydelix.core.base.IPresenter;
import com.cydelix.core.base.IView;

import java.util.List;

public interface SearchContract {

    interface View extends IView<Presenter> {
        void showQsDialog();
        void cancelQsDialog();
        void showDatas(List<BeanSearchItem> datas);
    }

    interface Presenter extends IPresenter {

        void searchKeyWord(String etSearch);

    }
}
