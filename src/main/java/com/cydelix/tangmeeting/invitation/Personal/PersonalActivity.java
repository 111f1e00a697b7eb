/*
 * Hosts the personal contact list screen. It reuses the fragment already in content_frame when
 * that is a PersonalFragment, and otherwise adds a new one. It then builds a PersonalPresenter,
 * whose constructor registers itself on the fragment; this must come before the fragment's
 * initViewsAndEvents calls getLocalContracts on it.
 */
package com.cydelix.tangmeeting.invitation.Personal;

import android.app.Fragment;

import com.cydelix.core.base.BaseToolbarActivity;
import com.cydelix.tangmeeting.R;
import com.cydelix.tangmeeting.util.ActivityUtils;

/**
 * Desc: 个人通讯录
 */

public class PersonalActivity extends BaseToolbarActivity {

    @Override
    protected int getContentLayoutID() {
        return R.layout.gnet_activity_invitation_personal;
    }

    @Override
    protected void initViewsAndEvents() {
        // 获取mFragment对象
        Fragment mFragment = getFragmentManager().findFragmentById(R.id.content_frame);
        if (mFragment == null || !(mFragment instanceof PersonalFragment)) {
            // 创建fragment
            mFragment = PersonalFragment.newInstance();
            ActivityUtils.addFragmentToActivity(getFragmentManager(), mFragment, R.id.content_frame);
        }
        // 创建presenter
        PersonalPresenter presenter = new PersonalPresenter((PersonalFragment) mFragment, this);
    }
}
