/*
 * Shows the about screen with the app's version name and an update link, and handles the
 * forced-offline callback. onCreate colours the status bar, sets the custom title bar, registers
 * the activity under "AboutActivity" in ActivityManagerUtil and reuses or creates the shared
 * EmployeeService kept there. Tapping tv_update starts an UpdateVersionAsyncTask, and the title
 * bar's left layout or the back key finishes the screen. onCallback runs the logout steps and then
 * posts message 4 to mHandler, which shows the force-quit dialog. onDestroy removes the
 * registration and sets Constants.currentPage back to "MainTabActivity".
 */
package com.gardevik.im.view;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.gardevik.im.bean.Constants;
import com.gardevik.im.service.EmployeeService;
import com.gardevik.im.service.ThreadCallback;
import com.gardevik.im.service.UpdateVersionAsyncTask;
import com.gardevik.im.util.ActivityManagerUtil;
import com.gardevik.im.util.DialogUtil;
import com.gardevik.im.util.NetworkUtil;
import com.gardevik.im.util.ProgressUtil;
import com.gardevik.im.util.UpdateUI;
import com.gardevik.im.util.Util;

public class AboutActivity
    extends Activity
    implements
        View.OnClickListener,
        ThreadCallback
{
    /**
     * Holds this activity; it is passed as the context of the update task.
     */
    private Activity   mActivity;
    private TextView   tv_update;
    /**
     * Taken from the shared ActivityManagerUtil registry, so logout in onCallback acts on the same
     * instance other screens use.
     */
    private EmployeeService mEmployeeService;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // setStatusBarColor only exists from API 21, so only that call is guarded.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            window.setStatusBarColor(getResources().getColor(R.color.login_buttoncolor));
        }

        // Must come before setContentView, because Android refuses window features requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.about);
        mActivity = this;
        tv_update = (TextView) findViewById(R.id.tv_update);
        tv_update.setOnClickListener(this);
        
        UpdateUI updateUI = new UpdateUI(); 
        // Passes this activity as a listener argument; onClick handles the R.id.title_left_layout
        // id from the title bar.
        updateUI.setTalkTitleBar(this,getString(R.string.about_titlebar__titletext),-1,this,null);
        // Both registrations are reversed in onDestroy.
        Constants.currentPage = "AboutActivity";
        ActivityManagerUtil.putObject("AboutActivity", this);
        
        mEmployeeService = (EmployeeService)ActivityManagerUtil.getObject("EmployeeService");
        if (mEmployeeService == null) {
            mEmployeeService = new EmployeeService();
            ActivityManagerUtil.putObject("EmployeeService", mEmployeeService);
        }

        TextView about_message_textView = (TextView) findViewById(R.id.about_message_textView);
        // The shown text is the about_title string followed directly by the version name.
        about_message_textView.setText(getString(R.string.about_title) + NetworkUtil.getVersionName(this));
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.title_left_layout:
                this.finish();
                break;

            case R.id.tv_update:
                new UpdateVersionAsyncTask(mActivity, NetworkUtil.getVersionName(getApplicationContext()), true)
                        .execute("");
                break;
        }
    }
    
    /**
     * Created during construction on the UI thread, so handleMessage runs there. Each message
     * dismisses any progress dialog first, whatever its what value.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg){
            super.handleMessage(msg);
            ProgressUtil.dismissProgressDialog();
            switch(msg.what){
            case 4://强制下线提示
                String status = (String)msg.obj;
                // The reason taken from the status string must be a decimal integer, or parseInt
                // throws.
                int flag = Integer.parseInt(Util.getReason(status));
                DialogUtil.showForceQuitDialog(AboutActivity.this,flag);
                break;
            }
        }
    };

    public interface DialogInterface
    {
        void onclick(View view);
    }

    @Override
    public void onCallback(Object content, boolean success, int callid) {
        if(mHandler == null)
            return;
        // May be null when MainTabActivity is not registered.
        MainTabActivity mainTabActivity = (MainTabActivity) ActivityManagerUtil.getObject("MainTabActivity");
        Message msg = new Message();
        switch (callid) {
            case 1023://强制下线
                // MainTabActivity may no longer be registered.
                if (mainTabActivity != null)
                    mainTabActivity.mNetRequest = false;
                // Order here: drop auto-login, close the client, log out, unregister
                // MainTabActivity, then show the dialog.
                mEmployeeService.deleteAutoLogin(this);
                mEmployeeService.clientClose();
                mEmployeeService.logout();
                ActivityManagerUtil.remove("MainTabActivity");
                msg.what = 4;
                msg.obj = content;
                // The dialog is shown from mHandler rather than from onCallback itself.
                mHandler.sendMessage(msg);
                break;
        }
    }
    
    /**
     * 按键监听
     */
    @Override
    public boolean onKeyDown(int keyCode,KeyEvent event){
        // Only the back key is consumed; every other key returns false.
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
        // currentPage is set to "MainTabActivity" whatever screen was active before.
        mEmployeeService = null;
        ActivityManagerUtil.remove("AboutActivity");
        Constants.currentPage = "MainTabActivity";
        super.onDestroy();
    }
}
