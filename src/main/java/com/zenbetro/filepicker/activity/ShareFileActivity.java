/*
 * Shows a file that the system shared into the app and offers three ways to pass it on: upload it
 * to a private drive, start an incoming-document task, or send it to a colleague. On start it
 * takes the first path from DataService's shared list, empties that list, and fills in a preview
 * card or a full image. Each action button logs a tracking event through OkGoUtils and then either
 * opens a browser or staff screen, or posts an EventBus event. Replies arrive in onEventBusCome on
 * the main thread and start the real upload, close the screen, or open follow-up pages. The
 * sharefile path is shared by every step, so it must be set before any button is tapped.
 */
package com.zenbetro.filepicker.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.zenbetro.filepicker.bean.Event;
import com.zenbetro.filepicker.bean.GwUploadBean;
import com.zenbetro.filepicker.bean.PanSelectBean;
import com.zenbetro.filepicker.util.DataService;
import com.zenbetro.filepicker.util.EventBusUtil;
import com.zenbetro.filepicker.util.FileSizeUtil;
import com.zenbetro.filepicker.util.FileUtils;
import com.zenbetro.filepicker.util.OkGoUtils;
import com.zenbetro.filepicker.util.SingleLoginUtils;
import com.zenbetro.filepicker.util.SystemUtil;
import com.gardevik.im.base.BaseActivity;
import com.gardevik.im.bean.Constants;
import com.gardevik.im.util.GsonUtils;
import com.gardevik.im.view.R;
import com.gardevik.im.view.ScanShortcutBrowser;
import com.gardevik.im.view.StaffActivity;
import com.socks.library.KLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * @ Describe 系统文件分享
 */

