/*
 * Holds the views of one search row, looked up once so binding does not search the layout again.
 */
package com.cydelix.tangmeeting.invitation.Search;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydelix.tangmeeting.R;

public class SearchViewHolder extends RecyclerView.ViewHolder {

    TextView tv_catalog;
    ImageView image_select;
    TextView tv_head;
    TextView tv_contact;
    /**
     * Shown between ordinary rows; catalogDivide and tv_catalog are shown instead on a row that
     * starts a section.
     */
    View vDevide;
    View catalogDivide;

    public SearchViewHolder(View itemView) {
        super(itemView);
        tv_catalog = (TextView) itemView.findViewById(R.id.tv_catalog);
        image_select = (ImageView) itemView.findViewById(R.id.image_select);
        tv_head = (TextView) itemView.findViewById(R.id.tv_head);
        tv_contact = (TextView) itemView.findViewById(R.id.tv_contact);
        vDevide = itemView.findViewById(R.id.vDevide);
        catalogDivide = itemView.findViewById(R.id.gnet_catalog_divider);
    }

}
