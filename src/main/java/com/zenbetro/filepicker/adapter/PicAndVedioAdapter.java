/*
 * Binds a sectioned list of pictures and videos in which header rows show their header text and
 * item rows show an EssFile thumbnail with a checkbox. Files ending in jpeg, png or jpg hide the
 * video overlay, and every other extension shows it with a duration. Taps on the checkbox and on
 * the image are registered as child clicks for the adapter's listener to handle. Each row's
 * checked state is read from EssFile.isChecked on every bind.
 */
package com.zenbetro.filepicker.adapter;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseSectionQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zenbetro.filepicker.bean.PicAndVedioBean;
import com.zenbetro.filepicker.model.EssFile;
import com.zenbetro.filepicker.util.FileUtil;
import com.zenbetro.filepicker.util.FileUtils;
import com.zenbetro.filepicker.util.SystemUtil;
import com.gardevik.im.view.R;

import java.util.List;

public class PicAndVedioAdapter extends BaseSectionQuickAdapter<PicAndVedioBean, BaseViewHolder> {
    public boolean isSelect = false;
    public Context context;
    MediaPlayer meidaPlayer = new MediaPlayer();

    /**
     * This constructor leaves context null; binding itself uses the base adapter's mContext.
     */
    public PicAndVedioAdapter(int layoutResId, int sectionHeadResId, List data) {
        super(layoutResId, sectionHeadResId, data);
    }

    public PicAndVedioAdapter(Context context, int layoutResId, int sectionHeadResId, List data) {
        super(layoutResId, sectionHeadResId, data);
        this.context = context;
    }

    @Override
    protected void convertHead(BaseViewHolder helper, PicAndVedioBean item) {
        helper.setText(R.id.tv_head, item.header);
    }

    @Override
    protected void convert(BaseViewHolder helper, final PicAndVedioBean item) {
        // Each non-header row wraps an EssFile in the bean's t field.
        final EssFile picItem = item.t;
        final CheckBox checkBox = helper.getView(R.id.cb_pic);
        // Enlarges the checkbox's touch area by 350dp, converted to pixels.
        SystemUtil.expandViewTouchDelegate(checkBox,
                SystemUtil.dp2px(mContext, 350)
        );
        ImageView picImageView = helper.getView(R.id.iv_pic);
        LinearLayout video_layout = helper.getView(R.id.video_layout);
        TextView tv_time = helper.getView(R.id.tv_time);
        // The extension is lowercased so upper-case names match the image cases.
        String fileNameExtension = FileUtils.getExtension(picItem.getName()).toLowerCase();
        switch (fileNameExtension) {
            case "jpeg":
            case "png":
            case "jpg":
                video_layout.setVisibility(View.GONE);
                break;
            default:
               // Any extension other than the three image types is treated as a video: the
               // duration from FileUtil.getLocalVideoDuration is divided by 1000, then formatted
               // by FileUtil.getTime.
               tv_time.setText(FileUtil.getTime(FileUtil.getLocalVideoDuration(picItem.getAbsolutePath())/1000));
                video_layout.setVisibility(View.VISIBLE);
                break;
        }
        // The placeholder shows while Glide loads the file from its absolute path.
        Glide.with(mContext).load(picItem.getAbsolutePath()).placeholder(R.drawable.ic_tencent_default).into(picImageView);
        helper.addOnClickListener(R.id.cb_pic);
       // Set on every bind, because recycled holders would otherwise keep the previous row's check
       // state.
       checkBox.setChecked(picItem.isChecked());
        // Image taps come through the same child-click listener as checkbox taps, so the handler
        // has to tell them apart by view id.
        helper.addOnClickListener(R.id.iv_pic);
    }

    /**
     * Stores the flag in isSelect; the bind methods here do not consult it.
     */
    public void setSelect(boolean select) {
        isSelect = select;
    }
}
