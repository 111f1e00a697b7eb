/*
 * Runs organisation directory queries (frequent departments, the user's own department and staff,
 * organisation types, top-level and child nodes, department search) without blocking the caller.
 * Each request method records its caller under a fixed interface code and then calls the native
 * JNIAPI on a new thread. Replies come back into onCallback, where the code selects a case that
 * parses the XML reply into maps with the shared SaxParse and MyDefaultHandler. That case turns
 * the maps into Department or Employee lists and hands them to the stored caller. Parser and
 * handler are shared by all replies, and the handler is reset after each one.
 */
package com.gardevik.im.service;

import android.util.Log;

import com.gardevik.im.bean.Constants;
import com.gardevik.im.bean.Department;
import com.gardevik.im.bean.Employee;
import com.gardevik.im.view.StaffActivity;
import com.socks.library.KLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Each request starts a new thread that calls into JNIAPI. Results come back through onCallback
 * with an interface code, are parsed from XML, and are passed to the ThreadCallback stored by the
 * last request of that code.
 */
public class DepartmentService implements ThreadCallback{
    /**
     * The caller of each request, keyed by the interface code its reply comes back with
     * (1001, 1002, 1003, 1004, 1005, 1017). A reply carries no request of its own, so with two
     * requests of the same code in flight both results go to the callback of the later one.
     */
    private final Map<Integer, ThreadCallback> mThreadCallbacks = new ConcurrentHashMap<Integer, ThreadCallback>();
    /**
     * Log tag for the raw reply text written in onCallback.
     */
    private final String TAG = "IM";
    /**
     * One parser and one handler are reused for every reply. onCallback reads the handler's node
     * list right after parsing and resets it at the end.
     */
    private SaxParse mSaxParse;
    private MyDefaultHandler mMyDefaultHandler;
    private JNIAPI mJNIAPI;


    /**
     * The fields have no initialisers, so each null check passes and all three helpers are created
     * once per service.
     */
    public DepartmentService(){
        if(mSaxParse == null)
            mSaxParse = SaxParse.newInstance();
        if (mMyDefaultHandler == null)
            mMyDefaultHandler = new MyDefaultHandler();
        if(mJNIAPI == null)
            mJNIAPI = JNIAPI.newInstance();
    }

    public void getOftenDepartment(final int platid, final int numperpage, final int currentpage, final ThreadCallback threadCallback){
        new Thread(){
            @Override
            public void run() {
                // A Thread built without a Runnable does nothing in run(), so this call has no
                // effect.
                super.run();
                // The callback is stored before the native call, so a reply that arrives while or
                // after the call runs finds its caller under 1001.
                mThreadCallbacks.put(1001, threadCallback);
                mJNIAPI.getOftenDeparList(numperpage, currentpage);
            }
        }.start();
    }

    public void getMyDepAndUserList(final int platid, final int numperpage, final int currentpage, final ThreadCallback threadCallback){
        new Thread(){
            @Override
            public void run() {
                super.run();
                // Registered under 1002, which onCallback parses into Employee objects instead of
                // departments.
                mThreadCallbacks.put(1002, threadCallback);
                mJNIAPI.getMyDepAndUserList(numperpage, currentpage);
            }
        }.start();
    }

    public void getOrganizeTypeList(final int platid,final int fromplatformid,final int fromuserid, final int numperpage, final int currentpage, final ThreadCallback threadCallback){
        new Thread(){
            @Override
            public void run() {
                super.run();
                // Registered under 1003; the reply is routed to this caller through that code.
                mThreadCallbacks.put(1003, threadCallback);
                mJNIAPI.getOrganizeTypeList(fromplatformid, fromuserid, numperpage, currentpage);
            }
        }.start();
    }

    /**
     * 获取组织机构的首级节点
     */
    public void getOrganizeFirstNode(final int platid, final int typeid, final int numperpage, final int currentpage, final ThreadCallback threadCallback){
        new Thread(){
            @Override
            public void run() {
                super.run();
                // Registered under 1004, the top-level nodes of the organisation tree; the reply
                // is parsed the same way as 1001.
                mThreadCallbacks.put(1004, threadCallback);
                mJNIAPI.getOrganizeFirstNode(platid, typeid, numperpage, currentpage);
            }
        }.start();
    }

    public void getChildDepartment(final int platid, final int nodeid, final int numperpage, final int currentpage, final ThreadCallback threadCallback){
        new Thread(){
            @Override
            public void run() {
                super.run();
                // Registered under 1005, the child departments of nodeid.
                mThreadCallbacks.put(1005, threadCallback);
                mJNIAPI.getChildDepartment(platid, nodeid, numperpage, currentpage);
            }
        }.start();
    }

    /***
     * 根据关键字搜索部门
     */
    public void searchDept(final int platid, final String keyword, final int numperpage, final int currentpage, final ThreadCallback threadCallback){
        new Thread(){
            @Override
            public void run() {
                super.run();
                // Registered under 1017; the search reply is parsed the same way as the other
                // department lists.
                mThreadCallbacks.put(1017, threadCallback);
                mJNIAPI.searchDept(platid, keyword, numperpage, currentpage);
            }
        }.start();
    }
    
