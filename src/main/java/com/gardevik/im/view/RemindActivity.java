/*
 * Settings screen for message alerts, fingerprint login, cache clearing, an about page and logout.
 * The toggle states live in boolean fields: onCreate loads them, onClick flips them, and the end
 * of onClick writes them back to SharedPreferences. The alert keys end with the current user id,
 * and the fingerprint key starts with the login user name. Logout closes the shared
 * EmployeeService session, finishes this screen and the main screen, and opens the login screen.
 * Server results arrive through onCallback, which passes a failure code to the Handler so the
 * forced-quit dialog is shown from the handler's message loop.
 */
package com.gardevik.im.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gardevik.im.bean.Constants;
import com.gardevik.im.service.DBOpenHelper;
import com.gardevik.im.service.EmployeeService;
import com.gardevik.im.service.ThreadCallback;
import com.gardevik.im.util.ActivityManagerUtil;
import com.gardevik.im.util.DialogUtil;
import com.gardevik.im.util.ProgressUtil;
import com.gardevik.im.util.SharePreferenceUtils;
import com.gardevik.im.util.UpdateUI;
import com.gardevik.im.util.Util;
import com.gardevik.im.widget.CustomRadioview;
import com.gardevik.im.widget.NumericWheelAdapter;
import com.gardevik.im.widget.WheelView;
import com.socks.library.KLog;
import com.thl.fingerlib.FingerprintIdentify;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Registers itself as the click listener for every toggle row, as the list item listener and as
 * the ThreadCallback for service results.
 */
public class RemindActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener, ThreadCallback
{
    // 消息提醒
    ImageButton remind_setsound;
    // 设置指纹
    ImageButton remind_finger;
    // 关于我们
    LinearLayout remind_aboutlayout;
    // 清除缓存
    LinearLayout remind_cachecleanlayout;
    // 震动
    ImageButton remind_setshake;
    // 免打扰
    ImageButton remind_quiet;

    // 声音
    private boolean bSound;
    // 震动
    private boolean bShake;
    // 免打扰
    private boolean bQuiet;
    // 存储
    private SharedPreferences mSharedPreferences;
    /**
     * Label showing the chosen tab name; the wheel dialog's OK button and onItemClick write to it.
     */
    private TextView mSystemset_tabselect_text;
    /**
     * Tab names indexed by the saved tab number. It has four entries when Constants.officeTab is
     * set and three otherwise.
     */
    private String[] mSystemset_tablist;
    /**
     * onItemClick acts only while this is non-null and clears it afterwards, so a second item
     * click is ignored.
     */
    private CustomRadioview mCustomRadioview;
    /**
     * Shared service instance taken from the ActivityManagerUtil registry, or created and
     * registered in onCreate if none exists.
     */
    private EmployeeService mEmployeeService;
    // 是否支持指纹解锁
    private boolean isSupport;
    // 是否设置指纹解锁
    private boolean bFinger;
    // 指纹设置的存储键
    private StringBuffer fingerTag;
    // 指纹识别
    private FingerprintIdentify mFingerprintIdentify;

    /**
     * 获得和设置滚轮值改变的事件
     */
    private WheelView.OnWheelChangedListener changedListener = new WheelView.OnWheelChangedListener()
    {
        // Reads the flag kept by scrolledListener, so it can tell changes made during a user
        // scroll from other changes.
        public void onChanged(WheelView wheel, int oldValue, int newValue)
        {
            if (!wheelScrolled)
            {
            }
        }
    };

    /**
     * 设置滚轮开始或结束滚动的事件
     */
    private boolean wheelScrolled = false;
    /**
     * Sets wheelScrolled to true for the length of a scroll gesture and back to false when it
     * ends; changedListener reads it.
     */
    WheelView.OnWheelScrollListener scrolledListener = new WheelView.OnWheelScrollListener()
    {
        public void onScrollingStarted(WheelView wheel)
        {
            wheelScrolled = true;
        }

        public void onScrollingFinished(WheelView wheel)
        {
            wheelScrolled = false;
        }
    };

