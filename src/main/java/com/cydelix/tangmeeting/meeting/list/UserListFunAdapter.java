/*
 * Feeds the meeting function grid from a SparseArray of UserListFuncBean. Positions map through
 * valueAt, so items show in ascending key order, while callers such as the fragment fetch items by
 * key through getList. Each cell shows the bean's skinned icon and name, an unread dot for the
 * chat item, and a text colour chosen from its status.
 */
package com.cydelix.tangmeeting.meeting.list;

import android.content.Context;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydelix.reference.skin.manager.utils.SkinResourcesUtils;
import com.cydelix.tangmeeting.R;
import com.cydelix.tangmeeting.bean.UserListFuncBean;

public class UserListFunAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private Context mContext;

    /**
     * Package-visible backing store. addAll replaces it with the caller's own array, so edits made
     * through getList appear at the next notifyDataSetChanged.
     */
    SparseArray<UserListFuncBean> beanArray ;

    public UserListFunAdapter(Context context) {
        mContext = context;
        beanArray = new SparseArray<>();
        mInflater = LayoutInflater.from(context);
    }

    public void addAll(SparseArray<UserListFuncBean> list) {
        beanArray = list;
        notifyDataSetChanged();
    }

    public SparseArray<UserListFuncBean> getList() {
        return beanArray;
    }

    @Override
    public int getCount() {
        return beanArray.size();
    }

    @Override
    public UserListFuncBean getItem(int position) {
        // position is an index into the array, not a key.
        return beanArray.valueAt(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder ;
        if (convertView == null) {
            // Inflated with no parent, so the root's layout params from the XML are not applied.
            // The ViewHolder kept in the tag saves the view lookups when a cell is reused.
            convertView = mInflater.inflate(R.layout.gnet_item_user_list_func, null);
            holder = new ViewHolder();
            holder.iv = (ImageView) convertView.findViewById(R.id.id_item_user_list_func_iv);
            holder.title = (TextView) convertView.findViewById(R.id.id_item_user_list_func_tv);
            holder.dotView = convertView.findViewById(R.id.id_item_user_list_chat_dot);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        UserListFuncBean bean = beanArray.valueAt(position);
        holder.iv.setImageDrawable(SkinResourcesUtils.getDrawable(bean.getResId()));
        holder.title.setText(bean.getNameId());
        Log.i("TAG", "bean.isHasMessage()->" + bean.isHasMessage() + ":bean.getType()->" + bean.getType());
        // the unread dot only applies to the chat item
        if (bean.isHasMessage()&& bean.getType()== 3) {
            holder.dotView.setVisibility(View.VISIBLE);
        } else {
            holder.dotView.setVisibility(View.GONE);
        }

        // Status 2 greys the title as disabled, 1 uses the primary colour and anything else the
        // normal grey. Every branch sets a colour, so a recycled cell never keeps the previous
        // item's colour.
        if(bean.getStatus() == 2){
            holder.title.setTextColor(SkinResourcesUtils.getColor(R.color.gnet_color_disable));
        }else if(bean.getStatus() == 1){
            holder.title.setTextColor(SkinResourcesUtils.getColor(R.color.gnet_appColorPrimary));
        }else{
            holder.title.setTextColor(SkinResourcesUtils.getColor(R.color.gnet_base_text_color_grey));
        }


        return convertView;
    }

    static class ViewHolder {
        ImageView iv;
        TextView title;
        View dotView ;
    }

}
