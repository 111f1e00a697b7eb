/*
 * Renders the invitation list, where each BeanInvitation is either an organisation node row or a
 * selectable contact row. Both kinds come from one item layout, and the row's type decides which
 * of its two sections is shown. Contact rows read the shared ContactCollection on every bind to
 * draw a checked, unchecked or disabled mark, so refreshing the list after a selection change
 * redraws the marks from that collection.
 */
package com.cydelix.tangmeeting.invitation;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydelix.core.base.BaseAdapter;
import com.cydelix.net.http.resp.bean.ContactData;
import com.cydelix.reference.skin.manager.utils.SkinResourcesUtils;
import com.cydelix.reference.util.StringUtils;
import com.cydelix.tangmeeting.R;
import com.cydelix.tangmeeting.bean.BeanInvitation;
import com.cydelix.tangmeeting.invitation.ContactCollection.BeanCollection;
import com.cydelix.tangmeeting.invitation.ContactCollection.ContactCollection;
import com.cydelix.tangmeeting.invitation.Util.ThemeUtil;

import java.util.List;

public class MulitInvitationAdapter extends BaseAdapter<BeanInvitation> {
    public MulitInvitationAdapter(Context mContext, List<BeanInvitation> list) {
        super(mContext, list);
    }

    /**
     * Passes the list to the base adapter's addAll.
     */
    public void updateListView(List<BeanInvitation> list) {
        addAll(list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A row is inflated only when no recycled view is supplied. The ViewHolder stored in the
        // tag saves repeating findViewById when a view is reused.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflate(R.layout.gnet_layout_invitation_item, null);
            viewHolder.rl_node = (RelativeLayout) convertView.findViewById(R.id.rl_node);
            viewHolder.tv_node = (TextView) convertView.findViewById(R.id.tv_node);
            viewHolder.rl_contact = (RelativeLayout) convertView.findViewById(R.id.rl_contact);
            viewHolder.image_select = (ImageView) convertView.findViewById(R.id.image_select);
            viewHolder.tv_head = (TextView) convertView.findViewById(R.id.tv_head);
            viewHolder.tv_contact = (TextView) convertView.findViewById(R.id.tv_contact);
            viewHolder.lineView = convertView.findViewById(R.id.id_line_split_color_view);
            viewHolder.vDevide = convertView.findViewById(R.id.vDevide);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        BeanInvitation item = getItem(position);
        // Type 1 shows only the node section with its name. Type 2 shows the contact section and
        // the divider.
        if (item.getType() == 1) {
            viewHolder.rl_node.setVisibility(View.VISIBLE);
            viewHolder.rl_contact.setVisibility(View.GONE);
            viewHolder.vDevide.setVisibility(View.GONE);
            viewHolder.tv_node.setText(item.getmNode().getName());
        } else if (item.getType() == 2) {
            viewHolder.rl_node.setVisibility(View.GONE);
            viewHolder.rl_contact.setVisibility(View.VISIBLE);
            viewHolder.vDevide.setVisibility(View.VISIBLE);
            ContactData tempData = item.getmContact();
            // A new BeanCollection wraps the row's contact only so ContactCollection can be asked
            // whether that contact is selected.
            BeanCollection collection = new BeanCollection(tempData);
            // contacts without a phone number cannot be selected
            if (TextUtils.isEmpty(item.getmContact().getPhone())) {
                // Rows with a phone number are explicitly set back to enabled, because a recycled
                // view may still be disabled from an earlier row.
                convertView.setEnabled(false);
                viewHolder.image_select.setImageDrawable(SkinResourcesUtils.getDrawable(R.drawable.gnet_check_bg_disable));
            } else {
                convertView.setEnabled(true);
                if (ContactCollection.getInstance().haveContact(collection)) {
                    viewHolder.image_select.setImageDrawable(SkinResourcesUtils.getDrawable(R.drawable.gnet_check_bg_checked));
                } else {
                    viewHolder.image_select.setImageDrawable(SkinResourcesUtils.getDrawable(R.drawable.gnet_check_bg_uncheck));
                }
            }
            String name = item.getmContact().getName();
            viewHolder.tv_contact.setText(name);
            if (StringUtils.isNotBlank(name)) {
                // The avatar text is the name's first character, so "Lin Wei" shows "L". ThemeUtil
                // then styles tv_head from the contact's avatar value.
                String alais = StringUtils.substring(name, 0, 1);
                viewHolder.tv_head.setText(alais);
                ThemeUtil.setHeadImage(tempData.getAvatar(), viewHolder.tv_head);
            }
        }
        // 0 and 8 are View.VISIBLE and View.GONE. Only the last row shows the bottom line; with 5
        // items, only position 4 does.
        viewHolder.lineView.setVisibility(position == getList().size() - 1 ? 0 : 8);
        return convertView;
    }

    /**
     * Holds one inflated row's child views so each is looked up only once.
     */
    static final class ViewHolder {
        ImageView image_select;
        View lineView;
        RelativeLayout rl_contact;
        RelativeLayout rl_node;
        TextView tv_contact;
        TextView tv_head;
        TextView tv_node;
        View vDevide;
    }
}
