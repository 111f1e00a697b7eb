/*
 * One group of the attendee list: the group key can be replaced through its setter, while the user
 * list is created once and handed out directly, so callers fill the group by adding to the
 * returned list.
 */
package com.cydelix.tangmeeting.bean;

import com.cydelix.client.bean.CbTangUser;

import java.util.ArrayList;
import java.util.List;

/**
 * 参会人列表的一个分组：groupType 是分组字母("" 为置顶组，"#" 为非字母)，userList 是组里的人
 */
public class ConventionBean {

    private String groupType;
    private final List<CbTangUser> userList = new ArrayList<>();

    public String getGroupType() {
        return groupType;
    }

    public void setGroupType(String groupType) {
        this.groupType = groupType;
    }

    public List<CbTangUser> getUserList() {
        return userList;
    }
}
