/*
 * Shows local photos or videos in a four-column grid grouped under date headers, and lets the user
 * pick files to send to a colleague or upload. initEventAndData reads the options passed by start,
 * registers this activity with the mime-type loader and then calls lazyLoad. onFileLoad sorts and
 * groups the result through initData into mediaItems, which is the same list the adapter displays.
 * Thumbnail taps open a preview and checkbox taps edit mSelectedFileList. sendToPerson,
 * getSelectFiles and the event-bus handlers in receiveEvent all read that selection, and
 * resetItems clears it.
 */
package com.zenbetro.filepicker.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.zenbetro.filepicker.SelectOptions;
import com.zenbetro.filepicker.adapter.PicAndVedioAdapter;
import com.zenbetro.filepicker.bean.Event;
import com.zenbetro.filepicker.bean.GwUploadBean;
import com.zenbetro.filepicker.bean.PicAndVedioBean;
import com.zenbetro.filepicker.loader.EssMimeTypeCollection;
import com.zenbetro.filepicker.model.EssFile;
import com.zenbetro.filepicker.model.FileScanFragEvent;
import com.zenbetro.filepicker.util.FileUtil;
import com.zenbetro.filepicker.util.FileUtils;
import com.zenbetro.filepicker.util.OkGoUtils;
import com.zenbetro.filepicker.util.SystemUtil;
import com.gardevik.im.util.GsonUtils;
import com.gardevik.im.view.R;
import com.gardevik.im.view.ScanShortcutBrowser;
import com.gardevik.im.view.StaffActivity;
import com.socks.library.KLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 本地照片调用的activity
 */
public class LocalPhotoActivity extends BaseFileActivity implements BaseQuickAdapter.OnItemChildClickListener, EssMimeTypeCollection.EssMimeTypeCallbacks {
    /**
     * Intent extra keys written by start and read back in initEventAndData; the two must stay
     * identical.
     */
    private static final String ARG_FileType = "ARG_FileType";
    private static final String ARG_IsSingle = "mIsSingle";
    private static final String ARG_MaxCount = "mMaxCount";
    private static final String ARG_SortType = "mSortType";
    private static final String ARG_Loader_Id = "ARG_Loader_Id";
    private String mFileType; // 文件扩展名

    private boolean mIsSingle; //单选/多选
    private boolean mSortTypeHasChanged=false; //排序
    private int mMaxCount; // 最大数量
    private int mSortType; // 排序
    private int mLoaderId;

    /**
     * Files checked by the user, in the order they were checked; cleared only by resetItems.
     */
    private List<EssFile> mSelectedFileList = new ArrayList<>();

    private EssMimeTypeCollection mMimeTypeCollection = new EssMimeTypeCollection();


    private RecyclerView mRecyclerView;
    /**
     * The adapter is built on this exact list object, so initData refilling it in place is what
     * changes the grid; header rows and file rows are interleaved in it.
     */
    private List<PicAndVedioBean> mediaItems=new ArrayList<>();
    private PicAndVedioAdapter mAdapter;


    /**
     * 启动本地图片activity
     *
     */
    public static void start(Context context, String fileType ,boolean IsSingle, int mMaxCount, int mSortType, int loaderId) {
        // Each option goes into its own extra; a caller that omits fileType leaves mFileType null,
        // and initEventAndData then fails on its equals call.
        KLog.e("start");
        Intent intent = new Intent(context, LocalPhotoActivity.class);
        intent.putExtra(ARG_FileType, fileType);
        intent.putExtra(ARG_IsSingle, IsSingle);
        intent.putExtra(ARG_MaxCount, mMaxCount);
        intent.putExtra(ARG_SortType, mSortType);
        intent.putExtra(ARG_Loader_Id, loaderId);
        context.startActivity(intent);
    }