    /**
     * Starts a thread without storing a callback.
     */
    public void setFocusOrgNode(final int platid, final int depid, final int leaf){
        new Thread(){
            @Override
            public void run() {
                super.run();
                // Only the native call is made here; no caller is recorded in mThreadCallbacks.
                mJNIAPI.setFocusOrgNode(platid, depid, leaf);
            }
        }.start();
    }

    /**
     * Called with the raw XML reply and the interface code that identifies the request. Every list
     * case catches any exception from parsing or conversion and then passes an empty list with the
     * same success flag, so a single malformed node empties the whole result.
     */
    @Override
    public void onCallback(Object object, boolean success, int interfaceName) {
        Log.i(TAG, "xmlData = 互信"+object.toString());
        KLog.e(interfaceName);
        KLog.xml(object.toString());
        // The caller of the last request that this reply's code answers.
        ThreadCallback mThreadCallback = mThreadCallbacks.get(interfaceName);
        // Results are built in fresh locals on each call, so replies never share lists.
        Department department = null;
        List<Map<String,String>> list = new ArrayList<Map<String,String>>();
        List<Department> departments = new ArrayList<Department>();
        List<Employee> employees = new ArrayList<Employee>();
        // Holds the total from the most recent container node ("depts" or "users"). Each following
        // entry is given this value, so a reply with depts count="25" and three dept nodes yields
        // three objects whose count is 25.
        int count = 0;
        String depid = null ,depname= null;
        switch(interfaceName){
            case 1001:
                try {
                    mSaxParse.parse(object.toString(), mMyDefaultHandler);
                    list = mMyDefaultHandler.getNodeList();
                    for (Map<String,String> map:list) {
                        // A node counts as a certain element when its map has a key with the
                        // element's name; here "depts" marks the container whose count attribute
                        // applies to the dept nodes after it.
                        if(map.get("depts") != null)
                            count = Integer.parseInt(map.get("count").toString());
                        if(map.get("dept") != null){
                            department = new Department(map.get("id"),map.get("name"),map.get("leaf"),count);
                            // If the reply gives no platformid, the current platform id is stored
                            // as a string, so platform 7 gives "7".
                            if(map.get("platformid") != null)
                                department.setPlatformid(map.get("platformid").toString());
                            else
                                department.setPlatformid(String.valueOf(Constants.currentPlatid));
                            departments.add(department);
                        }
                    }
                    mThreadCallback.onCallback(departments, success, 1001);
                }catch (Exception e) {
                    // Failure still reaches the caller, with an empty list in place of
                    // departments.
                    mThreadCallback.onCallback(new ArrayList<Object>(), success, 1001);
                }
                break;

            //获取员工列表
            case 1002:
                try {
                    mSaxParse.parse(object.toString(),mMyDefaultHandler);
                    list = mMyDefaultHandler.getNodeList();
                    for (Map<String,String> map:list) {
                        // A mydept node sets the department id and name given to every user node
                        // after it, until the next mydept node.
                        if(map.get("mydept") != null){
                            depid = map.get("id");
                            depname = map.get("name");
                            // When the caller is a StaffActivity, the department id is written
                            // straight into its department UI. parseInt throws on a missing or
                            // non-numeric id, which sends this reply to the empty-list path.
                            if(mThreadCallback instanceof StaffActivity){
                                StaffActivity staffActivity = (StaffActivity) mThreadCallback;
                                staffActivity.mDepartmentUI.mDepartment_id = Integer.parseInt(depid);
                            }
                        }
                        // Unlike the department cases, the count is read only when the users node
                        // actually has a count attribute; otherwise the previous value stays.
                        if(map.get("users") != null && map.get("count") != null)
                            count = Integer.parseInt(map.get("count"));
                        if(map.get("user") != null){
                            Employee employee = new Employee(map.get("id"), map.get("name"), map.get("sex"),map.get("signature"), map.get("level"), count);
                            employee.setDepid(depid);
                            employee.setDepartmentname(depname);
                            // order and suborder are parsed without a null check, so a user node
                            // without them ends the loop and the caller gets an empty list.
                            employee.setOrder(Integer.parseInt(map.get("order")));
                            employee.setSuborder(Integer.parseInt(map.get("suborder")));
                            if(map.get("platformid") != null){
                                employee.setPlatid(Integer.parseInt(map.get("platformid").toString()));
                            }else{
                                employee.setPlatid(Constants.currentPlatid);
                            }
                            // Extension and main number are joined with a dash: workPhone "010"
                            // and subnumber "8001" give "010-8001". With only one present, that
                            // one is used; with neither, no work phone is set.
                            if(map.get("workPhone") != null && map.get("subnumber") != null)
                                employee.setWorkphone(map.get("workPhone")+"-"+map.get("subnumber"));
                            else if(map.get("workPhone") != null && map.get("subnumber") == null)
                                employee.setWorkphone(map.get("workPhone"));
                            else if(map.get("workPhone") == null && map.get("subnumber") != null)
                                employee.setWorkphone(map.get("subnumber"));
                            employee.setMobilePhone(map.get("mobilePhone"));
                            employee.setWorkemail(map.get("workemail"));
                            //如果供职的单位是直属部门，显示时设置为空
                            if("1".equals(map.get("isDirectUnder"))){
                                // Direct-unit staff get a single space as department name, which
                                // replaces the mydept name set earlier. Otherwise the node's own
                                // departmentname replaces it, and that value is null when the node
                                // has none.
                                employee.setDepartmentname(" ");
                            }else{
                                employee.setDepartmentname(map.get("departmentname"));
                            }
                            employee.setIsDirectUnder(map.get("isDirectUnder"));
                            // A flag value of "0" becomes true, and any other value becomes false.
                            // If any of the three attributes is missing, all three are set to
                            // true.
                            if(map.get("isLmitCall") != null && map.get("isLimitedVPN") != null && map.get("isLimitedVUI") != null){
                                employee.setLmitCall(map.get("isLmitCall").equals("0") ? true: false);
                                employee.setLimitedVPN(map.get("isLimitedVPN").equals("0") ? true: false);
                                employee.setLimitedVUI(map.get("isLimitedVUI").equals("0") ? true: false);
                            }else{
                                employee.setLmitCall(true);
                                employee.setLimitedVPN(true);
                                employee.setLimitedVUI(true);
                            }
                            employees.add(employee);
                        }
                    }
                    mThreadCallback.onCallback(employees,success,1002);
                }catch (Exception e){
                    mThreadCallback.onCallback(new ArrayList<Object>(),success,1002);
                }
                break;

            // The parsed node list is not used in this case; the caller gets the local department,
            // which nothing in this case assigns. When parsing fails it gets null instead.
            case 1003:
                try {
                    mSaxParse.parse(object.toString(), mMyDefaultHandler);
                    list = mMyDefaultHandler.getNodeList();
                    mThreadCallback.onCallback(department, success, 1003);
                }catch (Exception e){
                    mThreadCallback.onCallback(null, success, 1003);
                }
                break;

            case 1004:
                KLog.e("公司通讯录");
                try {
                    mSaxParse.parse(object.toString(), mMyDefaultHandler);
                    list = mMyDefaultHandler.getNodeList();
                    for (Map<String,String> map:list) {
                        if(map.get("depts") != null)
                            count = Integer.parseInt(map.get("count").toString());
                        if(map.get("dept") != null){
                            department = new Department(map.get("id"),map.get("name"),map.get("leaf"),count);
                            if(map.get("platformid") != null){
                                department.setPlatformid(map.get("platformid").toString());
                            }else{
                                department.setPlatformid(String.valueOf(Constants.currentPlatid));
                            }
                            departments.add(department);
                        }
                    }
                    mThreadCallback.onCallback(departments,success,1004);
                }catch (Exception e) {
                    mThreadCallback.onCallback(new ArrayList<Object>(),success,1004);
                }
                break;
            
            // Same parsing as 1001 and 1004, reported to the caller under 1005.
            case 1005:
                try{
                    departments.clear();
                    mSaxParse.parse(object.toString(), mMyDefaultHandler);
                    list = mMyDefaultHandler.getNodeList();
                    for (Map<String,String> map:list) {
                        if(map.get("depts") != null)
                            count = Integer.parseInt(map.get("count").toString());
                        if(map.get("dept") != null){
                            department = new Department(map.get("id"),map.get("name"),map.get("leaf"),count);
                            if(map.get("platformid") != null){
                                department.setPlatformid(map.get("platformid").toString());
                            }else{
                                department.setPlatformid(String.valueOf(Constants.currentPlatid));
                            }
                            departments.add(department);
                        }
                    }
                    mThreadCallback.onCallback(departments, success, 1005);
                }catch (Exception e){
                    mThreadCallback.onCallback(new ArrayList<Object>(),success,1005);
                }
                break;
            // Department search results, parsed the same way as the other department lists and
            // reported under 1017.
            case 1017:
                try{
                    departments.clear();
                    mSaxParse.parse(object.toString(), mMyDefaultHandler);
                    list = mMyDefaultHandler.getNodeList();
                    for (Map<String,String> map:list) {
                        if(map.get("depts") != null)
                            count = Integer.parseInt(map.get("count").toString());
                        if(map.get("dept") != null){
                            department = new Department(map.get("id"),map.get("name"),map.get("leaf"),count);
                            if(map.get("platformid") != null){
                                department.setPlatformid(map.get("platformid").toString());
                            }else{
                                department.setPlatformid(String.valueOf(Constants.currentPlatid));
                            }
                            departments.add(department);
                        }
                    }
                    mThreadCallback.onCallback(departments, success, 1017);
                }catch (Exception e){
                    mThreadCallback.onCallback(new ArrayList<Object>(),success,1017);
                }
                break;
        }
        // Runs after every reply, including codes with no case here, so the shared handler starts
        // fresh for the next parse.
        mMyDefaultHandler.onDestroy();
    }
}