    /**
     * 重写处理handler类
     */
    private Handler mHandler = new Handler()
    {
        // The Handler is built with the no-argument constructor during field setup, so it posts to
        // the looper of the thread that created the activity.
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            // The progress dialog is dismissed for every message, including codes the switch does
            // not handle.
            ProgressUtil.dismissProgressDialog();
            switch (msg.what)
            {
            // onCallback posts this code only for callid 1023. msg.obj must be a status string
            // whose reason part parses as an int; otherwise Integer.parseInt throws
            // NumberFormatException.
            case 4:
                // 操作失败的ErrorCode
                String status = (String)msg.obj;
                int flag = Integer.parseInt(Util.getReason(status));
                DialogUtil.showForceQuitDialog(RemindActivity.this, flag);
                break;
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The status bar flags are changed before requestWindowFeature and setContentView, so the
        // colored bar is in place when the layout first draws.
        final Window i_window = this.getWindow();
        i_window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        i_window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            // Window.setStatusBarColor exists only from Lollipop on, hence the version check.
            i_window.setStatusBarColor(getResources().getColor(R.color.login_buttoncolor));
        }
        // requestWindowFeature must come before setContentView; the framework throws if it is
        // called after content is added.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

        setContentView(R.layout.remind);
        // 指纹是否可用
        mFingerprintIdentify = new FingerprintIdentify(this, null);
        // isSupport depends only on hardware. Whether a fingerprint is enrolled is checked later,
        // when the toggle is tapped.
        if (mFingerprintIdentify.isHardwareEnable())
        {
            isSupport = true;
        }
        Constants.currentPage = "RemindActivity";
        ActivityManagerUtil.putObject("RemindActivity", this);
        // The service is looked up in the shared registry first so that this screen and others use
        // the same session object.
        mEmployeeService = (EmployeeService)ActivityManagerUtil.getObject("EmployeeService");
        if (null == mEmployeeService)
        {
            mEmployeeService = new EmployeeService();
            ActivityManagerUtil.putObject("EmployeeService", mEmployeeService);
        }
        // 数据初始化
        mSystemset_tablist = Constants.officeTab ? new String[] {getString(R.string.tab_conversation),
            getString(R.string.tab_group), getString(R.string.tab_shortcut), getString(R.string.tab_more)}
            : new String[] {getString(R.string.tab_conversation), getString(R.string.tab_group),
                getString(R.string.tab_more)};
        // 获取控件
        remind_setsound = (ImageButton)findViewById(R.id.remind_setsound);
        remind_setsound.setOnClickListener(this);
        remind_finger = (ImageButton)findViewById(R.id.remind_finger);
        remind_finger.setOnClickListener(this);
        remind_aboutlayout = (LinearLayout)findViewById(R.id.remind_about);
        remind_aboutlayout.setOnClickListener(this);
        remind_cachecleanlayout = (LinearLayout)findViewById(R.id.remind_cacheclean);
        remind_cachecleanlayout.setOnClickListener(this);
        remind_setshake = (ImageButton)findViewById(R.id.remind_setshake);
        remind_setshake.setOnClickListener(this);
        remind_quiet = (ImageButton)findViewById(R.id.remind_quiet);
        remind_quiet.setOnClickListener(this);

        // Every toggle is first drawn as off, and only the ones whose stored flag is true are
        // switched to on below.
        remind_setsound.setBackgroundResource(R.drawable.off);
        remind_setshake.setBackgroundResource(R.drawable.off);
        remind_quiet.setBackgroundResource(R.drawable.off);

        // The key for quiet mode is "remind_quite", spelled that way here and in onClick; both
        // places must use the same string.
        bSound = getState("remind_sound");
        bShake = getState("remind_shake");
        bQuiet = getState("remind_quite");
        fingerTag = new StringBuffer();
        // The fingerprint flag is stored per login user name. For example, user name "user1" gives
        // the key "user1_finger", and an empty name gives "_finger".
        fingerTag.append((String)SharePreferenceUtils.get(getApplicationContext(), "login_username", "")).append("_")
            .append("finger");
        bFinger = (Boolean)SharePreferenceUtils.get(this, fingerTag.toString(), false);

        if (bSound)
            remind_setsound.setBackgroundResource(R.drawable.on);
        if (bShake)
            remind_setshake.setBackgroundResource(R.drawable.on);
        if (bQuiet)
            remind_quiet.setBackgroundResource(R.drawable.on);
        if (bFinger)
            remind_finger.setBackgroundResource(R.drawable.on);

        TextView remind_exit = (TextView)findViewById(R.id.remind_exit);
        remind_exit.setOnClickListener(this);

        LinearLayout main_layout = (LinearLayout)findViewById(R.id.main_layout);
        LinearLayout remind_shake_layout = (LinearLayout)findViewById(R.id.remind_shake_layout);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // On tablets the main layout is fixed at 150 pixels high and the shake row is hidden, but
        // bShake is still loaded and saved.
        if (Util.isPad(this))
        {
            main_layout.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, 150));
            remind_shake_layout.setVisibility(View.GONE);
        }
        else
        {
            remind_shake_layout.setVisibility(View.VISIBLE);
        }
        UpdateUI updateUI = new UpdateUI();
        // Passing this as the listener sends the title bar's back tap to onClick, where
        // R.id.title_left_layout finishes the screen.
        updateUI.setTalkTitleBar(this, getString(R.string.setting), -1, this, null);
    }

    /**
     * <p>
     * 弹出tab数选择界面
     * </p>
     */
    private void showDialog()
    {
        View v = getLayoutInflater().inflate(R.layout.broadsend_daysdialog, null);
        // Builds a dialog around a wheel that lists the tab names, starting at the saved tab
        // index.
        final Dialog dialog = DialogUtil.showDialog(this, v, "coversation");
        TextView broadsend_daysdialog_title = (TextView)dialog.findViewById(R.id.broadsend_daysdialog_title);
        broadsend_daysdialog_title.setText(getString(R.string.systemset_tabselect_dialogtitle));
        initWheel(dialog, R.id.broadsend_daysdialog);
        // 取消事件
        Button broadsend_daysdialog_cancel = (Button)dialog.findViewById(R.id.broadsend_daysdialog_cancel);
        broadsend_daysdialog_cancel.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });
        // 设置tab展现样式
        Button broadsend_daysdialog_ok = (Button)dialog.findViewById(R.id.broadsend_daysdialog_ok);
        broadsend_daysdialog_ok.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // The dialog is dismissed before the wheel is read, but the wheel is still found
                // through the dialog's own view tree.
                dialog.dismiss();
                WheelView wheel = getWheel(dialog, R.id.broadsend_daysdialog);
                String tabString = wheel.getAdapter().getItem(wheel.getCurrentItem());
                mSystemset_tabselect_text.setText(tabString);
                // The wheel's current item index is saved, not the text, so getSysSetTabState
                // returns an index into mSystemset_tablist.
                saveSysSetTabState("systemset_tabselect_num", wheel.getCurrentItem());
            }
        });
    }

    /**
     * Returns the first run of digits in str as an int. For example, "ab12cd34" gives 12, and a
     * string with no digits gives 0. A run too large for int makes Integer.parseInt throw
     * NumberFormatException.
     */
    public int getRegexpInt(String str)
    {
        Pattern p = Pattern.compile("[0-9]+");
        Matcher m = p.matcher(str);
        if (m.find())
        {
            return Integer.parseInt(m.group());
        }
        return 0;
    }

    private void initWheel(Dialog dialog, int id)
    {
        WheelView wheel = getWheel(dialog, id);
        // A cyclic wheel over the tab names, positioned at the stored index, which defaults to 0
        // when nothing is saved.
        wheel.setAdapter(new NumericWheelAdapter(1, 4, "systemset_tabselect", mSystemset_tablist));
        wheel.setCurrentItem(getSysSetTabState("systemset_tabselect_num"));
        wheel.addChangingListener(changedListener);
        wheel.addScrollingListener(scrolledListener);
        wheel.setCyclic(true);
        wheel.setInterpolator(new AnticipateOvershootInterpolator());
    }

    /**
     * 获取wheel
     */
    private WheelView getWheel(Dialog dlg, int resid)
    {
        return (WheelView)dlg.findViewById(resid);
    }

    /**
     * Stores a boolean under key + "_" + Constants.currentUserid. For example, "remind_sound" with
     * user id 42 gives "remind_sound_42". commit() writes synchronously before returning.
     */
    private void saveState(String key, boolean value)
    {
        if (null == mSharedPreferences)
        {
            // The "im" preferences file is opened lazily here and in the three other accessors, so
            // any of them may be called first.
            mSharedPreferences = getSharedPreferences("im", MODE_PRIVATE);
        }
        SharedPreferences.Editor mEditor = mSharedPreferences.edit();
        mEditor.putBoolean(key + "_" + Constants.currentUserid, value);
        mEditor.commit();
    }

    /**
     * Reads the per-user flag and defaults to false, so a user with no saved setting sees every
     * toggle off.
     */
    private boolean getState(String key)
    {
        if (null == mSharedPreferences)
        {
            mSharedPreferences = getSharedPreferences("im", MODE_PRIVATE);
        }
        boolean value = mSharedPreferences.getBoolean(key + "_" + Constants.currentUserid, false);
        return value;
    }

    /**
     * 保存界面的数据
     */
    private void saveSysSetTabState(String key, int value)
    {
        if (null == mSharedPreferences)
        {
            mSharedPreferences = getSharedPreferences("im", MODE_PRIVATE);
        }
        SharedPreferences.Editor mEditor = mSharedPreferences.edit();
        mEditor.putInt(key + "_" + Constants.currentUserid, value);
        mEditor.commit();
    }

    /**
     * Reads the per-user tab index and defaults to 0 when none has been saved.
     */
    private int getSysSetTabState(String key)
    {
        if (null == mSharedPreferences)
        {
            mSharedPreferences = getSharedPreferences("im", MODE_PRIVATE);
        }
        int value = mSharedPreferences.getInt(key + "_" + Constants.currentUserid, 0);
        return value;
    }

    /**
     * Deletes depth first: each child of a directory is removed before the directory itself,
     * because File.delete only removes empty directories. A path that does not exist is left
     * alone.
     */
    public void deleteFile(File file)
    {
        if (file.exists())
        { // 判断文件是否存在
            if (file.isFile())
            { // 判断是否是文件
                file.delete(); // 删除文件
            }
            else if (file.isDirectory())
            { // 否则如果它是一个目录
                File[] files = file.listFiles(); // 声明目录下所有的文件
                for (int i = 0; i < files.length; i++)
                { // 遍历目录下所有的文件
                    deleteFile(files[i]); // 把每个文件用这个方法进行迭代
                }
            }
            file.delete();
        }
    }

    @Override
    public void onClick(View v)
    {
        // Every case except logout falls through to the persistence block after the switch, so all
        // four flags are saved again even on taps that do not change them.
        switch (v.getId())
        {
        // 返回
            case R.id.title_left_layout:
                finish();
                break;
            // Turning sound on also turns quiet mode off, because quiet mode and sound or
            // vibration are kept mutually exclusive.
            case R.id.remind_setsound:
                if (bSound)
                {
                    bSound = false;
                    remind_setsound.setBackgroundResource(R.drawable.off);
                }
                else
                {
                    bSound = true;
                    remind_setsound.setBackgroundResource(R.drawable.on);
                    bQuiet = false;
                    remind_quiet.setBackgroundResource(R.drawable.off);
                }
                break;
            case R.id.remind_setshake:
                if (bShake)
                {
                    bShake = false;
                    remind_setshake.setBackgroundResource(R.drawable.off);
                }
                else
                {
                    bShake = true;
                    remind_setshake.setBackgroundResource(R.drawable.on);
                    bQuiet = false;
                    remind_quiet.setBackgroundResource(R.drawable.off);
                }
                break;
            // Turning quiet mode on forces both sound and vibration off; turning it off leaves
            // them off until tapped.
            case R.id.remind_quiet:
                if (bQuiet)
                {
                    bQuiet = false;
                    remind_quiet.setBackgroundResource(R.drawable.off);
                }
                else
                {
                    bQuiet = true;
                    remind_quiet.setBackgroundResource(R.drawable.on);
                    bSound = false;
                    remind_setsound.setBackgroundResource(R.drawable.off);
                    bShake = false;
                    remind_setshake.setBackgroundResource(R.drawable.off);
                }
                break;
            case R.id.remind_cacheclean:
                // Removes the WebView databases and the private "netCache" directory. getDir
                // creates that directory if it is absent, so deleteFile always gets a real path.
                deleteDatabase("WebView.db");
                deleteDatabase("WebViewCache.db");
                String appCachePath = getDir("netCache", MODE_PRIVATE).getAbsolutePath();
                File appCacheDir = new File(appCachePath);

                deleteFile(appCacheDir);
                // 清除web缓存
                work_plat work_plat = (work_plat)ActivityManagerUtil.getObject("work_plat");
                if (work_plat != null)
                {
                    // clearCache(true) also removes the WebView's disk cache files, not just
                    // memory. The cache is cleared only when the work_plat screen is registered.
                    work_plat.mWebView.clearCache(true);
                }
                DialogUtil.showToast(this, "清除缓存成功！");
                break;
            case R.id.remind_about:
                Intent intent = new Intent();
                intent.setClass(this, AboutActivity.class);
                startActivity(intent);
                break;
            case R.id.remind_finger:
                // Checks run in order: hardware, then an enrolled fingerprint. Either failure
                // shows a toast and leaves bFinger unchanged, though the settings are still saved
                // after the switch.
                if (!isSupport)
                {
                    Toast.makeText(getApplicationContext(), "暂不支持指纹解锁！", Toast.LENGTH_SHORT).show();
                    break;
                }
                if (!mFingerprintIdentify.isRegisteredFingerprint())
                {
                    Toast.makeText(getApplicationContext(), "请录入指纹！", Toast.LENGTH_SHORT).show();
                    break;
                }
                if (bFinger)
                { // 关闭指纹
                    bFinger = false;
                    remind_finger.setBackgroundResource(R.drawable.off);
                    // Turning fingerprint off also clears auto-login and sets the saved-password
                    // flag to "0"; turning it on sets both the other way.
                    SharePreferenceUtils.put(this, "autologin", bFinger);
                    SharePreferenceUtils.put(this, "login_savepassword", "0");

                }
                else
                { // 开启指纹
                    bFinger = true;
                    SharePreferenceUtils.put(this, "autologin", bFinger);
                    SharePreferenceUtils.put(this, "login_savepassword", "1");

                    remind_finger.setBackgroundResource(R.drawable.on);
                }
                break;
            // 退出登录
            case R.id.remind_exit:
                // Logout order matters. The main screen reference is taken before
                // ActivityManagerUtil.clearData() runs, so it can still be finished afterwards.
                // The device id is read before the token on the server is cleared with it.
                KLog.e("退出登录！");
                bFinger = false;
                // 停止主界面的网络请求
                MainTabActivity mainTabActivity = (MainTabActivity)ActivityManagerUtil.getObject("MainTabActivity");
                if (mainTabActivity != null)
                {
                    mainTabActivity.mNetRequest = false;
                }
                // 获取手机id
                String deviceId =
                    Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
                // 清除用户信息
                mEmployeeService.deleteUserInfo(this);
                // 清除缓存数据
                ActivityManagerUtil.clearData();
                // 删除服务器数据
                mEmployeeService.clearMobileDeviceToken(deviceId);
                mEmployeeService.clientClose();
                mEmployeeService.logout();
                // Both screens are finished before the database helper is shut down, and the login
                // screen is then started with mode "ConversationActivity".
                finish();
                // 将主页面取消
                if (mainTabActivity != null)
                {
                    mainTabActivity.finish();
                }
                DBOpenHelper.getDBOpenHelper(this).onDestroy();
                SharePreferenceUtils.put(this, "isfirstlogin", true);
                intent = new Intent();
                intent.setClass(this, LoginActivity.class);
                intent.putExtra("mode", "ConversationActivity");
                startActivity(intent);
                // Returning here skips the persistence block, so the toggle states are not written
                // during logout.
                return;
        }
        saveState("remind_sound", bSound);
        saveState("remind_shake", bShake);
        saveState("remind_quite", bQuiet);
        SharePreferenceUtils.put(this, fingerTag.toString(), bFinger);
        // isfirstlogin is the inverse of the fingerprint flag: true when fingerprint login is off,
        // false when it is on.
        SharePreferenceUtils.put(this, "isfirstlogin", bFinger ? false : true);
    }

    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int position, long id)
    {
        if (mCustomRadioview != null)
        {
            // List positions are offset by one and clamped at zero. For example, position 3
            // selects index 2, and positions 0 and 1 both select index 0.
            saveSysSetTabState("systemset_tabselect_num", position - 1 >= 0 ? position - 1 : 0);
            mSystemset_tabselect_text.setText(mSystemset_tablist[position - 1 >= 0 ? position - 1 : 0]);
            mCustomRadioview.dismiss(position - 1 >= 0 ? position - 1 : 0);
            mCustomRadioview = null;
        }
    }

    @Override
    public void onCallback(Object content, boolean success, int callid)
    {
        // For callid 1023 the session is closed and auto-login removed here, and the dialog is
        // shown through the Handler. Other call ids are ignored.
        if (mHandler != null)
        {
            MainTabActivity mainTabActivity = (MainTabActivity)ActivityManagerUtil.getObject("MainTabActivity");
            Message msg = new Message();
            switch (callid)
            {
                case 1023:
                    // The main screen may no longer be registered here.
                    if (mainTabActivity != null)
                    {
                        mainTabActivity.mNetRequest = false;
                    }
                    mEmployeeService.clientClose();
                    mEmployeeService.logout();
                    mEmployeeService.deleteAutoLogin(this);
                    // The main screen is removed from the registry after its network flag is
                    // cleared, so later lookups return null.
                    ActivityManagerUtil.remove("MainTabActivity");
                    msg.what = 4;
                    msg.obj = content;
                    mHandler.sendMessage(msg);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back finishes the screen and consumes the event. Other keys return false without calling
        // super.
        boolean flag = false;
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            finish();
            flag = true;
        }
        return flag;
    }

    @Override
    protected void onDestroy()
    {
        mSharedPreferences = null;
        mSystemset_tabselect_text = null;
        mSystemset_tablist = null;
        mCustomRadioview = null;
        // Unregisters this screen and marks the main screen as current, undoing what onCreate set.
        ActivityManagerUtil.remove("RemindActivity");
        Constants.currentPage = "MainTabActivity";
        super.onDestroy();
    }

}
