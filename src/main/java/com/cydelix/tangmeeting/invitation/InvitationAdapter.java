/*
 * Renders a mixed list of department nodes (type 1) and contacts (type 2) for the invitation
 * picker. Department rows draw their checkbox from the item's own flag and report taps to
 * IChooseAllDepartmentListener. Contact rows toggle membership in the shared ContactCollection
 * singleton and repaint the checkbox in place. They also notify IChoosePersonalListener when a
 * contact is added and post an InvitationCountEvent after each tap. A constructor flag disables
 * tapping on every row.
 */
package com.cydelix.tangmeeting.invitation;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.cydelix.tangmeeting.rxbus.event.InvitationCountEvent;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class InvitationAdapter extends BaseAdapter<BeanInvitation> {
    /**
     * Receives department taps with the row position and node id; while it is null, those taps do
     * nothing.
     */
    private IChooseAllDepartmentListener listener;
    private IChoosePersonalListener mAnimListener;
    /**
     * When true, both tap targets on every row are disabled, so the list cannot be changed.
     */
    private boolean isChecked;

    public InvitationAdapter(Context mContext, List<BeanInvitation> list,boolean checked) {
        super(mContext, list);
        this.isChecked = checked;
    }

    public void setChooseListener(IChooseAllDepartmentListener listener) {
        this.listener = listener;
    }

    public void setChoosePersonalListener(IChoosePersonalListener listener) {
        this.mAnimListener = listener;
    }

    public void updateListView(List<BeanInvitation> list) {
        addAll(list);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Uses view-holder recycling: child views are looked up once per inflated row and cached
        // in its tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflate(R.layout.gnet_invitation_item, null);
            viewHolder.rl_node = (RelativeLayout) convertView.findViewById(R.id.rl_node);
            viewHolder.tv_node = (TextView) convertView.findViewById(R.id.tv_node);
            viewHolder.rl_contact = (RelativeLayout) convertView.findViewById(R.id.rl_contact);
            viewHolder.image_select = (ImageView) convertView.findViewById(R.id.image_select);
            viewHolder.tv_head = (TextView) convertView.findViewById(R.id.tv_head);
            viewHolder.tv_contact = (TextView) convertView.findViewById(R.id.tv_contact);
            viewHolder.lineView = convertView.findViewById(R.id.id_line_split_color_view);
            viewHolder.vDevide =  convertView.findViewById(R.id.vDevide);
            viewHolder.contactIv = (ImageView) convertView.findViewById(R.id.id_invitation_item_iv);
            viewHolder.chooseLl = (LinearLayout) convertView.findViewById(R.id.id_invitation_item_ll);
            viewHolder.personView =  convertView.findViewById(R.id.id_item_invitation_view);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Items whose type is neither 1 nor 2 get no type-specific binding, so a recycled row
        // keeps the visibility and text it last showed.
        final BeanInvitation item = getItem(position);

        if(item.getType() == 1) {
            // Each branch sets all four visibilities because a recycled row may last have shown
            // the other type.
            viewHolder.rl_node.setVisibility(View.VISIBLE);
            viewHolder.rl_contact.setVisibility(View.GONE);
            viewHolder.vDevide.setVisibility(View.GONE);
            viewHolder.contactIv.setVisibility(View.VISIBLE);

            viewHolder.tv_node.setText(item.getmNode().getName());

            // A department's check state comes only from the item's flag, not from
            // ContactCollection.
            if(item.isChecked()) {
                viewHolder.contactIv.setImageDrawable(SkinResourcesUtils.getDrawable(R.drawable.gnet_check_bg_checked));
            } else {
                viewHolder.contactIv.setImageDrawable(SkinResourcesUtils.getDrawable(R.drawable.gnet_check_bg_uncheck));
            }

            // The listener is rebound on every bind so the captured position and item match the
            // current row.
            viewHolder.chooseLl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.chooseDepart(position, item.getmNode().getNode_id());
                    }
                }
            });
        } else if(item.getType() == 2) {
            viewHolder.rl_node.setVisibility(View.GONE);
            viewHolder.rl_contact.setVisibility(View.VISIBLE);
            viewHolder.vDevide.setVisibility(View.VISIBLE);
            viewHolder.contactIv.setVisibility(View.GONE);

            final ContactData tempData = item.getmContact();
            final BeanCollection collection = new BeanCollection(tempData);
            // A contact with no phone number gets a disabled row and a disabled checkbox icon; its
            // click listener still runs and only repaints that icon.
            if (TextUtils.isEmpty(item.getmContact().getPhone())) {
                convertView.setEnabled(false);
                viewHolder.image_select.setImageDrawable(SkinResourcesUtils.getDrawable(R.drawable.gnet_check_bg_disable));
            } else {
                convertView.setEnabled(true);
                // The box shows checked if the shared selection holds the contact or the item was
                // preselected; a tap changes only the former.
                if (ContactCollection.getInstance().haveContact(collection) || item.isChecked()) {
                    viewHolder.image_select.setImageDrawable(SkinResourcesUtils.getDrawable(R.drawable.gnet_check_bg_checked));
                } else {
                    viewHolder.image_select.setImageDrawable(SkinResourcesUtils.getDrawable(R.drawable.gnet_check_bg_uncheck));
                }
            }

            String name = item.getmContact().getName();
            viewHolder.tv_contact.setText(name);

            // The avatar initial and colour are set only for non-blank names; for example, "Alice"
            // gets the initial "A".
            if (StringUtils.isNotBlank(name)) {
                String alais = StringUtils.substring(name, 0, 1);
                viewHolder.tv_head.setText(alais);
                String head = ThemeUtil.getRandomAvator(item.getmContact().getName());
                ThemeUtil.setHeadImage(head, viewHolder.tv_head);
            }

            // Final copy so the click listener can repaint this row's checkbox.
            final ViewHolder holder = viewHolder;
            viewHolder.personView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ContactData tempContact = item.getmContact();
                    // A new wrapper is built for every tap, so the toggle depends on
                    // ContactCollection matching wrappers by content rather than by identity.
                    BeanCollection collection = new BeanCollection(tempContact);
                    if(TextUtils.isEmpty(tempContact.getPhone())) {
                        holder.image_select.setImageDrawable(SkinResourcesUtils.getDrawable(R.drawable.gnet_check_bg_disable));
                    } else {
                        // Toggles the selection: a selected contact is removed and shown
                        // unchecked, and any other contact gets from value 1, is added, is shown
                        // checked, and is reported to mAnimListener.
                        if (ContactCollection.getInstance().haveContact(collection)) {
                            holder.image_select.setImageDrawable(SkinResourcesUtils.getDrawable(R.drawable.gnet_check_bg_uncheck));
                            ContactCollection.getInstance().removeContact(collection);
                        } else {
                            collection.setFrom(1);
                            holder.image_select.setImageDrawable(SkinResourcesUtils.getDrawable(R.drawable.gnet_check_bg_checked));
                            ContactCollection.getInstance().addContact(collection);
                            if (mAnimListener != null) {
                                mAnimListener.choosePersonal(holder.tv_head, position);
                            }
                        }
                    }

                    // Posted after every tap, including taps on contacts with no phone, so
                    // subscribers can recount the selection.
                    EventBus.getDefault().post(new InvitationCountEvent());
                }
            });
        }

        // Applied after the type branches, so it covers both row types and any other type.
        if(isChecked) {
            viewHolder.personView.setEnabled(false);
            viewHolder.chooseLl.setEnabled(false);
        } else {
            viewHolder.personView.setEnabled(true);
            viewHolder.chooseLl.setEnabled(true);
        }
        return convertView;
    }


    public interface IChooseAllDepartmentListener {
        void chooseDepart(int position, int nodeId);
    }

    public interface IChoosePersonalListener {
        void choosePersonal(TextView headView, int position);
    }

    /**
     * Holds views for both row layouts, since one inflated view serves department and contact
     * items alike.
     */
    static final class ViewHolder {
        RelativeLayout rl_node;
        TextView tv_node;
        RelativeLayout rl_contact;
        TextView tv_contact;
        TextView tv_head;
        ImageView image_select;
        ImageView contactIv;
        View lineView;
        View vDevide;
        View personView;
        LinearLayout chooseLl;
    }
}
