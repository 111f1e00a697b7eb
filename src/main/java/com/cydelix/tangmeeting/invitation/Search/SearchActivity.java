/*
 * Hosts the contact search screen: it places a SearchFragment in content_frame, builds the
 * SearchPresenter that wires itself to that fragment, and passes the optional isInvite extra to
 * both the presenter and the fragment's arguments.
 */
package com.cydelix.tangmeeting.invitation.Search;

import android.app.Fragment;
import android.os.Bundle;

import com.cydelix.core.base.BaseToolbarActivity;
import com.cydelix.tangmeeting.R;
import com.cydelix.tangmeeting.util.ActivityUtils;

public class SearchActivity extends BaseToolbarActivity {

    @Override
    protected int getContentLayoutID() {
        return R.layout.gnet_activity_invitation_search;
    }

    @Override
    protected void initViewsAndEvents() {
        Fragment mSearchFragment = getFragmentManager().findFragmentById(R.id.content_frame);
        // Reuses a SearchFragment already in content_frame, as after recreation, so a second one
        // is not added.
        if (!(mSearchFragment != null && mSearchFragment instanceof SearchFragment)) {
            mSearchFragment = SearchFragment.newInstance();
            ActivityUtils.addFragmentToActivity(getFragmentManager(), mSearchFragment, R.id.content_frame);
        }
        SearchPresenter mSearchPresenter = new SearchPresenter((SearchFragment) mSearchFragment, this);
        // Without the extra, the presenter and the adapter both keep their false default.
        if (getIntent().hasExtra("isInvite")) {
            boolean isInvite = getIntent().getBooleanExtra("isInvite", false);
            mSearchPresenter.setInvite(isInvite);

            Bundle bundle = mSearchFragment.getArguments();
            if (bundle == null) {
                bundle = new Bundle();
                mSearchFragment.setArguments(bundle);
            }
            bundle.putBoolean("isInvite", isInvite);
            // The fragment reads "isInvite" from its arguments in setViewsValue, so without this
            // extra the adapter falls back to false. This fills in the bundle set by
            // newInstance.
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the soft keyboard that the fragment opens on start.
        hideInputMethodPanel();
    }
}
