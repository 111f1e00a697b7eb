/*
 * Lists the contacts currently chosen for invitation, each row showing the name and either a
 * department icon or a two-character avatar coloured through ThemeUtil. Tapping a row's delete
 * area removes the bean from this adapter's list and then from the shared ContactCollection. It
 * then posts InvitationCountEvent, DelInvitationEvent and DelInvitationRecordEvent on the default
 * EventBus for any subscribers.
 */
package com.cydelix.tangmeeting.invitation.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydelix.core.base.BaseAdapter;
import com.cydelix.reference.util.StringUtils;
import com.cydelix.tangmeeting.R;
import com.cydelix.tangmeeting.components.CircleFillIcon;
import com.cydelix.tangmeeting.invitation.ContactCollection.BeanCollection;
import com.cydelix.tangmeeting.invitation.ContactCollection.ContactCollection;
import com.cydelix.tangmeeting.invitation.Util.ThemeUtil;
import com.cydelix.tangmeeting.rxbus.event.DelInvitationEvent;
import com.cydelix.tangmeeting.rxbus.event.DelInvitationRecordEvent;
import com.cydelix.tangmeeting.rxbus.event.InvitationCountEvent;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * All selected contact
 */
public class AllSelectedContactsAdapter extends BaseAdapter<BeanCollection> {

    public AllSelectedContactsAdapter(Context context, List<BeanCollection> list) {
        super(context, list);

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Rows are recycled: the views are looked up once at inflation and kept in a ViewHolder
        // tag. Every later bind must therefore set both visibilities and the click listener again
        // rather than rely on the recycled row's state.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflate(R.layout.gnet_item_all_selected_contacts, null);
            viewHolder.delLayout = (LinearLayout) convertView.findViewById(R.id.id_item_all_selected_del_ll);
            viewHolder.headCiv = (TextView) convertView.findViewById(R.id.id_item_all_selected_head_civ);
            viewHolder.nameTv = (TextView) convertView.findViewById(R.id.id_item_all_selected_name_tv);
            viewHolder.departmentCel = (CircleFillIcon) convertView.findViewById(R.id.id_item_all_selected_head_cfi);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final BeanCollection  bean = getItem(position);

        viewHolder.nameTv.setText(bean.getName());

        // 类型 1 为部门
        if(bean.getType() == 1){
            viewHolder.headCiv.setVisibility(View.GONE);
            viewHolder.departmentCel.setVisibility(View.VISIBLE);
        }else{
            viewHolder.headCiv.setVisibility(View.VISIBLE);
            viewHolder.departmentCel.setVisibility(View.GONE);
            // 后两个字
            final String alais = StringUtils.substring(bean.getName(),bean.getName().length()-2,bean.getName().length());
            viewHolder.headCiv.setText(alais);
            //通过名字设置不同的背景
            final String randomAvator = ThemeUtil.getRandomAvator(bean.getName());
            // The avatar index comes from the name's hash, so a contact keeps the same background
            // on every bind and in the other adapters that use ThemeUtil.
            ThemeUtil.setHeadImage(randomAvator, viewHolder.headCiv);
        }

        viewHolder.delLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is the one captured at this bind. notifyDataSetChanged rebinds the
                // rows, so the rows that remain get listeners with their new positions. The bean
                // is then removed from the shared collection as a separate step.
                AllSelectedContactsAdapter.this.getList().remove(position);
                notifyDataSetChanged();
                ContactCollection.getInstance().removeContact(bean);
                //改变邀请按钮状态
                EventBus.getDefault().post(new InvitationCountEvent());
                EventBus.getDefault().post(new DelInvitationEvent());
                EventBus.getDefault().post(new DelInvitationRecordEvent());
            }
        });
        return convertView;
    }

    private static class ViewHolder {
        CircleFillIcon departmentCel;
        LinearLayout delLayout;
        TextView headCiv;
        TextView nameTv;
    }
}