    @Override
    protected int getLayout() {
        return R.layout.activity_local_photo;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        KLog.e("onCreate");
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void upLoadFile() {
        Intent mIntent = new Intent(this, ScanShortcutBrowser.class);
        mIntent.putExtra("url", OkGoUtils.SELECT_PATH);
        startActivity(mIntent);
    }

    @Override
    protected void initBuryUrl() {
        // The title comes from initView, which uses "本地照片" only when the file type is "png", so
        // every other type gets the video tracking codes.
        if(head_name.getText().toString().equals("本地照片")){
            bury_home="YDPAN_SY_BD_TP";
            bury_gw="YDPAN_ZSW_BDWJ";
            bury_pan="YDPAN_ZC_BD_TP";
            bury_click="YDPAN_WJLL_BDTP";
            bury_person="YDPAN_ZF_BD_TP";
            bury_home_ex="网盘首页_本地图片";
            bury_gw_ex="转收文_本地图片";
            bury_pan_ex="转到私有盘_本地图片";
            bury_click_ex="本地图片浏览";
            bury_person_ex="发送给同事_本地图片";
        }else {
            bury_home="YDPAN_SY_BD_SP";
            bury_gw="YDPAN_ZSW_BDWJ";
            bury_pan="YDPAN_ZC_BD_SP";
            bury_person="YDPAN_ZF_BD_SP";
            bury_click="YDPAN_WJLL_BDSP";
            bury_home_ex="网盘首页_本地视频";
            bury_gw_ex="转收文_本地视频";
            bury_pan_ex="转到私有盘_本地视频";
            bury_click_ex="本地视频浏览";
            bury_person_ex="发送给同事_本地视频";
        }
    }

    @Override
    protected void initEventAndData() {
        // 获取要筛选的文件类型
        mFileType = getIntent().getStringExtra(ARG_FileType);
        // With the defaults, multi-select and a maximum of 0, every checkbox tap is refused,
        // because a selection size of 0 already satisfies size >= 0.
        mIsSingle = getIntent().getBooleanExtra(ARG_IsSingle, false);//默认为多选
        mMaxCount = getIntent().getIntExtra(ARG_MaxCount, 0);//默认最大数为0
        mSortType = getIntent().getIntExtra(ARG_SortType, 0);//排序默认为0
        mLoaderId = getIntent().getIntExtra(ARG_Loader_Id, 0);
        if (mFileType.equals("png")){
            initView("本地照片");
        }else {
            initView("本地视频");
        }

        // 文件加载
        mMimeTypeCollection.onCreate(mContext, this);

        mRecyclerView = (RecyclerView) findViewById(R.id.rcv_file_list);
        mRecyclerView.setLayoutManager(new GridLayoutManager(mContext, 4));
        mAdapter = new PicAndVedioAdapter(mContext, R.layout.item_pic_content, R.layout.item_pic_head, mediaItems);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.bindToRecyclerView(mRecyclerView);// 注意要数据绑定后再调用下面两个函数
        KLog.e("loading_layout");
        // The loading layout shows while mediaItems is still empty; onFileLoad switches to
        // empty_file_list only when the loader returned no files at all.
        mAdapter.setEmptyView(R.layout.loading_layout);

        mAdapter.setOnItemChildClickListener(this);

        lazyLoad();
    }

    @Override
    protected List<File> getSelectFiles() {
        List<File> files = new ArrayList<>();
        // Keeps selection order, so callers receive files in the order they were checked.
        for(EssFile essFile:mSelectedFileList){
            files.add(essFile.getFile());
        }
        return files;
    }
    /**
     * 文件加载后回调
     */
    @Override
    public void onFileLoad(List<EssFile> essFileList) {
        KLog.e("onfileload"+essFileList.size());
        // initData refills mediaItems, the same list handed to the adapter, so a second load
        // replaces the old items.
        mAdapter.setNewData(initData(essFileList));
        mRecyclerView.scrollToPosition(0);

        // The test uses the raw loaded list, not the filtered mediaItems.
        if (essFileList.isEmpty()) {
            mAdapter.setEmptyView(R.layout.empty_file_list);
        }
    }

    @Override
    public void onFileReset() {
    }

    protected void lazyLoad() {
        KLog.e("lazyLoad");
        mMimeTypeCollection.load(mFileType,mSortType,mLoaderId);
    }

    /**
     * 设置数据，并按照日期排序
     */
    public List<PicAndVedioBean> initData(List<EssFile> essFileList) {
        // Clearing first keeps a repeated load from appending to the previous items.
        mediaItems.clear();
        // Sorts the caller's list in place, newest first; modification times 100, 300, 200 come
        // out as 300, 200, 100.
        Collections.sort(essFileList, new Comparator<EssFile>() {
            @Override
            public int compare(EssFile o1, EssFile o2) {
                // Returns -1 when o1 is newer, so it goes first; equal times return 0, and
                // Collections.sort is stable, so those keep their loaded order.
                return o1.getFile().lastModified() > o2.getFile().lastModified() ? -1 : (o1.getFile().lastModified() == o2.getFile().lastModified() ? 0 : 1);
            }
        });
        if (essFileList != null && essFileList.size() > 0) {
            String current_time="";
            // Counts date groups from 1; every file row carries the number of the header above it.
            int tag = 0;
            for (EssFile essFile :essFileList) {
                // Files under this folder are left out of the grid entirely.
                if(!essFile.getFile().getAbsolutePath().contains("/GardevikIM/wangpansend/")){
                    String msgTime = FileUtils.getDateTime(essFile.getAbsolutePath());
                    // A header is added only when the date string differs from the previous
                    // file's; dates A, A, B give header A, two files tagged 1, header B, one file
                    // tagged 2.
                    if (!TextUtils.equals(msgTime, current_time)) {
                        tag++;
                        current_time = msgTime;
                        mediaItems.add(new PicAndVedioBean(true, current_time, false));
                    }
                    PicAndVedioBean picAndVedioBean = new PicAndVedioBean(essFile, false, tag);
                    mediaItems.add(picAndVedioBean);
                }
            }
        }else {
            // An empty input returns the list just cleared.
            return mediaItems;
        }
        return mediaItems;
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        // position indexes the adapter data, which includes header rows; t is the row's EssFile.
        EssFile item = mAdapter.getData().get(position).t;
        // Only the iv_pic view opens a preview; every other child click is handled as a checkbox
        // tap.
        if (view.getId() == R.id.iv_pic) {
            OkGoUtils.sendBuryMess(mContext, bury_click, bury_click_ex);
            // "png" goes to the in-app viewer by path; other types are opened through
            // FileUtil.openFileProvider7.
            if(mFileType.equals("png")){
                Intent intent = new Intent(mContext, PhotoShowActivity.class);
                intent.putExtra("pathurl", item.getAbsolutePath());
                mContext.startActivity(intent);
            }else {
                KLog.e("点击图片或视频");
                FileUtil.openFileProvider7(this, item.getFile(), item.getFile().getName());
            }
        }else {//点击了checkbox
            KLog.e("点击了checkbox");
            if (mIsSingle) {//单选模式
                // Single mode adds the file and posts a FileScanFragEvent without toggling the
                // item, updating the send bar or redrawing the row.
                mSelectedFileList.add(item);
                EventBus.getDefault().post(new FileScanFragEvent(item, true));
            } else {//多选模式
                if (item.isChecked()) { // 如果已经选过了，再取消时。
                    // The match is by absolute path, so a different EssFile object for the same
                    // file is still found.
                    int index = findFileIndex(item); // 找到之前的选择文件
                    if (index != -1) {
                        mSelectedFileList.remove(index);
                    }
                    item.setChecked(!item.isChecked());// 取反
                } else {
                    // With mMaxCount 3 and three files selected the tap is refused: the CheckBox
                    // view is unchecked to undo it, and the item and list stay unchanged.
                    if ((mSelectedFileList.size() >= mMaxCount)
                            || FileUtil.isMaxSize(this, item.getFile())) { // 检测是否达到最大数量或文件过大
                        ((CheckBox) view).setChecked(false);
                        if(FileUtil.isMaxSize(this, item.getFile())){
                            File bigFile = item.getFile();
                            showTip(bigFile,mRecyclerView);
                        }else{
                            // The count shown comes from SelectOptions, not from mMaxCount, so the
                            // message can differ from the enforced limit; -1 is
                            // Snackbar.LENGTH_SHORT.
                            Snackbar.make(mRecyclerView, "您最多只能选择" + SelectOptions.getInstance().maxCount + "个", -1).show();
                        }
                        return;
                    } else {
                        item.setChecked(!item.isChecked());// 取反
                        mSelectedFileList.add(item);
                    }
                }
                // The send bar is shown while at least one file is selected.
                if (mSelectedFileList.size() > 0) {
                    ll_send.setVisibility(View.VISIBLE);
                } else {
                    ll_send.setVisibility(View.GONE);
                }
                // changeGwBackground gets false for two or more files and true for zero or one.
                if (mSelectedFileList.size() > 1){
                    changeGwBackground(false);
                }else {
                    changeGwBackground(true);
                }
                // A non-null payload asks for a partial rebind of just this row.
                mAdapter.notifyItemChanged(position, "");
            }
        }
    }

    /**
     * Linear scan by absolute path; returns -1 when the file is not selected.
     */
    private int findFileIndex(EssFile item) {
        for (int i = 0; i < mSelectedFileList.size(); i++) {
            if (mSelectedFileList.get(i).getAbsolutePath().equals(item.getAbsolutePath()))
                return i;
        }
        return -1;
    }

    /**
     * 发送照片
     */
    @Override
    public void sendToPerson() {
        // Paths go to StaffActivity through SystemUtil's static setters rather than intent extras,
        // and must be set before the activity starts.
        super.sendToPerson();
        List<String> filePaths = new ArrayList<>();
        Intent mIntent = new Intent(getApplicationContext(), StaffActivity.class);
        mIntent.putExtra("isSelect", true);
        mIntent.putExtra("isLocal", true);
        for (EssFile essFile : mSelectedFileList) {
            filePaths.add(essFile.getFile().getAbsolutePath());
        }
        SystemUtil.setSelectPaths(filePaths);
        SystemUtil.setIsSelset(true);
        startActivity(mIntent);
    }
    @Override
    protected boolean isRegisterEventBus() {
        return true;
    }

    @Override
    protected void receiveEvent(Event event) {
        KLog.e(event.getCode());
        // Code 9 clears the selection, 8 uploads it to the disk channel in the data, 13 uploads it
        // under a task id, and 14 parses a JSON reply and forwards its task id to sendToGw.
        switch (event.getCode()) {
            case 9:
                resetItems();
                break;
            case 8://上传到网盘
                String channelID = (String) event.getData();
                KLog.e("upLoadFile" + channelID);
                // The files are copied out before resetItems empties mSelectedFileList; in the
                // other order the upload would get an empty list.
                List<File> files = new ArrayList<>();
                for (EssFile essFile : mSelectedFileList) {
                    files.add(essFile.getFile());
                }
                resetItems();
                OkGoUtils.UploadFile(mContext, files, (String) event.getData(), false);
                break;
            case 13://转收文
                String task_id=(String)event.getData();
                KLog.e("upLoadFile" + task_id);
                List<File> files1 = new ArrayList<>();
                for (EssFile essFile : mSelectedFileList) {
                    files1.add(essFile.getFile());
                }
                resetItems();
                OkGoUtils.UploadFileToGw(mContext, files1, (String) event.getData(), false);
                break;
            case 14:
                // The event data is a JSON string; the task id is turned into a String by
                // appending "".
                GwUploadBean gwUploadBean = GsonUtils.GsonToBean((String) event.getData(), GwUploadBean.class);
                sendToGw(gwUploadBean.getData().getTaskID() + "");
                break;
        }
        // The base class sees every event, handled here or not, after this switch.
        super.receiveEvent(event);
    }

    public void resetItems() {
        // Header rows have no file to uncheck, so they are skipped; the full redraw then clears
        // every checkbox on screen.
        for (PicAndVedioBean file : mediaItems) {
            if (!file.isHeader)
                file.t.setChecked(false);
        }
        mSelectedFileList.clear();
        ll_send.setVisibility(View.GONE);
        mAdapter.notifyDataSetChanged();
    }
}
