/*
 * Orders ConventionBean items by group type, using Java's collator for the China locale.
 */
package com.cydelix.tangmeeting.meeting.list;

import com.cydelix.tangmeeting.bean.ConventionBean;

import java.text.CollationKey;
import java.text.Collator;
import java.text.RuleBasedCollator;
import java.util.Comparator;
import java.util.Locale;

/**
 * 按照中文排序规则对群组类型进行排序
 */

public class PinyinGroupComparator implements Comparator<ConventionBean> {

    private RuleBasedCollator collator = null;

    public PinyinGroupComparator() {
        //获取中文排序规则
        collator = (RuleBasedCollator) Collator.getInstance(Locale.CHINA);
    }

    @Override
    public int compare(ConventionBean lhs, ConventionBean rhs) {
        //获取群组类型的CollationKey
        CollationKey c1 = collator.getCollationKey(lhs.getGroupType());
        // A null group type gives a null key from the collator, and that makes the next line
        // throw.
        CollationKey c2 = collator.getCollationKey(rhs.getGroupType());
        //返回比较结果
        return collator.compare(c1.getSourceString(), c2.getSourceString());
    }
}
