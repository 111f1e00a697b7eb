/*
 * Lists the files of one document category stored under the current user's folder on external
 * storage, and lets the user open or email them and confirm a deletion. The category comes in as a
 * drawable resource id in the "headimg" extra, which picks both the title and the file extensions
 * to match, while the "count" extra decides between the list and the empty view. getData walks the
 * folder through getAllFiles and turns each matching file into a map row, which the inner
 * FileListAdapter binds; the activity and the adapter hold the same list object. A popup window is
 * dismissed by list touches, item taps, the title-bar left button and Back before any of them does
 * anything else. The activity registers itself in ActivityManagerUtil, and a 1023 callback logs
 * the client out and hands a forced-quit dialog to mHandler.
 */
package com.gardevik.im.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenbetro.filepicker.util.FileUtil;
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

public class FileListActivity extends Activity implements OnClickListener, OnItemClickListener, ThreadCallback {

    /**
     * Drawable resource id of the selected category; it is compared against the filetype_*
     * drawables to choose the title and extensions, and is passed on to the multi-select screen.
     */
    private int headimg;
    private PopupWindow pop;
    private View view;
    public ViewHolder holder;
    /**
     * Same list instance the adapter holds, so removing an entry here also changes what the
     * adapter shows; it stays null when count is "0".
     */
    public List<Map<String, Object>> mDataList;
    /**
     * Kept as the string from the intent; it is compared with "0" in onCreate and parsed as an int
     * when the right button is pressed.
     */
    private String count;
    private ListView file_listView;
    public FileListAdapter fileListAdapter;
    private LinearLayout emptyLayout;
    private EmployeeService mEmployeeService;
    private MainTabActivity mMainTabActivity;
    /**
     * Starts from the "isDel" extra and becomes true after a deletion confirmed in showDialog;
     * when true, leaving this screen also finishes and restarts MyFileActivity.
     */
    private boolean isDel = false;

