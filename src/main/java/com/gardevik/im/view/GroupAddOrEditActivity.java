/*
 * One screen covers four modes, chosen by the "type" extra: joining a group with a message,
 * editing a group's intro or its announcement, and renaming a discussion group. onCreate reads the
 * platform id, the GroupBean and the type from the intent, then sets the title, the button label,
 * the hint, the preset text and a length cap for that mode, and keeps a remaining-characters
 * counter in step with the input. The right button sends the request through GroupService or
 * DiscussService with this activity as ThreadCallback. onCallback turns each result into a Message
 * for mHandler, which closes the progress dialog and shows an outcome dialog. Closing that dialog
 * returns result code 1002 with the type and, for some outcomes, the text or the group id.
 */
package com.gardevik.im.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.gardevik.im.bean.Constants;
import com.gardevik.im.bean.GroupBean;
import com.gardevik.im.bean.GroupEvent;
import com.gardevik.im.service.DiscussService;
import com.gardevik.im.service.EmployeeService;
import com.gardevik.im.service.GroupService;
import com.gardevik.im.service.ThreadCallback;
import com.gardevik.im.util.ActivityManagerUtil;
import com.gardevik.im.util.DialogUtil;
import com.gardevik.im.util.ProgressUtil;
import com.gardevik.im.util.UpdateUI;
import com.gardevik.im.util.Util;

