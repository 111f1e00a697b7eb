/*
 * Runs the search screen's UI: the user types a keyword and presses the keyboard's search action,
 * which calls the presenter, and results come back through showDatas into the SearchAdapter.
 * Tapping a row toggles that contact in the shared ContactCollection, after which the row and the
 * strip of selected-contact chips are redrawn; tapping a chip removes that contact. The invite
 * button returns RESULT_OK to the calling activity unless the selection exceeds the login's PSTN
 * scale. The views are built once per fragment instance.
 */
package com.cydelix.tangmeeting.invitation.Search;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydelix.core.base.BaseFragment;
import com.cydelix.core.base.IPresenter;
import com.cydelix.db.bean.BeanContact;
import com.cydelix.net.http.resp.bean.ContactData;
import com.cydelix.reference.util.StringUtils;
import com.cydelix.tangmeeting.OnRecyclerViewItemClickAdapter;
import com.cydelix.tangmeeting.R;
import com.cydelix.tangmeeting.components.ClearEditText;
import com.cydelix.tangmeeting.invitation.ContactCollection.BeanCollection;
import com.cydelix.tangmeeting.invitation.ContactCollection.ContactCollection;
import com.cydelix.tangmeeting.invitation.Util.ThemeUtil;
import com.cydelix.tangmeeting.state.LoginContext;
import com.cydelix.tangmeeting.util.DisplayUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SearchFragment extends BaseFragment implements SearchContract.View, TextView.OnEditorActionListener {

    private SearchContract.Presenter mPresenter = null;

    private View mView = null;

    private RecyclerView list = null;

    private HorizontalScrollView scroll = null;

    ClearEditText et_search;

    private LinearLayout ll_selected = null;

    /**
     * Starts empty so the adapter has a list before any search; showDatas later replaces the
     * reference.
     */
    private List<BeanSearchItem> mDatas = null;

    private SearchAdapter mAdapter = null;


    private TextView emptyResultTv;


    public SearchFragment() {
    }


    public static SearchFragment newInstance() {
        Bundle args = new Bundle();
        SearchFragment fragment = new SearchFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept, so views, adapter and listeners are set up only on the first
        // call.
        if (mView == null) {
            mView = mInflater.inflate(R.layout.gnet_fragment_invitation_search, container, false);
            getViews();
            setViewsValue();
            setListeners();
        }
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    @Override
    protected void initData() {
        mDatas = new ArrayList<BeanSearchItem>();
        // Fills the base class's inflater that onCreateView uses, so initData has to run in
        // onCreate before any view is created.
        mInflater = this.getActivity().getLayoutInflater();
    }


    @Override
    protected void getViews() {
        et_search = (ClearEditText) mView.findViewById(R.id.et_search);
        list = (RecyclerView) mView.findViewById(R.id.list);
        scroll = (HorizontalScrollView) mView.findViewById(R.id.scroll);
        ll_selected = (LinearLayout) mView.findViewById(R.id.ll_selected);
        btn_invitation = (TextView) mView.findViewById(R.id.btn_invitation);
        emptyResultTv = (TextView) mView.findViewById(R.id.id_invitation_search_tv);
    }

    @Override
    protected void setViewsValue() {
        list.setHasFixedSize(true);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        list.setLayoutManager(mLayoutManager);

        mAdapter = new SearchAdapter(this.getActivity(), mDatas);
        list.setAdapter(mAdapter);

        Bundle bundle = this.getArguments();
        // Reads the isInvite flag the activity puts in the arguments; a missing key gives false,
        // the non-invitation mode.
        mAdapter.init(bundle.getBoolean("isInvite", false));

        // Draws chips for contacts already in ContactCollection when the screen opens.
        reDrawSelected(true);

        et_search.requestFocus();

        // Opens the soft keyboard from a Timer thread 500 ms after the search field takes focus.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                showInputMethodPanel();
            }
        }, 500);
    }

    @Override
    protected void setListeners() {
        // Shows a search key on the keyboard, whose action reaches onEditorAction.
        et_search.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        et_search.setOnEditorActionListener(this);

        btn_invitation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Blocks leaving with a selection larger than getConfscalePSTN: with a limit of
                // 10, an eleventh selected contact shows the alert instead of finishing.
                if (ContactCollection.getInstance().getContacts().size() > LoginContext.getInstance().getConfscalePSTN()) {
                    ThemeUtil.showAlertDialog(getActivity());
                } else {
                    Intent tempIntent = new Intent();
                    // The caller receives action=search with RESULT_OK; the selection itself stays
                    // in ContactCollection.
                    tempIntent.putExtra("action", "search");
                    getActivity().setResult(Activity.RESULT_OK, tempIntent);
                    getActivity().finish();
                }
            }
        });

        mAdapter.setOnItemViewClickListener(new OnRecyclerViewItemClickAdapter() {
            @Override
            public void onItemClick(View view, int position) {
                super.onItemClick(view, position);

                // Local contacts are converted to ContactData the same way the adapter does, so
                // toggling uses the same value the check mark is read with.
                ContactData tempData = null;
                BeanSearchItem tempItem = (BeanSearchItem) mAdapter.getItemAtPosition(position);
                if (tempItem.getType() == BeanSearchItem.TYPE_LOCAL) {
                    BeanContact tempContact = tempItem.getContact();
                    tempData = new ContactData(tempContact.getUserId(), tempContact.getName(), tempContact.getPhone(), tempContact.getEmail(), tempContact.getAvatar(), "", tempContact.getCompany());
                } else if (tempItem.getType() == BeanSearchItem.TYPE_SERVER) {
                    tempData = tempItem.getContactData();
                }
                final BeanCollection tempCollection = new BeanCollection(tempData);
                if (ContactCollection.getInstance().haveContact(tempCollection)) {
                    // Toggles membership: a selected contact is removed, an unselected one is
                    // added.
                    ContactCollection.getInstance().removeContact(tempCollection);
                } else {
                    ContactCollection.getInstance().addContact(tempCollection);
                }
                // Only the tapped row needs rebinding for its check mark; the chip strip is then
                // rebuilt and scrolled to its end.
                mAdapter.notifyItemChanged(position);
                reDrawSelected(true);

            }
        });

        mView.findViewById(R.id.id_address_search_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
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
        this.showDialog();
    }

    @Override
    public void cancelQsDialog() {
        this.cancelDialog();
    }

    @Override
    public void showDatas(final List<BeanSearchItem> beanSearchItems) {
        // Keeps the presenter's list as the current data. An empty list shows the empty-result
        // text and hides the list without passing it to the adapter, so the adapter keeps its
        // previous rows while hidden.
        mDatas = beanSearchItems;

        if (mDatas.size() <= 0) {
            emptyResultTv.setVisibility(View.VISIBLE);
            list.setVisibility(View.GONE);
        } else {
            emptyResultTv.setVisibility(View.GONE);
            list.setVisibility(View.VISIBLE);
            mAdapter.updateListView(mDatas);
        }
    }


    @Override
    public void setPresenter(SearchContract.Presenter presenter) {
        mPresenter = presenter;
    }


    /**
     * Rebuilds the selected-contact strip from scratch out of ContactCollection, one 35 dp square
     * chip per contact with a 5 dp left gap, then passes the invite button to ThemeUtil and, when
     * asked, scrolls the strip to its end.
     */
    public void reDrawSelected(boolean isNeedScrollToLast) {

        ll_selected.removeAllViews();
        for (final BeanCollection tempData : ContactCollection.getInstance().getContacts()) {
            TextView tx = new TextView(getActivity());
            tx.setGravity(Gravity.CENTER);
            // The tag carries the contact, so the click handler knows which one to remove.
            tx.setTag(tempData);
            tx.setTextColor(0xffffffff);
            tx.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            String userName = tempData.getName();
            if (StringUtils.isNotBlank(userName)) {

                String headString = StringUtils.substring(userName, 0, 1);
                tx.setText(headString);
                ThemeUtil.setHeadImage(tempData.getAvatar(),tx);

            }
            tx.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Object tag = v.getTag();
                    if (tag instanceof BeanCollection) {
                        BeanCollection beanCollection = (BeanCollection) tag;
                        // Removing through a chip does not scroll, and it rebinds every row
                        // because the removed contact's row position is not known here.
                        ContactCollection.getInstance().removeContact(beanCollection);
                        reDrawSelected(false);
                        mAdapter.notifyDataSetChanged();
                    }
                }
            });
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DisplayUtil.dip2px(getActivity(), 35), DisplayUtil.dip2px(getActivity(), 35));
            params.setMargins(DisplayUtil.dip2px(getActivity(), 5), 0, 0, 0);
            ll_selected.addView(tx, params);
        }

        ThemeUtil.controlInvitation(btn_invitation);

        if (isNeedScrollToLast)
            ThemeUtil.scrollToBottom(scroll, ll_selected);

    }

    TextView btn_invitation;

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        switch (actionId) {
            case EditorInfo.IME_ACTION_SEARCH:
                // Searches with the field's raw text; the presenter treats blank text as an empty
                // result.
                mPresenter.searchKeyWord(et_search.getText().toString());
                break;
            default:
                break;
        }
        // Returns true for every action, so the editor does not run its own handling of it.
        return true;
    }


}
