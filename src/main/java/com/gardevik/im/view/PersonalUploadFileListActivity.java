/*
 * Lists the individual files of one category chosen on PersonalUploadFileActivity, identified by
 * the drawable id passed as "headimg". getData maps that id to an extension pair, or to the "*"
 * complement mode, scans the user's upload folder recursively and builds one row per file with
 * path, icon, name, modified time and size. A tap requires the user to be logged in and the file
 * to be at most 100 MiB, then asks for confirmation. On confirm it returns filepath and position
 * with result code 4 and finishes, and PersonalUploadFileActivity relays that to its own caller.
 * Logout callback 1023 is handled as on the category screen.
 */
package com.gardevik.im.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.gardevik.im.adapter.FolderListBaseAdapter;
import com.gardevik.im.bean.Constants;
import com.gardevik.im.service.EmployeeService;
import com.gardevik.im.service.ThreadCallback;
import com.gardevik.im.util.ActivityManagerUtil;
import com.gardevik.im.util.DialogUtil;
import com.gardevik.im.util.UpdateUI;
import com.gardevik.im.util.Util;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>Title: PersonalUploadFileListActivity.java<／p>
 * <p>Description:个人文件上传列表<／p>
 **/
public class PersonalUploadFileListActivity extends Activity implements View.OnClickListener,
        AdapterView.OnItemClickListener, ThreadCallback {

    /**
     * Shared service fetched from, or registered into, the ActivityManagerUtil registry under
     * "EmployeeService".
     */
    private EmployeeService mEmployeeService;

    /**
     * Row maps with keys id (full path), headimg, name, content, viewGUID and filesize (a boxed
     * Long). This stays null when the passed count is "0".
     */
    public List<Map<String, Object>> mDataList; // 视图数据

    public FolderListBaseAdapter mBaseAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Constants.currentPage = "PersonalUploadFileListActivity";
        ActivityManagerUtil.putObject(Constants.currentPage, this);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        this.setContentView(R.layout.folderlist);

        mEmployeeService = (EmployeeService) ActivityManagerUtil.getObject("EmployeeService");
        if (mEmployeeService == null) {
            mEmployeeService = new EmployeeService();
            ActivityManagerUtil.putObject("EmployeeService", mEmployeeService);
        }
        UpdateUI ui = new UpdateUI();
        ui.setTitleBar(this, R.drawable.titlebar_button_background2,
                getString(R.string.talk_titlebar__button),
                getString(R.string.selectUploadFileTitle), null, this, this);

        Intent intent = getIntent();
        // Defaults to 0 when the extra is absent.
        int headimg = intent.getIntExtra("headimg", 0); //文件头部图片
        // The count arrives as a String from the category screen.
        String num = intent.getStringExtra("count");    //文件总数

        ListView file_listView = (ListView) findViewById(R.id.folder_listView);

        // 没有文件时显示空布局
        LinearLayout emptylayout = (LinearLayout) findViewById(R.id.emptylayout);
        // With a count of "0" no scan runs and no item listener is set, so onItemClick never reads
        // the null mDataList.
        if (num.equals("0")) {
            file_listView.setVisibility(View.GONE);
            emptylayout.setVisibility(View.VISIBLE);
        } else {
            file_listView.setVisibility(View.VISIBLE);
            mDataList = getData(headimg);
            mBaseAdapter = new FolderListBaseAdapter(this, R.layout.folder_list_item, getViewIds(), mDataList);
            file_listView.setAdapter(mBaseAdapter);
            file_listView.setOnItemClickListener(this);
        }
    }

    /**
     * 获取listview需要绑定的数据
     *
     * @return
     */
    public List<Map<String, Object>> getData(int headimg) {
        // 获取SDCard的路径
        String tmpPath = Environment.getExternalStorageDirectory() + "/GardevikIM/" + Constants.currentUserid + "/file";
        // Ensures the upload folder exists before it is scanned; the .tmp file is not created.
        File tmpFilePath = new File(tmpPath + "/myfile.tmp");
        if (!tmpFilePath.getParentFile().exists()) {
            tmpFilePath.getParentFile().mkdirs();
        }
        File folder = new File(tmpPath);
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        Map<String, Object> map;

        List<File> fileList;// 所有文件组成的链表

        // 文件
        fileList = new ArrayList<File>();
        String key1 = null;
        String key2 = null;
        // Maps the category icon id to the same extension pairs PersonalUploadFileActivity
        // counted. For example, filetype_txt gives txt and log.
        if (headimg == R.drawable.filetype_word) {
            key1 = "doc";
            key2 = "docx";
        } else if (headimg == R.drawable.filetype_excel) {
            key1 = "xls";
            key2 = "xlsx";
        }
        if (headimg == R.drawable.filetype_ppt) {
            key1 = "ppt";
            key2 = "pptx";
        }
        if (headimg == R.drawable.filetype_txt) {
            key1 = "txt";
            key2 = "log";
        }
        if (headimg == R.drawable.filetype_pdf) {
            key1 = "pdf";
            key2 = "pdf";
        }
        if (headimg == R.drawable.filetype_rtf) {
            key1 = "rtf";
            key2 = "rtf";
        }
        if (headimg == R.drawable.filetype_log) {
            key1 = "log";
            key2 = "log";
        }
        // The "*" keys switch getAllFiles into complement mode, which matches the category
        // screen's "other" group.
        if (headimg == R.drawable.filetype_other) {
            key1 = "*";
            key2 = "*";
        }

        fileList = getAllFiles((ArrayList<File>) fileList, folder, key1, key2);
        for (File f : fileList) {
            map = new HashMap<String, Object>();
            // The full path is kept under "id"; the confirm button returns it as filepath.
            map.put("id", f.getPath()); // ID
            map.put("headimg", Util.getFileIcon(f.getName())); // 图标
            map.put("name", f.getName());
            // Row detail is the modified time, four spaces, then the size formatted by
            // Util.convertFileSize.
            map.put("content", getFileTime(f.lastModified()) + "    "
                    + Util.convertFileSize(f.length())); // 信息的附加控件
            map.put("viewGUID", "");
            // The long is autoboxed to Long here, which is what the cast in onItemClick relies on.
            map.put("filesize", f.length());
            list.add(map);
        }
        return list;
    }

    /**
     * 格式化文件修改时间
     *
     * @param time
     * @return
     */
    private String getFileTime(long time) {
        // A new formatter per call, using the default locale and time zone.
        SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return dateformat.format(new Date(time));
    }

    /**
     * 获取要绑定到的view对象
     *
     * @return
     */
    private List<Integer> getViewIds() {
        // These view ids are passed to FolderListBaseAdapter together with the row maps.
        List<Integer> list = new ArrayList<Integer>();
        list.add(R.id.drawer_list_textView_sign);
        list.add(R.id.drawer_list_id);
        list.add(R.id.drawer_list_info);
        list.add(R.id.drawer_list_headimg);
        list.add(R.id.drawer_list_textView_name);
        list.add(R.id.downloadfile);

        return list;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String name = (String) mDataList.get(position).get("name");
        long filesize = (Long) mDataList.get(position).get("filesize");
        // When offline, only a network-error dialog is shown.
        if (Constants.currentLoginState) {
            // 100 * 1048576 = 104,857,600 bytes. Only files strictly larger are refused, so a file
            // of exactly that size passes.
            if (filesize > 100 * 1048576) {
                DialogUtil.showAuthorityDialog(this, getString(R.string.maxUploadFileSize));
            } else {
                showDialog(name, getString(R.string.noUpload), getString(R.string.upload), position);
            }
        } else {
            DialogUtil.showDialog(this, getString(R.string.shortcut_neterror),
                    getString(R.string.login_dialogbutton));
        }
    }

    /**
     * 提示框
     *
     * @param message
     * @param deleteMessage
     * @param position
     */
    public void showDialog(String message, String deleteMessage, String sureMessage, final int position) {
        // Reuses the logout_confirm layout: the message shows the file name, and the two buttons
        // get the no-upload and upload labels.
        final Dialog dialog = DialogUtil.showDialog(this,
                getLayoutInflater().inflate(R.layout.logout_confirm, null), "");
        TextView login_dialogmessage = (TextView) dialog.findViewById(R.id.loginconfirm_msg);
        login_dialogmessage.setText(message);

        Button loginconfirm_cancel = (Button) dialog.findViewById(R.id.loginconfirm_cancel);
        loginconfirm_cancel.setText(deleteMessage);
        loginconfirm_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        Button loginconfirm_ok = (Button) dialog.findViewById(R.id.loginconfirm_ok);
        loginconfirm_ok.setText(sureMessage);
        loginconfirm_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Reads the path from the captured row position at click time.
                String path = (String) mDataList.get(position).get("id");
                Intent intent = new Intent();
                intent.putExtra("filepath", path);
                intent.putExtra("position", position);
                // Result code 4 matches the code PersonalUploadFileActivity checks before
                // relaying. currentPage is set to PersonalFileListActivity because that screen
                // also finishes on receiving this result.
                setResult(4, intent);
                Constants.currentPage = "PersonalFileListActivity";
                PersonalUploadFileListActivity.this.finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_button: {
                PersonalFileListActivity obj = (PersonalFileListActivity) ActivityManagerUtil
                        .getObject("PersonalFileListActivity");
                if (obj != null)
                    obj.personalFileListAdapter.notifyDataSetChanged();
                // Back goes one step up, so currentPage names the category screen rather than the
                // file list screen.
                Constants.currentPage = "PersonalUploadFileActivity";
                this.finish();
                break;
            }
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean consumed = false;
        // Only the back key is consumed; it does the same as the title bar's left button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            PersonalFileListActivity obj = (PersonalFileListActivity) ActivityManagerUtil
                    .getObject("PersonalFileListActivity");
            if (obj != null)
                obj.personalFileListAdapter.notifyDataSetChanged();
            Constants.currentPage = "PersonalUploadFileActivity";
            this.finish();
            consumed = true;
        }
        return consumed;
    }

    @Override
    protected void onDestroy() {
        // Clears the references and removes this screen's registry entry.
        mDataList = null;
        mBaseAdapter = null;
        ActivityManagerUtil.remove("PersonalUploadFileListActivity");
        super.onDestroy();
    }

    @Override
    public void onCallback(Object object, boolean success, int callid) {
        // Same logout sequence as the category screen: clear the flag, close, log out, delete
        // auto-login, drop MainTabActivity, then post message 4.
        MainTabActivity mainTabActivity = (MainTabActivity) ActivityManagerUtil.getObject("MainTabActivity");
        Message msg = new Message();
        switch (callid) {
            case 1023:
                if (mainTabActivity != null)
                    mainTabActivity.mNetRequest = false;
                mEmployeeService.clientClose();
                mEmployeeService.logout();
                mEmployeeService.deleteAutoLogin(this);

                ActivityManagerUtil.remove("MainTabActivity");

                msg.what = 4;
                msg.obj = object;
                mHandler.sendMessage(msg);
                break;
            default:
                break;
        }
    }

    @SuppressWarnings("deprecation")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            int flag;
            String str;
            switch (msg.what) {
                case 4:
                    str = (String) msg.obj;
                    // Util.getReason must return an integer string for parseInt; the result picks
                    // the forced-quit dialog's variant.
                    flag = Integer.parseInt(Util.getReason(str));
                    DialogUtil.showForceQuitDialog(PersonalUploadFileListActivity.this, flag);
                    break;
            }
        }
    };

    ///////////////////////////////////////////////////////////
    /////////////////匹配文件内容代码/////////////////////
    ///////////////////////////////////////////////////////////

    /**
     * 获取指定文件夹的内容
     *
     * @param list
     * @param root
     * @return
     */
    private List<File> getAllFiles(ArrayList<File> list, File root, String key1, String key2) {
        // A null listing, from a missing or unreadable directory, leaves the list unchanged.
        File[] files = root.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) { // 判断是否文件夹，递归调用
                    getAllFiles(list, f, key1, key2);
                } else {
                    String fileName = f.getName();
                    // The extension is the text after the last dot, lowercased; a name without a
                    // dot uses the whole name.
                    String type = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length())
                            .toLowerCase();
                    // Either key being "*" selects complement mode: keep every file whose
                    // extension is none of the ten category extensions. Otherwise a file is kept
                    // on an exact match with key1 or key2.
                    if (!key1.equals("*") && !key2.equals("*")) {
                        if (type.equals(key1) || type.equals(key2)) {
                            list.add(f);
                        }
                    } else {
                        if (!(type.equals("doc") || type.equals("docx") || type.equals("xls")
                                || type.equals("xlsx") || type.equals("ppt") || type.equals("pptx")
                                || type.equals("txt") || type.equals("pdf") || type.equals("rtf") || type
                                .equals("log"))) {
                            list.add(f);
                        }

                    }
                }
            }
        }

        return list;
    }
}
