/*
 * Orders contacts by their letters string and places every contact whose szm is # after all
 * others. Two # contacts are also ordered by letters among themselves.
 */
package com.cydelix.tangmeeting.invitation.Personal;

import android.text.TextUtils;

import com.cydelix.db.bean.BeanContactLocal;

import java.util.Comparator;

/**
 * Desc: 联系人排序比较器
 */

public class PersonalPinyinComparator implements Comparator<BeanContactLocal> {

	
	@Override
	public int compare(BeanContactLocal o1, BeanContactLocal o2) {
		if (TextUtils.equals("#",o1.getSzm()) && TextUtils.equals("#", o2.getSzm())) {
			return o1.getLetters().compareTo(o2.getLetters());
		} else if (TextUtils.equals("#",o1.getSzm())) {
			return 1;
        } else if (TextUtils.equals("#", o2.getSzm())) {
			return -1;
		} else {
			return o1.getLetters().compareTo(o2.getLetters());
		}
	}
}
