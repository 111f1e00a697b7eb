/*
 * Shows the local contacts in an indexed list with a side letter bar, lets the user toggle
 * contacts into the shared ContactCollection, and shows the current selection as a horizontal
 * strip of initials. On setup it asks the presenter to load contacts, which later arrive in
 * showDatas and replace the adapter's list. Changes to the selection from row taps, strip taps or
 * onResume go through reDrawSelected, which rebuilds the strip from ContactCollection and updates
 * the invite button. Confirming the invite, or returning from search, finishes the activity with
 * RESULT_OK and an action extra naming the source.
 */
package com.cydelix.tangmeeting.invitation.Personal;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydelix.core.base.BaseAppCompatFragment;
import com.cydelix.core.base.IPresenter;
import com.cydelix.db.bean.BeanContactLocal;
import com.cydelix.net.http.resp.bean.ContactData;
import com.cydelix.reference.util.StringUtils;
import com.cydelix.tangmeeting.OnRecyclerViewItemClickAdapter;
import com.cydelix.tangmeeting.R;
import com.cydelix.tangmeeting.components.AppBar;
import com.cydelix.tangmeeting.components.SideBar;
import com.cydelix.tangmeeting.invitation.ContactCollection.BeanCollection;
import com.cydelix.tangmeeting.invitation.ContactCollection.ContactCollection;
import com.cydelix.tangmeeting.invitation.Search.SearchActivity;
import com.cydelix.tangmeeting.invitation.Util.ThemeUtil;
import com.cydelix.tangmeeting.state.LoginContext;
import com.cydelix.tangmeeting.util.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Desc: 个人通讯录Fragment
 */

public class PersonalFragment extends BaseAppCompatFragment implements PersonalContract.View {
	private PersonalContract.Presenter mPresenter = null;
	private RecyclerView list = null;
	private SideBar sideBar = null;
	private HorizontalScrollView scroll = null;
	private LinearLayout ll_selected = null;
    private FrameLayout contentFl;
    private TextView emptyTv;
	private TextView btn_invitation = null;
	/**
	 * Starts as the empty list given to the adapter; showDatas replaces it with the loaded list.
	 */
	private List<BeanContactLocal> mDatas = null;
    private PersonalAdapter mAdapter = null;
    private AppBar mAppBar;

    public static PersonalFragment newInstance() {
        Bundle args = new Bundle();
        PersonalFragment fragment = new PersonalFragment();
        fragment.setArguments(args);
        return fragment;
    }

	@Override
	public void onResume() {
		super.onResume();
		// Rebuilds the strip each time the screen returns, so it matches the shared
		// ContactCollection as it stands now, including changes made while the fragment was
		// paused.
		reDrawSelected(true);
	}

	@Override
	protected int getContentViewLayout() {
		return R.layout.gnet_fragment_invitation_personal;
	}

	@Override
	protected View getLoadingTargetView() {
		return null;
	}