public class ShareFileActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Full-size preview used for images, GIFs and videos; when it is shown, the rl_file card is
     * hidden instead.
     */
    public ImageView iv_Share;
    public RelativeLayout rl_file;

    /**
     * Absolute path of the shared file. It is kept across recreation through the instance state
     * bundle, and every action reads it.
     */
    public String sharefile;
    public ImageView backImg;
    public ImageView closeImg;
    public TextView head_name;
    public TextView dateText;
    public TextView nameText;
    public ImageView imageView;
    /**
     * Browser address built from the code 10 event reply.
     */
    public String selectUrl = "";
    /**
     * Tracking code and label pairs. Each pair is passed to OkGoUtils.sendBuryMess by one button.
     * In the shown code they are set only in initBuryUrl.
     */
    public String bury_person;
    public String bury_person_ex;
    public String bury_gw;
    public String bury_gw_ex;
    public String bury_pan;
    public String bury_pan_ex;
    public String bury_home;
    public String bury_home_ex;
    public String bury_gb_ex = "关闭";

    @Override
    protected int getLayout() {
        return R.layout.activity_share;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Restores the path saved in onSaveInstanceState, because after recreation the shared list
        // is already empty.
        if (savedInstanceState != null) {
            sharefile = savedInstanceState.getString("sharefile");
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the path so that a recreated activity can still show and send the same file.
        outState.putString("sharefile", sharefile);
    }

    @Override
    protected void initEventAndData() {
        // The subscription lets onEventBusCome receive replies. It is paired with the unregister
        // in onDestroy.
        EventBusUtil.register(this);
        iv_Share = (ImageView) findViewById(R.id.iv_share);
        rl_file = (RelativeLayout) findViewById(R.id.rl_file);
        // Only the first shared file is used. When the list is already empty (the screen was
        // recreated), the path saved by onSaveInstanceState is kept. The path is read before the
        // list is cleared, because the clear empties the same list that get(0) reads from.
        if (!DataService.getShareFiles().isEmpty()) {
            sharefile = DataService.getShareFiles().get(0).getAbsolutePath();
        }
        DataService.getShareFiles().clear();
        KLog.e(sharefile);

        dateText = (TextView) findViewById(R.id.tv_time);

        imageView = (ImageView) findViewById(R.id.iv_head);
        nameText = (TextView) findViewById(R.id.tv_name);

        // The file_desc format string gets two arguments in this order: the file's date text
        // first, then its size text.
        nameText.setText(new File(sharefile).getName());
        dateText.setText(String.format(mContext.getString(R.string.file_desc),
                FileUtils.getDateTime(sharefile),
                FileSizeUtil.getAutoFileOrFilesSize(new File(sharefile))));
        // The extension is lower-cased so that mixed-case names match the lower-case cases below,
        // e.g. "Photo.JPG" gives "jpg".
        String fileNameExtension = FileUtils.getExtension(sharefile).toLowerCase();
        KLog.e(fileNameExtension);

        // Image, GIF and video types load into the full preview with Glide and hide the card.
        // Every other type keeps the card and only changes its icon, and unknown extensions fall
        // to the default icon. For example, "report.PDF" becomes "pdf" and gets the pdf icon.
        switch (fileNameExtension) {
            // 构建面板配图标文件
            case "doc":
            case "docx":
                imageView.setImageResource(R.mipmap.word);
                break;
            case "gif":
                Glide.with(mContext).load(sharefile).into(iv_Share);
                rl_file.setVisibility(View.GONE);
                iv_Share.setVisibility(View.VISIBLE);
                break;
            case "jpg":
            case "png":
            case "jpeg":
                Glide.with(mContext).load(sharefile).into(iv_Share);
                rl_file.setVisibility(View.GONE);
                iv_Share.setVisibility(View.VISIBLE);
                break;
            case "ppt":
            case "pptx":
                imageView.setImageResource(R.mipmap.ppt);
                break;
            // Video files are handled exactly like images: Glide is given the path and fills the
            // full preview.
            case "mp4":
            case "avi":
            case "f4v":
                Glide.with(mContext).load(sharefile).into(iv_Share);
                rl_file.setVisibility(View.GONE);
                iv_Share.setVisibility(View.VISIBLE);
                break;
            case "pdf":
                imageView.setImageResource(R.mipmap.pdf);
                break;
            case "xls":
            case "xs":
            case "xlsx":
            case "excel":
                imageView.setImageResource(R.mipmap.excel);
                break;
            case "xml":
            case "xmls":
                imageView.setImageResource(R.mipmap.xml);
                break;
            case "txt":
                imageView.setImageResource(R.mipmap.txt);
                break;
            case "html":
                imageView.setImageResource(R.mipmap.html);
                break;
            case "visio":
                imageView.setImageResource(R.mipmap.visio);
                break;
            case "exe":
                imageView.setImageResource(R.mipmap.exe);
                break;
            case "zip":
            case "rar":
                imageView.setImageResource(R.mipmap.zip);
                break;
            case "mp3":
                imageView.setImageResource(R.mipmap.audio);
                break;
            case "wav":
                imageView.setImageResource(R.mipmap.video);
                break;
            case "flv":
                imageView.setImageResource(R.mipmap.flv);
                break;
            default:
                imageView.setImageResource(R.mipmap.unknown);
                break;

        }
        // These view ids are the same ones onClick switches on, so an id changed here must also be
        // changed there.
        initItem(R.id.ll_syp, R.drawable.ic_share_syp, "转到我的私有盘");
        initItem(R.id.ll_gw, R.drawable.ic_share_gw, "发起收文");
        initItem(R.id.ll_ts, R.drawable.ic_share_ts, "发送给同事");
        initView("返回");
    }

    /**
     * Each row layout holds its own iv_head and tv_mess children. The drawable is set as a
     * background, not as the image source, and this activity handles the row's clicks.
     */
    public void initItem(int id, int drawableId, String mess) {
        View ll_chat = findViewById(id);
        ImageView ivChat = (ImageView) ll_chat.findViewById(R.id.iv_head);
        ivChat.setBackgroundResource(drawableId);
        TextView tvChat = (TextView) ll_chat.findViewById(R.id.tv_mess);
        tvChat.setText(mess);
        ll_chat.setOnClickListener(this);
    }

    /**
     * Each button first sends its tracking pair and then runs its action. Clicks from any other
     * view do nothing.
     */
    @Override
    public void onClick(View v) {
        KLog.e();
        switch (v.getId()) {

            case R.id.ll_syp:
                OkGoUtils.sendBuryMess(this,bury_pan,bury_pan_ex);
                upLoadFile();
                break;
            case R.id.ll_gw:
                OkGoUtils.sendBuryMess(this,bury_gw,bury_gw_ex);
                sendToGw();
                break;
            case R.id.ll_ts:
                OkGoUtils.sendBuryMess(this,bury_person,bury_person_ex);
                sendToPerson();
                break;

            default:
                break;
        }
    }


    /**
     * The back and close icons act the same: both just finish the activity.
     */
    public void initView(String name) {
        head_name = (TextView) findViewById(R.id.head_name);
        head_name.setText(name);
        backImg = (ImageView) findViewById(R.id.head_back);
        closeImg = (ImageView) findViewById(R.id.head_close);
        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.finish();
            }
        });
        closeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.finish();
            }
        });

    }

    /**
     * Only posts an event with code 15. The upload itself runs in onEventBusCome when an event
     * with code 8 or 13 arrives, carrying a string in its data.
     */
    protected void upLoadFile() {

        EventBusUtil.sendEvent(new Event(15));

    }


    @Override
    protected void onDestroy() {
        // Unregistering before the activity is torn down stops further events from reaching this
        // instance.
        EventBusUtil.unregister(this);
        super.onDestroy();
    }

    /**
     * Delivered on the main thread, so the toasts and activity starts below run on the UI thread.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusCome(Event event) {
        KLog.e("onEventBusCome");
        int code = event.getCode();
        if (event != null) {
            // The shared path is wrapped in a one-element list. Code 8 sends it with
            // OkGoUtils.UploadFile and code 13 with UploadFileToGw. Both take the event data cast
            // to String as their third argument.
            if (code == 8 || code == 13) {
                List<File> files = new ArrayList<>();
                files.add(new File(sharefile));
                if (code == 8)
                    OkGoUtils.UploadFile(mContext, files, (String) event.getData(), true);
                else if (code == 13)
                    OkGoUtils.UploadFileToGw(mContext, files, (String) event.getData(), true);
                KLog.e("upLoadFile" + (String) event.getData());
            } else if (event.getCode() == 9) {
                finish();
            }
            else if (code == 14) {
                GwUploadBean gwUploadBean = GsonUtils.GsonToBean((String) event.getData(), GwUploadBean.class);
                sendToGw(gwUploadBean.getData().getTaskID()+"");
            }
            else if (event.getCode() == 10) {
                PanSelectBean panSelectBean = GsonUtils.GsonToBean((String) event.getData(), PanSelectBean.class);
                selectUrl = panSelectBean.getData() + "#/gotoPan/mobile";
                if (selectUrl.equals("")) {
                    Toast.makeText(this, "上传路径获取中，请稍后！", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(this, ScanShortcutBrowser.class);
                    intent.putExtra("url", selectUrl);
                    intent.putExtra("isoutside", true);
                    startActivity(intent);
                    KLog.e(selectUrl);
                }
            }
        }
    }


    /**
     * The path is handed over through SystemUtil's static select paths and flag, set before
     * StaffActivity starts. The intent itself carries only the isSelect and isLocal flags.
     */
    public void sendToPerson() {

        List<String> list = new ArrayList<>();
        Intent intent = new Intent(getApplicationContext(), StaffActivity.class);
        intent.putExtra("isSelect", true);
        intent.putExtra("isLocal", true);
        list.add(sharefile);
        SystemUtil.setSelectPaths(list);
        SystemUtil.setIsSelset(true);
        startActivity(intent);
    }

    /**
     * The file is stored in SystemUtil for the page that opens next. The page address comes from
     * SingleLoginUtils.GetCredence applied to the relative template path.
     */
    public void sendToGw() {
        List<File> files = new ArrayList<>();
        files.add(new File(sharefile));
        SystemUtil.setSelectFiles(files);
        Intent intent_gw = new Intent(this, ScanShortcutBrowser.class);
        intent_gw.putExtra("isoutside", true);
        intent_gw.putExtra("url", SingleLoginUtils.GetCredence("/gongwen/mobile/ShouWen/index.html?redirect_route=/muban"));
        startActivity(intent_gw);
    }


    /**
     * Builds an absolute http address from Constants.service_address with the task ID added at the
     * end. For example, ID "42" gives ".../index.html?redirect_route=/Draft/42". Unlike the
     * overload without arguments, this one does not set isoutside.
     */
    public void sendToGw(String id) {

        StringBuffer urlBuffer = new StringBuffer();

        String urlTmp = "http://" + Constants.service_address + "/gongwen/mobile/ShouWen/index.html?redirect_route=/Draft/";
        urlBuffer.append(urlTmp);
        urlBuffer.append(id);

        Intent intent = new Intent(this, ScanShortcutBrowser.class);
        intent.putExtra("url", urlBuffer.toString());
        startActivity(intent);
    }

    /**
     * Fills in the tracking code and label pairs that onClick sends for the private drive,
     * incoming document and colleague buttons.
     */
    protected void initBuryUrl() {

        bury_gw = "YDPAN_ZSW_XTWJFX";
        bury_pan = "YDPAN_ZC_XTFX";
        bury_person = "YDPAN_ZF_XTWJFX";


        bury_gw_ex = "转收文_系统文件分享";

        bury_pan_ex = "转到私有盘_系统文件分享";
        bury_person_ex = "发送给同事_系统文件分享";


    }

}
