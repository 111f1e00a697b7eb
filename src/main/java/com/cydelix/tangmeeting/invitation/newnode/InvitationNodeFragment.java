/*
 * Shows one level of an enterprise contact tree for picking meeting invitees, reading the node id,
 * node name and a checked flag from its arguments and listing the node's departments and contacts
 * through an InvitationAdapter. The presenter loads rows into showDatas and reports department
 * picks back through renderDepartmentChoose. Picks are kept in the ContactCollection singleton,
 * and EventBus events keep the counter and department checkmarks up to date. The invite button
 * goes through a UserState: the formal state finishes the activity with action "node", and the
 * trial state shows an apply dialog. setPresenter must be called before onCreateView, because
 * setViewsValue calls the presenter at once.
 */
package com.cydelix.tangmeeting.invitation.newnode;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydelix.TangSdkApp;
import com.cydelix.core.base.BaseFragment;
import com.cydelix.core.base.IPresenter;
import com.cydelix.net.http.resp.bean.ContactData;
import com.cydelix.reference.util.StringUtils;
import com.cydelix.tangmeeting.R;
import com.cydelix.tangmeeting.bean.BeanInvitation;
import com.cydelix.tangmeeting.components.AppBar;
import com.cydelix.tangmeeting.dialog.ApplyDialog;
import com.cydelix.tangmeeting.dialog.ApplyedDialog;
import com.cydelix.tangmeeting.invitation.ContactCollection.BeanCollection;
import com.cydelix.tangmeeting.invitation.ContactCollection.ContactCollection;
import com.cydelix.tangmeeting.invitation.InvitationAdapter;
import com.cydelix.tangmeeting.invitation.InvitationFragment;
import com.cydelix.tangmeeting.invitation.Util.ThemeUtil;
import com.cydelix.tangmeeting.invitation.newsearch.InvitationSearchActivity;
import com.cydelix.tangmeeting.invitation.selected.AllSelectedContactsActivity;
import com.cydelix.tangmeeting.rxbus.event.DelInvitationEvent;
import com.cydelix.tangmeeting.rxbus.event.InvitationCountEvent;
import com.cydelix.tangmeeting.rxbus.event.TrailUserStateEvent;
import com.cydelix.tangmeeting.state.LimitCountContext;
import com.cydelix.tangmeeting.state.LoginContext;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class InvitationNodeFragment extends BaseFragment implements InvitationNodeContract.View {
    /**
     * Shown as the app bar title; stays empty when the arguments carry no name.
     */
    private String mNodeName = "";
    /**
     * Node 0 is the top level; the presenter compares against it to skip a lone first-level
     * department.
     */
    private int mNodeId = 0;
    private View mView;
    private TextView btn_invitation;
    /**
     * Checked state of the department this screen was opened from; showDatas copies it onto every
     * row.
     */
    private boolean isChecked;
    /**
     * Remaining PSTN slots, set by renderCount; a negative value means the selection exceeds the
     * limit.
     */
    private int limitCount;
    private TextView showCountTv;
    private PathMeasure mPathMeasure;
    private RelativeLayout rootRl;
    /**
     * Reused buffer that PathMeasure.getPosTan fills with the animated view's x and y on each
     * frame.
     */
    private float[] mCurrentPosition = new float[2];
    /**
     * Starts as the formal state; onUserIsTrail may replace it with a trial state.
     */
    private UserState userState = new FormalUserState();
    private InvitationNodeContract.Presenter mPresenter;
    private ListView list;
    private InvitationAdapter mAdapter;
    private List<BeanInvitation> mDatas;
    private AppBar mAppBar;


    /**
     * 新建实例
     *
     * @param node_id
     * @param node_name
     */
    public static InvitationNodeFragment newInstance(int node_id, String node_name, boolean isChecked) {
        // The keys written here must match the ones onCreate reads back.
        Bundle arguments = new Bundle();
        arguments.putString("node_name", node_name);
        arguments.putInt("node_id", node_id);
        arguments.putBoolean("isChecked", isChecked);
        InvitationNodeFragment fragment = new InvitationNodeFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * 接收参数
     *
     * @param savedInstanceState
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // The containsKey checks keep the field defaults when a key is absent; getBoolean
            // already falls back to false.
            if (bundle.containsKey("node_id")) {
                mNodeId = bundle.getInt("node_id");
            }

            if (bundle.containsKey("node_name")) {
                mNodeName = bundle.getString("node_name");
            }

            isChecked = bundle.getBoolean("isChecked");
        }
        // Must run before onCreateView, which uses mInflater, and before setViewsValue hands
        // mDatas to the adapter.
        initData();
        // Registered here and unregistered in onDestroy; the sticky TrailUserStateEvent handler
        // runs straight away if such an event was posted earlier.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached, so views and listeners are set up only the first time the
        // view is created.
        if (mView == null) {
            mView = mInflater.inflate(R.layout.gnet_fragment_node_invitation, container, false);
            getViews();
            // setViewsValue must run before setListeners, which attaches listeners to the adapter
            // created there.
            setViewsValue();
            setListeners();
        }
        return mView;
    }

    @Override
    protected void initData() {
        mInflater = getActivity().getLayoutInflater();
        mDatas = new ArrayList<>();

    }

    @Override
    protected void getViews() {
        mAppBar = (AppBar) mView.findViewById(R.id.id_node_app_bar);
        list = (ListView) mView.findViewById(R.id.list);
        btn_invitation = (TextView) mView.findViewById(R.id.id_invitation_count_choose_tv);
        showCountTv = (TextView) mView.findViewById(R.id.id_invitation_count_show_tv);
        rootRl = (RelativeLayout) mView.findViewById(R.id.id_invitation_node_rl);
    }

    @Override
    protected void setViewsValue() {
        mAppBar.setTitle(mNodeName);
        // Calls back into renderCount, so limitCount is set before any department can be chosen.
        mPresenter.getCollectionContactCount();
        mAdapter = new InvitationAdapter(getActivity(), mDatas, isChecked);
        list.setAdapter(mAdapter);
        // Loads asynchronously; the rows arrive later through showDatas.
        mPresenter.getEnterpriseContacts(mNodeId);
    }

    @Override
    protected void setListeners() {
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only type 1 rows (departments) open a child screen; contact rows are handled by
                // the adapter's personal listener.
                BeanInvitation tempItem = (BeanInvitation) parent.getItemAtPosition(position);
                if (tempItem != null) {
                    if (tempItem.getType() == 1) {//部门
                        Intent tempIntent = new Intent(getActivity(), InvitationNodeActivity.class);
                        tempIntent.putExtra("node_id", tempItem.getmNode().getNode_id());
                        tempIntent.putExtra("node_name", tempItem.getmNode().getName());
                        tempIntent.putExtra("isChecked", tempItem.isChecked());
                        // Request code 1 is shared by the department, search and selected-contacts
                        // screens, and onActivityResult handles all three the same way.
                        startActivityForResult(tempIntent, 1);
                    }
                }
            }
        });

        btn_invitation.setOnClickListener(new View.OnClickListener() { //邀请参会
            @Override
            public void onClick(View v) {
                // What this does depends on the state currently installed: finishing with the
                // selection, or an apply dialog.
                userState.invite();
            }
        });

        mView.findViewById(R.id.id_layout_search_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent tempIntent = new Intent(getActivity(), InvitationSearchActivity.class);
                startActivityForResult(tempIntent, 1);
            }
        });
        mAdapter.setChooseListener(new InvitationAdapter.IChooseAllDepartmentListener() {
            @Override
            public void chooseDepart(int position, int node_id) {
                // The current limitCount goes with the request so the presenter can pass the
                // remaining capacity to the server.
                mPresenter.chooseDepartment(position, node_id, limitCount);
            }
        });

        showCountTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selected-contacts screen opens only when the collection holds at least one
                // contact.
                int inviteCount = ContactCollection.getInstance().getContacts().size();
                if (inviteCount > 0) {
                    Intent intent = new Intent(getActivity(), AllSelectedContactsActivity.class);
                    startActivityForResult(intent, 1);
                }
            }
        });
        mAdapter.setChoosePersonalListener(new InvitationAdapter.IChoosePersonalListener() {
            @Override
            public void choosePersonal(TextView animTv, final int position) {
                // addCart only plays the fly-to-counter animation; nothing in this listener writes
                // to ContactCollection.
                ContactData data = mAdapter.getItem(position).getmContact();
                if (data != null) {
                    addCart(animTv, data.getAvatar(), data.getName());
                }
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
    public void showToast(String string) {
        super.showToast(string);
    }

    /**
     * 刷新列表
     *
     * @param data
     */
    @Override
    public void showDatas(List<BeanInvitation> data) {
        // A null list is ignored, and the rows already shown stay as they were.
        if (data != null) {
            for (BeanInvitation bean : data) {
                bean.setChecked(isChecked);
                // When the parent is unchecked, each department looks itself up by its id as a
                // string, so node_id 12 is checked only if hasNode("12") is true.
                if (!isChecked && bean.getType() == 1) {
                    bean.setChecked(ContactCollection.getInstance().hasNode(bean.getmNode().getNode_id() + ""));
                }
            }
            mAdapter.updateListView(data);
        }
    }

    @Override
    public void renderCount() {
        // Example: 3 picked, InvitationFragment.joinUserCount 2 and a PSTN scale of 10 show "5/10"
        // and leave limitCount at 5.
        int inviteCount = ContactCollection.getInstance().getInvitationContractSet().size();
        // Inviting stays disabled until at least one contact is picked.
        btn_invitation.setEnabled(inviteCount > 0 ? true : false);
        int totalCount = inviteCount + InvitationFragment.joinUserCount;
        showCountTv.setText(String.valueOf(totalCount + "/" + LoginContext.getInstance().getConfscalePSTN()));
        limitCount = LoginContext.getInstance().getConfscalePSTN() - totalCount;
    }

    @Override
    public void renderDepartmentChoose(int position) {
        // This local shadows the field and holds the state before the toggle, so !isChecked means
        // the row has just become checked.
        boolean isChecked = mAdapter.getItem(position).isChecked();
        mAdapter.getItem(position).setChecked(!isChecked);
        mAdapter.notifyDataSetChanged();
        //存储这条数据
        BeanInvitation beanInvitation = mAdapter.getItem(position);
        int node_id = beanInvitation.getmNode().getNode_id();

        BeanCollection beanCollection = new BeanCollection();
        beanCollection.setNode_id(node_id + "");
        beanCollection.setName(beanInvitation.getmNode().getName());
        // Newly checked departments are added by node id and name; unchecked ones are removed
        // using the same id.
        if (!isChecked) {
            ContactCollection.getInstance().addNode(beanCollection);
        } else {
            ContactCollection.getInstance().removeContact(beanCollection);
        }
        //跟新显示的总数
        EventBus.getDefault().post(new InvitationCountEvent());

    }

    @Override
    public void setPresenter(@NonNull InvitationNodeContract.Presenter presenter) {
        mPresenter = presenter;
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateInvitationCount(InvitationCountEvent event) {
        if (event != null) {
            renderCount();
        }
    }

    /**
     * 由于联系人有可能被删掉，所以需要重新判断是否选中
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void departmentChange(DelInvitationEvent event) {
        if (event != null) {
            if (mAdapter != null) {
                // This local list shadows the ListView field; only department rows are
                // re-evaluated, and contact rows keep their state.
                List<BeanInvitation> list = mAdapter.getList();
                for (BeanInvitation bean : list) {
                    if (bean.getType() == 1) {
                        bean.setChecked(ContactCollection.getInstance().hasNode(bean.getmNode().getNode_id() + ""));
                    }
                }
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For any of the three actions the screen finishes with the same action, so each stacked
        // node screen passes the result up in turn.
        if (Activity.RESULT_OK == resultCode) {
            if (1 == requestCode) {
                if (data != null && data.hasExtra("action")) {
                    String action = data.getStringExtra("action");
                    if (StringUtils.equals(action, "node")) {
                        Intent tempIntent = new Intent();
                        tempIntent.putExtra("action", "node");
                        getActivity().setResult(Activity.RESULT_OK, tempIntent);
                        getActivity().finish();
                    } else if (StringUtils.equals(action, "search")) { //回退到搜索界面
                        Intent tempIntent = new Intent();
                        tempIntent.putExtra("action", "search");
                        getActivity().setResult(Activity.RESULT_OK, tempIntent);
                        getActivity().finish();
                    } else if (TextUtils.equals(action, "all_selected_contacts")) {
                        Intent tempIntent = new Intent();
                        tempIntent.putExtra("action", "all_selected_contacts");
                        getActivity().setResult(Activity.RESULT_OK, tempIntent);
                        getActivity().finish();
                    }
                }
            }
        }
        // super is called for every result, handled or not.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void doInvite() {
        // Only an overflow blocks the invite; with scale 10 and 11 people, limitCount is -1 and
        // the limit dialog appears, while exactly 10 still finishes.
        if (limitCount < 0) {
            LimitCountContext.getInstance().showMaxInvitePSTNDialog(getActivity());
        } else {
            Intent tempIntent = new Intent();
            tempIntent.putExtra("action", "node");
            getActivity().setResult(Activity.RESULT_OK, tempIntent);
            getActivity().finish();
        }
    }

    public void setUserState(UserState userState) {
        this.userState = userState;
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onUserIsTrail(TrailUserStateEvent event) {
        // The trial state is installed only when the command line enables the trial apply flow;
        // otherwise the formal state stays.
        if (TangSdkApp.getmCmdLine().isShowTrailApply()) {
            setUserState(new TrailUserState(event.isApplyed()));
        }
    }

    /**
     * The invite strategy swapped by setUserState; the button click always calls whichever state
     * is current.
     */
    private interface UserState {
        void invite();
    }

    private class FormalUserState implements UserState {
        @Override
        public void invite() {
            doInvite();
        }
    }

    private class TrailUserState implements UserState {

        /**
         * Whether the user has already applied, taken from the event when the state was created.
         */
        private boolean applyed;

        public TrailUserState(boolean applyed) {
            this.applyed = applyed;
        }

        @Override
        public void invite() {
            showApplyDialog(applyed);
        }
    }

    private void showApplyDialog(boolean isApplyed) {
        // A user who has already applied sees ApplyedDialog; anyone else gets ApplyDialog.
        if (isApplyed) {
            ApplyedDialog dia = new ApplyedDialog(getActivity());
            dia.show();
        } else {
            ApplyDialog dia = new ApplyDialog(getActivity());
            dia.show();
        }
    }

    /**
     * Builds an 80 by 80 pixel badge showing the name's first character with the avatar behind it,
     * adds it to rootRl, flies it from the tapped view to the counter along a quadratic curve, and
     * removes it when the animation ends.
     */
    private void addCart(TextView iv, String avator, String content) {
        final TextView goods = new TextView(getActivity());
        goods.setGravity(Gravity.CENTER);
        goods.setTextColor(Color.WHITE);
        goods.setTextSize(16);
        goods.setText(StringUtils.substring(content, 0, 1));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(80, 80);
        ThemeUtil.setHeadImage(avator, goods);
        //开始执行动画
        rootRl.addView(goods, params);
        // Window coordinates of the root, the tapped view and the counter are taken so the path
        // can be expressed relative to rootRl.
        int[] parentLocation = new int[2];
        rootRl.getLocationInWindow(parentLocation);
        int startLoc[] = new int[2];
        iv.getLocationInWindow(startLoc);
        int endLoc[] = new int[2];
        showCountTv.getLocationInWindow(endLoc);
        // The start is the centre of the tapped view; the width and height are halved with integer
        // division.
        float startX = startLoc[0] - parentLocation[0] + iv.getWidth() / 2;
        float startY = startLoc[1] - parentLocation[1] + iv.getHeight() / 2;
        // The target is one fifth of the counter's width in from its left edge, at its top.
        float toX = endLoc[0] - parentLocation[0] + showCountTv.getWidth() / 5;
        float toY = endLoc[1] - parentLocation[1];
        Path path = new Path();
        path.moveTo(startX, startY);//起始点
        // Example: start (100, 600) and end (300, 50) give the control point (200, 600), so the
        // badge leaves horizontally and then curves up.
        path.quadTo((startX + toX) / 2, startY, toX, toY);//控制点取起点与终点横向的中点，纵向与起点相同
        mPathMeasure = new PathMeasure(path, false);
        // The animated value is a distance along the path, from 0 to its full length, and
        // getPosTan turns it into a point.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, mPathMeasure.getLength());
        valueAnimator.setDuration(500);
        // 匀速线性插值器
        valueAnimator.setInterpolator(new LinearInterpolator());
        // 加速插值器
        valueAnimator.setInterpolator(new AccelerateInterpolator());
        // The accelerate interpolator, set last, replaces the linear one, so the badge speeds up
        // along the curve.
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                // 获取当前点坐标封装到mCurrentPosition
                // boolean getPosTan(float distance, float[] pos, float[] tan) ：
                // 传入一个距离distance(0<=distance<=getLength())，然后会计算当前距离的坐标点和切线，pos会自动填充上坐标，这个方法很重要。
                // mCurrentPosition此时就是中间距离点的坐标值
                mPathMeasure.getPosTan(value, mCurrentPosition, null);
                // 移动的商品图片（动画图片）的坐标设置为该中间点的坐标
                goods.setTranslationX(mCurrentPosition[0]);
                // With no layout rules the badge sits at rootRl's top-left, so setting the
                // translation places it at path coordinates.
                goods.setTranslationY(mCurrentPosition[1]);
            }
        });
        // The end listener is added right after start on the same thread, so it still receives the
        // end callback.
        valueAnimator.start();

        // 属性动画结束的监听
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            // Taking the badge off keeps finished animations from piling up in the layout.
            @Override
            public void onAnimationEnd(Animator animation) {
                //从父容器中移除view
                rootRl.removeView(goods);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }
}
