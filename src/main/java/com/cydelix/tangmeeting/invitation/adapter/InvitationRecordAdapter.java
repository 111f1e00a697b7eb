/*
 * Shows past invitation records, where one BeanContactInvitation packs several contacts into name,
 * email and phone strings joined by "、". Each row shows up to three names, overlapping avatars and
 * a count. A row is marked checked when every contact rebuilt by getContactList is already in the
 * shared ContactCollection, and a next arrow appears only for records with more than one name.
 * Taps go to the InvitationListener with the row position, and chooseItem also receives the
 * checked state computed at bind time.
 */
package com.cydelix.tangmeeting.invitation.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydelix.core.base.BaseAdapter;
import com.cydelix.db.bean.BeanContactInvitation;
import com.cydelix.reference.skin.manager.utils.SkinResourcesUtils;
import com.cydelix.tangmeeting.R;
import com.cydelix.tangmeeting.invitation.ContactCollection.BeanCollection;
import com.cydelix.tangmeeting.invitation.ContactCollection.ContactCollection;
import com.cydelix.tangmeeting.widget.OverLapHeadView;

import java.util.LinkedList;
import java.util.List;

/**
 * InvitationRecordActivity Adapter
 */
public class InvitationRecordAdapter extends BaseAdapter<BeanContactInvitation> {

    /**
     * Optional: while it is null, taps on the check and next areas do nothing.
     */
    private InvitationListener mListener;

    /**
     * Taken from the ContactCollection singleton when the adapter is created, and each bind checks
     * membership against this same reference.
     */
    private List<BeanCollection> collectionList = ContactCollection.getInstance().getContacts();

    /**
     * Constructor
     *
     * @param context
     * @param list
     */
    public InvitationRecordAdapter(Context context, List<BeanContactInvitation> list) {
        super(context, list);
    }

    /**
     * set InvitationListener
     * @param mListener listener
     */
    public void setInvitationListener(InvitationListener mListener) {
        this.mListener = mListener;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflate(R.layout.gnet_item_invitation_record, null);
            viewHolder.cb = (ImageView) convertView.findViewById(R.id.id_item_invitation_cb);
            viewHolder.plhv = (OverLapHeadView) convertView.findViewById(R.id.id_invitation_record_olv);
            viewHolder.nameTv = (TextView) convertView.findViewById(R.id.id_item_invitation_name_tv);
            viewHolder.nextLl = (LinearLayout) convertView.findViewById(R.id.id_item_invitation_ll);
            viewHolder.checkLl = (LinearLayout) convertView.findViewById(R.id.id_invitation_record_ll);
            viewHolder.countTv = (TextView) convertView.findViewById(R.id.id_item_invitation_name_count_tv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final BeanContactInvitation bean = getItem(position);
        viewHolder.nameTv.setText(getNames(bean.getName()));
        // Uses the same split as getNames and onlyOne: for "A、B、C" the count shows "(3)", and a
        // single name hides the count.
        String[] inviName = bean.getName().split("、");
        viewHolder.plhv.setTwoIv(inviName);
        if(inviName.length > 1){
            viewHolder.countTv.setVisibility(View.VISIBLE);
            viewHolder.countTv.setText("("+inviName.length+")");
        }else{
            viewHolder.countTv.setVisibility(View.GONE);
        }
        // 判断是否选中
        final List<BeanCollection> collections = getContactList(position);
        // containsAll over an empty list is true, so a record with an empty phone string yields no
        // contacts and is drawn as checked.
        final boolean isChecked = collectionList.containsAll(collections);
        if (isChecked) {
            viewHolder.cb.setImageDrawable(SkinResourcesUtils.getDrawable(R.drawable.gnet_check_bg_checked));
        } else {
            viewHolder.cb.setImageDrawable(SkinResourcesUtils.getDrawable(R.drawable.gnet_check_bg_uncheck));
        }

        viewHolder.checkLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //选择这一项
                if (mListener != null) {
                    // isChecked was captured when the row was bound, so the listener receives the
                    // state shown at the moment of the tap, not one recomputed from the
                    // collection.
                    mListener.chooseItem(position,isChecked);
                }
            }
        });

        // 判断有无下一级
        if (onlyOne(bean.getName())) {
            viewHolder.nextLl.setVisibility(View.GONE);
        } else {
            viewHolder.nextLl.setVisibility(View.VISIBLE);
            // The listener is set only on multi-name rows. A recycled row that later binds a
            // single name keeps its old listener, but the area is hidden.
            viewHolder.nextLl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //进入下一级
                    if (mListener != null) {
                        mListener.gotoNext(position);
                    }
                }
            });
        }
        return convertView;
    }
    /**
     * Rebuilds the record's contacts by splitting all three strings on "、" and pairing the parts
     * by index. For name "A、B", phone "1、2" and email "a" it returns (A, 1, a) and (B, 2, ""). An
     * empty or null phone gives an empty list whatever the names hold.
     */
    public List<BeanCollection> getContactList(int position) {
        final BeanContactInvitation list = getList().get(position);
        final List<BeanCollection> contactList = new LinkedList<>();
        String name = list.getName();
        String email = list.getEmail();
        String phone = list.getPhone();
        String[] names = new String[0];
        String[] emails = new String[0];
        String[] phones = new String[0];
        if (!TextUtils.isEmpty(name)) {
            names = name.split("、");
        }

        if (!TextUtils.isEmpty(email)) {
            emails = email.split("、");
        }

        if (!TextUtils.isEmpty(phone)) {
            phones = phone.split("、");
        }
        // The loop is driven by the phone count, and names and emails are indexed by the same i.
        // Names must have the same length as phones; a missing email is left empty.
        for (int i = 0, length = phones.length; i < length; i++) {
            final BeanCollection  bean = new BeanCollection("", names[i], phones[i], i < emails.length ? emails[i] : "", "");
            contactList.add(bean);
        }

        return contactList;
    }

    /**
     * get at most the first three names
     * @param n
     * @return name
     */
    public String getNames(String n) {
        // Keeps at most the first three names, rejoined with "、", so "A、B、C、D" gives "A、B、C". A
        // name without the separator comes back unchanged, and an empty string gives an empty
        // string.
        final String[] ns = n.split("、");
        if (ns.length >= 3) {
            return ns[0] + "、" + ns[1] + "、" + ns[2];
        } else if (ns.length == 2) {
            return ns[0] + "、" + ns[1];
        }

        return ns[0];
    }

    /**
     * whether the record holds only one name
     * @param n name
     * @return boolean
     */
    private boolean onlyOne(String n) {
        // Without any "、", split returns one element, so a single name or an empty string counts
        // as one and hides the next arrow.
        final String[] ns = n.split("、");
        return ns.length == 1;
    }

    static class ViewHolder {
        ImageView cb;
        OverLapHeadView plhv;
        TextView nameTv;
        LinearLayout nextLl;
        LinearLayout checkLl;
        TextView countTv;
    }
}
