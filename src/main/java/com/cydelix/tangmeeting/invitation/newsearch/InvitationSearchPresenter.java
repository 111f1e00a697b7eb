package com.cydelix.tangmeeting.invitation.newsearch;

import android.content.Context;

import com.cydelix.core.base.BasePresenter;
import com.cydelix.tangmeeting.invitation.Search.BeanSearchItem;
import com.cydelix.tangmeeting.invitation.Search.SearchContract;
import com.cydelix.tangmeeting.invitation.Search.SearchPresenter;

import java.util.List;

/**
 * The invitation search screen's presenter: the keyword search of SearchPresenter (the phone's
 * address book, then the directory server) in invite mode, so that only contacts with a phone
 * number are offered, with its results shown on InvitationSearchActivity.
 */
public class InvitationSearchPresenter extends BasePresenter implements InvitationSearchContract.Presenter {
    private final SearchPresenter search;

    public InvitationSearchPresenter(final InvitationSearchContract.View view, Context context) {
        // An adapter view that forwards the dialog and result calls to this screen's view. Its
        // setPresenter does nothing, so the screen keeps this presenter rather than the inner one.
        search = new SearchPresenter(new SearchContract.View() {
            @Override
            public void setPresenter(SearchContract.Presenter presenter) {
            }

            @Override
            public void showQsDialog() {
                view.showQsDialog();
            }

            @Override
            public void cancelQsDialog() {
                view.cancelQsDialog();
            }

            @Override
            public void showDatas(List<BeanSearchItem> datas) {
                view.showDatas(datas);
            }
        }, context);
        // Set before the view gets this presenter, so even the first search is limited to contacts
        // with a phone number.
        search.setInvite(true);
        view.setPresenter(this);
    }

    @Override
    public void searchKeyWord(String keyWord) {
        search.searchKeyWord(keyWord);
    }
}
