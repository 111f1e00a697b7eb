/*
 * Renders search results in a RecyclerView with a header above the first row of each type, so the
 * presenter's order of local items followed by server items yields one personal-address section
 * and one company-address section. Each row shows the contact's name, a first-letter avatar and,
 * in invitation mode, a check mark read from the shared ContactCollection. Outside invitation mode
 * the check mark is hidden and contacts without a phone are greyed. Clicks are forwarded by layout
 * position to the listener the fragment sets.
 */
package com.cydelix.tangmeeting.invitation.Search;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cydelix.db.bean.BeanContact;
import com.cydelix.net.http.resp.bean.ContactData;
import com.cydelix.reference.skin.manager.utils.SkinResourcesUtils;
import com.cydelix.reference.util.StringUtils;
import com.cydelix.tangmeeting.OnRecyclerViewItemClickListener;
import com.cydelix.tangmeeting.R;
import com.cydelix.tangmeeting.invitation.ContactCollection.BeanCollection;
import com.cydelix.tangmeeting.invitation.ContactCollection.ContactCollection;
import com.cydelix.tangmeeting.invitation.Util.ThemeUtil;

import java.util.List;

public class SearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext = null;

    private List<BeanSearchItem> mDatas = null;

    private OnRecyclerViewItemClickListener mOnItemClick;
    private boolean mIsInvitation = true;  // true when the search is used for inviting

    public SearchAdapter(Context context, List<BeanSearchItem> datas) {
        this.mContext = context;
        this.mDatas = datas;
    }

    /**
     * Set before binding; it switches between the check-mark mode and the greyed no-phone mode.
     */
    public void init(boolean isInvitation) {
        this.mIsInvitation = isInvitation;
    }

    /**
     * Keeps the caller's list reference rather than a copy, so the list passed in is the one
     * shown.
     */
    public void updateListView(List<BeanSearchItem> datas) {
        this.mDatas = datas;
        notifyDataSetChanged();
    }

    public void setOnItemViewClickListener(OnRecyclerViewItemClickListener onItemClick) {
        this.mOnItemClick = onItemClick;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.gnet_layout_invitation_search_item,
                parent, false);
        SearchViewHolder searchViewHolder = new SearchViewHolder(view);

        return searchViewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        // Reads the item at the bound position, as the section logic does.
        BeanSearchItem beanSearchItem = mDatas.get(position);
        final SearchViewHolder searchHolder = (SearchViewHolder) holder;

        // The section is the item's type, so a row gets the header only when it is the first row
        // of that type; with items 0-2 local and 3-4 server, rows 0 and 3 show headers.
        int section = getSectionForPosition(position);

        /** 绘制目录 */
        if (position == getPositionForSection(section)) {

            searchHolder.tv_catalog.setVisibility(View.VISIBLE);
            searchHolder.catalogDivide.setVisibility(View.VISIBLE);
            // A header row hides the plain divider and shows the header divider; other rows do the
            // reverse, which also resets recycled views.
            searchHolder.vDevide.setVisibility(View.GONE);

            if (beanSearchItem.getType() == BeanSearchItem.TYPE_LOCAL) {

                searchHolder.tv_catalog.setText(mContext.getString(R.string.gnet_meeting_invitation_personal_address));

            } else if (beanSearchItem.getType() == BeanSearchItem.TYPE_SERVER) {

                searchHolder.tv_catalog.setText(mContext.getString(R.string.gnet_meeting_invitation_company_address));

            } else {

                searchHolder.tv_catalog.setText("");

            }
        } else {
            searchHolder.tv_catalog.setVisibility(View.GONE);
            searchHolder.catalogDivide.setVisibility(View.GONE);
            searchHolder.vDevide.setVisibility(View.VISIBLE);
        }

        /** 绘制列表 */
        if (beanSearchItem.getType() == BeanSearchItem.TYPE_LOCAL) {

            BeanContact beanContact = beanSearchItem.getContact();
            if (beanContact != null) {

                String userName = beanContact.getName();
                searchHolder.tv_contact.setText(userName);

                if (StringUtils.isNotBlank(userName)) {

                    // The avatar text is the first character of the name, so "Alice" gives "A".
                    String headString = StringUtils.substring(userName, 0, 1);
                    searchHolder.tv_head.setText(headString);
                     ThemeUtil.setHeadImage(beanContact.getAvatar(),searchHolder.tv_head);

                }
                // Rebuilds a ContactData from the local contact, with an empty position and the
                // company as the last field, so it is looked up in ContactCollection the same way
                // server contacts are; the fragment's click handler builds the same value.
                ContactData dataContact = new ContactData(
                        beanContact.getUserId(),
                        beanContact.getName(),
                        beanContact.getPhone(),
                        beanContact.getEmail(),
                        beanContact.getAvatar(),
                        "",
                        beanContact.getCompany()
                );
                BeanCollection beanCollection = new BeanCollection(dataContact);
                // The check mark mirrors whether ContactCollection already holds this contact.
                if (ContactCollection.getInstance().haveContact(beanCollection)) {
                    searchHolder.image_select.setImageDrawable(SkinResourcesUtils.getDrawable(R.drawable.gnet_check_bg_checked));
                } else {
                    searchHolder.image_select.setImageDrawable(SkinResourcesUtils.getDrawable(R.drawable.gnet_check_bg_uncheck));
                }
            }

        } else if (beanSearchItem.getType() == BeanSearchItem.TYPE_SERVER) {

            ContactData beanContact = beanSearchItem.getContactData();
            if (beanContact != null) {

                String userName = beanContact.getName();
                searchHolder.tv_contact.setText(userName);

                if (StringUtils.isNotBlank(userName)) {

                    String headString = StringUtils.substring(userName, 0, 1);
                    searchHolder.tv_head.setText(headString);

                     ThemeUtil.setHeadImage(beanContact.getAvatar(),searchHolder.tv_head);

                }

                BeanCollection beanCollection = new BeanCollection(beanContact);
                if (ContactCollection.getInstance().haveContact(beanCollection)) {
                     searchHolder.image_select.setImageDrawable(SkinResourcesUtils.getDrawable(R.drawable.gnet_check_bg_checked));
                } else {
                     searchHolder.image_select.setImageDrawable(SkinResourcesUtils.getDrawable(R.drawable.gnet_check_bg_uncheck));
                }
            }
        }

        // Grey out contacts without a phone number
        if (!mIsInvitation) {
            // A row counts as missing a phone when whichever contact it holds has an empty one.
            // The avatar background drops to alpha 76 of 255, about 30 percent, and goes back to
            // 255 otherwise so recycled rows do not stay faded.
            if ((beanSearchItem.getContact() != null && TextUtils.isEmpty(beanSearchItem.getContact().getPhone()))
                    || (beanSearchItem.getContactData() != null && TextUtils.isEmpty(beanSearchItem.getContactData().getPhone()))) {
                searchHolder.tv_contact.setTextColor(  SkinResourcesUtils.getColor(R.color.gnet_text_disable));
                searchHolder.tv_head.getBackground().setAlpha(76);
            } else {
                searchHolder.tv_contact.setTextColor(  SkinResourcesUtils.getColor(R.color.gnet_secondary_text_color));
                searchHolder.tv_head.getBackground().setAlpha(255);

            }
        }

        // The selection mark is shown only when inviting.
        searchHolder.image_select.setVisibility(mIsInvitation ? View.VISIBLE : View.GONE);

        // 设置item点击事件
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the layout position at click time rather than the captured bind position,
                // which can be stale after other rows change.
                mOnItemClick.onItemClick(v, ((SearchViewHolder) holder).getLayoutPosition());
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


    /**
     * Returns the index of the first item whose type equals the section, scanning from the start
     * on every bind; -1 when none matches, which never equals a bound position.
     */
    private int getPositionForSection(int section) {
        for (int i = 0; i < getItemCount(); i++) {

            if (mDatas.get(i).getType() == section) {
                return i;
            }
        }

        return -1;
    }

    /**
     * The section key is the item's type, 1 for local or 2 for server.
     */
    public int getSectionForPosition(int position) {

        return mDatas.get(position).getType();

    }
}
