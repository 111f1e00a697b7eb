/*
 * Base for local-file picking screens. onCreate adds the screen to AppManager and, if the subclass
 * asks, registers it with EventBus; onDestroy undoes both. initView wires the title bar and three
 * action items, then calls initBuryUrl so subclasses fill the bury codes. A click on an item sends
 * a bury message through OkGoUtils and then runs the action. The subclass supplies the selection
 * through getSelectFiles, and sendToGw hands it to the browser page via SystemUtil.
 */
package com.zenbetro.filepicker.activity;

import android.content.Intent;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbetro.filepicker.bean.Event;
import com.zenbetro.filepicker.util.AppManager;
import com.zenbetro.filepicker.util.EventBusUtil;
import com.zenbetro.filepicker.util.FileSizeUtil;
import com.zenbetro.filepicker.util.OkGoUtils;
import com.zenbetro.filepicker.util.SingleLoginUtils;
import com.zenbetro.filepicker.util.SystemUtil;
import com.gardevik.im.base.BaseActivity;
import com.gardevik.im.bean.Constants;
import com.gardevik.im.view.R;
import com.gardevik.im.view.ScanShortcutBrowser;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.File;
import java.util.List;

/**
 * 本地文件选择界面的基类：标题栏、选中后的操作栏（转到私有盘、发起收文、发送给同事）和 EventBus 事件
 */
public abstract class BaseFileActivity extends BaseActivity implements View.OnClickListener {

    /** 一次最多可选的文件数 */
    public static int selectNum = 9;

    public TextView head_name;
    public ImageView backImg;
    public ImageView closeImg;
    /** 选中文件后出现的操作栏 */
    public View ll_send;
    /**
     * The field is set in initView, so changeGwBackground must not be called before initView.
     */
    public View ll_gw;

    /**
     * The code fields hold code and extra pairs passed to OkGoUtils.sendBuryMess when items are
     * clicked. They stay null until the subclass sets them in initBuryUrl.
     */
    public String bury_home;
    public String bury_gw;
    public String bury_pan;
    public String bury_person;
    public String bury_click;
    public String bury_home_ex;
    public String bury_gw_ex;
    public String bury_pan_ex;
    public String bury_person_ex;
    public String bury_click_ex;

    /** 转到私有盘：先打开网盘页面选择目录 */
    protected abstract void upLoadFile();

    /** 按标题设置埋点编码 */
    protected abstract void initBuryUrl();

    /** 当前选中的文件 */
    protected abstract List<File> getSelectFiles();

    /**
     * Subclasses return true to receive events. The value is read in both onCreate and onDestroy,
     * so it must not change in between, or register and unregister will not pair up.
     */
    protected boolean isRegisterEventBus() {
        return false;
    }

    /** 子类处理 EventBus 事件 */
    protected void receiveEvent(Event event) {
    }

    /**
     * EventBus delivers on the main thread, and null events are dropped before reaching
     * subclasses.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusCome(Event event) {
        if (event != null) {
            receiveEvent(event);
        }
    }

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tracking the screen in AppManager is what lets the close button finish every tracked
        // activity at once.
        AppManager.addActivity(this);
        if (isRegisterEventBus()) {
            EventBusUtil.register(this);
        }
    }

    @Override
    protected void onDestroy() {
        if (isRegisterEventBus()) {
            EventBusUtil.unregister(this);
        }
        AppManager.removeActivity(this);
        super.onDestroy();
    }

    /**
     * 设置标题栏和操作栏，再按标题设置埋点
     */
    public void initView(String name) {
        // This must run after a layout containing these ids is in place; otherwise findViewById
        // returns null and the casts and listener calls fail.
        head_name = (TextView) findViewById(R.id.head_name);
        head_name.setText(name);
        backImg = (ImageView) findViewById(R.id.head_back);
        closeImg = (ImageView) findViewById(R.id.head_close);
        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        closeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back button finishes only this screen, while the close button finishes all
                // activities known to AppManager.
                AppManager.finishAllActivity();
            }
        });
        ll_send = findViewById(R.id.ll_send);
        initItem(R.id.ll_syp, R.drawable.ic_share_syp);
        ll_gw = initItem(R.id.ll_gw, R.drawable.ic_share_gw);
        initItem(R.id.ll_ts, R.drawable.ic_share_ts);
        // initBuryUrl is called last because the subclass picks its codes by title, and the title
        // is only set just above.
        initBuryUrl();
    }

    /**
     * Each item gets its icon on the child iv_head and uses the activity as its listener, so its
     * clicks arrive in onClick below.
     */
    private View initItem(int id, int drawableId) {
        View item = findViewById(id);
        ((ImageView) item.findViewById(R.id.iv_head)).setBackgroundResource(drawableId);
        item.setOnClickListener(this);
        return item;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_syp:
                OkGoUtils.sendBuryMess(mContext, bury_pan, bury_pan_ex);
                upLoadFile();
                break;
            case R.id.ll_gw:
                OkGoUtils.sendBuryMess(mContext, bury_gw, bury_gw_ex);
                sendToGw();
                break;
            // No bury message is sent here because sendToPerson sends it itself; an override must
            // call super to keep it.
            case R.id.ll_ts:
                sendToPerson();
                break;
            default:
                break;
        }
    }

    /** 发送给同事：子类在此之后选择人员 */
    public void sendToPerson() {
        OkGoUtils.sendBuryMess(mContext, bury_person, bury_person_ex);
    }

    /** 收文只能带一个主文档：多选时置灰 */
    public void changeGwBackground(boolean enable) {
        ll_gw.setEnabled(enable);
        // A disabled view gets no clicks, so ll_gw cannot trigger sendToGw; the alpha of 0.4 only
        // shows that state.
        ll_gw.setAlpha(enable ? 1.0f : 0.4f);
    }

    /** 文件过大的提示 */
    public void showTip(File file, RecyclerView view) {
        // The message is built as the file name, then the size in full-width parentheses, then the
        // maximum-size string resource, and it is anchored to the list view.
        Snackbar.make(view, file.getName() + "（" + FileSizeUtil.getAutoFileOrFilesSize(file) + "）"
                + getString(R.string.maxUploadFileSize), Snackbar.LENGTH_SHORT).show();
    }

    /** 发起收文：把选中的文件交给收文页面 */
    public void sendToGw() {
        // The selection is stored in SystemUtil before the browser page starts, so it is there
        // when the page reads it.
        SystemUtil.setSelectFiles(getSelectFiles());
        Intent intent = new Intent(this, ScanShortcutBrowser.class);
        intent.putExtra("isoutside", true);
        intent.putExtra("url", SingleLoginUtils.GetCredence("/gongwen/mobile/ShouWen/index.html?redirect_route=/muban"));
        startActivity(intent);
    }

    /** 主文档上传后打开收文草稿 */
    public void sendToGw(String id) {
        Intent intent = new Intent(this, ScanShortcutBrowser.class);
        // This overload opens the draft route with the id appended. It adds no isoutside extra and
        // does not pass the URL through SingleLoginUtils.GetCredence.
        intent.putExtra("url", "http://" + Constants.service_address + "/gongwen/mobile/ShouWen/index.html?redirect_route=/Draft/" + id);
        startActivity(intent);
    }
}
