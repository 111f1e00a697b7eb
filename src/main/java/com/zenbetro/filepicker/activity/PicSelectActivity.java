/*
 * Opens a picture or video list fragment chosen by the "ispic" extra, which defaults to pictures,
 * and wires the header buttons. initFragment swaps a FileTypeListFragment into the content
 * container and then calls initView, which lets back close only this screen and close end all
 * activities.
 */
package com.zenbetro.filepicker.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.zenbetro.filepicker.util.AppManager;
import com.gardevik.im.view.R;

public class PicSelectActivity extends AppCompatActivity {
    public ImageView backImg;
    public ImageView closeImg;

    public FragmentManager fm;
    public FragmentTransaction tx;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The layout is set first because initFragment replaces into R.id.fragment_content and
        // initView looks up header views in it.
        setContentView(R.layout.activity_mypic);
        super.onCreate(savedInstanceState);
        initFragment(getIntent().getBooleanExtra("ispic",true));
    }

    public void initFragment(boolean ispic) {
        fm = getSupportFragmentManager();
        tx = fm.beginTransaction();
        if (ispic) {
            // Both branches pass the same options and differ only in file type and fragment tag.
            FileTypeListFragment mFragment = FileTypeListFragment.newInstance("png", false, 2, 3, 3);
            tx.replace(R.id.fragment_content, mFragment, "pic");
            tx.commit();
        } else {
            FileTypeListFragment mFragment = FileTypeListFragment.newInstance("avi", false, 2, 3, 3);
            tx.replace(R.id.fragment_content, mFragment, "video");
            tx.commit();
        }
        initView();
    }

    public void initView(){
        backImg = (ImageView) findViewById(R.id.head_back);
        closeImg = (ImageView) findViewById(R.id.head_close);
        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back finishes only this activity.
                finish();
            }
        });
        closeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Close ends every activity through AppManager.finishAllActivity.
                AppManager.finishAllActivity();
            }
        });
    }
}
