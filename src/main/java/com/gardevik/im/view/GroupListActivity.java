/*
 * Shows either the operation-group list or the discussion-group list, chosen by the "grouptype"
 * intent extra (-3 or -5). onCreate reuses shared service objects from ActivityManagerUtil's
 * registry, builds the empty list, then loads rows in two steps. First, any cached XML is parsed
 * with SAX into GroupBean objects and handed to onCallback. Second, a fresh request is sent to the
 * service with this activity as the callback. Every result goes through onCallback, which posts a
 * Message to mHandler; the handler rebuilds the adapter's row maps on the main thread, so
 * whichever result arrives last sets the rows. Push events (1037) either remove one row or reload
 * the list, and row, avatar and title-bar taps open TalkActivity, GroupManagerActivity or
 * GroupSearchActivity.
 */
package com.gardevik.im.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.gardevik.im.adapter.MainBaseAdapter;
import com.gardevik.im.bean.Constants;
import com.gardevik.im.bean.Employee;
import com.gardevik.im.bean.GroupBean;
import com.gardevik.im.bean.GroupEvent;
import com.gardevik.im.bean.GroupType;
import com.gardevik.im.service.DiscussService;
import com.gardevik.im.service.EmployeeService;
import com.gardevik.im.service.GroupService;
import com.gardevik.im.service.GroupxmlService;
import com.gardevik.im.service.MyDefaultHandler;
import com.gardevik.im.service.OnClickListeners;
import com.gardevik.im.service.SaxParse;
import com.gardevik.im.service.TalkService;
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

/**
 * 小组/讨论组列表界面.
 */
public class GroupListActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener,ThreadCallback{
	/** mAdapter **/
	public MainBaseAdapter mAdapter;
	/** mTalkService **/
	private TalkService mTalkService;
	/** 小组为空时的布局 **/
	private LinearLayout mGrouplist_emptylayout;
	/** 讨论组为空时的布局 **/
	private LinearLayout mDisculist_emptylayout;
	/** 小组类型: -3 运营小组 -5.讨论组**/
	private int mGrouptype;
	/** 群组业务类 **/
	private GroupService mGroupService;
	/**
	 * Reads the cached list XML for a platform id; the last argument picks the list, 1000 for
	 * groups and 10420 for discussion groups, the same ids used as callback and message codes.
	 */
	private GroupxmlService mGroupxmlService;
	/**
	 * Used here only in the forced-logout branch of onCallback, to close the client, log out and
	 * clear auto-login.
	 */
	private EmployeeService mEmployeeService;
	/**
	 * Sends the fresh discussion-group request in getDiscuList, passing this activity as its
	 * callback.
	 */
	private DiscussService mDiscussService;