	@Override
	protected void initViewsAndEvents() {
        mInflater = getActivity().getLayoutInflater();
		mDatas = new ArrayList<>();
		list = (RecyclerView) rootView.findViewById(R.id.list);
		sideBar = (SideBar) rootView.findViewById(R.id.sideBar);
		scroll = (HorizontalScrollView) rootView.findViewById(R.id.scroll);
		ll_selected = (LinearLayout) rootView.findViewById(R.id.ll_selected);
        contentFl = (FrameLayout) rootView.findViewById(R.id.id_personal_content_fl);
        emptyTv = (TextView) rootView.findViewById(R.id.id_personal_empty_tv);
        mAppBar = (AppBar) rootView.findViewById(R.id.id_invitation_personal_app_bar);
		btn_invitation = (TextView) rootView.findViewById(R.id.btn_invitation);
        // 获取通讯录里联系人
        mPresenter.getLocalContracts();
		list.setHasFixedSize(true);
		RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
		list.setLayoutManager(layoutManager);
        // 加载适配器
        mAdapter = new PersonalAdapter(getActivity(), mDatas);
		list.setAdapter(mAdapter);
		reDrawSelected(true);// 加载选择的联系人列表
        mAppBar.setAppBarActionListener(new AppBar.AppBarActionListener() {
            @Override
            public void onUpButtonClicked() {
                getActivity().finish();
            }
        });
        // 设置适配器监听事件
        mAdapter.setOnItemViewClickListener(new OnRecyclerViewItemClickAdapter() {
            @Override
            public void onItemClick(View view, int position) {
                super.onItemClick(view, position);
                // The position comes from getLayoutPosition, so it indexes the adapter's current
                // list.
                BeanContactLocal tempItem = (BeanContactLocal) mAdapter.getItemAtPosition(position);
                final ContactData tempData = new ContactData(tempItem.getUserId(), tempItem.getName(), tempItem.getPhone(),
                        tempItem.getEmail(), tempItem.getAvatar(), "", tempItem.getCompany());
                // Toggles membership: a selected contact is removed and an unselected one added.
                // Then only this row is rebound, and the strip is rebuilt and scrolled to its end.
                BeanCollection collection = new BeanCollection(tempData);
                if (ContactCollection.getInstance().haveContact(collection)) { // 联系人组合包含有改联系人，删除该联系人
                    ContactCollection.getInstance().removeContact(collection);
                } else { // 不包含，则添加
                    ContactCollection.getInstance().addContact(collection);
                }
                mAdapter.notifyItemChanged(position);
                reDrawSelected(true);
            }
        });
        // 侧边栏监听事件，点击字母，列表滚动到该字母起始位置
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// Passes the letter's char code as the section; for example, touching B looks for
				// the first row whose upper-cased szm starts with B, and -1 leaves the list where
				// it is.
				int position = mAdapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					list.scrollToPosition(position);
				}
			}
		});
		btn_invitation.setOnClickListener(new View.OnClickListener() { // 点击邀请选择的联系人，进行邀请
			@Override
			public void onClick(View v) {
				// The selection size is capped by the login's getConfscalePSTN value; above it, an
				// alert is shown and the activity stays open.
				if (ContactCollection.getInstance().getContacts().size() > LoginContext.getInstance().getConfscalePSTN()) {
					ThemeUtil.showAlertDialog(getActivity());
				} else {
					Intent tempIntent = new Intent();
					// The result carries action personal, while the search path in
					// onActivityResult returns action search.
					tempIntent.putExtra("action", "personal");
					getActivity().setResult(Activity.RESULT_OK, tempIntent);
					getActivity().finish();
				}
			}
		});
		rootView.findViewById(R.id.id_layout_search_rl).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent tempIntent = new Intent(getActivity(), SearchActivity.class);
				tempIntent.putExtra("isInvite", true);
				// Request code 1 is matched in onActivityResult.
				startActivityForResult(tempIntent, 1);
			}
		});
	}

	@Override
	protected int getMode() {
		return 2;
	}

    @Override
    protected IPresenter getPresenter() {
        return mPresenter;
    }

	@Override
	public void showQsDialog() {
        showDialog();
	}

	@Override
	public void cancelQsDialog() {
        cancelDialog();
	}

	@Override
	public void showDatas(List<BeanContactLocal> datas) { // 显示联系人列表，不为空，则加载数据，否则，显示空页面
        // A null or empty result shows the empty text and leaves the adapter on its previous list.
        if (datas != null && !datas.isEmpty()) {
			contentFl.setVisibility(View.VISIBLE);
			emptyTv.setVisibility(View.GONE);
            mDatas = datas;
            mAdapter.updateListView(mDatas);
        } else {
            contentFl.setVisibility(View.GONE);
            emptyTv.setVisibility(View.VISIBLE);
        }
	}

    @Override
    public void setPresenter(@NonNull PersonalContract.Presenter presenter) {
        mPresenter = presenter;
    }
	
	/**
	 * 重新绘制已选联系人列表
	 */
	public void reDrawSelected(boolean isNeedScrollToLast) {
		// Clears and rebuilds the whole strip, so it follows ContactCollection in its iteration
		// order after every call.
		ll_selected.removeAllViews();
		for (BeanCollection tempData :
                ContactCollection.getInstance().getContacts()) {
			TextView tx = new TextView(getActivity());
			tx.setGravity(Gravity.CENTER);
			tx.setTag(tempData);
			tx.setTextColor(Color.WHITE);
			tx.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
			String name = tempData.getName();
			// A blank name gets no text or head image, but the chip is still added and can be
			// tapped to remove it.
			if (StringUtils.isNotBlank(name)) {
				String alais = StringUtils.substring(name, 0, 1);
				tx.setText(alais);
				ThemeUtil.setHeadImage(tempData.getAvatar(), tx);
			}
			tx.setOnClickListener(new View.OnClickListener() { // 点击头像，删除该选中联系人
				@Override
				public void onClick(View v) {
					Object tag = v.getTag();
					if (tag instanceof BeanCollection) {
						ContactCollection.getInstance().removeContact((BeanCollection) tag);
                        // Redraws without scrolling, since the removed chip may be anywhere in the
                        // strip. The full adapter refresh is needed because the chip does not know
                        // which row it came from.
                        reDrawSelected(false);
                        mAdapter.notifyDataSetChanged();
					}
				}
			});
			// Each chip is a 35 by 35 dp square with an 8 dp left gap, converted to pixels for
			// this display.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DisplayUtil.dip2px(getActivity(), 35), DisplayUtil.dip2px(getActivity(), 35));
			params.setMargins(DisplayUtil.dip2px(getActivity(), 8), 0, 0, 0);
            ll_selected.addView(tx, params);
		}
		// Runs after every rebuild so the invite button reflects the new selection.
		ThemeUtil.controlInvitation(btn_invitation);
		if (isNeedScrollToLast) {
			ThemeUtil.scrollToBottom(scroll, ll_selected);
		}
	}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful return from the search screen with action search is forwarded: this
        // activity then finishes with the same action, passing the result on to whatever started
        // it.
        if (Activity.RESULT_OK == resultCode && 1 == requestCode && data != null
                && data.hasExtra("action") && StringUtils.equals(data.getStringExtra("action"), "search")) {
            Intent tempIntent = new Intent();
            tempIntent.putExtra("action", "search");
            getActivity().setResult(Activity.RESULT_OK, tempIntent);
            getActivity().finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
