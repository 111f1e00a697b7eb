/*
 * Binds a list of local contacts, grouped by first letter, into RecyclerView rows, and shows a
 * catalog header on the first row of each letter group found through the SectionIndexer methods. A
 * section number is the char code of the first character of an item's getSzm value. In invitation
 * mode, which is the default and can be changed by init, each row shows a check icon that reflects
 * whether the contact is in the ContactCollection selection. A tap on a row goes to the
 * OnRecyclerViewItemClickListener with the avatar view and the layout position.
 */
package com.cydelix.tangmeeting.invitation.newpersonal;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SectionIndexer;

import com.cydelix.db.bean.BeanContactLocal;
import com.cydelix.net.http.resp.bean.ContactData;
import com.cydelix.reference.skin.manager.utils.SkinResourcesUtils;
import com.cydelix.reference.util.StringUtils;
import com.cydelix.tangmeeting.OnRecyclerViewItemClickListener;
import com.cydelix.tangmeeting.R;
import com.cydelix.tangmeeting.invitation.ContactCollection.BeanCollection;
import com.cydelix.tangmeeting.invitation.ContactCollection.ContactCollection;
import com.cydelix.tangmeeting.invitation.Personal.PersonalViewHolder;
import com.cydelix.tangmeeting.invitation.Util.ThemeUtil;

import java.util.ArrayList;
import java.util.List;

public class InvitationPersonalAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements SectionIndexer {
    private List<BeanContactLocal> mDatas = new ArrayList<>();
    /**
     * True shows the selection icon on each row, false hides it; set through init before rows are
     * bound.
     */
    private boolean mIsInvitation = true;
    /**
     * Must be set through setOnItemViewClickListener before any row is tapped, because the row
     * click calls it without a null check.
     */
    private OnRecyclerViewItemClickListener mOnItemClick;

    /**
     * The context argument is not kept.
     */
    public InvitationPersonalAdapter(Context mContext, List<BeanContactLocal> list) {
        this.mDatas = list;
    }

    public void init(boolean isInvitation) {
        this.mIsInvitation = isInvitation;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.gnet_layout_invitation_personal_item, parent, false);
        RecyclerView.ViewHolder viewHolder = new PersonalViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final BeanContactLocal item = mDatas.get(position);
        final PersonalViewHolder viewHolder = (PersonalViewHolder) holder;
        // A row shows its letter header only when it is the first row of its section, so each
        // letter's rows must be next to each other: szm values A, A, B give section 65 for rows 0
        // and 1, getPositionForSection(65) returns 0, so row 0 shows A, row 1 shows none and row 2
        // shows B.
        final int section = getSectionForPosition(position);
        if (position == getPositionForSection(section)) {
            viewHolder.tv_catalog.setVisibility(View.VISIBLE);
            viewHolder.tv_catalog.setText(item.getSzm());
            viewHolder.vDevide.setVisibility(View.GONE);
            viewHolder.vlineSpite.setVisibility(View.VISIBLE);
            viewHolder.vBottomSplit.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tv_catalog.setVisibility(View.GONE);
            viewHolder.vDevide.setVisibility(View.VISIBLE);
            viewHolder.vlineSpite.setVisibility(View.GONE);
            viewHolder.vBottomSplit.setVisibility(View.GONE);
        }
        String name = item.getName();
        viewHolder.tv_contact.setText(item.getName());
        if (StringUtils.isNotBlank(name)) {
            String alais = StringUtils.substring(name, 0, 1);
            viewHolder.tv_head.setText(alais);
            ThemeUtil.setHeadImage(item.getAvatar(), viewHolder.tv_head);
        }
        // Converts the local record into ContactData with an empty sixth field so it can be
        // wrapped in the same BeanCollection type used for selection lookups.
        ContactData tempData = new ContactData(item.getUserId(), item.getName(), item.getPhone(), item.getEmail(), item.getAvatar(), "", item.getCompany());
        if (mIsInvitation) {
            viewHolder.image_select.setVisibility(View.VISIBLE);
            final BeanCollection collection = new BeanCollection(tempData);
            if (ContactCollection.getInstance().haveContact(collection)) {
                viewHolder.image_select.setImageDrawable(SkinResourcesUtils.getDrawable(R.drawable.gnet_check_bg_checked));
            } else {
                viewHolder.image_select.setImageDrawable(SkinResourcesUtils.getDrawable(R.drawable.gnet_check_bg_uncheck));
            }
        } else {
            viewHolder.image_select.setVisibility(View.GONE);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the layout position at tap time rather than the bound position, which can
                // be stale after moves.
                mOnItemClick.onItemClick(viewHolder.tv_head, viewHolder.getLayoutPosition());
            }
        });
        viewHolder.id_contact_details_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    public Object getItemAtPosition(int position) {
        return mDatas.get(position);
    }


    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    public void updateListView(List<BeanContactLocal> list) {
        this.mDatas = list;
        notifyDataSetChanged();
    }

    @Override
    public Object[] getSections() {
        return new Object[0];
    }

    /**
     * 点击事件
     */
    public void setOnItemViewClickListener(OnRecyclerViewItemClickListener clickListener) {
        this.mOnItemClick = clickListener;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        for (int i = 0; i < getItemCount(); i++) {
            if (mDatas.get(i) != null) {
                String sortStr = mDatas.get(i).getSzm();
                if (TextUtils.isEmpty(sortStr) || TextUtils.isEmpty(sortStr.toUpperCase())) {
                    continue;
                }
                char firstChar = sortStr.toUpperCase().charAt(0);
                if (firstChar == sectionIndex) {
                    return i;
                }
            }
        }
        return -1;
    }


    @Override
    public int getSectionForPosition(int position) {
        return mDatas != null && mDatas.get(position) != null && !TextUtils.isEmpty(mDatas.get(position).getSzm()) ? ((int) mDatas.get(position).getSzm().charAt(0)) : 0;
    }
}