    /**
     * Created in a field initializer on the thread that builds the activity, the main thread, so
     * messages posted from onCallback are handled there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // 强制退出
                case 4:
                    String str = (String) msg.obj;
                    // The reason text pulled from the callback data must parse as an int, or
                    // parseInt throws before the dialog is shown.
                    int flag = Integer.parseInt(Util.getReason(str));
                    DialogUtil.showForceQuitDialog(FileListActivity.this, flag);
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature has to be requested before setContentView, so this call must stay
        // first.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.folderlist);
        Constants.currentPage = "FileListActivity";
        // The EmployeeService is shared through the registry; a new one is created and registered
        // only when none is stored yet.
        ActivityManagerUtil.putObject("FileListActivity", this);
        mEmployeeService = (EmployeeService) ActivityManagerUtil.getObject("EmployeeService");
        if (mEmployeeService == null) {
            mEmployeeService = new EmployeeService();
            ActivityManagerUtil.putObject("EmployeeService", mEmployeeService);
        }
        mMainTabActivity = (MainTabActivity) ActivityManagerUtil.getObject("MainTabActivity");

        headimg = this.getIntent().getIntExtra("headimg", 0);
        isDel = this.getIntent().getBooleanExtra("isDel", false);
        String title = "";
        // Unknown headimg values leave the title empty.
        if (headimg == R.drawable.filetype_word) {
            title = getString(R.string.fileword);
        }
        else if (headimg == R.drawable.filetype_excel) {
            title = getString(R.string.fileexcel);
        }
        else if (headimg == R.drawable.filetype_ppt) {
            title = getString(R.string.fileppt);
        }
        else if (headimg == R.drawable.filetype_txt) {
            title = getString(R.string.textfile);
        }
        else if (headimg == R.drawable.filetype_pdf) {
            title = getString(R.string.filepdf);
        }
        else if (headimg == R.drawable.filetype_rtf) {
            title = getString(R.string.filerpt);
        }
        else if (headimg == R.drawable.filetype_log) {
            title = getString(R.string.filelog);
        }
        else if (headimg == R.drawable.filetype_other) {
            title = getString(R.string.fileother);
        }
        UpdateUI mUpdateUI = new UpdateUI();
        mUpdateUI.setTitleBar(FileListActivity.this, R.drawable.titlebar_button_background2,
            getString(R.string.talk_titlebar__button), title, getString(R.string.editFile), this, this);

        initPopupWindow();

        count = this.getIntent().getStringExtra("count");
        file_listView = (ListView) findViewById(R.id.folder_listView);
        emptyLayout = (LinearLayout) findViewById(R.id.emptylayout);
        emptyLayout.setBackgroundResource(R.drawable.emptyfile);
        // With count "0" the adapter and item-click listener are never set up, so mDataList stays
        // null.
        if (count.equals("0")) {
            file_listView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }
        else {
            file_listView.setVisibility(View.VISIBLE);
            mDataList = getData(headimg);
            fileListAdapter = new FileListAdapter(this, mDataList);
            file_listView.setAdapter(fileListAdapter);
            file_listView.setOnItemClickListener(this);
        }

        // Any touch on the list closes the popup; returning false lets the list still handle the
        // touch.
        file_listView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (pop.isShowing()) {
                    pop.dismiss();
                }
                return false;
            }
        });

    }

    // 初始化popbubbleWindow
    private void initPopupWindow() {
        view = getLayoutInflater().inflate(R.layout.popup_window, null);
        // Full width, height of its content; outside-touchable lets touches outside the window
        // dismiss it.
        pop = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        pop.setOutsideTouchable(true);

        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.dismiss();
            }
        });
    }

    public List<Map<String, Object>> getData(int headimg) {

        // Folder layout is <external storage>/GardevikIM/<current user id>/file.
        String path = Environment.getExternalStorageDirectory() + "/GardevikIM/" + Constants.currentUserid + "/file";
        File myfile = new File(path + "/myfile.tmp");
        // myfile.tmp itself is never created; taking its parent just makes sure the file folder
        // exists before it is listed.
        if (!myfile.getParentFile().exists()) {
            myfile.getParentFile().mkdirs();
        }

        File rootDir = new File(path);
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

        // 获取所有file文件
        ArrayList<File> filelist = new ArrayList<File>();
        String key1 = null;
        String key2 = null;
        // Word and Excel use else-if, the rest separate ifs; since headimg equals at most one
        // drawable id, exactly one branch (or none) sets the keys.
        if (headimg == R.drawable.filetype_word) {
            key1 = "doc";
            key2 = "docx";
        }
        else if (headimg == R.drawable.filetype_excel) {
            key1 = "xls";
            key2 = "xlsx";
        }
        if (headimg == R.drawable.filetype_ppt) {
            key1 = "ppt";
            key2 = "pptx";
        }
        // The text category also matches "log", so .log files appear both here and in the log
        // category.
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
        if (headimg == R.drawable.filetype_other) {
            // "*" for both keys switches getAllFiles to its catch-all mode: files whose extension
            // is none of the ten known ones.
            key1 = "*";
            key2 = "*";
        }
        // filelist is filled in place by the recursion and the same list is returned.
        List<File> files = getAllFiles(filelist, rootDir, key1, key2);
        for (File file : files) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("id", file.getPath());
            map.put("headimg", Util.getFileIcon(file.getName()));
            map.put("name", file.getName());
            // Row subtitle, e.g. a 2048-byte file modified at noon shows as "yyyy-MM-dd 12:00:00
            // " followed by the size text Util.convertFileSize gives for 2048.
            map.put("content", getFileTime(file.lastModified()) + "    " + Util.convertFileSize(file.length()));
            map.put("viewGUID", "");
            list.add(map);
        }

        return list;
    }

    private String getFileTime(long time) {
        // Formatted in the device's default time zone, since no zone is set on the formatter.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date(time);
        return formatter.format(date);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // While the popup is open a tap only closes it; a second tap is needed to open the file.
        if (pop.isShowing()) {
            pop.dismiss();
        }
        else {
            // The "id" entry holds the absolute path built in getData.
            String officePath = mDataList.get(position).get("id").toString();
            openFile(new File(officePath));
        }
    }

    /**
     * Caches the row's child views on the row through setTag so getView skips findViewById when a
     * row is recycled.
     */
    public final class ViewHolder {
        public ImageView heading;
        public TextView id;
        public TextView name;
        public TextView content;
        public Button downloadfile;
        public LinearLayout ll;
        public ImageView ictip;
    }

