/*
 * Lets the user browse a tree of roles one level at a time and tick roles, keeping the ticked set
 * in the registered BroadSendActivity's mRoleList rather than here. Each getRoles request is
 * answered through onCallback, whose 10050 result is posted to mHandler, which rebuilds mDataList
 * via getData and refreshes the adapter. Opening a group pushes a level onto
 * mParentIds/mParentNames indexed by mPage; the left title button and the back key pop one level,
 * or close the screen at the root.
 */
package com.gardevik.im.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.gardevik.im.adapter.MainBaseAdapter;
import com.gardevik.im.bean.Constants;
import com.gardevik.im.bean.Role;
import com.gardevik.im.service.EmployeeService;
import com.gardevik.im.service.RoleService;
import com.gardevik.im.service.ThreadCallback;
import com.gardevik.im.util.ActivityManagerUtil;
import com.gardevik.im.util.DialogUtil;
import com.gardevik.im.util.ProgressUtil;
import com.gardevik.im.util.UpdateUI;
import com.gardevik.im.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RoleChoiceActivity extends Activity implements
		View.OnClickListener, ThreadCallback {

	/**
	 * Depth below the root; it indexes mParentIds and mParentNames, both sized 10 in onCreate.
	 */
	public int mPage;
	public int mClickRoleid;
	/**
	 * -1 while the root level is shown; back handling and getData's icon choice both test for it.
	 */
	public int mParentId;
	public List<Map<String,Object>> mDataList;
	public int[] mParentIds;
	public String[] mParentNames;
	public RoleService mRoleService;
	public int mLeaf;
	public MainBaseAdapter mMainBaseAdapter;
	public LinearLayout mFooterView;
	public String mAll_roleid;
	public String mAll_rolename;
	public ListView role_listView;
	private BroadSendActivity mBroadSendActivity;
	private EmployeeService mEmployeeService;
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPage=0;
		mClickRoleid=0;
		mParentId = -1;
		mDataList = new ArrayList<Map<String,Object>>();
		mParentIds = new int[10];
		mParentNames = new String[10];
		// Must come before setContentView, since Android requires window features to be requested
		// before content is set.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.department);
		Constants.currentPage="RoleChoiceActivity";
		ActivityManagerUtil.putObject("RoleChoiceActivity",this);
		UpdateUI updateUI = new UpdateUI();
		updateUI.setTitleBar(
				this,
				R.drawable.titlebar_button_background2,
				getString(R.string.talk_titlebar__button),
				getString(R.string.rolechoice_title), 
				getString(R.string.sign_titlebar_rightbutton), 
				this, 
				this);
		
		//创建广播 页面
		mBroadSendActivity =(BroadSendActivity) ActivityManagerUtil.getObject("BroadSendActivity");
		//service
		mEmployeeService = (EmployeeService) ActivityManagerUtil.getObject("EmployeeService");
		// Reuses the registered EmployeeService or creates and registers one; RoleService is
		// handled the same way below.
		if(mEmployeeService == null){
			mEmployeeService = new EmployeeService();
			ActivityManagerUtil.putObject("EmployeeService", mEmployeeService);
		}
		mParentId = -1;
		FrameLayout mFrameLayout = (FrameLayout) findViewById(R.id.group_framelayout);
		mFrameLayout.setVisibility(View.GONE);
		
		mRoleService = (RoleService) ActivityManagerUtil.getObject("RoleService");
		if(mRoleService == null){
			mRoleService = new RoleService();
			ActivityManagerUtil.putObject("RoleService", mRoleService);
		}
		// init must run before the first request so the adapter exists when the result arrives;
		// the progress dialog is dismissed only in the handler's 10050 case.
		init();
		ProgressUtil.showProgressDialog(this, getString(R.string.group_dialog_wait));
		mRoleService.getRoles(-1, 20, 0, this);
	}
	
	
	private void init(){
		role_listView = (ListView) findViewById(R.id.group_listView);
		mMainBaseAdapter = new MainBaseAdapter(this, R.layout.rolechoice_list_item, getViewIds(), mDataList);
		role_listView.setAdapter(mMainBaseAdapter);
		role_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// "bg" holds the row background's drawable id: selected row vs. normal row
				for (int i = 0; i < mDataList.size(); i++) {
					if(i == position){
						mDataList.get(position).put("bg", R.drawable.staff_status_dialog_itembg_pressed + "");
						continue;
					}
					mDataList.get(i).put("bg", R.drawable.staff_status_dialog_itembg + "");
				}
				notifyDataSetChange();
				TextView tx1, tx2, tx3, tx4;
				tx1 = (TextView) view.findViewById(R.id.rolechoice_list_id);
				tx2 = (TextView) view.findViewById(R.id.rolechoice_list_parentid);
				tx3 = (TextView) view.findViewById(R.id.rolechoice_list_ischild);
				tx4 = (TextView) view.findViewById(R.id.rolechoice_list_textView);
				// Rows whose ischild text is "1" are groups and are opened; any other row toggles
				// its tick.
				if("1".equals(tx3.getText())){
					mClickRoleid = Integer.parseInt(tx1.getText()
							.toString());
					mParentId = Integer.parseInt(tx2.getText()
							.toString());
					// Stores the id of the level holding the tapped row, because getData gave
					// every row the mClickRoleid of its level. From the root (mClickRoleid 0),
					// opening group 5 sets mParentIds[0] = 0, mPage 1; opening group 7 inside sets
					// mParentIds[1] = 5, mPage 2; back then reloads mParentIds[1] = 5.
					mParentIds[mPage] = Integer.parseInt(tx2
							.getText().toString());
					updateAdapter(Integer.parseInt(tx1.getText()
									.toString()), 20, 0);
					mPage++;
					mParentNames[mPage] = tx4.getText().toString();
					mAll_roleid = tx1.getText().toString();
					mAll_rolename = tx4.getText().toString();
				}else{
					int arrowhead;
					String role_id = mDataList.get(position).get("id").toString();
					mPage=0;
					String name = mDataList.get(position).get("title").toString();
					// arrowhead holds the check drawable id, so matching the unchecked drawable
					// means the row is being ticked; BroadSendActivity's list is updated to match.
					if(Integer.parseInt(mDataList.get(position).get("arrowhead").toString()) == R.drawable.login_check_default){
						arrowhead = R.drawable.login_check_pressed;
						put(role_id, name);
					}else{
						arrowhead = R.drawable.login_check_default;
						remove(role_id);
					}
					mDataList.get(position).put("arrowhead",arrowhead);
					//刷新列表
					mMainBaseAdapter.mDataList = mDataList;
					mMainBaseAdapter.notifyDataSetChanged();
				}
			}
		});
		
	}
	
	public void updateAdapter(int roleid,int numperpage,int currentpage) {
		mRoleService.getRoles(roleid, numperpage, currentpage, this);
	}
	
	private List<Integer> getViewIds(){
		List<Integer> viewIds = new ArrayList<Integer>();
		viewIds.add(R.id.rolechoice_list_id);
		viewIds.add(R.id.rolechoice_list_parentid);
		viewIds.add(R.id.rolechoice_list_imageView);
		viewIds.add(R.id.rolechoice_list_textView);
		viewIds.add(R.id.rolechoice_list_ischild);
		viewIds.add(R.id.rolechoice_list_arrowhead);
		return viewIds;
	}
	
	/**
	 * Clears and refills mDataList in place, so the adapter's reference to it stays valid; rows
	 * carry the id, title and arrowhead keys the click handler reads back.
	 */
	public void getData(List<Role> roles) {
		Map<String,Object> map = new HashMap<String, Object>();
		mDataList.clear();
		for (Role role : roles){
			map = new HashMap<String, Object>();
			// At the root every row gets the root icon whatever its leaf value; below it, leaf "0"
			// is a single role, "1" a group, and any other value leaves img unset.
			if(mParentId == -1){
				map.put("img", R.drawable.role_group_root);
			}else if("0".equals(role.getLeaf())){
				map.put("img", R.drawable.role);
			}else if("1".equals(role.getLeaf())){
				map.put("img", R.drawable.role_group);
			}
			map.put("id", role.getRoleid());
			map.put("title", role.getRolename());
			map.put("parentid", mClickRoleid + "");
			map.put("leaf", role.getLeaf());
			map.put("bg", R.drawable.staff_status_dialog_itembg + "");
			//设置箭头
			boolean is = isChecked(role.getRoleid());
			if(is){
				map.put("arrowhead", R.drawable.login_check_pressed);
			}else{
				map.put("arrowhead", R.drawable.login_check_default);
			}
			mDataList.add(map);
		}
	}
	
	/**
	 * Returns true at the first entry whose id equals the given id; entries without an id are
	 * skipped.
	 */
	private boolean isChecked(String id){
		boolean bl = false;
		List<Map<String,Object>> list = mBroadSendActivity.mRoleList;
		for (Map<String, Object> map : list) {
			if(null != map.get("id") ){
				if(map.get("id").equals(id))
					return true;
			}
		}
		return bl;
	}
	
	/**
	 * Appends without a duplicate check; the click handler calls it only for a row shown
	 * unchecked.
	 */
	private void put(String id,String name){
		List<Map<String,Object>> list = mBroadSendActivity.mRoleList;
		Map<String,Object> map = new HashMap<String,Object>();
		map.put("id", id);
		map.put("name", name);
		list.add(map);
	}
	
	/**
	 * Removes only the first match; the break stops iteration right after removal, which a
	 * for-each over an ArrayList would otherwise report with ConcurrentModificationException.
	 */
	private void remove(String id){
		List<Map<String,Object>> list = mBroadSendActivity.mRoleList;
		for (Map<String, Object> map : list) {
			if(null != map.get("id") ){
				if(map.get("id").equals(id)){
					list.remove(map);
					break;
				}
			}
		}
	}
	
	//刷新列表
	public void notifyDataSetChange(){
		mMainBaseAdapter.mDataList = mDataList;
		mMainBaseAdapter.notifyDataSetChanged();
	}
	

	/**
	 * The left button repeats the back-key logic in onKeyDown; the right button returns result
	 * code 333 with an empty intent and closes.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_button:
			if(mParentId!=-1){
				if(mPage>0){
					mPage--;
				}
				if(mPage==0){
					mRoleService.getRoles(-1, 20, 0, this);
					mParentId=-1;
				}else{
					mAll_roleid = mParentIds[mPage] + "";
					mAll_rolename = mParentNames[mPage];
					mClickRoleid = mParentIds[mPage];
					updateAdapter(mParentIds[mPage],20,0);
				}
			}else if(mParentId==-1){
				finish();
			}
			break;
		case R.id.right_button:
			Intent intent=new Intent();
			setResult(333, intent);
			finish();
			break;
		}

	}
	
	/**
	 * Consumes only the back key; every other key is reported unhandled.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
		boolean flag=false;
        if (keyCode == KeyEvent.KEYCODE_BACK) { 
        	if(mParentId!=-1){
				if(mPage>0){
					mPage--;
				}
				if(mPage==0){
					mRoleService.getRoles(-1, 20, 0, this);
					mParentId=-1;
				}else{
					mAll_roleid = mParentIds[mPage] + "";
					mAll_rolename = mParentNames[mPage];
					mClickRoleid = mParentIds[mPage];
					updateAdapter(mParentIds[mPage],20,0);
				}
			}else if(mParentId==-1){
				finish();
			}
        	flag=true;
        }
        return flag; 
    } 

	/**
	 * Work is posted to mHandler, created with the activity, so views are touched only on its
	 * thread; a null mHandler after onDestroy drops late callbacks.
	 */
	public void onCallback(Object content, boolean hasSucceed, int callid) {
		if (mHandler == null)
			return;
		MainTabActivity activity = (MainTabActivity) ActivityManagerUtil.getObject("MainTabActivity");
		Message msg = new Message();
		switch (callid) {
		// Forced logout: clears MainTabActivity's request flag if registered, closes the client,
		// logs out, removes auto-login and unregisters MainTabActivity before the dialog.
		case 1023:
			if (activity != null)
				activity.mNetRequest = false;
			mEmployeeService.clientClose();
			mEmployeeService.logout();
			mEmployeeService.deleteAutoLogin(this);
			ActivityManagerUtil.remove("MainTabActivity");
			msg.what = 4;
			msg.obj = content;
			mHandler.sendMessage(msg);
			break;
		case 10050:
			msg.what = 10050;
			msg.obj = content;
			mHandler.sendMessage(msg);
			break;
			
		}
	}
	
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 4:
				String reason = (String) msg.obj;
				// parseInt throws if the text extracted by Util.getReason is not numeric.
				int code = Integer.parseInt(Util.getReason(reason));
				DialogUtil.showForceQuitDialog(RoleChoiceActivity.this, code);
				break;
			case 10050:
				// The 10050 content is cast unchecked to the role list for the requested level.
				getData((List<Role>) msg.obj);
				notifyDataSetChange();
				ProgressUtil.dismissProgressDialog();
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Cleared first so onCallback ignores replies arriving during or after teardown.
		mHandler = null;
		ActivityManagerUtil.remove("RoleChoiceActivity");
		// Marks the broadcast screen as current again.
		Constants.currentPage="BroadSendActivity";
		if(mDataList!=null){
			mDataList.clear();
			mDataList = null;
			
		}
		mFooterView=null;
		if(mMainBaseAdapter!=null){
			mMainBaseAdapter.onDestroy();
			mMainBaseAdapter = null;
		}
		mParentId=0;
		mParentIds=null;
		mParentNames=null;
		mRoleService=null;
		mPage=0;
		mLeaf=0;
		mClickRoleid=0;
		mAll_roleid=null;
		mAll_rolename=null;
		if(role_listView!=null){
			role_listView.destroyDrawingCache();
			role_listView = null;
		}
		mBroadSendActivity = null;
		mEmployeeService = null;
		super.onDestroy();
	}
}
