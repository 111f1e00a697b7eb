package com.gardevik.im.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import com.zenbetro.filepicker.bean.Event;
import com.zenbetro.filepicker.bean.PandSendBean;
import com.zenbetro.filepicker.util.FileUtil;
import com.zenbetro.filepicker.util.OkGoUtils;
import com.zenbetro.filepicker.util.SystemUtil;
import com.gardevik.im.adapter.talkAdapter;
import com.gardevik.im.bean.Constants;
import com.gardevik.im.bean.Employee;
import com.gardevik.im.bean.GroupBean;
import com.gardevik.im.bean.TalkHistory;
import com.gardevik.im.service.DBOpenHelper;
import com.gardevik.im.service.EmployeeService;
import com.gardevik.im.service.TalkService;
import com.gardevik.im.service.ThreadCallback;
import com.gardevik.im.service.UploadService;
import com.gardevik.im.util.ActivityManagerUtil;
import com.gardevik.im.util.DialogUtil;
import com.gardevik.im.util.GsonUtils;
import com.gardevik.im.util.ProgressUtil;
import com.gardevik.im.util.UpdateUI;
import com.gardevik.im.widget.CustomGridview;
import com.socks.library.KLog;
import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 聊天详细页面
 */

public class TalkActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener, ThreadCallback {
    public int longClickSelectPosition;
    public talkAdapter mBaseAdapter;
    public Activity mContent;
    public Employee mEmployee;
    private EmployeeService mEmployeeService;
    public int mEmployee_id;
    public String mEmployee_name;
    private GroupBean mGroupBean;
    public int mGrouptype;// 0为个人聊天，非0为群组
    public int mPlatId;
    private int mSex;
    public TalkService mTalkService;
    private CustomGridview mTalk_face_gridView;
    private LinearLayout mTalk_face_layout;
    public ListView mTalk_listView;
    private LinearLayout mTalk_more_layout;
    private int mm;// 录音时长（秒）
    private long mLastTime = 0;
    public boolean isSelect = false;
    public boolean isSendMess = false;
    public boolean isFromPan = false;
    public int sendPosition = 0;