    @Override
    public void onClick(View v) {
        // Fetched from the registry on every click; it is used only when isDel is set.
        MyFileActivity mFileFolderActivity = (MyFileActivity) ActivityManagerUtil.getObject("MyFileActivity");
        switch (v.getId()) {
            // 标题栏左按钮
            case R.id.left_button:
                if (pop.isShowing()) {
                    pop.dismiss();
                }
                else {
                    Constants.currentPage = "FileManagerActivity";
                    finish();
                    // After a deletion the folder screen is finished and started again, so it is
                    // built anew rather than reused.
                    if (isDel) {
                        mFileFolderActivity.finish();
                        Intent intent = new Intent(FileListActivity.this, MyFileActivity.class);
                        startActivity(intent);
                    }
                }
                break;
            // 标题栏右按钮
            case R.id.right_button:
                // count is the value passed in, not updated after deletions; it must be numeric or
                // parseInt throws.
                if (Integer.parseInt(count) > 0) {
                    Intent intent = new Intent(FileListActivity.this, MultiSelectFileActivity.class);
                    intent.putExtra("headimg", headimg);
                    intent.putExtra("count", count);
                    startActivity(intent);
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Only Back is consumed; every other key returns false without calling super.onKeyDown.
        boolean back = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back = true;
            MyFileActivity mFileFolderActivity = (MyFileActivity) ActivityManagerUtil.getObject("MyFileActivity");
            if (pop.isShowing()) {
                pop.dismiss();
            }
            else {
                Constants.currentPage = "FileManagerActivity";
                finish();
                if (isDel) {
                    mFileFolderActivity.finish();
                    Intent intent = new Intent(FileListActivity.this, MyFileActivity.class);
                    startActivity(intent);
                }
            }
        }
        return back;
    }

    @Override
    protected void onDestroy() {
        // Unregisters first so the registry no longer hands out this destroyed instance, then
        // drops the references it held.
        ActivityManagerUtil.remove("FileListActivity");
        mDataList = null;
        fileListAdapter = null;
        mEmployeeService = null;
        mMainTabActivity = null;
        holder = null;
        view = null;
        pop = null;
        count = null;
        file_listView = null;
        emptyLayout = null;
        super.onDestroy();
    }

    @Override
    public void onCallback(Object data, boolean isok, int callid) {
        // Looked up when the callback arrives, not at creation, so it reflects whatever is
        // registered at that moment.
        MainTabActivity mainTabActivity = (MainTabActivity) ActivityManagerUtil.getObject("MainTabActivity");
        Message msg = new Message();
        switch (callid) {
            case 1023:

                // MainTabActivity is fetched from the registry at callback time and may no
                // longer be registered here.
                if (mainTabActivity != null)
                    mainTabActivity.mNetRequest = false;
                // 清理客户端自身资源
                mEmployeeService.clientClose();
                // Client resources are closed, then the session is logged out and the stored
                // auto-login cleared, so the next start asks for login again.
                mEmployeeService.logout();

                mEmployeeService.deleteAutoLogin(FileListActivity.this);
                ActivityManagerUtil.remove("MainTabActivity");
                // what 4 is the only case mHandler handles; the raw callback data is passed on for
                // it to extract the reason.
                msg.what = 4;
                msg.obj = data;
                mHandler.sendMessage(msg);
                break;
            default:
                break;
        }

    }

    /**
     * 获得指定目录下所有文件 不包括文件夹
     */
    private List<File> getAllFiles(ArrayList<File> list, File root, String key1, String key2) {
        // listFiles returns null for a missing or unreadable folder, which leaves the list
        // unchanged.
        File[] files = root.listFiles();
        if (files != null) {
            for (File f : files) {
                // Folders are descended only when their path contains no "/.", which keeps the
                // walk out of hidden folders.
                if (f.isDirectory() && f.getPath().indexOf("/.") == -1) {
                    getAllFiles(list, f, key1, key2);
                }
                else {
                    // 获取文件名
                    String fileName = f.getName();

                    // 获取后缀
                    String end = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length()).toLowerCase();
                    // end is the lower-cased text after the last dot: "Report.DOCX" gives "docx";
                    // a name with no dot gives the whole name, e.g. "README" gives "readme", which
                    // the "*" mode counts as another file.
                    if (key1.equals("*") && key2.equals("*")) {
                        if (end.equals("doc") || end.equals("docx") || end.equals("xls") || end.equals("xlsx")
                            || end.equals("ppt") || end.equals("pptx") || end.equals("txt") || end.equals("pdf")
                            || end.equals("rtf") || end.equals("log")) {
                        }
                        else {
                            list.add(f);
                        }
                    }
                    else {
                        // With pdf, rtf and log both keys are equal, so a single extension is
                        // matched.
                        if (end.equals(key1) || end.equals(key2)) {
                            list.add(f);
                        }
                    }
                }
            }
        }
        // Results come in listFiles order, folder by folder, with no sorting.
        return list;
    }

