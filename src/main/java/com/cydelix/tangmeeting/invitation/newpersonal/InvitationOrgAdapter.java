/*
 * Binds a RecyclerView list of invitation entries where each BeanInvitation is either an
 * organisation node (type 1) or a contact (type 2), both drawn with one shared item layout whose
 * node half or contact half is shown per row. Node rows pass taps on their select area to an
 * IChooseAllOrgListener, and open InvitationPersonalActivity with the node's bundle when the row
 * itself is tapped. Contact rows read and update the ContactCollection singleton, which holds the
 * current selection, and then post an InvitationCountEvent on EventBus so subscribers can recount.
 * The isChecked flag, fixed at construction, locks the selection controls on every row.
 */
package com.cydelix.tangmeeting.invitation.newpersonal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydelix.net.http.resp.bean.ContactData;
import com.cydelix.net.utils.LogUtil;
import com.cydelix.reference.skin.manager.utils.SkinResourcesUtils;
import com.cydelix.reference.util.StringUtils;
import com.cydelix.tangmeeting.R;
import com.cydelix.tangmeeting.bean.BeanInvitation;
import com.cydelix.tangmeeting.invitation.ContactCollection.BeanCollection;
import com.cydelix.tangmeeting.invitation.ContactCollection.ContactCollection;
import com.cydelix.tangmeeting.invitation.Util.ThemeUtil;
import com.cydelix.tangmeeting.rxbus.event.InvitationCountEvent;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class InvitationOrgAdapter extends RecyclerView.Adapter {
    /**
     * Indexed directly by adapter position and replaced as a whole by updateListView.
     */
    private List<BeanInvitation> mDatas;
    private Context mContext;
    public static final int VIEW_TYPE_CAPTION = 1;
    public static final int VIEW_TYPE_ENTERPRISE = 2;
    /**
     * Caption for catalog rows; an empty value leaves the caption view's text unchanged.
     */
    private CharSequence mFirstNodeName;
    /**
     * Optional; node select taps are ignored while it is null.
     */
    private IChooseAllOrgListener listener;
    /**
     * Optional; told when a contact row turns to checked, receiving the avatar view as the
     * animation start view, the row position and the item.
     */
    private IChoosePersonalListener mAnimListener;
    /**
     * When true, bind disables personView and chooseLl on every row, so selection taps do nothing,
     * while node navigation through rl_node stays enabled.
     */
    private boolean isChecked;

    public InvitationOrgAdapter(Context mContext, List<BeanInvitation> list,boolean isChecked) {
        this.mDatas = list;
        this.isChecked = isChecked;
        this.mContext = mContext;
    }

    public void setChooseListener(IChooseAllOrgListener listener) {
        this.listener = listener;
    }

    public void setChoosePersonalListener(IChoosePersonalListener listener) {
        this.mAnimListener = listener;
    }

    /**
     * Does not notify, so the caption changes only when rows are next bound.
     */
    public void setmFirstNodeName(CharSequence mFirstNodeName) {
        this.mFirstNodeName = mFirstNodeName;
    }

    /**
     * Rows are redrawn from the new list; later position reads and taps use it.
     */
    public void updateListView(List<BeanInvitation> list) {
        this.mDatas = list;
        notifyDataSetChanged();
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        return convertView;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        if (viewType == VIEW_TYPE_CAPTION) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.gnet_addressbook_item_catalog, parent, false);
            viewHolder = new CatalogViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.gnet_invitation_item, parent, false);
            viewHolder = new OrgViewHolder(view);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof CatalogViewHolder) {
            CatalogViewHolder myHolder = (CatalogViewHolder) holder;
            if (!TextUtils.isEmpty(mFirstNodeName)) {
                myHolder.tv_catalog.setText(mFirstNodeName);
            }
        } else if (holder instanceof OrgViewHolder) {
            // Reads the item at the bound position, which is always valid during binding.
            final BeanInvitation item = mDatas.get(position);
            final OrgViewHolder viewHolder = (OrgViewHolder) holder;
            // Type 1 is an organisation node: only the node half is shown, and its check icon
            // follows item.isChecked().
            if (item.getType() == 1) {
                viewHolder.rl_node.setVisibility(View.VISIBLE);
                viewHolder.rl_node.setEnabled(true);
                viewHolder.rl_contact.setVisibility(View.GONE);
                viewHolder.vDevide.setVisibility(View.GONE);
                viewHolder.contactIv.setVisibility(View.VISIBLE);
                viewHolder.tv_node.setText(item.getmNode().getName());
                if (item.isChecked()) {
                    viewHolder.contactIv.setImageDrawable(SkinResourcesUtils.getDrawable(R.drawable.gnet_check_bg_checked));
                } else {
                    viewHolder.contactIv.setImageDrawable(SkinResourcesUtils.getDrawable(R.drawable.gnet_check_bg_uncheck));
                }

                // Listeners are reattached on every bind so they capture the item now bound to
                // this holder; the position is read at tap time, so it follows later moves.
                viewHolder.chooseLl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(listener != null) {
                            listener.chooseOrg(viewHolder.getAdapterPosition(),item.getmNode().getName());
                        }
                    }
                });

                viewHolder.rl_node.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LogUtil.i("orgadapter","Item clicked");
                        // Passes the node's bundle and its checked state under the key isChecked
                        // to the personal list screen.
                        Intent tempIntent = new Intent(mContext,InvitationPersonalActivity.class);
                        Bundle bundle = item.getmNode().toBundle();
                        tempIntent.putExtras(bundle);
                        tempIntent.putExtra("isChecked",item.isChecked());
                        mContext.startActivity(tempIntent);
                    }
                });

            } else if (item.getType() == 2) {
                viewHolder.rl_node.setVisibility(View.GONE);
                viewHolder.rl_contact.setVisibility(View.VISIBLE);
                viewHolder.vDevide.setVisibility(View.VISIBLE);
                viewHolder.contactIv.setVisibility(View.GONE);

                ContactData tempData = item.getmContact();
                // Wraps the contact so it can be looked up in the shared ContactCollection
                // selection.
                BeanCollection collection = new BeanCollection(tempData);
                // A contact with no phone shows the disabled icon; otherwise it is checked if it
                // is in the collection or flagged on the item itself.
                if (TextUtils.isEmpty(item.getmContact().getPhone())) {
                    viewHolder.rl_node.setEnabled(false);
                    viewHolder.image_select.setImageDrawable(SkinResourcesUtils.getDrawable(R.drawable.gnet_check_bg_disable));
                } else {
                    viewHolder.rl_node.setEnabled(true);
                    if (ContactCollection.getInstance().haveContact(collection) || item.isChecked()) {
                        viewHolder.image_select.setImageDrawable(SkinResourcesUtils.getDrawable(R.drawable.gnet_check_bg_checked));
                    } else {
                        viewHolder.image_select.setImageDrawable(SkinResourcesUtils.getDrawable(R.drawable.gnet_check_bg_uncheck));
                    }
                }
                String name = item.getmContact().getName();
                viewHolder.tv_contact.setText(name);

                if (StringUtils.isNotBlank(name)) {
                    // The avatar text is the first character, e.g. the name Lee shows L; blank
                    // names skip this step.
                    String alais = StringUtils.substring(name, 0, 1);
                    viewHolder.tv_head.setText(alais);
                    // The avatar background is chosen by ThemeUtil from the name.
                    String head = ThemeUtil.getRandomAvator(item.getmContact().getName());
                    ThemeUtil.setHeadImage(head, viewHolder.tv_head);
                }

                // Toggle for a contact: with no phone only the disabled icon is shown again; if
                // the contact is in the collection it is removed and shown unchecked; otherwise it
                // is tagged with from value 1, shown checked and handed to mAnimListener.
                viewHolder.personView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //选中取消
                        ContactData tempContact = item.getmContact();
                        BeanCollection collection = new BeanCollection(tempContact);
                        if (TextUtils.isEmpty(tempContact.getPhone())) {
                            //如果号码为空，设置disable
                            viewHolder.image_select.setImageDrawable(SkinResourcesUtils.getDrawable(R.drawable.gnet_check_bg_disable));
                        } else {
                            if (ContactCollection.getInstance().haveContact(collection)) {
                                //删除数据
                                viewHolder.image_select.setImageDrawable(SkinResourcesUtils.getDrawable(R.drawable.gnet_check_bg_uncheck));
                                ContactCollection.getInstance().removeContact(collection);
                            } else {
                                collection.setFrom(1);
                                viewHolder.image_select.setImageDrawable(SkinResourcesUtils.getDrawable(R.drawable.gnet_check_bg_checked));
                                //添加圆圈移动效果
                                if(mAnimListener != null){
                                    mAnimListener.choosePersonal(viewHolder.tv_head,viewHolder.getAdapterPosition(),item);
                                }
                            }
                        }
                        // Posted after every tap, including taps on contacts with no phone.
                        EventBus.getDefault().post(new InvitationCountEvent());
                    }
                });
            }
            // Runs after both type branches, and sets both enabled states each time because a
            // recycled holder keeps the state from its previous bind.
            if(isChecked){
                viewHolder.personView.setEnabled(false);
                viewHolder.chooseLl.setEnabled(false);
            }else{
                viewHolder.personView.setEnabled(true);
                viewHolder.chooseLl.setEnabled(true);
            }
        }
    }

    /**
     * Like List.get, throws for a position outside the current list.
     */
    public BeanInvitation getItemAtPosition(int position) {
        return mDatas.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        return VIEW_TYPE_ENTERPRISE;
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    /**
     * Returns the live backing list; edits to it show only after a notify call.
     */
    public List<BeanInvitation> getList() {
        return mDatas;
    }

    /**
     * Holds the caption TextView of the catalog layout.
     */
    public class CatalogViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_catalog;


        public CatalogViewHolder(View itemView) {
            super(itemView);
            this.tv_catalog = (TextView) itemView.findViewById(R.id.tv_catalog);
        }
    }

    /**
     * Caches the views of the shared item layout; bind shows the node views (rl_node, tv_node,
     * chooseLl, contactIv) or the contact views (rl_contact, image_select, tv_head, tv_contact)
     * for each row.
     */
    public class OrgViewHolder extends RecyclerView.ViewHolder{
        //公司
        public RelativeLayout rl_node;
        public TextView tv_node;
        //人员
        public RelativeLayout rl_contact;
        public ImageView image_select;
        public TextView tv_head;
        public TextView tv_contact;
        public View lineView;

        public View vDevide;

        public LinearLayout chooseLl;
        public ImageView contactIv;

        public View personView;

        public OrgViewHolder(View itemView){
            super(itemView);
            //公司
            this.rl_node = (RelativeLayout) itemView.findViewById(R.id.rl_node);
            this.tv_node = (TextView) itemView.findViewById(R.id.tv_node);

            //人员
            this.rl_contact = (RelativeLayout) itemView.findViewById(R.id.rl_contact);
            this.image_select = (ImageView) itemView.findViewById(R.id.image_select);
            this.tv_head = (TextView) itemView.findViewById(R.id.tv_head);
            this.tv_contact = (TextView) itemView.findViewById(R.id.tv_contact);
            this.lineView = itemView.findViewById(R.id.id_line_split_color_view);

            this.vDevide = (View) itemView.findViewById(R.id.vDevide);

            this.contactIv = (ImageView) itemView.findViewById(R.id.id_invitation_item_iv);
            this.chooseLl = (LinearLayout) itemView.findViewById(R.id.id_invitation_item_ll);

            this.personView = (View) itemView.findViewById(R.id.id_item_invitation_view);
        }
    }

    /**
     * Gets the row position at tap time and the node's name.
     */
    public interface IChooseAllOrgListener {
        void chooseOrg(int pos,String orgName);
    }

    public interface IChoosePersonalListener {
        void choosePersonal(TextView startView, int pos, BeanInvitation item);
    }

}
