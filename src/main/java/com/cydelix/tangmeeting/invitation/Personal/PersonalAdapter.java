/*
 * Binds a list of local contacts to RecyclerView rows and groups them under letter headers taken
 * from each contact's szm value. onBindViewHolder calls getSectionForPosition and
 * getPositionForSection to find whether a row is the first of its letter, and shows the header
 * only there. Each row's check mark mirrors whether the contact is in the shared
 * ContactCollection. Clicks go to the listener set by the owning fragment, which toggles that
 * membership, and the fragment also calls getPositionForSection to scroll to a side-bar letter.
 */
package com.cydelix.tangmeeting.invitation.Personal;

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
import com.cydelix.tangmeeting.invitation.Util.ThemeUtil;

import java.util.ArrayList;
import java.util.List;

public class PersonalAdapter extends
        RecyclerView.Adapter<RecyclerView.ViewHolder> implements SectionIndexer {
	/**
	 * Held by reference, not copied; updateListView swaps in the caller's list.
	 */
	private List<BeanContactLocal> mDatas = new ArrayList<>();
	private Context mContext;
	/**
	 * True by default, so check marks show unless init(false) is called before binding.
	 */
	private boolean mIsInvitation = true;
	/**
	 * Must be set before any row is clicked, because the click handler calls it without a null
	 * check.
	 */
	private OnRecyclerViewItemClickListener mOnItemClick;
	
	public PersonalAdapter(Context c, List<BeanContactLocal> mList) {
		mContext = c;
		mDatas = mList;
	}
	
	public void init(boolean isInvitation) {
		mIsInvitation = isInvitation;
	}
	
	public void updateListView(List<BeanContactLocal> datas) {
		this.mDatas = datas;
		notifyDataSetChanged();
	}
	
	public void setOnItemViewClickListener(OnRecyclerViewItemClickListener mOnItemClick) {
		this.mOnItemClick = mOnItemClick;
	}
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.gnet_layout_invitation_personal_item, parent, false);
		final RecyclerView.ViewHolder viewHolder = new PersonalViewHolder(view);
		return viewHolder;
	}
	
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
		final BeanContactLocal item = mDatas.get(position);
		final PersonalViewHolder viewHolder = (PersonalViewHolder) holder;
		// The section is the first char of getSzm, or 0 when it is null or empty, so such a row
		// never starts a header.
		int section = getSectionForPosition(position);
		//如果当前位置等于该分类首字母的Char的位置 ，则认为是第一次出现
		if (position == getPositionForSection(section)) {
			// Example: with szm values A, A, B the header shows at rows 0 and 2, and only those
			// rows show the two pinyin split lines instead of the divider.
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
		// A blank name leaves the head text, colour and alpha as the recycled view last had them.
		if (StringUtils.isNotBlank(name)) {
			String alais = StringUtils.substring(name, 0, 1);
			viewHolder.tv_head.setText(alais);
			ThemeUtil.setHeadImage(item.getAvatar(), viewHolder.tv_head);
			if (TextUtils.isEmpty(item.getPhone())) {
				viewHolder.tv_contact.setTextColor(SkinResourcesUtils
						.getColor(R.color.gnet_text_disable));
				// A contact without a phone is greyed out: alpha 76 of 255 is about 30 percent
				// opacity.
				viewHolder.tv_head.getBackground().setAlpha(76);
			} else {
				viewHolder.tv_contact.setTextColor(SkinResourcesUtils
						.getColor(R.color.gnet_secondary_text_color));
				viewHolder.tv_head.getBackground().setAlpha(255);
			}
		}
        // Built only for the membership check below; unlike the fragment's click handler, it
        // passes an empty avatar.
        final ContactData tempData = new ContactData(item.getUserId(), item.getName(), item.getPhone(),
                item.getEmail(), "", "", item.getCompany());
		if (mIsInvitation) {
			viewHolder.image_select.setVisibility(View.VISIBLE);
			BeanCollection collection = new BeanCollection(tempData);
			if (ContactCollection.getInstance().haveContact(collection)) {
				viewHolder.image_select.setImageDrawable(SkinResourcesUtils.
						getDrawable(R.drawable.gnet_check_bg_checked));
			} else {
				viewHolder.image_select.setImageDrawable(SkinResourcesUtils.
						getDrawable(R.drawable.gnet_check_bg_uncheck));
			}
		} else {
			viewHolder.image_select.setVisibility(View.GONE);
		}
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the holder's position at click time rather than the bound position, so a
				// row that has moved since binding reports its current index.
				mOnItemClick.onItemClick(v, viewHolder.getLayoutPosition());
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

	/**
	 * Returns no section objects; callers use the two position methods directly with char codes.
	 */
	@Override
	public Object[] getSections() {
		return new Object[0];
	}
	
	/**
	 * 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
	 */
	public int getPositionForSection(int section) {
		// Scans from the top, so the first matching row wins. Null rows and empty szm values are
		// skipped, and szm is upper-cased before its first char is compared with section. Returns
		// -1 when no row matches.
		for (int i = 0; i < getItemCount(); i++) {
			if (mDatas.get(i) != null) {
				String sortStr = mDatas.get(i).getSzm();
				if (!TextUtils.isEmpty(sortStr) && !TextUtils.isEmpty(sortStr.toUpperCase())) {
					char firstChar = sortStr.toUpperCase().charAt(0);
					if (firstChar == section) {
						return i;
					}
				}
			}
		}
		return -1;
	}
	
	/**
	 * 根据位置获取其分类首字母的Char ascii值
	 */
	public int getSectionForPosition(int position) {
		// Throws if position is out of range; an empty szm returns 0.
		if ((mDatas != null) && (mDatas.get(position) != null) && !TextUtils.isEmpty(mDatas.get(position).getSzm())) {
			// Uses the first char of szm as it is, without upper-casing.
			return mDatas.get(position).getSzm().charAt(0);
		}
		return 0;
	}
}
