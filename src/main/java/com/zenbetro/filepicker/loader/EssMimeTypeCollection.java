/*
 * Queries MediaStore for image paths when the type is "png" and for video paths otherwise. The
 * query runs on a new thread and the result list is posted to the main looper through onFileLoad.
 * onCreate must come first, since load reads the activity from its weak reference.
 */
package com.zenbetro.filepicker.loader;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.zenbetro.filepicker.model.EssFile;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 从媒体库读出本机的图片（类型 "png"）或视频（其他类型），在主线程以 onFileLoad 返回存在的文件
 */
public class EssMimeTypeCollection {

    /**
     * A weak reference, so a pending load does not keep a finished activity in memory.
     */
    private WeakReference<Activity> mContext;
    private EssMimeTypeCallbacks mCallbacks;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public interface EssMimeTypeCallbacks {
        void onFileLoad(List<EssFile> essFileList);

        void onFileReset();
    }

    public void onCreate(Activity context, EssMimeTypeCallbacks callbacks) {
        mContext = new WeakReference<>(context);
        mCallbacks = callbacks;
    }

    /**
     * @param sortType 0 按修改时间从新到旧，其他按文件名
     * @param loaderId 同一界面中区分各次读取（此处不需要）
     */
    public void load(final String fileType, final int sortType, int loaderId) {
        // If onCreate was never called or the activity has been collected, load returns at once
        // and no callback ever fires.
        final Activity activity = mContext == null ? null : mContext.get();
        if (activity == null) {
            return;
        }
        // A new thread is started for every call, so overlapping loads can finish in either order.
        new Thread() {
            @Override
            public void run() {
                final List<EssFile> files = query(activity, fileType, sortType);
                // The result is posted to the main looper so the callbacks can touch views.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mCallbacks != null) {
                            mCallbacks.onFileLoad(files);
                        }
                    }
                });
            }
        }.start();
    }

    private List<EssFile> query(Activity activity, String fileType, int sortType) {
        List<EssFile> files = new ArrayList<>();
        Uri uri = "png".equals(fileType) ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                : MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        // A sortType of 0 sorts by modification time, newest first; any other value sorts by
        // display name, A to Z.
        String order = sortType == 0 ? MediaStore.MediaColumns.DATE_MODIFIED + " DESC"
                : MediaStore.MediaColumns.DISPLAY_NAME + " ASC";
        Cursor cursor = null;
        try {
            cursor = activity.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null,
                    null, order);
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(0);
                // Rows with a null path, or whose file no longer exists on disk, are skipped.
                if (path != null && new File(path).exists()) {
                    files.add(new EssFile(path));
                }
            }
        } catch (Exception e) {
            // Any exception ends the scan early and returns the files read so far. The cursor is
            // still closed in finally.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return files;
    }
}
