/*
 * Shows one local image full screen: Glide loads the path from the pathurl extra, and the close
 * button finishes the screen.
 */
package com.zenbetro.filepicker.activity;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.gardevik.im.base.BaseActivity;
import com.gardevik.im.view.R;

/**
 * 本地图片预览（extra pathurl 为图片路径）
 */
public class PhotoShowActivity extends BaseActivity {

    @Override
    protected int getLayout() {
        return R.layout.activity_photo_show;
    }

    @Override
    protected void initEventAndData() {
        initTitlebar(this, "图片预览");
        findViewById(R.id.head_close).setOnClickListener(v -> finish());
        ImageView imageView = (ImageView) findViewById(R.id.iv_photo);
        // The path is handed to Glide as a string, and Glide's own loading handles a missing or
        // null extra.
        Glide.with(this).load(getIntent().getStringExtra("pathurl")).into(imageView);
    }
}