    /**
     * 打开指定文件
     * 
     * @param file
     */
    private void openFile(File file) {
        // A missing file is silently ignored; no message is shown.
        if (file.exists()) {
            try {
                // Any exception while opening is reported to the user as an unsupported file type.
                FileUtil.openFileProvider7(FileListActivity.this, file, file.getName());
            }
            catch (Exception e) {
                DialogUtil.showToast(FileListActivity.this, getString(R.string.noSupportFile));
                e.printStackTrace();
            }
        }
    }

    /**
     * Binds the shared row maps to folder_list_item rows; each row shows the path, icon, name and
     * date/size text, plus a tip icon that opens the email dialog.
     */
    private class FileListAdapter extends BaseAdapter {
        public List<Map<String, Object>> mDataList = new ArrayList<Map<String, Object>>();
        private LayoutInflater mInflater;
        private Context context;

        public FileListAdapter(Context context, List<Map<String, Object>> dataList) {
            this.mInflater = LayoutInflater.from(context);
            // The reference is stored, not copied, so this is the activity's own mDataList.
            this.mDataList = dataList;
            this.context = context;
        }

        @Override
        public int getCount() {
            return mDataList.size();
        }

        @Override
        public Object getItem(int position) {
            return mDataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; onItemClick uses position to find the row instead.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new row is inflated only when there is no recycled view; its holder is stored as
            // the tag and reused afterwards.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.folder_list_item, null);
                // The holder is written to the activity's shared holder field, which therefore
                // always points at the last row bound.
                holder = new ViewHolder();
                holder.id = (TextView) convertView.findViewById(R.id.drawer_list_id);
                holder.heading = (ImageView) convertView.findViewById(R.id.drawer_list_headimg);
                holder.name = (TextView) convertView.findViewById(R.id.drawer_list_textView_name);
                holder.content = (TextView) convertView.findViewById(R.id.drawer_list_textView_sign);
                holder.downloadfile = (Button) convertView.findViewById(R.id.downloadfile);
                holder.ictip = (ImageView) convertView.findViewById(R.id.ictip);
                convertView.setTag(holder);
            }
            else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.id.setText(mDataList.get(position).get("id").toString());
            holder.heading.setBackgroundResource((Integer) mDataList.get(position).get("headimg"));
            holder.name.setText(mDataList.get(position).get("name").toString());
            holder.content.setText(mDataList.get(position).get("content").toString());

