/*
 * Shows the user's local upload folder (GardevikIM/<userid>/file on external storage) as seven
 * category rows plus one row for browsing the whole SD card. getData scans the folder recursively
 * once per extension group and stores each group's file count and total size in a row map. Tapping
 * a category opens PersonalUploadFileListActivity, and tapping the SD card row opens
 * UploadSDFileActivity, both with request code 4. When a child returns data, onActivityResult
 * passes the chosen filepath and position on to this screen's caller with result code 4 and
 * finishes. A server callback with id 1023 logs the user out and shows a forced-quit dialog
 * through mHandler.
 */
package com.gardevik.im.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.gardevik.im.adapter.MainBaseAdapter;
import com.gardevik.im.bean.Constants;
import com.gardevik.im.service.EmployeeService;
import com.gardevik.im.service.ThreadCallback;
import com.gardevik.im.util.ActivityManagerUtil;
import com.gardevik.im.util.DialogUtil;
import com.gardevik.im.util.UpdateUI;
import com.gardevik.im.util.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>Title: PersonalUploadFileActivity.java<／p>
 * <p>Description:个人文件上传页<／p>
 **/
public class PersonalUploadFileActivity extends Activity implements View.OnClickListener,
        AdapterView.OnItemClickListener, ThreadCallback {

    /**
     * Shared through the ActivityManagerUtil registry under "EmployeeService". It is created and
     * registered only when no other screen has done so yet.
     */
    private EmployeeService mEmployeeService;

    /**
     * One map per list row with keys headimg, content, sendname and num. onItemClick looks rows up
     * by position, so this list's order must match the adapter's.
     */
    public List<Map<String, Object>> mDataList; // 视图数据

    /**
     * Not used here except to be forwarded unchanged to PersonalUploadFileListActivity. It is null
     * if the launching intent lacked the extra.
     */
    private String categoryID;

    public MainBaseAdapter mBaseAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this instance under its page name; onDestroy removes the same key.
        Constants.currentPage = "PersonalUploadFileActivity";
        ActivityManagerUtil.putObject(Constants.currentPage, this);

        // requestWindowFeature must be called before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

        this.setContentView(R.layout.filemanager);

        // Reuses the shared service so the logout in onCallback acts on the same client other
        // screens use.
        mEmployeeService = (EmployeeService) ActivityManagerUtil.getObject("EmployeeService");
        if (mEmployeeService == null) {
            mEmployeeService = new EmployeeService();
            ActivityManagerUtil.putObject("EmployeeService", mEmployeeService);
        }

        UpdateUI ui = new UpdateUI();

        ui.setTitleBar(this, R.drawable.titlebar_button_background2,
                getString(R.string.talk_titlebar__button),
                getString(R.string.selectUploadFileTitle), null, this, this);

        // 获取传入的参数
        Intent intent = this.getIntent();
        categoryID = intent.getStringExtra("categoryID");

        ListView file_listView = (ListView) findViewById(R.id.filemanager_listView);
        // The recursive folder scan runs synchronously on the UI thread during onCreate.
        mDataList = getData();
        mBaseAdapter = new MainBaseAdapter(this, R.layout.filemanager_list_item,
                getViewIds(), mDataList);
        file_listView.setAdapter(mBaseAdapter);
        file_listView.setOnItemClickListener(this);
    }

    /**
     * 获取listview需要绑定的数据
     */
    public List<Map<String, Object>> getData() {
        // Builds the path external-storage root + "/GardevikIM/" + current user id + "/file".
        String tmpPath = Environment.getExternalStorageDirectory() + "/GardevikIM/" + Constants.currentUserid
                + "/file";
        // Only the parent of the placeholder path is created; the .tmp file itself is never
        // written. An absent folder would simply make listFiles return null and every group count
        // 0.
        File tmpFilePath = new File(tmpPath + "/myfile.tmp");
        if (!tmpFilePath.getParentFile().exists()) {
            tmpFilePath.getParentFile().mkdirs();
        }

        File folder = new File(tmpPath);
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        Map<String, Object> map;

        List<File> fileList;// 所有文件组成的链表

        // word文件
        fileList = new ArrayList<File>();
        map = new HashMap<String, Object>();
        // getAllFiles appends to the list it is given and returns that same list. A fresh list per
        // group keeps the counts from adding up across groups.
        fileList = getAllFiles((ArrayList<File>) fileList, folder, "doc", "docx");
        map.put("headimg", R.drawable.filetype_word); // 图标
        map.put("content", getString(R.string.fileword));
        // Summary text is count, label, total label, then the byte sum from getFileCount formatted
        // by Util.convertFileSize. For example, two files of 1000 and 2048 bytes sum to 3048
        // before formatting.
        map.put("sendname", fileList.size() + " " + getString(R.string.filenum) + ", "
                + getString(R.string.total) + " " + Util.convertFileSize(getFileCount(fileList))); // 信息的附加控件
        // The count is stored as a String; the list screen compares it with "0" to decide whether
        // to show its empty layout.
        map.put("num", fileList.size() + "");
        list.add(map);

        // excel文件
        fileList = new ArrayList<File>();
        map = new HashMap<String, Object>();
        fileList = getAllFiles((ArrayList<File>) fileList, folder, "xls", "xlsx");
        map.put("headimg", R.drawable.filetype_excel); // 图标
        map.put("content", getString(R.string.fileexcel));
        map.put("sendname", fileList.size() + " " + getString(R.string.filenum) + ", "
                + getString(R.string.total) + " " + Util.convertFileSize(getFileCount(fileList))); // 信息的附加控件
        map.put("num", fileList.size() + "");
        list.add(map);

        // ppt文件
        fileList = new ArrayList<File>();
        map = new HashMap<String, Object>();
        fileList = getAllFiles((ArrayList<File>) fileList, folder, "ppt", "pptx");
        map.put("headimg", R.drawable.filetype_ppt); // 图标
        map.put("content", getString(R.string.fileppt));
        map.put("sendname", fileList.size() + " " + getString(R.string.filenum) + ", "
                + getString(R.string.total) + " " + Util.convertFileSize(getFileCount(fileList))); // 信息的附加控件
        map.put("num", fileList.size() + "");
        list.add(map);

        // pdf文件
        fileList = new ArrayList<File>();
        map = new HashMap<String, Object>();
        // The same extension is passed twice because getAllFiles always compares against two keys;
        // the rtf group does the same.
        fileList = getAllFiles((ArrayList<File>) fileList, folder, "pdf", "pdf");
        map.put("headimg", R.drawable.filetype_pdf); // 图标
        map.put("content", getString(R.string.filepdf));
        map.put("sendname", fileList.size() + " " + getString(R.string.filenum) + ", "
                + getString(R.string.total) + " " + Util.convertFileSize(getFileCount(fileList))); // 信息的附加控件
        map.put("num", fileList.size() + "");
        list.add(map);

        // rtf文件
        fileList = new ArrayList<File>();
        map = new HashMap<String, Object>();
        fileList = getAllFiles((ArrayList<File>) fileList, folder, "rtf", "rtf");
        map.put("headimg", R.drawable.filetype_rtf); // 图标
        map.put("content", getString(R.string.filerpt));
        map.put("sendname", fileList.size() + " " + getString(R.string.filenum) + ", "
                + getString(R.string.total) + " " + Util.convertFileSize(getFileCount(fileList))); // 信息的附加控件
        map.put("num", fileList.size() + "");
        list.add(map);

        // txt文件
        fileList = new ArrayList<File>();
        map = new HashMap<String, Object>();
        // The text group also counts .log files.
        fileList = getAllFiles((ArrayList<File>) fileList, folder, "txt", "log");
        map.put("headimg", R.drawable.filetype_txt); // 图标
        map.put("content", getString(R.string.textfile));
        map.put("sendname", fileList.size() + " " + getString(R.string.filenum) + ", "
                + getString(R.string.total) + " " + Util.convertFileSize(getFileCount(fileList))); // 信息的附加控件
        map.put("num", fileList.size() + "");
        list.add(map);

        // 其他文件
        fileList = new ArrayList<File>();
        map = new HashMap<String, Object>();
        // Takes every file whose extension is none of the ten used above, so each file lands in
        // exactly one of the seven groups.
        fileList = getAllOtherFiles((ArrayList<File>) fileList, folder);
        map.put("headimg", R.drawable.filetype_other); // 图标
        map.put("content", getString(R.string.fileother));
        map.put("sendname", fileList.size() + " " + getString(R.string.filenum) + ", "
                + getString(R.string.total) + " " + Util.convertFileSize(getFileCount(fileList))); // 信息的附加控件
        map.put("num", fileList.size() + "");
        list.add(map);

        // sdcard文件
        map = new HashMap<String, Object>();
        map.put("headimg", R.drawable.sdcard);
        map.put("content", getString(R.string.sdcard));
        map.put("sendname", getString(R.string.sdcardFile));
        // The marker "sdcard" instead of a count is how onItemClick tells this row apart from the
        // category rows.
        map.put("num", "sdcard");
        list.add(map);

        return list;
    }

    /**
     * 获取要绑定到的view对象
     */
    private List<Integer> getViewIds() {
        // These view ids are passed to MainBaseAdapter together with the row maps.
        List<Integer> list = new ArrayList<Integer>();
        list.add(R.id.filemanager_list_imageView);
        list.add(R.id.filemanager_list_textView_title);
        list.add(R.id.filemanager_list_textView_content);
        return list;
    }

    @Override
    public void onCallback(Object object, boolean success, int callid) {
        // For callid 1023 the order is: clear the main tab's pending-request flag, close the
        // client, log out, delete auto-login, drop MainTabActivity from the registry, then post
        // message 4 carrying the callback object.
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
                // Handing off to mHandler lets the dialog be shown on the thread that created the
                // handler rather than the thread that delivered the callback.
                mHandler.sendMessage(msg);
                break;
            default:
                break;
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // num is either a numeric count string or "sdcard".
        String num = (String) mDataList.get(position).get("num");
        if (num.equals("sdcard")) {
            // If no SD card is present, only a toast is shown and nothing is started.
            if (Util.sdCardIsExsit()) {
                Intent intent = new Intent();
                intent.setClass(this, UploadSDFileActivity.class);
                // Both branches use request code 4, the only code onActivityResult acts on.
                startActivityForResult(intent, 4);
            } else {
                DialogUtil.showToast(this, getString(R.string.isSDcardExit));
            }
        } else {
            // The drawable id was boxed into the map as an Integer. The list screen maps this id
            // back to an extension pair, so the id doubles as the category key.
            int headImg = Integer.parseInt(mDataList.get(position).get("headimg").toString());

            Intent intent = new Intent();
            intent.putExtra("headimg", headImg);
            intent.putExtra("count", num);
            intent.putExtra("categoryID", categoryID);
            intent.setClass(this, PersonalUploadFileListActivity.class);
            startActivityForResult(intent, 4);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_button: {
                // Refreshes the file list screen's adapter if that screen is still registered,
                // then resets currentPage before finishing.
                PersonalFileListActivity obj = (PersonalFileListActivity) ActivityManagerUtil
                        .getObject("PersonalFileListActivity");
                if (obj != null)
                    obj.personalFileListAdapter.notifyDataSetChanged();
                Constants.currentPage = "PersonalFileListActivity";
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
        // Only the back key is consumed. Other keys return false without reaching super.onKeyDown.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            PersonalFileListActivity obj = (PersonalFileListActivity) ActivityManagerUtil
                    .getObject("PersonalFileListActivity");
            if (obj != null)
                obj.personalFileListAdapter.notifyDataSetChanged();
            Constants.currentPage = "PersonalFileListActivity";
            this.finish();
            consumed = true;
        }
        return consumed;
    }

    @Override
    protected void onDestroy() {
        // Drops the references, then removes this screen's registry entry before super.onDestroy.
        mBaseAdapter = null;
        mEmployeeService = null;
        categoryID = null;
        mDataList = null;
        mEmployeeService = null;

        // 清除旧的activity记录
        ActivityManagerUtil.remove("PersonalUploadFileActivity");
        super.onDestroy();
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
                    // Util.getReason must yield an integer string, otherwise parseInt throws. The
                    // value selects the forced-quit dialog's variant.
                    flag = Integer.parseInt(Util.getReason(str));
                    DialogUtil.showForceQuitDialog(PersonalUploadFileActivity.this, flag);
                    break;
            }
        }
    };

    ///////////////////////////////////////////////////////////
    /////////////////匹配文件内容代码/////////////////////
    ///////////////////////////////////////////////////////////

    private List<File> getAllFiles(ArrayList<File> list, File root, String key1, String key2) {
        // listFiles returns null for a path that is not a readable directory; the list then comes
        // back unchanged.
        File[] files = root.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) { // 判断是否文件夹，递归调用
                    getAllFiles(list, f, key1, key2);
                } else {
                    String fileName = f.getName();
                    // The extension is the text after the last dot, lowercased, so "Report.DOCX"
                    // gives "docx". A name with no dot yields the whole name, because lastIndexOf
                    // returns -1.
                    String type = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length())
                            .toLowerCase();
                    if (type.equals(key1) || type.equals(key2)) {
                        list.add(f);
                    }
                }
            }
        }
        return list;
    }

    /**
     * 其他文件格式返回
     *
     * @param list
     * @param root
     * @return
     */
    private List<File> getAllOtherFiles(ArrayList<File> list, File root) {
        File[] files = root.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) { // 判断是否文件夹，递归调用
                    getAllOtherFiles(list, f);
                } else {
                    String fileName = f.getName();
                    String type = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length())
                            .toLowerCase();
                    // These ten extensions are exactly the union of the six explicit groups in
                    // getData; changing one group means changing this list too.
                    if (!(type.equals("doc") || type.equals("docx") || type.equals("xls")
                            || type.equals("xlsx") || type.equals("ppt") || type.equals("pptx")
                            || type.equals("txt") || type.equals("pdf") || type.equals("rtf") || type
                            .equals("log"))) {
                        list.add(f);
                    }
                }
            }
        }
        return list;
    }

    /**
     * 计算其他文件类型的文件总大小
     *
     * @param list
     * @return
     */
    private long getOtherFileCount(List<File> list) {
        // Sums File.length over the list, the same way getFileCount does.
        long fileCount = 0;
        for (File file : list) {
            fileCount += file.length();
        }
        return fileCount;
    }

    /**
     * 计算文件大小
     *
     * @param list
     * @return
     */
    private long getFileCount(List<File> list) {
        // Byte total of all files in the list; an empty list gives 0.
        long fileCount = 0;
        for (File file : list) {
            fileCount += file.length();
        }
        return fileCount;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Data is null when the child closed without setting a result, for example on back, and
        // then nothing is relayed. resultCode itself is not checked.
        if (requestCode == 4 && data != null) {
            String path = data.getStringExtra("filepath");
            int position = data.getIntExtra("position", 0);
            Intent intent = new Intent();
            intent.putExtra("filepath", path);
            intent.putExtra("position", position);
            // Forwards filepath and position unchanged under result code 4 and finishes, so the
            // user lands directly back on the screen that opened this one.
            setResult(4, intent);
            this.finish();
        }
    }
}
