/*
 * Grid fragment listing the device's images or videos with date headers. onCreateView reads its
 * arguments, builds a four-column RecyclerView with a loading view and starts
 * EssMimeTypeCollection. That collection later calls onFileLoad on the main thread. Taps on the
 * picture open a preview. Other child taps toggle selection, which is kept in mSelectedFileList
 * and posted as a FileScanFragEvent for the hosting screen.
 */
package com.zenbetro.filepicker.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.zenbetro.filepicker.adapter.PicAndVedioAdapter;
import com.zenbetro.filepicker.bean.PicAndVedioBean;
import com.zenbetro.filepicker.loader.EssMimeTypeCollection;
import com.zenbetro.filepicker.model.EssFile;
import com.zenbetro.filepicker.model.FileScanFragEvent;
import com.zenbetro.filepicker.util.FileUtil;
import com.zenbetro.filepicker.util.FileUtils;
import com.gardevik.im.view.R;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 按类型（png 图片 / 其他为视频）列出本地媒体文件的网格，按日期分组；勾选通过 FileScanFragEvent 发出
 */
public class FileTypeListFragment extends Fragment implements BaseQuickAdapter.OnItemChildClickListener,
        EssMimeTypeCollection.EssMimeTypeCallbacks {
    /**
     * Argument keys for newInstance; onCreateView reads the values back with the same keys.
     */
    private static final String ARG_FileType = "ARG_FileType";
    private static final String ARG_IsSingle = "mIsSingle";
    private static final String ARG_MaxCount = "mMaxCount";
    private static final String ARG_SortType = "mSortType";
    private static final String ARG_Loader_Id = "ARG_Loader_Id";

    private String mFileType;
    private boolean mIsSingle;
    private int mMaxCount;
    private int mSortType;
    private int mLoaderId;
    /**
     * Holds the checked files in this fragment only; its size is what the maxCount limit is
     * checked against.
     */
    private final List<EssFile> mSelectedFileList = new ArrayList<>();
    /**
     * The list mixes header rows and file rows in display order. The adapter is given this same
     * list, so its positions index into it.
     */
    private final List<PicAndVedioBean> mediaItems = new ArrayList<>();
    private final EssMimeTypeCollection mMimeTypeCollection = new EssMimeTypeCollection();
    private PicAndVedioAdapter mAdapter;
    private RecyclerView mRecyclerView;

    public static FileTypeListFragment newInstance(String fileType, boolean isSingle, int maxCount, int sortType, int loaderId) {
        FileTypeListFragment fragment = new FileTypeListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_FileType, fileType);
        args.putBoolean(ARG_IsSingle, isSingle);
        args.putInt(ARG_MaxCount, maxCount);
        args.putInt(ARG_SortType, sortType);
        args.putInt(ARG_Loader_Id, loaderId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        mFileType = args.getString(ARG_FileType);
        mIsSingle = args.getBoolean(ARG_IsSingle);
        mMaxCount = args.getInt(ARG_MaxCount);
        mSortType = args.getInt(ARG_SortType);
        mLoaderId = args.getInt(ARG_Loader_Id);
        mRecyclerView = new RecyclerView(getActivity());
        mRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        mAdapter = new PicAndVedioAdapter(getActivity(), R.layout.item_pic_content, R.layout.item_pic_head, mediaItems);
        mAdapter.bindToRecyclerView(mRecyclerView);
        // The loading layout shows until onFileLoad fills the list; it is replaced by the empty
        // layout only when no file came back.
        mAdapter.setEmptyView(R.layout.loading_layout);
        mAdapter.setOnItemChildClickListener(this);
        // onCreate must come before load, because load reads the activity from the weak reference
        // that onCreate sets.
        mMimeTypeCollection.onCreate(getActivity(), this);
        mMimeTypeCollection.load(mFileType, mSortType, mLoaderId);
        return mRecyclerView;
    }

    @Override
    public void onFileLoad(List<EssFile> essFileList) {
        mediaItems.clear();
        String currentTime = null;
        for (EssFile essFile : essFileList) {
            String time = FileUtils.getDateTime(essFile.getAbsolutePath());
            // A header is added whenever the date differs from the previous file's date, so only
            // runs of equal dates share a header. Dates A, A, B, A give headers A, B and A again,
            // for example when sorting by name.
            if (!time.equals(currentTime)) {
                currentTime = time;
                mediaItems.add(new PicAndVedioBean(true, time, false));
            }
            mediaItems.add(new PicAndVedioBean(essFile, false, 0));
        }
        // The same list that was cleared and refilled is handed back, so the adapter sees the new
        // contents.
        mAdapter.setNewData(mediaItems);
        if (essFileList.isEmpty()) {
            mAdapter.setEmptyView(R.layout.empty_file_list);
        }
    }

    @Override
    public void onFileReset() {
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        // The tapped row's file is read through the adapter's data, so position must point to a
        // file row rather than a header.
        EssFile item = mAdapter.getData().get(position).t;
        if (view.getId() == R.id.iv_pic) {
            // Images open in PhotoShowActivity by path. Any other type is opened through FileUtil
            // with the file and its name, and the tap does not change selection.
            if ("png".equals(mFileType)) {
                Intent intent = new Intent(getActivity(), PhotoShowActivity.class);
                intent.putExtra("pathurl", item.getAbsolutePath());
                startActivity(intent);
            } else {
                FileUtil.openFileProvider7(getActivity(), item.getFile(), item.getName());
            }
            return;
        }
        // In multi mode, a tap on an unchecked file is refused once the cap is reached. With
        // maxCount 3 and 3 selected, a fourth tap only redraws the item and stays unchecked.
        if (!mIsSingle && !item.isChecked() && mSelectedFileList.size() >= mMaxCount) {
            mAdapter.notifyItemChanged(position, "");
            return;
        }
        // In single mode the tap always checks the file; in multi mode it flips the checked state.
        item.setChecked(mIsSingle || !item.isChecked());
        if (item.isChecked()) {
            mSelectedFileList.add(item);
        } else {
            mSelectedFileList.remove(item);
        }
        // The event carries the file and its new state so the host can track selections across
        // fragments.
        EventBus.getDefault().post(new FileScanFragEvent(item, item.isChecked()));
        // The empty payload asks for a partial refresh of this row rather than a full rebind.
        mAdapter.notifyItemChanged(position, "");
    }
}
