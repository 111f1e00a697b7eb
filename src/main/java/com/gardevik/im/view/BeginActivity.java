/*
 * Launch entry that immediately starts StartActivity and finishes, then, for share intents, turns
 * shared content URIs into files for DataService. A single EXTRA_STREAM URI is tried first; if
 * anything in that path throws, the extra is read again as a URI list. The resulting list replaces
 * DataService's share files, and a sticky event with code 12 is posted through EventBusUtil.
 */
package com.gardevik.im.view;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;

import com.zenbetro.filepicker.bean.Event;
import com.zenbetro.filepicker.util.DataService;
import com.zenbetro.filepicker.util.EventBusUtil;
import com.zenbetro.filepicker.util.FileUtils;
import com.socks.library.KLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BeginActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Intent intent = new Intent(BeginActivity.this, StartActivity.class);
        startActivity(intent);
        // finish only marks the activity to close, so getShareFile still runs and getIntent still
        // returns the launch intent.
        finish();
        getShareFile();
    }

    public void getShareFile() {
        Intent itnIn = getIntent();
        Bundle extras = itnIn.getExtras();
        String action = itnIn.getAction();
        // Any other action only starts StartActivity.
        if (Intent.ACTION_SEND.equals(action) || Intent.ACTION_SEND_MULTIPLE.equals(action) ) {
            if (extras != null) {
                if (extras.containsKey(Intent.EXTRA_STREAM)) {
                    try {
                        // Any exception from here to the event post, for either action, falls into
                        // the multi-file branch below.
                        Uri uri = (Uri) extras.getParcelable(Intent.EXTRA_STREAM);
                        String file_path = FileUtils.getRealPathFromURI(BeginActivity.this, uri);
                        KLog.e(file_path);
                        List<File> files = new ArrayList<>();
                        files.add(new File(file_path));
                        // Clearing first means the new files replace any earlier share rather than
                        // adding to it.
                        DataService.getShareFiles().clear();
                        DataService.setShareFiles(files);
                        // Sticky, so subscribers that register after this post still receive the
                        // event.
                        EventBusUtil.sendStickyEvent(new Event(12));
                    } catch (Exception e) {
                        KLog.e(e.getMessage() + e.toString());
                    /*多个文件*/
                        List<Uri> uriList = itnIn.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                        // No list means nothing is stored and no event is posted.
                        if (uriList == null) return;
                        List<File> files = new ArrayList<>();
                        for(Uri uri:uriList){
                            String file_path = FileUtils.getRealPathFromURI(BeginActivity.this,uri);
                            files.add(new File(file_path));
                        }
                        DataService.getShareFiles().clear();
                        DataService.setShareFiles(files);
                        EventBusUtil.sendStickyEvent(new Event(12));
                        KLog.e(uriList.size());
                    }
                }
            }
        }
    }

}
