/*
 * Runs the account settings screen: an auto-login switch, a delete-all-conversations entry and a
 * change-password entry. onCreate registers the activity and reuses or creates the
 * ShortcutService, EmployeeService and TalkService shared through ActivityManagerUtil, then
 * initAccountManager builds the layout. The switch reads and writes the "im" SharedPreferences
 * through getState and saveState. The delete entry opens a confirmation dialog through
 * showDialogs, whose OK handler clears data according to a type code. onCallback and mHandler
 * handle forced offline like the other screens, and onDestroy drops the service references and the
 * registration.
 */
package com.gardevik.im.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.gardevik.im.bean.Constants;
import com.gardevik.im.service.EmployeeService;
import com.gardevik.im.service.ShortcutService;
import com.gardevik.im.service.TalkService;
import com.gardevik.im.service.ThreadCallback;
import com.gardevik.im.util.ActivityManagerUtil;
import com.gardevik.im.util.DESedeUtil;
import com.gardevik.im.util.DialogUtil;
import com.gardevik.im.util.ProgressUtil;
import com.gardevik.im.util.UpdateUI;
import com.gardevik.im.util.Util;
import com.gardevik.im.widget.SlidingWidget;

public class AccountManagerActivity
    extends Activity
    implements
        View.OnClickListener,
        ThreadCallback
{

    /**
     * Created lazily by whichever of saveState or getState runs first, and cleared in onDestroy.
     */
    private SharedPreferences mSharedPreferences;
    /**
     * The dialog last built by showDialogs; both button listeners dismiss whatever this field
     * holds when clicked.
     */
    private Dialog            mDialog;
    private TalkService       mTalkService;
    private EmployeeService   mEmployeeService;
    /**
     * Public, unlike the other service fields.
     */
    public ShortcutService mShortcutService;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, which runs later inside initAccountManager.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        Constants.currentPage = "AccountManagerActivity";
        ActivityManagerUtil.putObject("AccountManagerActivity", this);
        
        mShortcutService = (ShortcutService)ActivityManagerUtil.getObject("ShortcutService");
        if (mShortcutService == null) {
            mShortcutService = new ShortcutService(this);
            ActivityManagerUtil.putObject("ShortcutService", mShortcutService);
        }
        
        mEmployeeService = (EmployeeService)ActivityManagerUtil.getObject("EmployeeService");
        if (mEmployeeService == null) {
            mEmployeeService = new EmployeeService();
            ActivityManagerUtil.putObject("EmployeeService", mEmployeeService);
        }
        
        mTalkService = (TalkService)ActivityManagerUtil.getObject("TalkService");
        if (mTalkService == null) {
            mTalkService = new TalkService(this);
            ActivityManagerUtil.putObject("TalkService", mTalkService);
        }
        
        // Called after the services are set up, because the switch listener and dialogs use them.
        initAccountManager();
    }

    private void initAccountManager()
    {
        setContentView(R.layout.accountmanager);
        SlidingWidget accountmanager_autologin = (SlidingWidget) findViewById(R.id.accountmanager_autologin);
        // The initial switch state comes from getState("autologin"), which is false when the key
        // was never saved.
        accountmanager_autologin.setOnSelectedChangeListener(new SlidingWidget.OnSelectedChangeListener()
        {
            @Override
            public void onSelected(boolean isopen)
            {
                if (isopen)
                {
                    // Turning the switch on also stores the saved-password flag "1" and the
                    // current password encrypted with DESedeUtil under the local key; turning it
                    // off leaves both values in place.
                    saveState("login_savepassword", "1");
                    saveState("login_password", DESedeUtil.encryptMode(DESedeUtil.localKey(AccountManagerActivity.this), Constants.currentPassword));
                }
                // Written for both on and off.
                saveState("autologin", isopen);
            }
        }, getState("autologin"));

        TextView accountmanager_deletetalk = (TextView) findViewById(R.id.accountmanager_deletetalk);
        accountmanager_deletetalk.setOnClickListener(this);

        TextView accountmanager_m_password = (TextView) findViewById(R.id.accountmanager_m_password);
        accountmanager_m_password.setOnClickListener(this);

        UpdateUI updateUI = new UpdateUI();
        // This activity is passed as a listener argument; onClick handles R.id.left_button as
        // back.
        updateUI.setTitleBar(this, R.drawable.titlebar_button_background2,
                getString(R.string.talk_titlebar__button), getString(R.string.more_list_text4), null, this, null);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.left_button:// 返回
                this.finish();
                break;
            case R.id.accountmanager_deletetalk:
                showDialogs(2, R.layout.logout_dialog, getString(R.string.delete_alltalk), null, getString(R.string.accountmanager_ok), getString(R.string.login_cancel));
                break;
            case R.id.accountmanager_m_password:
                // When not logged in, an error dialog is shown instead of opening
                // ModifyPasswordActivity.
                if (Constants.currentLoginState)
                {
                    Intent intent = new Intent();
                    intent.setClass(this, ModifyPasswordActivity.class);
                    this.startActivity(intent);
                }
                else
                    DialogUtil.showDialog(this,getString(R.string.shortcut_neterror),getString(R.string.login_dialogbutton));
                break;
        }
    }

    /**
     * type selects the OK action (2 deletes conversations, 3 and 4 log out to LoginActivity);
     * layoutResID selects the layout and button ids. Example: the delete entry calls
     * showDialogs(2, R.layout.logout_dialog, delete_alltalk text, null, ok text, cancel text),
     * which inflates logout_dialog, hides the switch-user button, shows the title and labels the
     * logout button with the OK text. With any other layout, ok and canel stay null and no
     * listener is set.
     */
    private void showDialogs(final int type, int layoutResID, String title, String message, String okStr, String cancleStr)
    {
        Button ok = null;
        Button canel = null;
        switch (layoutResID)
        {
            case R.layout.logout_dialog:
                // The logout dialog layout is reused here, which is why its switch-user button is
                // hidden below.
                mDialog = DialogUtil.showDialog(this, getLayoutInflater().inflate(layoutResID, null), "coversation");
                Button conversation_switchuser = (Button) mDialog.findViewById(R.id.conversation_switchuser);
                conversation_switchuser.setVisibility(View.GONE);
                TextView dialog_title = (TextView) mDialog.findViewById(R.id.dialog_title);
                dialog_title.setText(title);
                dialog_title.setVisibility(View.VISIBLE);
                ok = (Button) mDialog.findViewById(R.id.conversation_logout);
                canel = (Button) mDialog.findViewById(R.id.conversation_cancel);
                break;

            case R.layout.logout_confirm:
                mDialog = DialogUtil.showDialog(this, getLayoutInflater().inflate(layoutResID, null), "");
                ok = (Button) mDialog.findViewById(R.id.loginconfirm_ok);
                canel = (Button) mDialog.findViewById(R.id.loginconfirm_cancel);
                break;
            default:
                break;
        }

        // Listeners are attached only when the chosen layout provided the button.
        if (ok != null)
        {
            ok.setText(okStr);
            ok.setOnClickListener(new android.view.View.OnClickListener()
            {
                public void onClick(View v)
                {
                    // Looked up at click time, so it reflects the registry when OK is pressed.
                    MainTabActivity mainTabActivity = (MainTabActivity) ActivityManagerUtil.getObject("MainTabActivity");
                    mDialog.dismiss();                    
                    if (type == 2)
                    {
                        ConversationActivity conversationActivity = (ConversationActivity)ActivityManagerUtil.getObject("ConversationActivity");
                        // The adapter's in-memory list is cleared as well as the stored talks,
                        // then the new-message image on the main tab is hidden.
                        conversationActivity.mMainBaseAdapter.mDataList.clear();
                        mTalkService.deleteAll();
                        
                        mainTabActivity.hideNewImage();
                    }
                    else if (type == 3)
                    {
                        // Type 3 wipes local employee info, shortcuts and talks, clears the
                        // registry, closes the client and logs out, then opens LoginActivity with
                        // mode "ConversationActivity" and finishes.
                        mainTabActivity.mNetRequest = false;
                        mEmployeeService.deleteAllInfo(AccountManagerActivity.this);
                        mShortcutService.deleteAll();
                        mTalkService.deleteAll();
                        
                        mainTabActivity.hideNewImage();
                        ActivityManagerUtil.clearData();
                        mEmployeeService.clientClose();
                        mEmployeeService.logout();
                        
                        Intent intent = new Intent();
                        intent.setClass(AccountManagerActivity.this, LoginActivity.class);
                        intent.putExtra("mode", "ConversationActivity");
                        AccountManagerActivity.this.startActivity(intent);
                        AccountManagerActivity.this.finish();
                    }
                    else if (type == 4)
                    {
                        mainTabActivity.mNetRequest = false;
                        // Type 4 reads the device's ANDROID_ID and passes it to
                        // clearMobileDeviceToken; unlike type 3 it leaves the shortcut and talk
                        // data.
                        String deviceId = Settings.Secure.getString(getApplicationContext().getContentResolver(), "android_id");
                        mEmployeeService.clientClose();
                        mEmployeeService.clearMobileDeviceToken(deviceId);
                        mEmployeeService.logout();
                        mEmployeeService.deleteAllInfo(AccountManagerActivity.this);
                        ActivityManagerUtil.clearData();
                        
                        Intent intent = new Intent();
                        intent.setClass(AccountManagerActivity.this, LoginActivity.class);
                        intent.putExtra("mode", "ConversationActivity");
                        AccountManagerActivity.this.startActivity(intent);                        
                        AccountManagerActivity.this.finish();
                    }
                }
            });
        }

        if (canel != null)
        {
            canel.setOnClickListener(new android.view.View.OnClickListener()
            {
                public void onClick(View v)
                {
                    mDialog.dismiss();
                    return;
                }
            });
        }
    }

    /**
     * The three preference helpers share the lazy load of the private "im" file; commit writes
     * synchronously, and its result is not checked.
     */
    private void saveState(String key, boolean value)
    {
        if (mSharedPreferences == null)
        {
            mSharedPreferences = getSharedPreferences("im", Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }
    
    private void saveState(String key, String value)
    {
        if (mSharedPreferences == null)
        {
            mSharedPreferences = getSharedPreferences("im", Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    private boolean getState(String key)
    {
        if (mSharedPreferences == null)
        {
            mSharedPreferences = getSharedPreferences("im", Context.MODE_PRIVATE);
        }
        // Returns false for a missing key.
        return mSharedPreferences.getBoolean(key, false);
    }
    
    /**
     * Same handler as on the about screen: every message dismisses the progress dialog, and 4
     * shows the force-quit dialog.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg){
            super.handleMessage(msg);
            ProgressUtil.dismissProgressDialog();
            switch(msg.what){
            case 4://强制下线提示
                String status = (String)msg.obj;
                int flag = Integer.parseInt(Util.getReason(status));
                DialogUtil.showForceQuitDialog(AccountManagerActivity.this,flag);
                break;
            }
        }
    };

    @Override
    public void onCallback(Object content, boolean success, int callid) {
        if(mHandler == null)
            return;
        MainTabActivity mainTabActivity = (MainTabActivity) ActivityManagerUtil.getObject("MainTabActivity");
        Message msg = new Message();
        switch (callid) {
            case 1023://强制下线
                if (mainTabActivity != null)
                    mainTabActivity.mNetRequest = false;
                // Order here: close the client, log out, then drop auto-login, before
                // MainTabActivity is unregistered and the dialog is posted.
                mEmployeeService.clientClose();
                mEmployeeService.logout();
                mEmployeeService.deleteAutoLogin(this);
                ActivityManagerUtil.remove("MainTabActivity");
                msg.what = 4;
                msg.obj = content;
                mHandler.sendMessage(msg);
                break;
        }
    }
    
    /**
     * 按键监听
     */
    @Override
    public boolean onKeyDown(int keyCode,KeyEvent event){
        // Back finishes and reports handled; other keys return false.
        boolean result = false;
        
        switch(keyCode){
            case KeyEvent.KEYCODE_BACK:
                this.finish();
                result = true;
                break;
        }
        return result;
    }

    @Override
    protected void onDestroy()
    {
        // Only local references and this screen's registration are dropped; the services stay in
        // ActivityManagerUtil for other screens.
        mSharedPreferences = null;
        mTalkService = null;
        mEmployeeService = null;
        mShortcutService = null;
        ActivityManagerUtil.remove("AccountManagerActivity");
        Constants.currentPage = "MainTabActivity";
        super.onDestroy();
    }

}