	/**
	 * 创建GroupListActivity.
	 * @param 无.
	 * @return 无.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The translucent flag is cleared and system-bar drawing enabled so the status bar colour
		// can be painted; setStatusBarColor only exists from API 21, hence the version check.
		Window window = getWindow();
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		if (Build.VERSION.SDK_INT >= 21) {
			window.setStatusBarColor(getResources().getColor(R.color.login_buttoncolor));
		}
		
		// requestWindowFeature must run before setContentView, which happens inside initGrouplist,
		// so this call has to stay ahead of initGrouplist().
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);// 自定义标题栏
		// Registers this screen and marks it as the current page; onDestroy removes the entry and
		// resets currentPage to "MainTabActivity".
		ActivityManagerUtil.putObject("GroupListActivity", this);
		Constants.currentPage = "GroupListActivity";

		// Each service is looked up in the shared registry and only created and registered when
		// absent, so other screens that read the same key share one instance.
		mEmployeeService = (EmployeeService)ActivityManagerUtil.getObject("EmployeeService");
		if(mEmployeeService == null){
			mEmployeeService = new EmployeeService();
			ActivityManagerUtil.putObject("EmployeeService", mEmployeeService);
		}
		mGroupService = (GroupService) ActivityManagerUtil.getObject("GroupService");
		if (mGroupService == null) {
			mGroupService = new GroupService(this);
			ActivityManagerUtil.putObject("GroupService", mGroupService);
		}
		mDiscussService = (DiscussService) ActivityManagerUtil.getObject("DiscussService");
		if (mDiscussService == null) {
			mDiscussService = new DiscussService(this);
			ActivityManagerUtil.putObject("DiscussService", mDiscussService);
		}		
		mGroupxmlService = (GroupxmlService) ActivityManagerUtil.getObject("GroupxmlService");
		if (mGroupxmlService == null) {
			mGroupxmlService = new GroupxmlService(this);
			ActivityManagerUtil.putObject("GroupxmlService", mGroupxmlService);
		}		

		mTalkService = (TalkService) ActivityManagerUtil.getObject("TalkService");
		if (mTalkService == null) {
			mTalkService = new TalkService(this);
			ActivityManagerUtil.putObject("TalkService", mTalkService);
		}
		// A missing extra yields 0, which matches neither -3 nor -5; the title then stays empty
		// and no list load starts.
		mGrouptype = getIntent().getIntExtra("grouptype", 0);
		initGrouplist();//初始化
		//**显示群组还是讨论组
		String title = "";
		
		if (mGrouptype == -3) {// 运营小组
			title = getString(R.string.groupperation_titlebar_buttontext);
			getString(R.string.staff_head_righttext1);
		} else if (mGrouptype == -5) {// 讨论组
			title = getString(R.string.disculist_title);
		}
		new UpdateUI().setTalkTitleBar(this, title, -1, GroupListActivity.this, null);		
		// The wait dialog is dismissed by the handler's 1000 and 10420 cases, after the rows are
		// rebuilt or the message is ignored.
		ProgressUtil.showProgressDialog(this, getString(R.string.group_dialog_wait),this, 1038);//缓冲
		if (mGrouptype == -3) {// 运营小组
			getGroupList();
		} else if (mGrouptype == -5) {// 讨论组
			getDiscuList();
		}
	}

	/**
	 * 初始化小组/讨论组列表界面.
	 * @param 无.
	 * @return 无.
	 */
	public void initGrouplist(){
		// The adapter starts with an empty row list; rows are only filled by mHandler when a list
		// result arrives.
		setContentView(R.layout.grouplist);
		mGrouplist_emptylayout = (LinearLayout)findViewById(R.id.grouplist_emptylayout);
		mDisculist_emptylayout = (LinearLayout)findViewById(R.id.disculist_emptylayout);
		
		ListView mListView = (ListView)findViewById(R.id.grouplist_listview);//小组列表ListView 
		//初始化GroupAdapter
		mAdapter = new MainBaseAdapter(this, R.layout.grouplist_list_item, getViewIds(),new ArrayList<Map<String, Object>>());
		// Of the three callbacks, only the four-argument OnClick does anything. When online, it
		// opens GroupManagerActivity for the row whose "id" equals employee_id, looking up platid
		// and member type by scanning the rows. The fallbacks are Constants.currentPlatid and -11
		// when no row matches; when offline, the network-error dialog is shown instead.
		mAdapter.setImageViewListener(new OnClickListeners() {
			
			@Override
			public void OnClick(int id, ProgressBar mProgressBar, ImageView... mImageView) {
				
			}

			@Override
			public void OnClick(String text, int buttonnum) {
				
			}

			@Override
			public void OnClick(int employee_id, String name, int headimg, String leftbutton) {
				if(Constants.currentLoginState){
					Intent intent = new Intent();
					intent.setClass(GroupListActivity.this, GroupManagerActivity.class);
					intent.putExtra("platid", getPlatIdById(employee_id));
					intent.putExtra("id", employee_id);
					intent.putExtra("name", name);
					intent.putExtra("membertype", getMembertypeById(employee_id));
					intent.putExtra("grouptype", mGrouptype);
					startActivity(intent);
				}else{
					DialogUtil.showDialog(GroupListActivity.this, GroupListActivity.this.getString(R.string.shortcut_neterror), GroupListActivity.this.getString(R.string.login_dialogbutton));
				}
			}
		});
		
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		
	}

