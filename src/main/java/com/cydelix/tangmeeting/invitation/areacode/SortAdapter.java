package com.cydelix.tangmeeting.invitation.areacode;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.cydelix.core.base.BaseAdapter;
import com.cydelix.tangmeeting.R;

import java.util.List;

/**
 * Adapter for SortModel rows; sections are the char value of each item's first sort letter.
 */
public class SortAdapter extends BaseAdapter<SortModel> implements SectionIndexer {

    public SortAdapter(Context context, List<SortModel> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SortModel mContent = getItem(position);
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflate(R.layout.gnet_layout_areacode_item, null);
            viewHolder.tv_catalog = (TextView) convertView.findViewById(R.id.tv_catalog);
            viewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            viewHolder.tv_code = (TextView) convertView.findViewById(R.id.tv_code);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The letter of the current data.
        int section = getSectionForPosition(position);

        // The first item of a section gets its letter set on the catalog view;
        // the catalog view itself stays hidden in every case.
        if (position == getPositionForSection(section)) {
            viewHolder.tv_catalog.setVisibility(View.VISIBLE);
            viewHolder.tv_catalog.setText(mContent.getSortLetters());
            viewHolder.tv_catalog.setVisibility(View.GONE);
        } else {
            viewHolder.tv_catalog.setVisibility(View.GONE);
        }

        viewHolder.tv_title.setText(this.getItem(position).getName());
        viewHolder.tv_code.setText(this.getItem(position).getCode());

        return convertView;
    }

    final static class ViewHolder {
        TextView tv_catalog;
        TextView tv_title;
        TextView tv_code;
    }

    /**
     * Returns the char value of the item's first sort letter.
     */
    @Override
    public int getSectionForPosition(int position) {
        // Returns a char code, not an index, e.g. sort letter "C" gives 67; throws if the sort
        // letter is empty.
        return getItem(position).getSortLetters().charAt(0);
    }

    /**
     * Returns the position of the first item whose sort letter matches the section, or -1.
     */
    @Override
    public int getPositionForSection(int section) {
        for (int i = 0; i < getCount(); i++) {
            String sortStr = getItem(i).getSortLetters();
            // Upper-cased so a lower-case sort letter still equals the upper-case section passed
            // by the side bar.
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public Object[] getSections() {
        // No section objects are supplied; only the two position mappings above are used.
        return null;
    }

}
