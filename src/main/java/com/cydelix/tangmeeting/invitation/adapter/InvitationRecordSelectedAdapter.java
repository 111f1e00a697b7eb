/*
 * Shows invitation records one contact per row, with the full name, a two-character avatar whose
 * background comes from the name's hash through ThemeUtil, and a check mark. The check shows
 * whether the shared ContactCollection holds a contact with this record's name and phone. The
 * adapter itself changes no selection.
 */
package com.cydelix.tangmeeting.invitation.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydelix.core.base.BaseAdapter;
import com.cydelix.db.bean.BeanContactInvitation;
import com.cydelix.reference.skin.manager.utils.SkinResourcesUtils;
import com.cydelix.reference.util.StringUtils;
import com.cydelix.tangmeeting.R;
import com.cydelix.tangmeeting.invitation.ContactCollection.BeanCollection;
import com.cydelix.tangmeeting.invitation.ContactCollection.ContactCollection;
import com.cydelix.tangmeeting.invitation.Util.ThemeUtil;

import java.util.List;

/**
 * Invitation Record Selected Adapter
 */
public class InvitationRecordSelectedAdapter extends BaseAdapter<BeanContactInvitation> {

    public InvitationRecordSelectedAdapter(Context context, List<BeanContactInvitation> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Views are found once at inflation and cached in the tag, so a recycled row only rebinds
        // its text, background and check image.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflate(R.layout.gnet_item_invitation_record_selected, null);
            viewHolder.iv = (ImageView) convertView.findViewById(R.id.id_item_invitation_selected_iv);
            viewHolder.headCiv = (TextView) convertView.findViewById(R.id.id_invitation_record_selected_civ);
            viewHolder.nameTv = (TextView) convertView.findViewById(R.id.id_item_invitation_selected_name_tv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        BeanContactInvitation  bean = getItem(position);
        viewHolder.nameTv.setText(bean.getName());
        // 后两个字
        String alais = StringUtils.substring(bean.getName(),bean.getName().length()-2,bean.getName().length());
        viewHolder.headCiv.setText(alais);
        //通过名字设置不同的背景
        final String randomAvator = ThemeUtil.getRandomAvator(bean.getName());
        ThemeUtil.setHeadImage(randomAvator,viewHolder.headCiv);
        // 判断是否选中
        final BeanCollection beanCollection = new BeanCollection("", bean.getName(), bean.getPhone(), "", "");
        if (ContactCollection.getInstance().haveContact(beanCollection)) {
            viewHolder.iv.setImageDrawable(SkinResourcesUtils.getDrawable(R.drawable.gnet_check_bg_checked));
        } else {
            viewHolder.iv.setImageDrawable(SkinResourcesUtils.getDrawable(R.drawable.gnet_check_bg_uncheck));
        }

        return convertView;
    }

    private static class ViewHolder {
        ImageView iv;
        TextView nameTv;
        TextView headCiv;
    }
}