    private void initFaceUI() {
        mTalk_face_layout = (LinearLayout) findViewById(R.id.talk_face_layout);
        mTalk_face_gridView = (CustomGridview) findViewById(R.id.talk_face_gridView);
        mTalk_face_gridView.setOnItemClickListener(this);
    }
    private void initMoreUI() {
        mTalk_more_layout = (LinearLayout) findViewById(R.id.talk_more_layout);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isConsume = false;
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            DialogUtil.dismissPopupWindow();
            DialogUtil.cancelToast();
            stopUploadAndDownloadServer();
            // With selected files still pending, the user must confirm before they are discarded
            // and the chat closes.
            if (SystemUtil.getSelectPaths().size() > 0) {
                new com.gardevik.im.util.AlertDialog(TalkActivity.this, 0.7).builder()
                    .setMsg(getString(R.string.close_talk))
                    .setPositiveButton("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            SystemUtil.getSelectPaths().clear();
                            closeCurrentActivity();
                        }
                    }).setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }).show();
            } else {
                Intent intent = new Intent();
                intent.setClass(TalkActivity.this, MainTabActivity.class);
                DBOpenHelper.getDBOpenHelper(TalkActivity.this).init();
                ProgressUtil.dismissProgressDialog();
                // Assumes MainTabActivity is registered; a missing entry gives a null and throws
                // on the next line.
                MainTabActivity mMainTabActivity = (MainTabActivity) ActivityManagerUtil.getObject("MainTabActivity");
                mMainTabActivity.bmFromTalk = true;
                startActivity(intent);
                // Result code 118 tells the caller the chat was closed with the back key.
                TalkActivity.this.setResult(118);
                TalkActivity.this.finish();
            }
            // The back key is always consumed, so the default finish never runs; each branch
            // closes the page itself.
            isConsume = true;
        }
        return isConsume;
    }

    public void upDateList() {
    }
    /**
     * Formats seconds as mm:ss, dropping whole hours, e.g. 3725 gives "02:05".
     */
    private String intToTime(int data) {
        StringBuilder stringBuilder = new StringBuilder();
        int fen = data % 3600 / 60;
        int miao = data % 3600 % 60;
        if (fen < 10) {
            stringBuilder.append("0").append(fen).append(":");
        } else {
            stringBuilder.append(fen).append(":");
        }
        if (miao < 10) {
            stringBuilder.append("0").append(miao);
        } else {
            stringBuilder.append(miao);
        }
        return stringBuilder.toString();
    }
    /**
     * Reads the leading number before ″, e.g. "12″" gives 12; throws NumberFormatException if that
     * part is not a whole number.
     */
    private int timeToInt(String time) {
        return Integer.parseInt(time.split("″")[0]);
    }
    /**
     * 单位转换
     */
    public String intToByte(double data) {
        DecimalFormat df = new DecimalFormat("###.##");
        String str = "";
        String[] names = new String[]{"B", "KB", "MB", "GB", "TB", "PB"};
        double mod = 1024;
        int i;
        for (i = 0; data >= mod; i++) {
            data /= mod;
        }
        str += df.format(Float.valueOf((float) data).doubleValue()) + names[i];
        return str;
    }
    /**
     * Sends every file in the pending network-drive selection as a file message, then clears the
     * selection so a later call does nothing.
     */
    public void sendPanFile() {
        if (SystemUtil.getPandSendBean() != null) {
            isFromPan = true;
            SystemUtil.getSelectFiles().clear();
            KLog.json(GsonUtils.GsonString(SystemUtil.getPandSendBean()));
            for (PandSendBean.DataBean dataBean : SystemUtil.getPandSendBean().getData()) {
                String filePath = Environment.getExternalStorageDirectory() + "/GardevikIM/wangpansend/" + dataBean.getFileName();
                startUploadService(filePath, "fileImg",dataBean);
                int filetype = 11;
                String content = getString(R.string.filetopic) + FileUtil.getFileNameNoEx(dataBean.getFileName()) + "\n" + "    " +
                    dataBean.getFileName() + "   " + getString(R.string.talkfile) + "  " + intToByte(dataBean.getFileSize());
                Intent intent = new Intent();
                intent.putExtra("filepath",filePath);
                intent.putExtra("type", 6001);
                intent.putExtra("FileID", dataBean.getFileId() + "");
                intent.putExtra("EditGuid", dataBean.getEditGuid());
                intent.putExtra("ViewGuid", dataBean.getViewGuid());
                KLog.e(dataBean.getFileSize());
                intent.putExtra("FileSize", dataBean.getFileSize() + "");
                intent.putExtra("OrigName", dataBean.getFileName());
                intent.putExtra("filetype", filetype);
                // Broadcasts the index of the row just added by startUploadService, which is the
                // last one in the list.
                intent.putExtra("position", mBaseAdapter.mDataList.size() - 1);
                intent.setAction("com.gardevik.im.TalkActivity.DownloadBroadCasta.Done");
                sendBroadcast(intent);
                mEmployeeService.sendFileOrFolderMessage(mPlatId, content, mEmployee_id, dataBean.getFileId() + "", dataBean.getViewGuid(), dataBean.getFileName(), filetype, dataBean.getFileSize(), 0, dataBean.getViewGuid());
            }
            KLog.e(mBaseAdapter.mDataList.size());
            mBaseAdapter.notifyDataSetInvalidated();
            // Clearing the bean stops sendFile's delayed task from sending the same drive files
            // twice.
            SystemUtil.setPandSendBean(null);
            if(isSelect){
                DialogUtil.showSendSucessDialog(mContent, "文件发送成功！");
            }
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusCome(Event event) {
        // event.getCode() is called here before the null check below, so a null event throws on
        // this line.
        KLog.e("onEventBusCome" + event.getCode());
        if (event != null) {
            if (event.getCode() == 8) {
                List<File> files = new ArrayList<>();
                // Code 8 uploads the file of the row last long-pressed; longClickSelectPosition
                // must still be a valid index into mDataList.
                File selectFile = new File(mBaseAdapter.mDataList.get(longClickSelectPosition).get("filepath").toString());
                KLog.e(mBaseAdapter.mDataList.get(longClickSelectPosition).get("filepath").toString());
                files.add(selectFile);
                OkGoUtils.UploadFile(mContent, files, (String) event.getData(), true);
            } else if (event.getCode() == 7) {
                finish();
            }
        }
    }
    /**
     * 延迟一秒发送网盘文件，以及已选择文件中的下一个
     */
    public void sendFile() {
        // The one-second delay spaces out sends; each run sends at most one selected path, indexed
        // by sendPosition.
        hanlder.postDelayed(new Runnable() {
            @Override
            public void run() {
                sendPanFile();
                if (SystemUtil.getSelectPaths().size() > 0 && sendPosition < SystemUtil.getSelectPaths().size()) {
                    String path = SystemUtil.getSelectPaths().get(sendPosition);
                    KLog.e("文件转发" + path);
                    // The extension match here is case sensitive, so "JPG" goes as a file message,
                    // while startUploadService ignores case.
                    if (path != null && path.indexOf(".") != -1 && (("jpg").equals(path.substring(path.lastIndexOf(".") + 1))
                        || ("jpeg").equals(path.substring(path.lastIndexOf(".") + 1))
                        || ("png").equals(path.substring(path.lastIndexOf(".") + 1))
                        || ("bmp").equals(path.substring(path.lastIndexOf(".") + 1))
                        || ("gif").equals(path.substring(path.lastIndexOf(".") + 1)))) {
                        startUploadService(path, null);
                    } else {
                        startUploadService(SystemUtil.getSelectPaths().get(sendPosition), "fileImg");
                    }
                }
            }
        }, 1000);
    }
    /**
     * 添加一条自己发送的文件消息并启动上传服务，filetype 为 null 时按图片发送
     */
    public void startUploadService(final String filePath,
                                      final String filetype, PandSendBean.DataBean... dataBeans) {
        isSendMess = true;
        // sendPosition goes up once per call, including calls from sendPanFile, and sendFile uses
        // it as the index of the next selected path.
        sendPosition++;
        final HashMap<String, Object> map = new HashMap<String, Object>();
        KLog.e(filePath + filetype);
        String hzName = null;
        if (filePath.lastIndexOf(".") != -1) {
            hzName = filePath.substring(
                filePath.lastIndexOf(".") + 1).toLowerCase();
        }
        KLog.e("startUploadService" + filetype + "***" + hzName + "***"+mBaseAdapter.mDataList.size()+"***"+mBaseAdapter.getCount());
        TalkHistory talkHistory = null;
        map.put("cancelsend", 8);
        if ("jpg".equalsIgnoreCase(hzName) || "jpeg".equalsIgnoreCase(hzName)
            || "png".equalsIgnoreCase(hzName)
            || "bmp".equalsIgnoreCase(hzName)
            || ("gif".equalsIgnoreCase(hzName) && filetype == null)) {
            talkHistory = new TalkHistory(0, 0, Constants.currentUsername,
                "[ekimg]"
                    + filePath.substring(filePath
                    .lastIndexOf("/") + 1)
                    + "[/ekimg]", null, 0);
            talkHistory.setFileType("jpg");
            talkHistory.setFileSize((int) new File(filePath).length());
        } else if ("amr".equalsIgnoreCase(hzName)
            && filetype.equals("fileamr")) {
            talkHistory = new TalkHistory(0, 0, Constants.currentUsername,
                "[eksound]"
                    + filePath.substring(filePath.lastIndexOf("/") + 1)
                    + "[/eksound]", null, 0);
            talkHistory.setFileType("amr");
            talkHistory.setFileSize(mm);
        }
        // This check runs after the image and voice checks and replaces their result, so "fileImg"
        // always sends a file message, even for a jpg path, and turns on the cancel button.
        if (filetype != null && filetype.equals("fileImg")) {
            KLog.e("fileImg");
            talkHistory = new TalkHistory(0, 0, Constants.currentUsername,
                "[ekfile]"
                    + filePath.substring(filePath.lastIndexOf("/") + 1)
                    + "[/ekfile]", null, 0);
            talkHistory.setFileType("fileImg");
            talkHistory.setFileSize((int) new File(filePath).length());
            map.put("cancelsend", 0);
        }
        // talkHistory stays null when the extension is not an image, filetype is not "fileImg",
        // and it is not amr plus "fileamr"; such input throws here.
        talkHistory.setFilePath(filePath);
        talkHistory.setFileState(0);
        talkHistory.setMsgtype(3);
        talkHistory.setIsoneself(true);
        talkHistory.setPlatid(mPlatId);
        if (mGrouptype != 0) {
            talkHistory.setSex("女".equals(Constants.currentSex) ? -1 : 1);
        } else {
            talkHistory.setSex(mSex);
        }
        talkHistory.setReadreplystatus(0);
        map.put("sex", !"女".equals(Constants.currentSex));
        if (mGrouptype != 0 && mGroupBean != null) {
            KLog.e("mGroupBean != null");
            talkHistory.setGroupid(mEmployee_id);
            talkHistory.setGroupname(mEmployee_name);
            talkHistory.setGrouptype(mGrouptype);
            talkHistory.setMemberType(mGroupBean.getMemberType());
            talkHistory.setPlatid(mGroupBean.getPlatid());
            mTalkService.save(false, mEmployee_name, talkHistory, Integer.parseInt(Constants.currentUserid));
        } else {
            KLog.e("updataUserContact");
            //此处插入自己发的聊天记录
            if (filePath.contains("wangpansend") && dataBeans.length > 0) {//网盘转发的文件，带上网盘中的文件信息
                PandSendBean.DataBean dataBean = dataBeans[0];
                KLog.e("网盘转发的文件");
                talkHistory.setFileId(dataBean.getFileId());
                talkHistory.setViewGuid(dataBean.getViewGuid());
                talkHistory.setEditGuid(dataBean.getEditGuid());
                talkHistory.setFileSize(dataBeans[0].getFileSize());
                talkHistory.setPackid(dataBean.getViewGuid());

                map.put("fileid", talkHistory.getFileId());
                map.put("viewguid", talkHistory.getViewGuid());
                map.put("editguid", talkHistory.getEditGuid());
                map.put("filepath", filePath);
                map.put("packid", talkHistory.getViewGuid());
            }
            mTalkService.save(false, mEmployee_name, talkHistory, mEmployee_id);
            // The contact record is refreshed only when this is the first message in an empty
            // conversation.
            if (mBaseAdapter.mDataList.size() == 0 && mEmployee != null) {
                mTalkService.updataUserContact(mPlatId, mEmployee.getMobilePhone(),
                    mEmployee.getWorkphone(), mEmployee.getWorkemail(), mEmployee_id + "");
            }
        }
        map.put("id", mTalkService.getFileStateId());
        // mLastTime starts at 0, so the first message added in this activity always shows its date
        // and sets the reference time.
        if (mLastTime == 0) {
            map.put("showdate", true);
            mLastTime = UpdateUI.getTimeLong(talkHistory.getTalkdate());
        } else {
            // Messages sent within three minutes (180000 ms) of the last shown timestamp share it;
            // a longer gap shows a new date header and moves mLastTime forward to this message.
            if (UpdateUI.gettimeSpan(mLastTime, talkHistory.getTalkdate()) <= 3 * 60 * 1000) {
                map.put("showdate", false);
            } else {
                map.put("showdate", true);
                mLastTime = UpdateUI.getTimeLong(talkHistory.getTalkdate());
            }
        }
        map.put("talkdate",
            UpdateUI.parseDateTalk(talkHistory.getTalkdate(), "talk"));
        map.put("name", talkHistory.getName());
        map.put("content", talkHistory.getContent());
        map.put("filepath", talkHistory.getFilePath());
        map.put("fileState", 1);
        // Voice size holds the duration in seconds with a ″ suffix, e.g. 12 gives "12″", which
        // timeToInt parses back; images show a readable byte size; other files keep the raw int
        // and start in file state 0.
        if ("amr".equals(talkHistory.getFileType())) {
            map.put("fileSize", Integer.toString(talkHistory.getFileSize())
                + "″");
        } else if ("jpg".equals(talkHistory.getFileType())) {
            map.put("scaleBitmap", UpdateUI.getRoundedCornerBitmap(UpdateUI.getBitmapOptions(this, talkHistory.getFilePath())));
            map.put("fileSize", "\n\n" + intToByte(talkHistory.getFileSize()));
        } else {
            map.put("fileSize", talkHistory.getFileSize());
            map.put("fileState", 0);
        }
        map.put("filetype", talkHistory.getFileType());
        map.put("failure", 4);
        map.put("newvoice", 8);
        map.put("isplay", false);
        map.put("bar", 8);
        map.put("bar_size", 0);
        map.put("isoneself", true);
        // The row is added before the upload starts, so position (size - 1) in the service intent
        // points at this row, as long as no other row is added before the thread runs.
        mBaseAdapter.mDataList.add(map);
        mBaseAdapter.notifyDataSetChanged();
        mTalk_listView.setSelection(mBaseAdapter.mDataList.size() - 1);
        KLog.json(GsonUtils.GsonString(talkHistory));
        // Files already held on the network drive are not uploaded again; only their message is
        // saved and shown.
        if (!filePath.contains("wangpansend")) {//从网盘直接传送的不需要上传
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    Intent intent = new Intent(TalkActivity.this,
                        UploadService.class);
                    intent.putExtra("filename", filePath.substring(filePath
                        .lastIndexOf("/") + 1));
                    intent.putExtra("filepath", filePath);
                    intent.putExtra("filetype", filePath.substring(filePath
                        .lastIndexOf(".") + 1));
                    intent.putExtra("position", mBaseAdapter.mDataList.size() - 1);
                    KLog.e("位置是" + mBaseAdapter.mDataList.size());
                    // Group chats upload under the conversation's platform id; personal chats use
                    // the current user's.
                    if (mGrouptype != 0 && mGroupBean != null) {
                        intent.putExtra("platid", mPlatId);
                    } else {
                        intent.putExtra("platid", Constants.currentPlatid);
                    }
                    TalkActivity.this.startService(intent);
                }
            }.start();
        }
    }
    /**
     * 显示带确定按钮的提示对话框
     */
    private void showDialog(String message) {
        View viewD = getLayoutInflater().inflate(R.layout.login_dialog, null);
        final Dialog dialog = DialogUtil.showDialog(this, viewD, "");
        TextView login_dialogmessage = (TextView) dialog
            .findViewById(R.id.login_dialogmessage);
        login_dialogmessage.setText(message);
        Button login_dialogbutton = (Button) dialog
            .findViewById(R.id.login_dialogbutton);
        login_dialogbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }
}
