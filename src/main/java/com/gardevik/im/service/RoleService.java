/*
 * Requests a page of roles through JNIAPI and turns the XML reply into Role objects for the
 * caller. getRoles stores the caller's callback and starts the request; the reply arrives in
 * onCallback, which, for interface code 10050, parses the XML into node maps through SaxParse and
 * MyDefaultHandler and passes the resulting list on. Only one callback is held, so a second
 * getRoles before the reply arrives replaces the listener.
 */
package com.gardevik.im.service;

import android.util.Log;

import com.gardevik.im.bean.Role;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class RoleService implements ThreadCallback {

    private ThreadCallback          mThreadCallback;
    private SaxParse                mSaxParse;
    private MyDefaultHandler        mMyDefaultHandler;
    private JNIAPI                  mJNIAPI;

    public RoleService() {
        if (mSaxParse == null) {
            // SaxParse.newInstance returns a shared single instance.
            mSaxParse = SaxParse.newInstance();
        }
        if (mMyDefaultHandler == null) {
            mMyDefaultHandler = new MyDefaultHandler();
        }
        if (mJNIAPI == null) {
            mJNIAPI = JNIAPI.newInstance();
        }
    }

    /**
     * <p>
     * 描述：查询角色列表
     * </p>
     *
     * @param roleid
     */
    public void getRoles(int roleid, int numperpage, int currentpage, ThreadCallback threadCallback) {
        // 设置当前请求的监听器
        mThreadCallback = threadCallback;
        //获取数据
        mJNIAPI.getRoles(roleid, numperpage, currentpage);
    }

    @Override
    public void onCallback(Object object, boolean success, int interfaceName) {
        Log.i("TAG" , "xmlData = " + object.toString() );
        List<Role> roles = new ArrayList<Role>();
        switch (interfaceName) {
            case 10050:
                roles.clear();
                try {
                    mSaxParse.parse(object.toString(), mMyDefaultHandler);
                    List<Map<String, String>> nodeList = mMyDefaultHandler.getNodeList();
                    int count = 0;
                    Iterator<Map<String, String>> itr = nodeList.iterator();
                    while (itr.hasNext()) {
                        Map<String, String> map = itr.next();
                        // A node with "items" carries the total count; each following "item" node
                        // becomes a Role with the latest count. For example, items with count 25
                        // followed by three item maps give three roles, each with count 25; a
                        // missing orgid becomes 0.
                        if (map.get("items") != null) {
                            count = Integer.parseInt(map.get("count").toString());
                        }
                        if (map.get("item") != null) {
                            int orgId = 0;
                            if (map.get("orgid") != null) {
                                orgId = Integer.parseInt(map.get("orgid"));
                            }
                            Role role = new Role(orgId, map.get("id"), map.get("name"), map.get("type"), count);
                            roles.add(role);
                        }
                    }
                    mThreadCallback.onCallback(roles, success, 10050);
                } catch (Exception e) {
                    // Any parse or number-format error sends an empty list with the original
                    // success flag.
                    mThreadCallback.onCallback(new ArrayList<Role>(), success, 10050);
                }
                break;
        }
        // The handler's onDestroy is called after every reply, including codes other than 10050,
        // which pass nothing to the caller.
        mMyDefaultHandler.onDestroy();
    }

}