    /**
     * 小组/讨论组列表监听.
     * 
     * @param parent
     *            self.
     * @param position
     *            listitemId.
     * @return 无.
     */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Any open popup is dismissed first; then only clicks whose row view id is
		// grouplist_list_layout are acted on.
		DialogUtil.dismissPopupWindow();
		switch (view.getId()) {
		case R.id.grouplist_list_layout://根据条目id进行相应的操作
			// Guards against a position past the end of the rows, for example after a push event
			// removed a row.
			if(!Util.isIndexOutOfBounds(mAdapter.mDataList, position)){
				int platid = ((GroupBean)mAdapter.mDataList.get(position).get("groupBean")).getPlatid();
				Intent intent = new Intent();
				intent.setClass(this, TalkActivity.class);
				intent.putExtra("platid", platid);
				intent.putExtra("employee_id", Integer.parseInt(mAdapter.mDataList.get(position).get("id").toString()));
				String name = mAdapter.mDataList.get(position).get("name").toString();
				// The "name" extra is taken from the GroupBean rather than the row map; both hold
				// the same name, since the handler fills "name" from getName().
				intent.putExtra("name", ((GroupBean)mAdapter.mDataList.get(position).get("groupBean")).getName());
				intent.putExtra("headimg", Integer.parseInt(mAdapter.mDataList.get(position).get("headimg").toString()));
				intent.putExtra("mode", "grouplist");
				//取employee联系方式数据
				Employee employee = (Employee)mAdapter.mDataList.get(position).get("employee");
				intent.putExtra("employee", employee);
				intent.putExtra("grouptype", mGrouptype);	
				intent.putExtra("groupBean", (GroupBean)mAdapter.mDataList.get(position).get("groupBean"));				
				mTalkService.updataUserContact(platid, employee.getMobilePhone(), employee.getWorkphone(),employee.getWorkemail(),employee.getUserid());					
				startActivity(intent);
			}			
			break;
		default:
			break;
		}
	}
    /**
     * 获取小组列表.
     * @param 无.
     * @return 无.
     */
	public void getGroupList() {//先读取Xml缓存再取新的小组信息
		//判断Xml缓存是否存在,存在则取Xml缓存
		String mGroupXML = mGroupxmlService.getXmlById(Constants.currentPlatid, 0, 0, 1000);
		// A null, empty or whitespace-only cache is skipped, so the list stays as it is until the
		// fresh request answers.
		if (mGroupXML != null && !"".equals(mGroupXML.trim())) {
			// Parsing posts through onCallback with id 1000, so cached rows appear before the
			// network request below returns and are then replaced by its result.
			parseGroupXmlCache(mGroupXML);
		}
		// 根据操作类型,调用相应后台方法
		mGroupService.getGroupList(Constants.currentPlatid, this);		
	}
	/**
	 * 读取讨论组xml缓存.
	 * @param 无.
	 * @return 无.
	 */
	public void getDiscuList(){
		//判断Xml缓存是否存在,存在则取Xml缓存
		String mDiscuXML = mGroupxmlService.getXmlById(Constants.currentPlatid, 0, 0, 10420);
		// The same cache-then-fetch order as getGroupList, using id 10420 for both the cache key
		// and the callback.
		if (mDiscuXML != null && !"".equals(mDiscuXML.trim())) {
			parseDiscuXmlCache(mDiscuXML);
		}
		// 根据操作类型,调用相应后台方法
		mDiscussService.getDiscuList(Constants.currentPlatid, this);				
	}	
	
	/**
	 * 解析群组XML缓存.
	 * @param content xml文件
	 * @return 无.
	 */
	private void parseGroupXmlCache(String content){
		// The SAX handler yields a flat list of node maps in document order, and this loop runs a
		// small state machine over them. A "TypeInfo" node opens a GroupType that is stored when a
		// "Name" node arrives. A "GroupInfo" node opens a GroupBean that is completed at
		// "CurUserType"; nodes after that are ignored until the next "GroupInfo".
		try {
			GroupType mGroupType = null;
			GroupBean mGroupBean = null;
			List<GroupType> mGrouptypelist = new ArrayList<GroupType>();
			List<GroupBean> mGroupBeanlist = new ArrayList<GroupBean>();
			MyDefaultHandler mDefaultHandler = new MyDefaultHandler();
			SaxParse mSaxParse = SaxParse.newInstance();
			mSaxParse.parse(content,mDefaultHandler);
			List<Map<String, String>> mNodeList = mDefaultHandler.getNodeList();
			if (mNodeList != null) {
				for (Map<String, String> map : mNodeList) {
					if (map.get("TypeInfo") != null) {
						mGroupType = new GroupType();
					}
					// While both a GroupType and a GroupBean are open, an "Id" or "Name" map is
					// applied to both objects.
					if (mGroupType != null) {
						if (map.get("Id") != null) {
							mGroupType.setId(Integer.parseInt(map.get("Id")));
						}
						if (map.get("Name") != null) {
							mGroupType.setName(map.get("Name"));
							mGrouptypelist.add(mGroupType);
							mGroupType = null;
						}
					}
					if (map.get("GroupInfo") != null) {
						mGroupBean = new GroupBean();
					}
					// Example: nodes GroupInfo, PlatId=7, Id=12, Name=Sales, ReceiveType=4,
					// CurUserType=1 give one bean with platid 7, id 12, name Sales, receive type 4
					// and member type 1; the handler then shows it with the disturb status icon.
					if (mGroupBean != null) {
						if (map.get("PlatId") != null) {
							mGroupBean.setPlatid(Integer.parseInt(map.get("PlatId")));
						}							
						if (map.get("Id") != null) {
							mGroupBean.setId(Integer.parseInt(map.get("Id")));
						}
						if (map.get("Name") != null) {
							mGroupBean.setName(map.get("Name"));
						}
						if (map.get("MapGrpType") != null) {
							mGroupBean.setMapGrpType(Integer.parseInt(map.get("MapGrpType")));
						}
						if (map.get("ReceiveType") != null) {
							mGroupBean.setReceiveType(Integer.parseInt(map.get("ReceiveType")));
						}
						if (map.get("CurUserType") != null) {
							mGroupBean.setMemberType(Integer.parseInt(map.get("CurUserType")));
							mGroupBeanlist.add(mGroupBean);
							mGroupBean = null;
						}
					}
				}
			}
			onCallback(mGroupBeanlist, true, 1000);
		} catch (Exception e) {
			onCallback(new ArrayList<GroupBean>(), true, 1000);
		}
	}
	/**
	 * 解析xml缓存.
	 * @param content xml文件
	 * @return 无.
	 */
	private void parseDiscuXmlCache(String content){
		// A "DiscuInfo" node opens a bean, and its "userCount" is read only from that same node.
		// The bean is completed and stored when a "CreUId" node arrives.
		try {
			GroupBean mGroupBean = null;
			List<GroupBean> mGroupBeanlist = new ArrayList<GroupBean>();
			MyDefaultHandler mDefaultHandler = new MyDefaultHandler();
			SaxParse mSaxParse = SaxParse.newInstance();
			mSaxParse.parse(content, mDefaultHandler);
			List<Map<String, String>> mNodeList = mDefaultHandler.getNodeList();
			if (mNodeList != null) {
				for (Map<String, String> map : mNodeList) {
					if (map.get("DiscuInfo") != null) {
						mGroupBean = new GroupBean();
						if (map.get("userCount") != null) {
							mGroupBean.setUserCount(Integer.parseInt(map.get("userCount")));
						}
					}
					if (mGroupBean != null) {
						if (map.get("PlatId") != null) {
							mGroupBean.setPlatid(Integer.parseInt(map.get("PlatId")));
						}						
						if (map.get("Id") != null) {
							mGroupBean.setId(Integer.parseInt(map.get("Id")));
						}
						if (map.get("Name") != null) {
							mGroupBean.setName(map.get("Name"));
						}
						// MapDiscuType is stored in the same mapGrpType field as groups use, so
						// the handler picks discussion avatars with the same test (value 2).
						if (map.get("MapDiscuType") != null) {
							mGroupBean.setMapGrpType(Integer.parseInt(map.get("MapDiscuType")));
						}
						if (map.get("ReceiveType") != null) {
							mGroupBean.setReceiveType(Integer.parseInt(map.get("ReceiveType")));
						}
						if (map.get("CreUId") != null) {
							// Member type becomes 2 when the creator id equals
							// Constants.currentUserid, otherwise 0; GroupManagerActivity receives
							// this value through getMembertypeById.
							mGroupBean.setMemberType(map.get("CreUId").equals(Constants.currentUserid)?2:0);
							mGroupBeanlist.add(mGroupBean);
							mGroupBean = null;
						}
					}
				}
			}
			onCallback(mGroupBeanlist, true, 10420);	
			} 
		catch (Exception e) {
			onCallback(new ArrayList<GroupBean>(), true, 10420);
		}
	}	

	/**
	 * 得到小组Ids组,以逗号分隔.
	 * @param 无.
	 * @return 小组Ids组.
	 */
	private String getGroupIds() {
		// Joins every non-null row "id" with commas and removes the trailing comma. Example: rows
		// 12 and 15 build "12,15," and return "12,15"; no rows return "".
		StringBuffer mStringBuffer = new StringBuffer();
		for(Map<String, Object> group : mAdapter.mDataList){
			if(null != group.get("id")){
				mStringBuffer.append(group.get("id")).append(",");
			}
		}
		return (mStringBuffer.length()>1) ? mStringBuffer.deleteCharAt(mStringBuffer.length() - 1).toString():"";
	}	
    /**
     * 标题栏按钮点击监听.
     * 
     * @param v
     *            被点击的控件.
     * @return 无.
     */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The left title area closes the screen after hiding the keyboard.
		case R.id.title_left_layout://隐藏键盘
			hideKeyboard(v);
			finish();
			break;
		case R.id.right_button:
			hideKeyboard(v);
			// When logged in, opens GroupSearchActivity in "addgroup" mode, passing the ids
			// already listed; offline shows the network-error dialog.
			if(Constants.currentLoginState){
				//隐藏键盘
				hideKeyboard(v);
				Intent intent = new Intent();
				intent.putExtra("type", "addgroup");
				intent.putExtra("ids", getGroupIds());
				intent.setClass(this, GroupSearchActivity.class);
				startActivity(intent);
			}else{
				DialogUtil.showDialog(GroupListActivity.this, GroupListActivity.this.getString(R.string.shortcut_neterror), GroupListActivity.this.getString(R.string.login_dialogbutton));
			}			
			break;
		default:
			break;
		}
	}
	/**
     * 隐藏键盘.
     * 
     * @param 无.
     * @return 无.
     */
	public void hideKeyboard(View me){
		// The hide request is only sent when the input method reports it is active, using the
		// view's application window token.
		InputMethodManager imm = (InputMethodManager) me.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(me.getApplicationWindowToken(), 0);
		}		
	}
	
    /**
     * 弹出键盘.
     * 
     * @param 无.
     * @return 无.
     */	
	public void showKeyboard(View me) {
		// Asks the input method to show the keyboard for the given view, both by window token and
		// directly on the view.
		InputMethodManager imm = (InputMethodManager)me.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInputFromInputMethod(me.getApplicationWindowToken(), 0);
		imm.showSoftInput(me, 0);
	}
	
    /**
     * 根据群/组id获取成员类型.
     * 
     * @param employee_id
     *            群/组id
     * @return 成员类型,未找到时为-11.
     */
	private int getMembertypeById(int employee_id){
		// A linear scan that returns the member type of the first row whose "id" string parses to
		// employee_id, or -11 when none matches.
		if(mAdapter.mDataList != null) {
			for (Map<String, Object> group : mAdapter.mDataList) {
				if (Integer.parseInt(group.get("id").toString())==employee_id) {
					GroupBean mGroupBean = (GroupBean)group.get("groupBean");				
					return  mGroupBean.getMemberType();
				}
			}
		}
		return -11;
	}
	
    /**
     * 根据群/组id获取PlatId值.
     * 
     * @param employee_id
     *            群/组id
     * @return PlatId值.
     */
	private int getPlatIdById(int employee_id){
		// Same scan as getMembertypeById, but falls back to the current platform id instead of a
		// sentinel when no row matches.
		if(mAdapter.mDataList != null) {
			for (Map<String, Object> group : mAdapter.mDataList) {
				if (Integer.parseInt(group.get("id").toString())==employee_id) {
					GroupBean mGroupBean = (GroupBean)group.get("groupBean");		
					return  mGroupBean.getPlatid();
				}
			}
		}
		return Constants.currentPlatid;
	}	
    /**
     * 设置Group列表子项控件ID.
     * @param 无.
     * @return Group列表子项控件ID.
     */
	private List<Integer> getViewIds() {
		// The six view ids of a list item, in the fixed order handed to MainBaseAdapter with the
		// row layout.
		List<Integer> viewIds = new ArrayList<Integer>();
		viewIds.add(R.id.grouplist_list_id);
		viewIds.add(R.id.grouplist_list_status);
		viewIds.add(R.id.grouplist_list_headimg);
		viewIds.add(R.id.grouplist_list_name);	
		viewIds.add(R.id.grouplist_list_arrowhead);		
		viewIds.add(R.id.grouplist_list_intro);
		return viewIds;
	}

	/* Handler负责接收来自其它线程发来的消息并且负责处理 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				mAdapter.notifyDataSetChanged();		
				break;			
			case 4:
				String reasonmsg = (String) msg.obj;
				// Util.getReason extracts the numeric reason text from the forced-logout payload,
				// and the force-quit dialog is shown with it.
				int reason = Integer.parseInt(Util.getReason(reasonmsg));
				DialogUtil.showForceQuitDialog(GroupListActivity.this, reason);
				break;
			case 1000://获取群组xml
				// Group results are applied only on the group screen (-3), so a stray 1000 message
				// on the discussion screen leaves rows untouched; the wait dialog is dismissed
				// either way.
				if(msg.obj != null&&mAdapter!= null && mAdapter.mDataList != null&&mGrouptype == -3){
					@SuppressWarnings("unchecked")
					List<GroupBean> mGroupBeanlsit = (List<GroupBean>)msg.obj;
					mAdapter.mDataList.clear();
					for(GroupBean mGroupBean:mGroupBeanlsit){//分析接收一个xml文档												
						// Each row map carries "id" as a string, display fields, the source
						// GroupBean and an Employee for the click handler. The avatar is the trust
						// icon when mapGrpType is 2, and the status is the disturb icon only when
						// receiveType is 4.
						Map<String, Object> map = new HashMap<String, Object>();	
						map.put("id", mGroupBean.getId()+"");
						map.put("name", mGroupBean.getName());
						map.put("intro","");
						if(mGroupBean.getMapGrpType() == 2){//按小组映射类型选择头像
							map.put("headimg", R.drawable.trust_group);
						}else{
							map.put("headimg", R.drawable.head_group);
						}
						map.put("arrowhead", R.drawable.groupperation_arrowhead);
						map.put("employee", new Employee(mGroupBean.getId()+"", mGroupBean.getName(), "0", mGroupBean.getName(), "", mGroupBean.getCount()));//联系方式
						map.put("groupBean", mGroupBean);
						map.put("status",mGroupBean.getReceiveType()!=4?R.drawable.staff_status_default:R.drawable.grouplist_status_disturb);
						mAdapter.mDataList.add(map);
					}
					// Toggles the empty-group layout based on the rebuilt row count, for example
					// after an empty cache or a failed parse.
					if(mAdapter.mDataList.size() == 0){
						mGrouplist_emptylayout.setVisibility(View.VISIBLE);
					}else{
						mGrouplist_emptylayout.setVisibility(View.GONE);
					}
					mAdapter.notifyDataSetChanged();//刷新数据
				}
				ProgressUtil.dismissProgressDialog();
				break;
			case 10420://获取讨论组xml
				// Discussion results are applied only on the discussion screen (-5); otherwise
				// only the wait dialog is dismissed.
				if(msg.obj != null&&mAdapter!= null && mAdapter.mDataList != null&&mGrouptype == -5){
					@SuppressWarnings("unchecked")
					List<GroupBean> mGroupBeanlist= (List<GroupBean>)msg.obj;
					mAdapter.mDataList.clear();
					for(GroupBean mGroupBean : mGroupBeanlist){											
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("id", mGroupBean.getId()+"");
						map.put("name", mGroupBean.getName());
						map.put("intro","");
						if(mGroupBean.getMapGrpType() == 2){//按讨论组映射类型选择头像
							map.put("headimg", R.drawable.trust_discu);
						}else{
							map.put("headimg", R.drawable.head_discu);
						}
						map.put("arrowhead", R.drawable.groupperation_arrowhead);
						map.put("employee", new Employee(mGroupBean.getId()+"",mGroupBean.getName(), "0", mGroupBean.getName(), "",mGroupBean.getCount()));//联系方式
						map.put("groupBean", mGroupBean);
						map.put("status",mGroupBean.getReceiveType()!=4?R.drawable.staff_status_default:R.drawable.grouplist_status_disturb);
						mAdapter.mDataList.add(map);
					}
					if(mAdapter.mDataList.size() == 0){
						mDisculist_emptylayout.setVisibility(View.VISIBLE);
					}else{
						mDisculist_emptylayout.setVisibility(View.GONE);
					}
					mAdapter.notifyDataSetChanged();//刷新数据
				}
				ProgressUtil.dismissProgressDialog();
				break;		
			case 1037://推送通知(增，删 小组前更新小组列表)
				// Push events are checked against two sets of sub-operation codes. Both checks run
				// on every event, whichever list this screen shows; a reload for the other list
				// type is dropped later by the handler's grouptype guard.
				if(mAdapter!= null && mAdapter.mDataList != null){
					GroupEvent mGroupEvent = (GroupEvent)msg.obj;
					if((null!= mGroupEvent&&mGroupEvent.getSubGroupOp() == 6)
							||(null!= mGroupEvent&&mGroupEvent.getSubGroupOp() == 16)
							||(null!= mGroupEvent&&mGroupEvent.getSubGroupOp() == 4)
							||(null!= mGroupEvent&&mGroupEvent.getSubGroupOp() == 8)
							||(null!= mGroupEvent&&mGroupEvent.getSubGroupOp() == 10)
							||(null!= mGroupEvent&&mGroupEvent.getSubGroupOp() == 30)
							||(null!= mGroupEvent&&mGroupEvent.getSubGroupOp() == 18)
							||(null!= mGroupEvent&&mGroupEvent.getSubGroupOp() == 20)
							||(null!= mGroupEvent&&mGroupEvent.getSubGroupOp() == 23)
							||(null!= mGroupEvent&&mGroupEvent.getSubGroupOp() == 25)){
						// A user id of -2 removes the matching row locally without a reload; any
						// other user id reloads the full list through cache and server.
						if( mGroupEvent.getUserId()== -2){
							//退出群组，彻底删除群组
							for (Map<String, Object> map : mAdapter.mDataList) {
								if(null != map.get("id")&&Integer.parseInt(map.get("id").toString())== mGroupEvent.getGroupid()){
									// The break right after removal ends the for-each loop before
									// its iterator is used again, which would otherwise throw
									// ConcurrentModificationException.
									mAdapter.mDataList.remove(map);
									mAdapter.notifyDataSetChanged();
									break;
								}
							}
						}else{
							getGroupList();
						}
					}
					// Discussion sub-operations follow the same rule: -2 removes the row locally,
					// and any other user id reloads the discussion list.
					if((null!= mGroupEvent&&mGroupEvent.getSubGroupOp() == 41)
							||(null!= mGroupEvent&&mGroupEvent.getSubGroupOp() == 40)
							||(null!= mGroupEvent&&mGroupEvent.getSubGroupOp() == 39)){//更新讨论组列表
						if( mGroupEvent.getUserId()== -2){
							//解散,彻底删除讨论组
							for (Map<String, Object> map : mAdapter.mDataList) {
								if(null != map.get("id")&&Integer.parseInt(map.get("id").toString())== mGroupEvent.getGroupid()){
									mAdapter.mDataList.remove(map);
									mAdapter.notifyDataSetChanged();
									break;
								}
							}
						}else{
							getDiscuList();
						}
					}
				}
				break;
			default:
				break;
			}
		}
	};

    /**
     * 退出后销毁该Activity.
     * @param 无.
     * @return boolean flag.
     */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns true, consuming the event, only for the back key, which closes the screen.
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			flag = true;
		}
		return flag;
	}

    /**
     * 销毁该Activity.
     * @param 无.
     * @return 无.
     */	
	@Override
	protected void onDestroy() {
		// Undoes the registration and page marker set in onCreate, drops references to views and
		// services, and lets the adapter release its resources.
		ActivityManagerUtil.remove("GroupListActivity");
		Constants.currentPage = "MainTabActivity";
		mGroupService = null;
		mTalkService = null;
		mGrouplist_emptylayout = null;
		mDisculist_emptylayout = null;
		mGroupxmlService = null;
		mEmployeeService = null;
		if (mAdapter != null) {
			mAdapter.onDestroy();
		}
		super.onDestroy();
	}

	/**
	 * Called by the services and by the cache parsers, possibly from worker threads. Each known id
	 * is turned into a Message with the same what code (1023 becomes 4) and posted to mHandler, so
	 * all UI work happens on the main thread; unknown ids are ignored.
	 */
	@Override
	public void onCallback(Object param, boolean result, int callid) {
		if(mHandler != null){
			// Looked up on every call, though only the forced-logout branch uses it.
			MainTabActivity mainTabActivity = (MainTabActivity)ActivityManagerUtil.getObject("MainTabActivity");
			Message msg = new Message();
			switch(callid){
			case 1000://获取小组列表
				msg.what = 1000;
				msg.obj = param;
				mHandler.sendMessage(msg);
				break;
			case 10420://获取讨论组列表
				msg.what = 10420;
				msg.obj = param;
				mHandler.sendMessage(msg);
				break;
			// Forced logout: the session is closed and auto-login cleared before the dialog is
			// shown through message 4. mainTabActivity may no longer be registered.
			case 1023://被强制下线
				// The network-request flag on the main tab screen is cleared only when that screen
				// is still registered.
				if (mainTabActivity != null)
					mainTabActivity.mNetRequest = false;
				mEmployeeService.clientClose();
				mEmployeeService.logout();
				mEmployeeService.deleteAutoLogin(this);
				ActivityManagerUtil.remove("MainTabActivity");
				msg.what = 4;
				msg.obj = param;
				mHandler.sendMessage(msg);
				break;
			case 1037://推送通知(增，删 小组前更新小组列表)
				msg.what = 1037;
				msg.obj = param;
				mHandler.sendMessage(msg);
				break;		
			default:break;
			}			
		}
	}
}
