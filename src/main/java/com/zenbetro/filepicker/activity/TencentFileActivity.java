/*
 * Lists the files found in folders supplied by DataService, grouped by file extension into
 * categories, and lets the user select some to upload, send to colleagues or open.
 * initEventAndData picks the folder set from the "iswx" extra and starts initData on a worker
 * thread. That thread sorts each non-hidden child into one of six lists, builds a header item for
 * each non-empty list and signals handler, which gives multipleItems to the adapter. receiveEvent
 * keeps the selection in the static mSelectedFileList, driven by event codes. getShowData clears
 * the selection and rebuilds the headers without rescanning.
 */
package com.zenbetro.filepicker.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zenbetro.filepicker.SelectOptions;
import com.zenbetro.filepicker.adapter.MultipleTencentAdapter;
import com.zenbetro.filepicker.bean.Event;
import com.zenbetro.filepicker.bean.MultipleItem;
import com.zenbetro.filepicker.util.DataService;
import com.zenbetro.filepicker.util.FileUtil;
import com.zenbetro.filepicker.util.OkGoUtils;
import com.zenbetro.filepicker.util.SystemUtil;
import com.zenbetro.filepicker.widget.DividerItemDecoration;
import com.gardevik.im.util.Util;
import com.gardevik.im.view.R;
import com.gardevik.im.view.ScanShortcutBrowser;
import com.gardevik.im.view.StaffActivity;
import com.socks.library.KLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TencentFileActivity extends BaseFileActivity {


    /**
     * Static, so every instance and the static isMaxSelect share it; it is cleared at the start of
     * initEventAndData and in getShowData.
     */
    private static ArrayList<MultipleItem> mSelectedFileList = new ArrayList<>();//保存选中的文件
    public RecyclerView mRecyclerView;
    /**
     * One header item per non-empty category, built by the scan thread and later reused by
     * getShowData.
     */
    public List<MultipleItem> multipleItems;
    public MultipleTencentAdapter multipleItemAdapter;
    /**
     * The category lists hold type 3 items that each wrap a File; getShowData reuses them and only
     * clears their check flags.
     */
    public List<MultipleItem> videoFiles = new ArrayList<>();
    public List<MultipleItem> picFiles = new ArrayList<>();
    public List<MultipleItem> wordFiles = new ArrayList<>();
    public List<MultipleItem> zipFiles = new ArrayList<>();
    public List<MultipleItem> modelFiles = new ArrayList<>();
    public List<MultipleItem> otherFiles = new ArrayList<>();
    /**
     * Suffix groups are tried in the order video, picture, document, archive, model, and the first
     * match wins, so a .zip file lands in zipFiles even though modelTypes also lists zip; a file
     * matching none goes to otherFiles.
     */
    public String[] videoTypes = new String[]{"wmv", "rmvb", "avi", "mp4"};
    public String[] picTypes = new String[]{"png", "jpg", "jpeg", "gif", "bmp", "raw", "tiff"};
    public String[] wordTypes = new String[]{"txt", "doc", "docx", "xls", "ppt", "xlsx", "pptx", "wps", "dps", "et", "pdf"};
    public String[] zipTypes = new String[]{"rar", "zip", "tar", "gz", "gzip", "gzip", "arj"};
    public String[] modelTypes = new String[]{"rvt", "rfa", "dwg", "dxf", "skp", "ifc", "dgn", "obj", "stl", "3ds", "dae", "ply", "igms", "zip", "fbx", "dwf", "nwd"};
    /**
     * Folders to scan; initEventAndData replaces this before initData reads it.
     */
    public List<File> scanFile = new ArrayList<>();
    /**
     * Created in initEventAndData on a looper thread, so handleMessage runs there and not on the
     * scan thread.
     */
    public Handler handler;

    @Override
    protected int getLayout() {
        return R.layout.activity_tencent;
    }

    @Override
    protected void upLoadFile() {
        Intent intent = new Intent(this, ScanShortcutBrowser.class);
        intent.putExtra("url", OkGoUtils.SELECT_PATH);
        startActivity(intent);
    }


    @Override
    protected void initBuryUrl() {
        bury_click_ex = "本地其他文件浏览";
        bury_click = "YDPAN_WJLL_BDQTWJ";
        // The branch is chosen by comparing the header text with the first title passed to
        // initView; any other text takes the second branch, and bury_gw is the same in both.
        if (head_name.getText().toString().equals("微信文件")) {
            bury_home = "YDPAN_SY_BD_WX";//首页上传
            bury_gw = "YDPAN_ZSW_BDWJ";//工位上传
            bury_pan = "YDPAN_ZC_BD_WX";//个人盘上传
            bury_person = "YDPAN_ZF_BD_WX";//发人员
            bury_home_ex = "网盘首页_本地微信";
            bury_gw_ex = "转收文_本地微信";
            bury_pan_ex = "转到私有盘_本地微信";
            bury_person_ex = "发送给同事_本地微信";
        } else {
            bury_home = "YDPAN_SY_BD_QQ";//首页上传
            bury_gw = "YDPAN_ZSW_BDWJ";//工位上传
            bury_pan = "YDPAN_ZC_BD_QQ";//个人盘上传
            bury_person = "YDPAN_ZF_BD_QQ";//发人员
            bury_home_ex = "网盘首页_本地QQ";
            bury_gw_ex = "转收文_本地QQ";
            bury_pan_ex = "转到私有盘_本地QQ";
            bury_person_ex = "发送给同事_本地QQ";
        }
    }


    @Override
    protected void initEventAndData() {
        KLog.e("initEventAndData");
        mSelectedFileList.clear();
        multipleItems = new ArrayList<>();
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                multipleItemAdapter.setNewData(multipleItems);
                super.handleMessage(msg);
            }
        };
        // The extra defaults to true, so a missing extra selects the first folder set.
        if (getIntent().getBooleanExtra("iswx", true)) {
            scanFile = DataService.getWXFile();
            initView("微信文件");
        } else {
            scanFile = DataService.getQQFile();
            initView("QQ文件");
        }
        // The scan starts before the adapter exists below, but the handler's message cannot be
        // handled until this method returns on the same looper thread, so multipleItemAdapter is
        // set by then.
        initData();
        mRecyclerView = (RecyclerView) findViewById(R.id.rcv_file_list);
        // The adapter starts empty and gets real data only from handleMessage.
        multipleItemAdapter = new MultipleTencentAdapter(this, new ArrayList<MultipleItem>());
        LinearLayoutManager manager = new LinearLayoutManager(this);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(
                this, 1, SystemUtil.dp2px(this, 0.0f), getApplication().getResources().getColor(R.color.corlor_e2)
        ));
        mRecyclerView.setLayoutManager(manager);
        mRecyclerView.setAdapter(multipleItemAdapter);
    }

    @Override
    protected List<File> getSelectFiles() {
        // Maps the selected items to their Files in selection order.
        List<File> files = new ArrayList<>();
        for (MultipleItem item : mSelectedFileList) {
            File file = (File) item.getObject();
            files.add(file);
        }
        return files;
    }

    public void initData() {
        // The category lists and multipleItems are filled here without locking; the UI receives
        // them only through the message sent at the end.
        new Thread() {
            @Override
            public void run() {
                for (File file : scanFile) {
                    File[] files = file.listFiles();
                    int i = 0;
                    while (i < files.length) {
                        File item = files[i];
                        KLog.e(item.getAbsolutePath());
                        KLog.e(Util.getMIMEType(item));
                        // Only direct children are read and hidden ones are skipped; a visible
                        // subfolder is classified by its name like a file and usually ends up in
                        // otherFiles.
                        if (!item.isHidden()) {
                            KLog.e(item.getAbsolutePath());
                            if (FileUtil.checkSuffix(item.getAbsolutePath(), videoTypes)) {
                                videoFiles.add(new MultipleItem(3, false, item));
                            } else if (FileUtil.checkSuffix(item.getAbsolutePath(), picTypes)) {
                                picFiles.add(new MultipleItem(3, false, item));
                            } else if (FileUtil.checkSuffix(item.getAbsolutePath(), wordTypes)) {
                                wordFiles.add(new MultipleItem(3, false, item));
                            } else if (FileUtil.checkSuffix(item.getAbsolutePath(), zipTypes)) {
                                zipFiles.add(new MultipleItem(3, false, item));
                            } else if (FileUtil.checkSuffix(item.getAbsolutePath(), modelTypes)) {
                                modelFiles.add(new MultipleItem(3, false, item));
                            } else {
                                otherFiles.add(new MultipleItem(3, false, item));
                            }
                        }
                        i++;
                    }
                }
                // Reverses each list from the order in which entries were collected.
                Collections.reverse(videoFiles);
                Collections.reverse(picFiles);
                Collections.reverse(wordFiles);
                Collections.reverse(zipFiles);
                Collections.reverse(modelFiles);
                Collections.reverse(otherFiles);
                // Headers are type 1 items in a fixed order: pictures, video, documents, archives,
                // models, other. For example, 2 jpg files and 1 pdf give two headers, pictures
                // with 2 children and documents with 1.
                if (picFiles.size() > 0) {
                    multipleItems.add(new MultipleItem(1, "图片文件", picFiles, false));
                }
                if (videoFiles.size() > 0) {
                    multipleItems.add(new MultipleItem(1, "视频文件", videoFiles, false));
                }
                if (wordFiles.size() > 0) {
                    multipleItems.add(new MultipleItem(1, "文档文件", wordFiles, false));
                }
                if (zipFiles.size() > 0) {
                    multipleItems.add(new MultipleItem(1, "压缩文件", zipFiles, false));
                }
                if (modelFiles.size() > 0) {
                    multipleItems.add(new MultipleItem(1, "模型文件", modelFiles, false));
                }
                if (otherFiles.size() > 0) {
                    multipleItems.add(new MultipleItem(1, "其他文件", otherFiles, false));
                }
                // The handler ignores the message value; any message pushes multipleItems to the
                // adapter.
                handler.sendEmptyMessage(1);
                super.run();
            }
        }.start();
    }


    @Override
    protected boolean isRegisterEventBus() {
        return true;
    }


    @Override
    protected void receiveEvent(Event event) {
        // Codes 8 and 13 upload the current selection to the destination string in the event data.
        // The file list must be built before getShowData clears the selection.
        if (event.getCode() == 8 || event.getCode() == 13) {
            String data = (String) event.getData();
            KLog.e("upLoadFile" + data);
            List<File> files = new ArrayList<>();
            for (MultipleItem item : mSelectedFileList) {
                File file = (File) item.getObject();
                files.add(file);
            }
            getShowData();
            if (event.getCode() == 8) {
                OkGoUtils.UploadFile(mContext, files, (String) event.getData(), false);
            } else if (event.getCode() == 13) {
                OkGoUtils.UploadFileToGw(mContext, files, (String) event.getData(), false);
            }
        } else if (event.getCode() == 9) {
            // Code 9 only resets the selection and the list.
            getShowData();
        } else if (event.getCode() != 14) {//收到文件相关的事件
            MultipleItem multipleItem = (MultipleItem) event.getData();
            if (event.getCode() == 1) {//选中文件
                // add does not check for duplicates.
                mSelectedFileList.add(multipleItem);
            } else if (event.getCode() == 2) {//取消文件选中
                // Removal matches by absolute path, so an event item that is a different object
                // for the same file still finds its entry.
                int index = findFileIndex(multipleItem);
                if (index != -1) {
                    mSelectedFileList.remove(index);
                }
            } else if (event.getCode() == 4) {//打开文件
                OkGoUtils.sendBuryMess(mContext, bury_click, bury_click_ex);
                FileUtil.openFileProvider7(this, ((File) multipleItem.getObject()), ((File) multipleItem.getObject()).getName());
            } else if (event.getCode() == 3) {//文件选中达到最大数量
                // When FileUtil.isMaxSize is true, showTip is shown for that file; otherwise the
                // count limit message uses SelectOptions maxCount.
                if (FileUtil.isMaxSize(this, ((File) multipleItem.getObject()))) {
                    File file = (File) multipleItem.getObject();
                    showTip(file, mRecyclerView);
                } else {
                    Snackbar.make(mRecyclerView, "您最多只能选择" + SelectOptions.getInstance().maxCount + "个", Snackbar.LENGTH_SHORT).show();
                }
            }
            // The send bar is visible while at least one file is selected.
            if (mSelectedFileList.size() > 0) {
                ll_send.setVisibility(View.VISIBLE);
            } else {
                ll_send.setVisibility(View.GONE);
            }
            // changeGwBackground gets false for two or more selections and true for zero or one.
            if (mSelectedFileList.size() > 1) {
                changeGwBackground(false);
            } else {
                changeGwBackground(true);
            }
        }
        KLog.e(mSelectedFileList.size() + "￥￥￥" + event.getCode());
        // The superclass sees every event after the handling above, including code 14.
        super.receiveEvent(event);

    }

    /**
     * 查询文件下标
     * <p>
     * return  没找到为 -1，找到了为下标
     */
    private int findFileIndex(MultipleItem item) {
        // A linear scan by absolute path; it returns the first match.
        for (int i = 0; i < mSelectedFileList.size(); i++) {
            File file = (File) mSelectedFileList.get(i).getObject();
            if (file.getAbsolutePath().equals(((File) item.getObject()).getAbsolutePath())) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void sendToPerson() {
        // The superclass runs first; the selected paths then reach StaffActivity through
        // SystemUtil static setters rather than through intent extras.
        super.sendToPerson();
        List<String> list = new ArrayList<>();
        Intent intent = new Intent(mContext, StaffActivity.class);
        intent.putExtra("isSelect", true);
        intent.putExtra("isLocal", true);
        for (MultipleItem item : mSelectedFileList) {
            File file = (File) item.getObject();
            list.add(file.getAbsolutePath());
        }
        SystemUtil.setSelectPaths(list);
        SystemUtil.setIsSelset(true);
        startActivity(intent);
    }

    public static boolean isMaxSelect() {
        // Compares against the inherited selectNum; for example, with selectNum 9 and 9 files
        // selected it returns true.
        return mSelectedFileList.size() >= selectNum;
    }


    public void getShowData() {
        // Items are unchecked in place and the headers are rebuilt from the same category lists,
        // so no rescan happens.
        mSelectedFileList.clear();
        multipleItems.clear();
        resetItems(picFiles);
        resetItems(videoFiles);
        resetItems(wordFiles);
        resetItems(zipFiles);
        resetItems(modelFiles);
        resetItems(otherFiles);
        if (picFiles.size() > 0) {
            multipleItems.add(new MultipleItem(1, "图片文件", picFiles, false));
        }
        if (videoFiles.size() > 0) {
            multipleItems.add(new MultipleItem(1, "视频文件", videoFiles, false));
        }
        if (wordFiles.size() > 0) {
            multipleItems.add(new MultipleItem(1, "文档文件", wordFiles, false));
        }
        if (zipFiles.size() > 0) {
            multipleItems.add(new MultipleItem(1, "压缩文件", zipFiles, false));
        }
        if (modelFiles.size() > 0) {
            multipleItems.add(new MultipleItem(1, "模型文件", modelFiles, false));
        }
        if (otherFiles.size() > 0) {
            multipleItems.add(new MultipleItem(1, "其他文件", otherFiles, false));
        }

        ll_send.setVisibility(View.GONE);
        // multipleItems was refilled in place, so the adapter is only notified rather than given a
        // new list.
        multipleItemAdapter.notifyDataSetChanged();
    }

    /**
     * Only the check flags are cleared; the items stay in their lists.
     */
    public void resetItems(List<MultipleItem> items) {
        for (MultipleItem item : items) {
            item.setCheck(false);
        }
    }
}