            // The download button is always hidden in this list, and the tip icon always shown.
            holder.downloadfile.setVisibility(View.GONE);
            holder.ictip.setVisibility(View.VISIBLE);
            // A new listener is set on each bind so a recycled row opens the dialog for its
            // current position.
            holder.ictip.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDialogs(position);
                }
            });

            final ImageView ictip = holder.ictip;
            final LinearLayout ll = (LinearLayout) ictip.getParent();
            // Posted so it runs after layout, when getHitRect returns the icon's real bounds
            // inside its parent.
            ll.post(new Runnable() {
                public void run() {
                    // 定义触摸的矩形范围
                    Rect r = new Rect();
                    // The runnable uses the icon captured for this row when getView ran, not the
                    // shared holder field.
                    ictip.getHitRect(r);
                    // 适度扩大
                    r.top -= 10;
                    r.bottom += 10;
                    // The area grows 60 px to the left and 10 px on the other sides: a hit rect of
                    // (200,20,240,60) becomes (140,10,250,70).
                    r.left -= 60;
                    r.right += 10;
                    // 将放大后的矩形范围赋值给按钮
                    ll.setTouchDelegate(new TouchDelegate(r, ictip));
                }
            });

            return convertView;
        }

        /**
         * Shows the email dialog for one row; the send button mails the file at that row's path,
         * and cancel only closes the dialog.
         */
        private void showDialogs(final int position) {
            final Dialog dialog = DialogUtil.showDialog(FileListActivity.this,
                getLayoutInflater().inflate(R.layout.email_dialog, null), "coversation");

            Button email_logout = (Button) dialog.findViewById(R.id.sendEmail);
            email_logout.setOnClickListener(new OnClickListener() {

                public void onClick(View v) {
                    dialog.dismiss();
                    String filename = mDataList.get(position).get("name").toString(); // 获取文件名称
                    // 无后缀的文件直接使用完整文件名
                    int dot = filename.indexOf(".");
                    String subject = dot >= 0 ? filename.substring(0, dot) : filename;
                    // context is the activity that created this adapter.
                    DialogUtil.sendFileMail(context, mDataList.get(position).get("id").toString(), subject);

                }
            });

            Button email_cancel = (Button) dialog.findViewById(R.id.email_cancel);
            email_cancel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }

        /**
         * Confirm dialog whose message and button labels come from the caller; OK deletes the
         * row's file and removes it from the list.
         */
        public void showDialog(String message, String messageCancel, String messageOK, final int position) {
            final Dialog dialog = DialogUtil.showDialog(FileListActivity.this,
                getLayoutInflater().inflate(R.layout.logout_confirm, null), "");

            TextView login_dialogmessage = (TextView) dialog.findViewById(R.id.loginconfirm_msg);
            login_dialogmessage.setText(message);

            Button loginconfirm_cancel = (Button) dialog.findViewById(R.id.loginconfirm_cancel);
            loginconfirm_cancel.setText(messageCancel);
            loginconfirm_cancel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            Button loginconfirm_ok = (Button) dialog.findViewById(R.id.loginconfirm_ok);
            loginconfirm_ok.setText(messageOK);
            loginconfirm_ok.setOnClickListener(new OnClickListener() {

                public void onClick(View v) {
                    // Marks that something was deleted, so Back or the left button will rebuild
                    // MyFileActivity.
                    isDel = true;
                    dialog.dismiss();
                    File file = new File(mDataList.get(position).get("id").toString());
                    file.delete();
                    // Removing by position shifts later rows up; notifyDataSetChanged rebinds
                    // them, which refreshes the positions their listeners hold.
                    mDataList.remove(position);
                    fileListAdapter.mDataList = mDataList;
                    // Deleting the last entry switches to the empty layout, matching what onCreate
                    // shows for count "0".
                    if (fileListAdapter.mDataList.size() == 0) {
                        file_listView.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.VISIBLE);
                    }
                    fileListAdapter.notifyDataSetChanged();
                }
            });
        }
    }

}
