/*
 * Starts PicSelectActivity for a result through a fluent builder. The builder writes its settings
 * into the SelectOptions singleton rather than into the intent, so the picker reads them from
 * there. Settings not set on a builder keep whatever an earlier builder or the defaults left.
 */
package com.zenbetro.filepicker;

import android.app.Activity;
import android.content.Intent;

import com.zenbetro.filepicker.activity.PicSelectActivity;

/**
 * 打开选择本地文件的界面：FilePicker.from(activity).chooseForBrowser().setMaxCount(n).setFileTypes(..).requestCode(c).start()
 */
public class FilePicker {
    private final Activity mActivity;

    private FilePicker(Activity activity) {
        this.mActivity = activity;
    }

    public static FilePicker from(Activity activity) {
        return new FilePicker(activity);
    }

    /** 为网页选择文件 */
    public Builder chooseForBrowser() {
        // Each Builder is an inner class, so start() can use the mActivity of the FilePicker it
        // came from.
        return new Builder();
    }

    public class Builder {
        /**
         * This is the same shared instance for every builder, so two pickers configured at once
         * overwrite each other's options.
         */
        private final SelectOptions options = SelectOptions.getInstance();

        public Builder setMaxCount(int maxCount) {
            options.maxCount = maxCount;
            return this;
        }

        public Builder setFileTypes(String... fileTypes) {
            options.fileTypes = fileTypes;
            return this;
        }

        public Builder requestCode(int requestCode) {
            options.requestCode = requestCode;
            return this;
        }

        public void start() {
            // Only the ispic flag travels in the intent, and requestCode is the one option used
            // here, as the result code.
            Intent intent = new Intent(mActivity, PicSelectActivity.class);
            intent.putExtra("ispic", true);
            mActivity.startActivityForResult(intent, options.requestCode);
        }
    }
}