public class GroupAddOrEditActivity extends Activity implements View.OnClickListener,
        ThreadCallback
{
	//群组服务
    private GroupService mGroupService;
  //讨论组服务
    private DiscussService mDiscussService;
    //联系人服务
    private EmployeeService mEmployeeService;
    //平台ID
    private int mPlatId;
    //群对象
    private GroupBean mGroupBean;
    //类型
    private String mType;
    //限制输入字数
    private int MAXNUM;
    //群的备注输入框
    private EditText mGroupaddoredit_input;
    //输入的条数显示
    private TextView mGroupaddoredit_num;
    //用来记录是否是从对消息的回调进入listview界面
    private boolean isShow;
    //返回键监听
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back ends the screen with code 1002 and an empty intent, the same way the left button
        // does.
        boolean result = false;
        
        switch (keyCode)
        {
            //返回按钮
            case KeyEvent.KEYCODE_BACK :
            
                Intent intent = new Intent();
                setResult(1002, intent);
                finish();
                result = true;
                break;
            default:
                break;
        }
        return result;
    }
    
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The group-event check in mHandler only acts while currentPage equals this name, and
        // onDestroy sets it back.
        Constants.currentPage = "GroupAddOrEditActivity";
        // Registers unconditionally, replacing any earlier entry under this key.
        ActivityManagerUtil.putObject("GroupAddOrEditActivity", this);
        // Android requires window features to be requested before setContentView; requesting them
        // afterwards throws.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.groupaddoredit);
        isShow = false;
        // Each service is taken from the registry or created and registered, so screens share one
        // instance of each.
        mGroupService = (GroupService) ActivityManagerUtil.getObject("GroupService");
        if (mGroupService == null)
        {
            mGroupService = new GroupService(this);
            ActivityManagerUtil.putObject("GroupService", mGroupService);
        }
        mDiscussService = (DiscussService) ActivityManagerUtil.getObject("DiscussService");
        if(mDiscussService == null)
        {
        	mDiscussService = new DiscussService(this);
            ActivityManagerUtil.putObject("DiscussService", mDiscussService);
        }
        mEmployeeService = (EmployeeService) ActivityManagerUtil.getObject("EmployeeService");
        if(mEmployeeService == null)
        {
        	mEmployeeService = new EmployeeService();
            ActivityManagerUtil.putObject("EmployeeService", mEmployeeService);
        }
        
        //获取传入的平台ID
        mPlatId = getIntent().getIntExtra("platid", 0);
        //获取传入的GroupBean对象
        mGroupBean = (GroupBean) getIntent().getSerializableExtra("groupBean");
        //获取传入的类型
        mType = getIntent().getStringExtra("type");
        //群的名字
        TextView groupaddoredit_name = (TextView) findViewById(R.id.groupaddoredit_name);
        // The "groupBean" extra is required: getName is called on it with no null check.
        groupaddoredit_name.setText(mGroupBean.getName());
        //群的简介
        TextView groupaddoredit_intro = (TextView) findViewById(R.id.groupaddoredit_intro);
        //判断简介是否为空
        if (mGroupBean.getIntro() != null && !mGroupBean.getIntro().equals(""))
        {
            // The intro row is shown only for a non-null, non-empty intro.
            groupaddoredit_intro.setVisibility(TextView.VISIBLE);
            groupaddoredit_intro.setText(mGroupBean.getIntro());
        }
        else
        {
            groupaddoredit_intro.setVisibility(TextView.GONE);
        }
        //输入框
        mGroupaddoredit_input = (EditText) findViewById(R.id.groupaddoredit_input);
        //剩余可输入字数的显示
        mGroupaddoredit_num = (TextView) findViewById(R.id.groupaddoredit_num);
        String title = null;
        String rightbutton = null;
        //判断是什么类型
        if ("addgroup".equals(mType))
        {
            title = getString(R.string.join_group);
            rightbutton = getString(R.string.groupaddoredit_rightbutton1);
            // Caps per mode are 30, 512, 512 and 56; any other type leaves MAXNUM at 0, so
            // LengthFilter(0) then accepts no input.
            MAXNUM = 30;
            mGroupaddoredit_input.setHint(getString(R.string.groupaddoredit_hint1));
        }
        else if ("editintro".equals(mType))
        {
            ((View)groupaddoredit_name.getParent().getParent()).setVisibility(TextView.GONE);
            title = getString(R.string.groupinfo_text4);
            //去掉最后面的符号：
            title = title.substring(0, title.length() - 1);
            rightbutton = getString(R.string.cutting_save);
            MAXNUM = 512;
            mGroupaddoredit_input.setHint(getString(R.string.groupaddoredit_hint2));
            mGroupaddoredit_input.setText(mGroupBean.getIntro());
        }
        else if ("editannouncement".equals(mType))
        {
            ((View)groupaddoredit_name.getParent().getParent()).setVisibility(TextView.GONE);
            title = getString(R.string.groupinfo_text5);
            title = title.substring(0, title.length() - 1);
            rightbutton = getString(R.string.cutting_save);
            MAXNUM = 512;
            mGroupaddoredit_input.setHint(getString(R.string.groupaddoredit_hint3));
            mGroupaddoredit_input.setText(mGroupBean.getAnnouncement());
        }
        else if("editdiscuname".equals(mType))//编辑讨论组名
        {
        	((View)groupaddoredit_name.getParent().getParent()).setVisibility(TextView.GONE);
        	title = getString(R.string.discueditname_text1);
        	rightbutton = getString(R.string.cutting_save);
        	MAXNUM = 56;//最大长度
        	mGroupaddoredit_input.setHint(getString(R.string.discueditname_hint1));
        	mGroupaddoredit_input.setText(mGroupBean.getName());
        }
        mGroupaddoredit_input.setFilters(new InputFilter[]
        { new InputFilter.LengthFilter(MAXNUM) });
        //设置还可以输入的数量
        mGroupaddoredit_num.setText(getString(R.string.sign_edittext1)
                + (MAXNUM - mGroupaddoredit_input.getText().toString().length()));
        //添加一个TextWatcher
        mGroupaddoredit_input.addTextChangedListener(new TextWatcher()
        {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
                
            }
            
            @Override
            public void afterTextChanged(Editable s)
            {
                //更新界面上View的显示
                mGroupaddoredit_num.setText(getString(R.string.sign_edittext1)
                        + (MAXNUM - s.length()));
            }
        });
        //调整标题栏界面显示
        new UpdateUI().setTitleBar(this,
                R.drawable.titlebar_button_background2,
                getString(R.string.talk_titlebar__button),
                title,
                rightbutton,
                this,
                this);
    }
    //网络请求回调
    public void onCallback(Object content, boolean valid, int whichFunc)
    {
        // Every case copies whichFunc into msg.what except 1023, which ends the session here and
        // is then passed on as 4; any other whichFunc sends nothing.
        if (mHandler != null)
        {
            //取得MainTabActivity对象
            MainTabActivity mainTabActivity = (MainTabActivity) ActivityManagerUtil.getObject("MainTabActivity");
            //发送消息通知Handler
            Message msg = new Message();
            switch (whichFunc)
            {
	            case 1023 :
	                // The session teardown (flag reset, client close, logout, auto-login removal,
	                // MainTabActivity deregistration) runs inside the callback, before the handler
	                // shows the forced-quit dialog.
	                if (mainTabActivity != null)
	                    mainTabActivity.mNetRequest = false;
	                //关闭老连接
	                mEmployeeService.clientClose();
	                //退出登陆
	                mEmployeeService.logout();
	                //取消自动登录
	                mEmployeeService.deleteAutoLogin(this);
	                //结束MainTabActivity并从管理器中移除
	                ActivityManagerUtil.remove("MainTabActivity");
	                msg.what = 4;
	                msg.obj = content;
	                mHandler.sendMessage(msg);
	                break;
                case 1029:
                	msg.what = 1029;
                	msg.obj = content;
                	mHandler.sendMessage(msg);
                	break;
                case 1030:
                	msg.what = 1030;
                	msg.obj = content;
                	mHandler.sendMessage(msg);
                	break;
                case 1037:
                	msg.what = 1037;
                	msg.obj = content;
                	mHandler.sendMessage(msg);
                	break;
                case 1047://修改讨论组名
                	msg.what = 1047;
                	msg.obj = content;
                	mHandler.sendMessage(msg);
                	break;
            }
        }
    }
    //创建Handler
    private Handler mHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            // Every message closes the progress dialog first, including group events under 1037.
            ProgressUtil.dismissProgressDialog();
            switch (msg.what)
            {
                case 1029 :
                    //获取返回的状态
                    String xml1 = (String) msg.obj;
                    // For a join, "0" and "1" each have their own dialog and any other value a
                    // third; only "1" records the group and sets isShow.
                    if ("0".equals(xml1))
                    {
                        showDialog(getString(R.string.groupaddoredit_text1));
                    }
                    else if ("1".equals(xml1))
                    {
                        //用来记录从这里调到listview页面
                        isShow = true;
                        //把群组添加到群组名字的MAP里
                        addGroupList();
                        showDialog(getString(R.string.groupaddoredit_text3));
                    }
                    else
                    {
                        showDialog(getString(R.string.groupaddoredit_text2));
                    }
                    //关闭ProgressSignInDialog
                    ProgressUtil.dismissProgressDialog();
                    break;
                case 1030 :
                    String xml2 = (String)msg.obj;
                    // For the intro and announcement edits, "0" means success and any other value
                    // failure; 1047 follows the same rule.
                    if("0".equals(xml2))
                    {
                        //修改成功
                        showDialog(getString(R.string.sign_success));
                    }
                    else
                    {
                        //修改失败
                        showDialog(getString(R.string.sign_failure));
                    }
                    break;
                case 4:
                	//获取返回的状态
                    String xml3 = (String) msg.obj;
                    // Integer.parseInt throws NumberFormatException if the reason extracted from
                    // the content is not a number.
                    int reason = Integer.parseInt(Util.getReason(xml3));
                    DialogUtil.showForceQuitDialog(GroupAddOrEditActivity.this, reason);
                    break;
                case 1037:
                	//群操作返回
                	if (!isShow)
                	{
                	//获取传递过来的群事件
                	GroupEvent mGroupEvent = (GroupEvent) msg.obj;
                	if (mGroupEvent != null)
                	{
                		// Needs the event's group id to match this group and this screen to be
                		// current; op 4 counts only in addgroup mode, and ops 10, 6, 41, 18, 20
                		// and 25 count only in the other modes. For example, op 6 for the same
                		// group during editintro shows the dialog, while op 4 in that mode does
                		// not.
                		if(((mGroupEvent.getSubGroupOp() == 4
                            && "addgroup".equals(mType)) ||
                            (mGroupEvent.getSubGroupOp() == 10 ||
                            mGroupEvent.getSubGroupOp() == 6 ||
                            mGroupEvent.getSubGroupOp() == 41 ||
                            mGroupEvent.getSubGroupOp() == 18 ||
                            mGroupEvent.getSubGroupOp() == 20 ||
                            mGroupEvent.getSubGroupOp() == 25) &&
                            !"addgroup".equals(mType)) &&
                            mGroupEvent.getGroupid() == mGroupBean.getId()&&
                            "GroupAddOrEditActivity".equals(Constants.currentPage))
                    	{
                			DialogUtil.showForceQuitGroupDialog(GroupAddOrEditActivity.this, 
                			        mGroupEvent.getSubGroupOp(), 
                			        mGroupEvent.getGroupname());
                    	}
                	}
                	}
                	
                	
                	break;
                case 1047://讨论组名修改
                	String xml4 = (String)msg.obj;
                    if("0".equals(xml4))
                    {
                    	showDialog(getString(R.string.sign_success));
                    }
                    else
                    {
                    	showDialog(getString(R.string.sign_failure));
                    }
                	break;
                	
            }
        }
    };
    
    private void addGroupList()
    {
        //把群组的名字加入到群ID和群对象对应的MAP中
        Constants.groupNames.put(mGroupBean.getId(),mGroupBean);
    }
    //提示对话框
    private void showDialog(String string)
    {
        // Kept final so the button listener can compare it with resource strings and pick what
        // goes into the result.
        final String message = string;
        LayoutInflater factory = getLayoutInflater();
        View textEntryView = factory.inflate(R.layout.login_dialog, null);
        final Dialog dialog = DialogUtil.showDialog(this, textEntryView, "");
        TextView login_dialogmessage = (TextView) dialog.findViewById(R.id.login_dialogmessage);
        login_dialogmessage.setText(message);
        Button login_dialogbutton = (Button) dialog.findViewById(R.id.login_dialogbutton);
        login_dialogbutton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                isShow = false;
                dialog.dismiss();
                
                 Intent intent = new Intent();
                 intent.putExtra("type", mType);
                 // The entered text is returned for the success text and for groupaddoredit_text1;
                 // the group id only for groupaddoredit_text3.
                 if(getString(R.string.sign_success).equals(message)||getString(R.string.groupaddoredit_text1).equals(message))
                 {
                     intent.putExtra("text", mGroupaddoredit_input.getText().toString());
                 }
                 if(getString(R.string.groupaddoredit_text3).equals(message))
                 {
                     intent.putExtra("groupid", mGroupBean.getId());
                 }
                 
                 // Code 1002 is the one result code used on every exit path from this screen.
                 setResult(1002, intent);
                 
                 finish();
            }
        });
    }
    //编辑群信息讯息体
    private String getEditXml(String str)
    {
        // The caller's fragment is appended unchanged, so it must already be well-formed with its
        // content escaped. With platId 3, id 7 and name "A", the output begins
        // "<root><PlatID><![CDATA[3]]></PlatID><GroupID><![CDATA[7]]></GroupID><GroupName><![CDATA[A]]></GroupName>".
        String ret = "<root><PlatID><![CDATA[" + mPlatId + "]]></PlatID><GroupID><![CDATA[" + mGroupBean.getId() + "]]></GroupID><GroupName><![CDATA[" + escapeCdata(mGroupBean.getName()) + "]]></GroupName>" + str + "</root>";
        return ret;
    }
    //拆开内容中的"]]>"，防止提前结束CDATA段
    private static String escapeCdata(String text)
    {
        if (text == null)
        {
            return null;
        }
        // "a]]>b" becomes "a]]]]><![CDATA[>b": the first section ends after "a]]" and a new one
        // starts with ">b", so a parser reads back "a]]>b".
        return text.replace("]]>", "]]]]><![CDATA[>");
    }
    //监听
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.left_button :
                Intent intent = new Intent();
                setResult(1002, intent);
                finish();
                break;
            case R.id.right_button :
                // Requests go out only while logged in; otherwise a network-error dialog is shown
                // and nothing is sent.
                if (Constants.currentLoginState)
                {
                	if ("addgroup".equals(mType))
                    {
                        //加入群组
                        ProgressUtil.showProgressDialog(this, getString(R.string.groupaddoredit_text4));
                        mGroupService.addGROUP(mPlatId, mGroupBean.getId(), mGroupaddoredit_input.getText().toString(), this);
                    }
                    else if ("editintro".equals(mType))
                    {
                        //加载对话框 具体项目组群组签名修改
                        ProgressUtil.showProgressDialog(this, getString(R.string.sign_dialog_text));
                        //修改群简介
                        mGroupService.editGroupInfo(getEditXml("<GroupRemark><![CDATA[" + escapeCdata(mGroupaddoredit_input.getText().toString()) + "]]></GroupRemark>"),this);
                    }
                    else if ("editannouncement".equals(mType))
                    {
                        //加载对话框 具体项目组群组签名修改
                        ProgressUtil.showProgressDialog(this, getString(R.string.sign_dialog_text));
                        //修改群公告
                        mGroupService.editGroupInfo(getEditXml("<GroupNotice><![CDATA[" + escapeCdata(mGroupaddoredit_input.getText().toString()) + "]]></GroupNotice>"),this);
                    }
                    else if("editdiscuname".equals(mType))//编辑讨论组名
                    {
                    	//讨论组名提示不能为空
                    	if (mGroupaddoredit_input.getText().toString().trim().equals(""))
                    	{
                    	    // A blank or whitespace-only name clears the field and sends nothing,
                    	    // before any progress dialog opens; a valid name is sent trimmed.
                    	    DialogUtil.showDialog(this, getString(R.string.discueditname_hint1), getString(R.string.login_dialogbutton));
                    		mGroupaddoredit_input.setText("");
                    		return;
                    	}
                    	 //加载对话框 具体项目组讨论组名修改
					    ProgressUtil.showProgressDialog(this, getString(R.string.sign_dialog_text));
					    mDiscussService.editDiscuName(mPlatId,mGroupBean.getId(),mGroupaddoredit_input.getText().toString().trim(),this);
                    }
                }
                else
                {
                    DialogUtil.showDialog(this, getString(R.string.shortcut_neterror), getString(R.string.login_dialogbutton));
                }
                break;
        }
    }
    //摧毁
    protected void onDestroy()
    {
        // currentPage goes back to GroupInfoActivity if that is registered, otherwise to
        // GroupSearchActivity if registered; if neither is registered it keeps this screen's name.
        ActivityManagerUtil.remove("GroupAddOrEditActivity");
        //恢复原来的Page
        if (ActivityManagerUtil.getObject("GroupInfoActivity") != null)
        {
            Constants.currentPage = "GroupInfoActivity";
        }
        //从群查询点击的界面
        else if (ActivityManagerUtil.getObject("GroupInfoActivity") == null && ActivityManagerUtil.getObject("GroupSearchActivity") != null)
        {
            Constants.currentPage = "GroupSearchActivity";
        }
        // Pending messages are dropped and mHandler is cleared, so later callbacks skip dispatch.
        mHandler.removeCallbacksAndMessages(null);
        mHandler = null;
        mGroupaddoredit_num = null;
        mEmployeeService = null;
        mGroupService = null;
        mGroupaddoredit_input = null;
        mGroupBean = null;
        mType = null;
        MAXNUM = 0;
        isShow = false;
        super.onDestroy();
    }
}
