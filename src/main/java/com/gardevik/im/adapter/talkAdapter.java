/*
 * Binds chat-message rows to a list. Each entry of mDataList is a map whose "content" string
 * carries tag markers such as [ekimg], [eksound], [ekfile] or [ekmdir], next to status keys such
 * as bar, bar_size, cancelsend, fileState and fileid. getView inflates or reuses a row and caches
 * its views in a ViewCache, then shows one of the text, image, voice or file layouts. It also
 * attaches click, long-click and touch listeners that re-read the map by position when they fire
 * and forward the result to mDownloadListener. Transfer state is shared with TalkActivity and the
 * upload and download services, all looked up by name through ActivityManagerUtil: the adapter
 * writes the newest row's views into TalkActivity's arrays and calls their cancel methods.
 * recycleList and onDestroy recycle the cached scaleBitmap entries and empty the list; onDestroy
 * also nulls the fields, so the adapter cannot bind rows afterwards.
 */
package com.gardevik.im.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gardevik.im.bean.Constants;
import com.gardevik.im.bean.ViewCache;
import com.gardevik.im.service.DownloadService;
import com.gardevik.im.service.ImageLoaderCallback;
import com.gardevik.im.service.OnClickListeners;
import com.gardevik.im.service.OnLongClickListeners;
import com.gardevik.im.service.UploadService;
import com.gardevik.im.util.ActivityManagerUtil;
import com.gardevik.im.util.DialogUtil;
import com.gardevik.im.util.FaceUtil;
import com.gardevik.im.util.LogUtils;
import com.gardevik.im.util.RecorderUtil;
import com.gardevik.im.util.UpdateUI;
import com.gardevik.im.util.Util;
import com.gardevik.im.view.R;
import com.gardevik.im.view.TalkActivity;
import com.socks.library.KLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 会话消息适配器
 */
public class talkAdapter extends BaseAdapter {

    /**
     * Used as an Activity in practice: getView casts it to Activity for display metrics, padding
     * and dialogs, so any other Context kind fails with ClassCastException once a chat row with a
     * progress bar is bound or a file dialog is shown.
     */
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    /**
     * Layout resource inflated for each new row; onDestroy sets it back to 0.
     */
    private int mlayoutId;
    /**
     * Reset to null at the start of each getView call and again in onDestroy.
     */
    public Button mDeleteButton;

    // 存放数据的List
    public List<Map<String, Object>> mDataList = new ArrayList<Map<String, Object>>();

    // 存放组件id的List
    private List<Integer> mViewIds = new ArrayList<Integer>();
    private ImageView mDeleteimg, mShortcut_list_imageView, shortcut_list_imageView_del;
    /**
     * Chat mode read in getView. 0 marks a one-to-one chat and keeps sender names hidden. The
     * default -1 from the four-argument constructor, like any value other than 0, makes incoming
     * messages show the sender name as in a group chat.
     */
    private int mTalkType = -1;

    // 长按文字后抬起时是否拦截触摸事件
    private boolean upReturn = false;

    FrameLayout layout;

    /**
     * Keeps the caller's list object itself, not a copy. addList, recycleList and onDestroy
     * therefore change the caller's list, and the caller's own edits appear after the next
     * notifyDataSetChanged. mTalkType stays -1, so rows are bound as group-chat rows.
     */
    public talkAdapter(Context context, int layoutId, List<Integer> viewIds, List<Map<String, Object>> dataList) {
        this.mContext = context;
        this.mLayoutInflater = LayoutInflater.from(context);
        this.mlayoutId = layoutId;
        this.mViewIds = viewIds;
        this.mDataList = dataList;
    }

    /**
     * Same as the other constructor but also records the chat type; pass 0 for a one-to-one chat
     * so sender names stay hidden.
     */
    public talkAdapter(Context context, int layoutId, List<Integer> viewIds, List<Map<String, Object>> dataList, int type) {
        this.mContext = context;
        this.mLayoutInflater = LayoutInflater.from(context);
        this.mlayoutId = layoutId;
        this.mViewIds = viewIds;
        this.mDataList = dataList;
        this.mTalkType = type;
    }

    /**
     * 图片点击事件
     */
    private OnClickListeners mListener;

    public void setImageViewListener(OnClickListeners listener) {
        this.mListener = listener;
    }

    /**
     * 按钮点击事件
     */
    private OnClickListeners mDownloadListener;

    /**
     * Every click and long-click handler attached in getView calls this listener without a null
     * check, so it must be set before the user can tap a row, or the tap throws
     * NullPointerException. It is called either with a position, a progress bar, an image view and
     * the animation view, or with a string (a command such as "onDelete", a folder key or plain
     * message text) and a position.
     */
    public void setDownloadListener(OnClickListeners downloadListener) {
        this.mDownloadListener = downloadListener;
    }

    /**
     * 图片加载回调
     */
    private ImageLoaderCallback mImageLoaderCallback;

    public void setImageLoadedListener(ImageLoaderCallback imageLoaderCallback) {
        this.mImageLoaderCallback = imageLoaderCallback;
    }

    /**
     * 长按点击事件监听
     */
    private OnLongClickListeners mOnLongClickListeners;

    public void setOnLongClickListeners(OnLongClickListeners onLongClickListeners) {
        this.mOnLongClickListeners = onLongClickListeners;
    }

    /**
     * Appends to the shared list; the row appears only after notifyDataSetChanged. The map must
     * carry at least "content", "talkdate" and "name", which getView reads with toString and no
     * null check.
     */
    public void addList(Map<String, Object> map) {

        this.mDataList.add(map);
    }

    /**
     * 适配器默认方法，获取数据长度
     */
    public int getCount() {
        // Counts the shared list. After onDestroy sets mDataList to null this throws, so the list
        // view must stop using the adapter before onDestroy runs.
        return mDataList.size();
    }

    public Object getItem(int position) {
        // Returns the position boxed as an Integer, not the message map; callers that need the row
        // data index mDataList themselves.
        return position;
    }

    public long getItemId(int position) {
        // Row ids are plain positions, so an id moves to another message when entries are inserted
        // or removed before it.
        return position;
    }

    /**
     * Listeners fire long after binding, and by then the list may have shrunk or been cleared (for
     * example by recycleList), so each handler checks its captured position here first. Returns
     * true when the list is null or position >= size, e.g. size 5 and position 5; negative
     * positions are not checked.
     */
    private boolean isIndexOutOfBounds(int position) {
        if ((mDataList == null) || (mDataList.size() <= position)) {
            return true;
        }
        return false;
    }

    /**
     * Classifies a message by whether the opening marker appears anywhere in it; null gives false.
     * getView tests image, voice, file and folder in that order, so content holding several
     * markers takes the first match.
     */
    private boolean isImgMsg(String msg) {
        if ((msg != null) && (msg.contains("[ekimg]"))) {
            return true;
        }
        return false;
    }

    /**
     * Tests the opening [eksound] marker, while the click handlers route voice taps by the closing
     * [/eksound] marker, so content carrying only one of the two is laid out and clicked by
     * different rules.
     */
    private boolean isVoiceMsg(String msg) {
        if ((msg != null) && (msg.contains("[eksound]"))) {
            return true;
        }
        return false;
    }

    /**
     * Opening-marker test for file messages; the content-text click handlers instead look for the
     * closing [/ekfile] marker.
     */
    private boolean isFileMsg(String msg) {
        if ((msg != null) && (msg.contains("[ekfile]"))) {
            return true;
        }
        return false;
    }

    /**
     * Folder messages are classed by the opening [ekmdir] marker and share the file layout when
     * shown.
     */
    private boolean isFolderMsg(String msg) {
        if ((msg != null) && (msg.contains("[ekmdir]"))) {
            return true;
        }
        return false;
    }

    /**
     * 适配器默认方法，getView在此编码
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Cleared on each bind so no view from a previously bound row remains in these fields.
        mDeleteimg = null;
        mDeleteButton = null;
        ViewCache viewCache;
        View itemView = convertView;

        // 当第一次加载，缓存中无数据时，进行初始化设置
        if (convertView == null) {

            // A fresh row gets its views collected once into a ViewCache that is stored as the
            // row's tag; recycled rows reuse that cache, so its order must match mViewIds for
            // every row.
            itemView = mLayoutInflater.inflate(mlayoutId, null);

            viewCache = new ViewCache(itemView);
            // 通过遍历，将每一行的每个组件都保存在viewCache里面
            for (int i : mViewIds) {

                // Ids missing from the inflated layout give null and are skipped without affecting
                // the other entries.
                View v = itemView.findViewById(i);
                // Matching uses the exact runtime simple class name, so only plain ImageView,
                // TextView and Button instances are cached and subclasses are skipped. getView
                // later reads cached views by index (text 0 time, 1 name, 2 message; image 0 to 2;
                // button 0), so a skipped view shifts every later index of its kind.
                if ((v != null) && ("ImageView".equals(v.getClass().getSimpleName()))) {
                    viewCache.addImageViews((ImageView) v);
                } else if ((v != null) && ("TextView".equals(v.getClass().getSimpleName()))) {
                    viewCache.addTextViews((TextView) v);
                } else if ((v != null) && ("Button".equals(v.getClass().getSimpleName()))) {
                    viewCache.addButtons((Button) v);
                }
            }

            // The tag lets a recycled convertView hand back the same cache without repeating
            // findViewById.
            itemView.setTag(viewCache);
        } else {
            // Assumes every convertView came from this adapter and carries a ViewCache tag.
            viewCache = (ViewCache) itemView.getTag();
        }

        // Detects the settings-list layout by the id of the first cached text view. Those rows are
        // styled by setTextSizeAndBackground, with cached image views 0 and 1 as head and arrow
        // icons and the title's parent LinearLayout as the row background; binding then continues
        // into the chat-row code.
        if ((viewCache.getTextViews().size() > 0) && (((TextView) viewCache.getTextViews().get(0)).getId() == R.id.more_list_textView_title)) {
            TextView textView = (TextView) viewCache.getTextViews().get(0);
            View more_list_line = (View) itemView.findViewById(R.id.more_list_line);
            setTextSizeAndBackground(more_list_line, position, textView, (ImageView) viewCache.getImageViews().get(0),
                    (ImageView) viewCache.getImageViews().get(1), (LinearLayout) textView.getParent());
        }

        // Looked up directly rather than from the cache. The chat blocks below run only when
        // talk_list_imageview and progressBar (or the content text view) exist, and then expect
        // the other views found here to exist as well.
        final Button receButton = (Button) itemView.findViewById(R.id.talk_list_newfile);
        final Button talk_list_cancelsend = (Button) itemView.findViewById(R.id.talk_list_cancelsend);
        final ImageView talk_list_imageview = (ImageView) itemView.findViewById(R.id.talk_list_imageview);
        final ImageView talk_list_voiceanim = (ImageView) itemView.findViewById(R.id.talk_list_voiceanim);
        final ProgressBar progressBar = (ProgressBar) itemView.findViewById(R.id.talk_list_progressbar);
        final ProgressBar voice_progressBar = (ProgressBar) itemView.findViewById(R.id.talk_progressBar);
        TextView talk_list_textView_content = (TextView) itemView.findViewById(R.id.talk_list_textView_content);

        {
            // 播放语音显示动画
            if (null != talk_list_voiceanim) {
                if ((null != mDataList.get(position).get("isplay"))
                        && (Boolean.parseBoolean(mDataList.get(position).get("isplay").toString()))) {
                    // Shows the playback animation while "isplay" parses as true
                    // (case-insensitive, Boolean or string); absent or any other value hides it,
                    // so a recycled row does not keep another message's animation running.
                    talk_list_voiceanim.setVisibility(View.VISIBLE);
                } else {
                    talk_list_voiceanim.setVisibility(View.GONE);
                }
            }

            if ((null != talk_list_imageview) && (null != progressBar)) {

                // The voice spinner's parent is the container whose gravity and padding depend on
                // who sent the message; the voice spinner must exist whenever the image view and
                // progress bar do.
                final LinearLayout voiceLayout = (LinearLayout) voice_progressBar.getParent();

                // 获得屏幕参数：主要是分辨率（像素）
                DisplayMetrics dm = new DisplayMetrics();
                ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);

                if ((null != mDataList.get(position).get("isoneself"))
                        && (Boolean.parseBoolean(mDataList.get(position).get("isoneself").toString()))) {
                    // Own messages align right. On screens taller than 1000 pixels the call passes
                    // 0, 10, 240, otherwise 0, 10, 200; a 1920-pixel-high screen, for example,
                    // takes the 240 branch.
                    voiceLayout.setGravity(Gravity.RIGHT | Gravity.TOP);

                    if (dm.heightPixels > 1000) {
                        RecorderUtil.setPadding((Activity) mContext, voiceLayout, 0, 10, 240);
                    } else {
                        RecorderUtil.setPadding((Activity) mContext, voiceLayout, 0, 10, 200);
                    }

                } else {
                    // Incoming messages align left, with 310 in the first padding argument on
                    // screens taller than 1000 pixels and 190 otherwise.
                    voiceLayout.setGravity(Gravity.LEFT | Gravity.TOP);

                    RecorderUtil.setPadding(
                            (Activity) mContext, voiceLayout, 190, 10, 0);

                    if (dm.heightPixels > 1000) {
                        RecorderUtil.setPadding(
                                (Activity) mContext, voiceLayout, 310, 10, 0);
                    } else {
                        RecorderUtil.setPadding(
                                (Activity) mContext, voiceLayout, 190, 10, 0);
                    }
                }

                // 根据bar判断是否显示进度条
                if ((null != mDataList.get(position).get("bar"))
                        && (Integer.parseInt(mDataList.get(position).get("bar").toString()) == 0)) {

                    // A "bar" of 0 marks a running transfer. Voice content (closing [/eksound]
                    // marker present) shows the small voice spinner and hides the bar; other
                    // content shows the horizontal bar. Any other bar value, or none, resets
                    // progress and hides both.
                    if ((null != mDataList.get(position).get("content")) && (mDataList.get(position).get("content").toString().indexOf("[/eksound]") != -1)) {
                        KLog.e("语音下载进度框，隐藏");
                        voice_progressBar.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);

                    } else {
                        voice_progressBar.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);

                        // The bar's maximum is taken from TalkActivity's mProgressBarMaxs at the
                        // same position, so that array must be at least as long as the message
                        // list; without a registered TalkActivity the bar keeps whatever maximum
                        // the recycled view had.
                        TalkActivity talkActivity = (TalkActivity) ActivityManagerUtil
                                .getObject("TalkActivity");
                        if (talkActivity != null) {
                            int maxSize = talkActivity.mProgressBarMaxs[position];
                            progressBar.setMax(maxSize);
                        }

                        // "bar_size" is the current progress and must parse as an int whenever bar
                        // is 0, or parseInt throws. Example: maximum 2048 and bar_size 512 draws a
                        // quarter-full bar.
                        progressBar.setProgress(Integer.parseInt(mDataList
                                .get(position).get("bar_size").toString()));

                    }
                } else {
                    // Progress is reset before hiding so a recycled view never briefly shows
                    // another message's progress when it becomes visible again.
                    progressBar.setProgress(0);

                    voice_progressBar.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                }

                // Each listener captures the final position and this row's views and re-reads the
                // map when tapped, so it sees the latest state; rebinding a recycled row replaces
                // the previous row's listeners.
                talk_list_imageview.setOnClickListener(new OnClickListener() {

                    public void onClick(View v) {

                        if (isIndexOutOfBounds(position)) {
                            return;
                        }

                        KLog.e("点击了图片");
                        /**
                         * 判断是否是语音信息
                         */
                        if ((null != mDataList.get(position).get("content")) && (mDataList.get(position).get("content").toString().indexOf("[/eksound]") != -1)) {

                            // Voice content hands the voice spinner to the listener so its
                            // download or playback progress appears there; other content gets the
                            // horizontal bar.
                            mDownloadListener.OnClick(position, voice_progressBar,
                                    talk_list_imageview, talk_list_voiceanim);
                            return;

                        } else {

                            mDownloadListener.OnClick(position, progressBar,
                                    talk_list_imageview, talk_list_voiceanim);
                            return;
                        }
                    }
                });

                ((LinearLayout) talk_list_imageview.getParent())
                        .setOnClickListener(new OnClickListener() {
                            // Same routing for taps on the image's container, so the padding
                            // around the thumbnail responds like the image itself.
                            public void onClick(View v) {

                                if (isIndexOutOfBounds(position)) {
                                    return;
                                }

                                /**
                                 * 判断是否是语音信息
                                 */
                                if ((null != mDataList.get(position).get("content"))
                                        && (mDataList.get(position).get("content").toString().indexOf("[/eksound]") != -1)) {

                                    mDownloadListener.OnClick(position, voice_progressBar,
                                            talk_list_imageview, talk_list_voiceanim);
                                    return;

                                } else {

                                    mDownloadListener.OnClick(position, progressBar,
                                            talk_list_imageview, talk_list_voiceanim);
                                    return;
                                }
                            }
                        });

                // The row's button serves three kinds: [ekfile] toggles a download, [ekmdir] sends
                // a folder key, and anything else is forwarded like an image tap.
                receButton.setOnClickListener(new OnClickListener() {

                    public void onClick(View v) {

                        if (isIndexOutOfBounds(position)) {
                            return;
                        }

                        if ((null != mDataList.get(position).get("content")) && (mDataList.get(position).get("content").toString().contains(
                                "[ekfile]"))) {

                            // "fileSize" must be a numeric string for file messages; parseLong
                            // throws on anything else.
                            long fileSize = Long.parseLong(mDataList.get(position)
                                    .get("fileSize").toString());
                            // The limit is 100 * 1024 * 1024 = 104,857,600 bytes; the int product
                            // fits and is widened for the long comparison. A file of exactly
                            // 104,857,600 bytes is already refused.
                            if (fileSize < 100 * 1024 * 1024) {
                                progressBar.setProgress(0);
                                progressBar.setVisibility(View.GONE);

                                // The toggle state lives in the button label, compared with the
                                // localized receivefile and updateCancel strings. Any other label
                                // makes the tap do nothing beyond hiding the bar.
                                String btnText = receButton.getText().toString();
                                if (btnText.equals(mContext.getString(R.string.receivefile))) {

                                    // The map is marked as downloading before the listener runs,
                                    // so a rebind during the download shows the bar and the cancel
                                    // label, which getView derives from "bar".
                                    mDataList.get(position).put("bar", 0);// 0为显示进度条

                                    mDataList.get(position).put("bar_size", 0);

                                    receButton.setText(mContext
                                            .getString(R.string.updateCancel));

                                    // The listener receives this row's horizontal bar to report
                                    // download progress into.
                                    mDownloadListener.OnClick(position, progressBar,
                                            talk_list_imageview, talk_list_voiceanim);

                                } else if (btnText.equals(mContext
                                        .getString(R.string.updateCancel))) {
                                    // Cancelling resets the map first, so a rebind shows the idle
                                    // state whatever the services do.
                                    mDataList.get(position).put("bar", 8);// 8为隐藏进度条

                                    mDataList.get(position).put("bar_size", 0);

                                    // Used directly without a null check, so TalkActivity must be
                                    // registered under "TalkActivity" whenever a download is
                                    // cancelled from here.
                                    TalkActivity talkActivity = (TalkActivity) ActivityManagerUtil
                                            .getObject("TalkActivity");

                                    // The label reverts and the download service is asked to
                                    // cancel only when TalkActivity holds a progress bar at this
                                    // position; otherwise only the map is reset.
                                    if (talkActivity.mProgressBars[position] != null) {
                                        receButton.setText(mContext
                                                .getString(R.string.receivefile));

                                        // 取消单个条目下载
                                        DownloadService downloadService = (DownloadService) ActivityManagerUtil
                                                .getObject("DownloadService");
                                        // A missing download service leaves the download itself
                                        // running, though the row already shows the idle state.
                                        if (downloadService != null) {
                                            downloadService.cancelItemDownload(position);
                                        }
                                    }
                                }

                            } else {
                                // Files at or over the limit never reach the listener; the user
                                // sees only the maxDownloadFileSize dialog.
                                DialogUtil.showAuthorityDialog(
                                        (Activity) mContext,
                                        mContext.getString(R.string.maxDownloadFileSize)
                                );
                            }

                        } else if ((null != mDataList.get(position).get("content")) && (mDataList.get(position).get("content").toString().contains(
                                "[ekmdir]"))) {

                            // Folder rows need a "packid". The listener gets one string joining
                            // marker, id and content: packid 42 with content
                            // "[ekmdir]docs[/ekmdir]" gives "[ekmdir]42:[ekmdir]docs[/ekmdir]".
                            String contentId = mDataList.get(position).get("packid").toString();

                            mDownloadListener.OnClick("[ekmdir]" + contentId + ":" +
                                    mDataList.get(position).get("content").toString(), position);

                        } else {
                            // Content with neither marker, such as image or voice, is forwarded
                            // with the horizontal bar.
                            mDownloadListener.OnClick(position, progressBar,
                                    talk_list_imageview, talk_list_voiceanim);
                            return;
                        }
                    }
                });

                // 取消发送按钮显示设置
                if ((null != mDataList.get(position).get("cancelsend"))
                        && (Integer.parseInt(mDataList.get(position).get("cancelsend")
                        .toString()) == 0)) {
                    // A "cancelsend" of 0 shows the cancel-send button; absent or any other value
                    // hides it.
                    talk_list_cancelsend.setVisibility(View.VISIBLE);
                } else {
                    talk_list_cancelsend.setVisibility(View.GONE);
                }

                talk_list_cancelsend.setOnClickListener(new OnClickListener() {

                    public void onClick(View v) {

                        if (isIndexOutOfBounds(position)) {
                            return;
                        }

                        // Only file messages can be cancelled here; a tap on any other content
                        // does nothing.
                        if ((null != mDataList.get(position).get("content")) && (mDataList.get(position).get("content").toString().contains("[ekfile]"))) {

                            // The map is updated before the views so a later rebind keeps the bar,
                            // progress and cancel button hidden even if these views are reused for
                            // another message.
                            mDataList.get(position).put("bar", 8);// 8为隐藏进度条

                            mDataList.get(position).put("bar_size", 0);

                            mDataList.get(position).put("cancelsend", 8);

                            progressBar.setProgress(0);
                            progressBar.setVisibility(View.GONE);
                            talk_list_cancelsend.setVisibility(View.GONE);

                            TalkActivity talkActivity = (TalkActivity) ActivityManagerUtil
                                    .getObject("TalkActivity");
                            if (talkActivity != null) {
                                // Cancels in both the upload service (when one is registered) and
                                // TalkActivity, but only when TalkActivity holds a progress bar at
                                // this position.
                                if (talkActivity.mProgressBars[position] != null) {

                                    // 取消单个条目上传
                                    UploadService uploadService = (UploadService) ActivityManagerUtil
                                            .getObject("UploadService");
                                    if (uploadService != null) {
                                        uploadService.cancelItemUpload(position);
                                    }

                                    talkActivity.cancelItemUpload(position);
                                }
                            }

                        }
                    }
                });

                // Only the last row writes its views into TalkActivity's arrays, indexed by
                // position, so TalkActivity can reach the newest message's bar. Voice rows also
                // store the image and animation views; other rows store just the bar. The arrays
                // must have room for index size - 1.
                if (position == mDataList.size() - 1) {// 添加最新进度条使用的进度条
                    if (((TalkActivity) ActivityManagerUtil
                            .getObject("TalkActivity")) != null) {
                        // Voice content is detected by the closing [/eksound] marker, matching the
                        // click routing above.
                        if ((null != mDataList.get(position).get("content"))
                                && (mDataList.get(position).get("content").toString()
                                .indexOf("[/eksound]") != -1)) {
                            ((TalkActivity) ActivityManagerUtil
                                    .getObject("TalkActivity")).mProgressBars[position] = voice_progressBar;
                            ((TalkActivity) ActivityManagerUtil.getObject("TalkActivity")).mTalk_list_imageviews[position] = talk_list_imageview;
                            ((TalkActivity) ActivityManagerUtil.getObject("TalkActivity")).mTalk_list_voiceanims[position] = talk_list_voiceanim;
                        } else {
                            ((TalkActivity) ActivityManagerUtil
                                    .getObject("TalkActivity")).mProgressBars[position] = progressBar;
                        }
                    }
                }
            }
        }

        {
            // The content-text listeners below split by tag: a long press on the bubble container
            // asks to delete image messages only, while the text view itself separates plain text
            // from tagged content.
            if (talk_list_textView_content != null) {

                ((LinearLayout) talk_list_textView_content.getParent()).setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // Reads "content" with no null check, so every row reaching here must have
                        // non-null content.
                        if (mDataList.get(position).get("content").toString().contains("[ekimg]")) {
                            mDownloadListener.OnClick("onDelete", position);
                        }
                        return true;
                    }

                });

                // Works with the long-click listener below: after a long press upReturn is true,
                // so returning it on ACTION_UP consumes the release and keeps the click listener
                // from also firing. ACTION_DOWN clears the flag for the next gesture. The flag is
                // one field shared by all rows.
                talk_list_textView_content.setOnTouchListener(new OnTouchListener() {

                    public boolean onTouch(View v, MotionEvent event) {

                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            return upReturn;
                        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            upReturn = false;
                        }
                        return false;
                    }
                });

                talk_list_textView_content.setOnLongClickListener(new OnLongClickListener() {

                    public boolean onLongClick(View v) {

                        // A stale position still sets upReturn, so the finger's release is
                        // consumed even though nothing is sent.
                        if (isIndexOutOfBounds(position)) {
                            upReturn = true;
                            return true;
                        }

                        // Plain text (none of the four opening markers) is passed to the listener
                        // as the content string itself with the position; tagged content sends
                        // "onDelete" instead.
                        if (((null != mDataList.get(position).get("content")) && (mDataList.get(position).get("content").toString().indexOf("[ekimg]") == -1))
                                && (mDataList.get(position).get("content").toString().indexOf("[eksound]") == -1)
                                && (mDataList.get(position).get("content").toString().indexOf("[ekfile]") == -1)
                                && (mDataList.get(position).get("content").toString().indexOf("[ekmdir]") == -1)) {
                            mDownloadListener.OnClick(mDataList.get(position)
                                    .get("content").toString(), position);
                        } else if ((mDataList.get(position).get("content").toString().indexOf("[ekimg]") != -1)
                                || (mDataList.get(position).get("content").toString().indexOf("[eksound]") != -1)
                                || (mDataList.get(position).get("content").toString().indexOf("[ekfile]") != -1)
                                || (mDataList.get(position).get("content").toString().indexOf("[ekmdir]") != -1)) {
                            mDownloadListener.OnClick("onDelete", position);
                        }

                        // Set after dispatch so the ACTION_UP ending this press returns true and
                        // no click follows.
                        upReturn = true;
                        return true;
                    }
                });

                if ((talk_list_textView_content != null)
                        && (progressBar != null)) {

                    // Tap on the message text: voice goes to the voice spinner, closing [/ekfile]
                    // runs the file flow (open, download or cancel), closing [/ekimg] goes to the
                    // image handler, and other text does nothing.
                    talk_list_textView_content
                            .setOnClickListener(new OnClickListener() {

                                public void onClick(View v) {

                                    if (isIndexOutOfBounds(position)) {
                                        return;
                                    }

                                    /**
                                     * 判断是否是语音信息
                                     */
                                    if ((null != mDataList.get(position).get(
                                            "content"))
                                            && (mDataList.get(position)
                                            .get("content").toString()
                                            .indexOf("[/eksound]") != -1)) {

                                        mDownloadListener.OnClick(position,
                                                voice_progressBar,
                                                talk_list_imageview,
                                                talk_list_voiceanim);
                                        return;

                                    } else if ((null != mDataList.get(position)
                                            .get("content"))
                                            && (mDataList.get(position)
                                            .get("content").toString()
                                            .indexOf("[/ekfile]") != -1)) {

                                        // "fileSize" must be present and numeric for file content;
                                        // the same 104,857,600-byte limit as the row button
                                        // applies.
                                        long fileSize = Long.parseLong(mDataList
                                                .get(position).get("fileSize")
                                                .toString());
                                        if (fileSize < 100 * 1024 * 1024) {

                                            File file = new File(mDataList
                                                    .get(position)
                                                    .get("filepath").toString());
                                            // A missing local file with fileid 0 shows the
                                            // theFileDeleted dialog and stops. fileid is parsed
                                            // only when the file is missing, so it must be present
                                            // then; an existing file or a nonzero fileid
                                            // continues.
                                            if (!file.exists()
                                                    && Integer.parseInt(mDataList
                                                    .get(position)
                                                    .get("fileid")
                                                    .toString()) == 0) {
                                                DialogUtil
                                                        .showAuthorityDialog(
                                                                (Activity) mContext,
                                                                mContext.getString(R.string.theFileDeleted)
                                                        );
                                            } else {
                                                // cancelsend 8 keeps the cancel-send button hidden
                                                // on rebind; the bar and button are also hidden
                                                // right away.
                                                mDataList.get(position).put(
                                                        "cancelsend", 8);

                                                progressBar.setProgress(0);
                                                progressBar
                                                        .setVisibility(View.GONE);
                                                talk_list_cancelsend
                                                        .setVisibility(View.GONE);

                                                // Upload-cancel case: fileid absent or 0 together
                                                // with fileState 0. Example: no fileid and fileState
                                                // "0" cancels the upload at this position in the
                                                // service and in TalkActivity, provided a bar is
                                                // registered there.
                                                if (((mDataList.get(position)
                                                        .get("fileid") == null) || (Integer
                                                        .parseInt(mDataList
                                                                .get(position)
                                                                .get("fileid")
                                                                .toString()) == 0))
                                                        && (mDataList.get(position)
                                                        .get("fileState") != null)
                                                        && (Integer.parseInt(mDataList
                                                        .get(position)
                                                        .get("fileState")
                                                        .toString()) == 0)) {// 上传取消

                                                    TalkActivity talkActivity = (TalkActivity) ActivityManagerUtil
                                                            .getObject("TalkActivity");
                                                    if (talkActivity != null) {
                                                        if (talkActivity.mProgressBars[position] != null) {

                                                            // 取消单个条目上传
                                                            UploadService uploadService = (UploadService) ActivityManagerUtil
                                                                    .getObject("UploadService");
                                                            if (uploadService != null) {
                                                                uploadService.cancelItemUpload(position);
                                                            }

                                                            talkActivity.cancelItemUpload(position);
                                                        }
                                                    }
                                                }

                                                // Then the same label toggle as the row button. With
                                                // the receive label, a row with nonzero fileid and
                                                // fileState 0 is marked downloading and relabelled
                                                // before the listener runs; the listener is called
                                                // with the receive label whatever the fileid.
                                                // fileState must be present when fileid is nonzero.
                                                String btnText = receButton.getText().toString();
                                                if (btnText.equals(mContext.getString(R.string.receivefile))) {

                                                    if ((mDataList.get(position).get("fileid") != null)
                                                            && (Integer.parseInt(mDataList.get(position).get("fileid")
                                                            .toString()) != 0)
                                                            && (Integer
                                                            .parseInt(mDataList.get(position).get("fileState").toString()) == 0)) {
                                                        mDataList.get(position).put("bar", 0);// 0为显示进度条

                                                        mDataList.get(position).put("bar_size", 0);

                                                        receButton.setText(mContext
                                                                .getString(R.string.updateCancel));
                                                    }

                                                    mDownloadListener.OnClick(position, progressBar,
                                                            talk_list_imageview, talk_list_voiceanim);

                                                } else if (btnText
                                                        .equals(mContext
                                                                .getString(R.string.updateCancel))) {
                                                    // With the cancel label, the download is cancelled
                                                    // as from the row button, again needing a registered
                                                    // TalkActivity.
                                                    mDataList.get(position)
                                                            .put("bar", 8);// 8为隐藏进度条

                                                    mDataList.get(position).put(
                                                            "bar_size", 0);

                                                    TalkActivity talkActivity = (TalkActivity) ActivityManagerUtil
                                                            .getObject("TalkActivity");

                                                    if (talkActivity.mProgressBars[position] != null) {
                                                        receButton
                                                                .setText(mContext
                                                                        .getString(R.string.receivefile));

                                                        // 取消单个条目下载
                                                        DownloadService downloadService = (DownloadService) ActivityManagerUtil
                                                                .getObject("DownloadService");
                                                        if (downloadService != null) {
                                                            downloadService
                                                                    .cancelItemDownload(position);
                                                        }
                                                    }
                                                }

                                            }

                                        } else {
                                            DialogUtil.showAuthorityDialog(
                                                    (Activity) mContext,
                                                    mContext.getString(R.string.maxDownloadFileSize)
                                            );
                                        }

                                        // The file flow returns whether or not a dialog was shown,
                                        // so the image branch is never reached for content holding
                                        // both closing markers.
                                        return;

                                    } else if ((null != mDataList.get(position)
                                            .get("content"))
                                            && (mDataList.get(position)
                                            .get("content").toString()
                                            .indexOf("[/ekimg]") != -1)) {
                                        mDownloadListener.OnClick(position,
                                                progressBar,
                                                talk_list_imageview,
                                                talk_list_voiceanim);
                                        return;
                                    }
                                }
                            });

                    ((LinearLayout) talk_list_textView_content.getParent())
                            .setOnClickListener(new OnClickListener() {

                                // Runs the same routing as the message text so taps on the bubble
                                // padding behave alike; a change to one of the two handlers needs
                                // the same change in the other.
                                public void onClick(View v) {

                                    if (isIndexOutOfBounds(position)) {
                                        return;
                                    }

                                    /**
                                     * 判断是否是语音信息
                                     */
                                    if ((null != mDataList.get(position).get(
                                            "content"))
                                            && (mDataList.get(position)
                                            .get("content").toString()
                                            .indexOf("[/eksound]") != -1)) {

                                        // Voice routing is unchanged from the text handler: the
                                        // voice spinner, the image view and the animation view go
                                        // to the listener.
                                        mDownloadListener.OnClick(position,
                                                voice_progressBar,
                                                talk_list_imageview,
                                                talk_list_voiceanim);
                                        return;

                                    } else if ((null != mDataList.get(position)
                                            .get("content"))
                                            && (mDataList.get(position)
                                            .get("content").toString()
                                            .indexOf("[/ekfile]") != -1)) {

                                        long fileSize = Long.parseLong(mDataList
                                                .get(position).get("fileSize")
                                                .toString());
                                        // Same size limit, deleted-file check and receive or
                                        // cancel toggle as the text handler.
                                        if (fileSize < 100 * 1024 * 1024) {// 小于100M时下载文件

                                            File file = new File(mDataList
                                                    .get(position)
                                                    .get("filepath").toString());
                                            if (!file.exists()
                                                    && Integer.parseInt(mDataList
                                                    .get(position)
                                                    .get("fileid")
                                                    .toString()) == 0) {
                                                DialogUtil
                                                        .showAuthorityDialog(
                                                                (Activity) mContext,
                                                                mContext.getString(R.string.theFileDeleted)
                                                        );
                                            } else {
                                                mDataList.get(position).put(
                                                        "cancelsend", 8);

                                                progressBar.setProgress(0);
                                                progressBar
                                                        .setVisibility(View.GONE);
                                                talk_list_cancelsend
                                                        .setVisibility(View.GONE);

                                                if (((mDataList.get(position)
                                                        .get("fileid") == null) || (Integer
                                                        .parseInt(mDataList
                                                                .get(position)
                                                                .get("fileid")
                                                                .toString()) == 0))
                                                        && (mDataList.get(position)
                                                        .get("fileState") != null)
                                                        && (Integer.parseInt(mDataList
                                                        .get(position)
                                                        .get("fileState")
                                                        .toString()) == 0)) {// 上传取消

                                                    TalkActivity talkActivity = (TalkActivity) ActivityManagerUtil
                                                            .getObject("TalkActivity");
                                                    if (talkActivity != null) {
                                                        if (talkActivity.mProgressBars[position] != null) {

                                                            // 取消单个条目上传
                                                            UploadService uploadService = (UploadService) ActivityManagerUtil
                                                                    .getObject("UploadService");
                                                            if (uploadService != null) {
                                                                uploadService.cancelItemUpload(position);
                                                            }

                                                            talkActivity.cancelItemUpload(position);
                                                        }
                                                    }

                                                }

                                                String btnText = receButton.getText().toString();
                                                if (btnText.equals(mContext.getString(R.string.receivefile))) {

                                                    if (
                                                            (mDataList.get(position).get("fileid") != null)
                                                            && (Integer.parseInt(mDataList.get(position).get("fileid").toString()) != 0
                                                    )&& (Integer.parseInt(mDataList.get(position).get("fileState").toString()) == 0)) {
                                                        mDataList.get(position).put("bar", 0);// 0为显示进度条

                                                        mDataList.get(position).put("bar_size", 0);

                                                        receButton.setText(mContext
                                                                .getString(R.string.updateCancel));
                                                    }

                                                    mDownloadListener.OnClick(position, progressBar,
                                                            talk_list_imageview, talk_list_voiceanim);

                                                } else if (btnText
                                                        .equals(mContext
                                                                .getString(R.string.updateCancel))) {
                                                    mDataList.get(position)
                                                            .put("bar", 8);// 8为隐藏进度条

                                                    mDataList.get(position).put(
                                                            "bar_size", 0);

                                                    TalkActivity talkActivity = (TalkActivity) ActivityManagerUtil
                                                            .getObject("TalkActivity");

                                                    if (talkActivity.mProgressBars[position] != null) {
                                                        receButton
                                                                .setText(mContext
                                                                        .getString(R.string.receivefile));

                                                        // 取消单个条目下载
                                                        DownloadService downloadService = (DownloadService) ActivityManagerUtil
                                                                .getObject("DownloadService");
                                                        if (downloadService != null) {
                                                            downloadService
                                                                    .cancelItemDownload(position);
                                                        }
                                                    }
                                                }

                                            }

                                        } else {
                                            DialogUtil.showAuthorityDialog(
                                                    (Activity) mContext,
                                                    mContext.getString(R.string.maxDownloadFileSize)
                                            );
                                        }

                                        return;

                                    } else if ((null != mDataList.get(position)
                                            .get("content"))
                                            && (mDataList.get(position)
                                            .get("content").toString()
                                            .indexOf("[/ekimg]") != -1)) {
                                        mDownloadListener.OnClick(position,
                                                progressBar,
                                                talk_list_imageview,
                                                talk_list_voiceanim);
                                        return;
                                    }
                                }
                            });

                    // Repeats the newest-row registration for rows where this block runs, writing
                    // the same mProgressBars slot with the same choice of bar.
                    if (position == mDataList.size() - 1) {// 添加最新进度条使用的进度条

                        if (((TalkActivity) ActivityManagerUtil
                                .getObject("TalkActivity")) != null) {
                            if ((null != mDataList.get(position).get("content"))
                                    && (mDataList.get(position).get("content")
                                    .toString().indexOf("[/eksound]") != -1)) {
                                ((TalkActivity) ActivityManagerUtil
                                        .getObject("TalkActivity")).mProgressBars[position] = voice_progressBar;
                            } else {
                                ((TalkActivity) ActivityManagerUtil
                                        .getObject("TalkActivity")).mProgressBars[position] = progressBar;
                            }
                        }
                    }
                }
            }
        }

        // 显示聊天内容
        String content = mDataList.get(position).get("content").toString();

        // These layouts and the click and long-click targets below are used without null checks,
        // so every row layout bound here must contain them.
        LinearLayout textLayout = (LinearLayout) itemView.findViewById(R.id.talk_list_text_layout);
        LinearLayout imgLayout = (LinearLayout) itemView.findViewById(R.id.talk_list_img_layout);
        LinearLayout voiceLayout = (LinearLayout) itemView.findViewById(R.id.talk_list_voice_layout);
        LinearLayout fileLayout = (LinearLayout) itemView.findViewById(R.id.talk_list_file_layout);

        LinearLayout imgbgLayout = (LinearLayout) itemView.findViewById(R.id.talk_list_img_bg);
        LinearLayout voicebgLayout = (LinearLayout) itemView.findViewById(R.id.talk_list_voice_bg);
        final ImageView voiceImg = (ImageView) itemView.findViewById(R.id.talk_list_voice_img);
        final ImageView voiceImg2 = (ImageView) itemView.findViewById(R.id.talk_list_voice_img2);

        // 点击图片显示大图和点击语音控件
        imgbgLayout.setOnClickListener(new View.OnClickListener() {
            // Tap on the image bubble background: voice content goes to the voice spinner,
            // everything else to the horizontal bar.
            public void onClick(View v) {

                if (isIndexOutOfBounds(position)) {
                    return;
                }

                /**
                 * 判断是否是语音信息
                 */
                if ((null != mDataList.get(position).get("content")) && (mDataList.get(position).get("content").toString().indexOf("[/eksound]") != -1)) {

                    mDownloadListener.OnClick(position, voice_progressBar, talk_list_imageview, talk_list_voiceanim);
                    return;

                } else {

                    mDownloadListener.OnClick(position, progressBar, talk_list_imageview, talk_list_voiceanim);
                    return;
                }
            }
        });

        // The parent of this layout gets its gravity from the sender, which decides on which side
        // the bubble sits.
        final LinearLayout list_layout = (LinearLayout) itemView.findViewById(R.id.talk_list_layout);

        // 长按图片删除消息
        talk_list_imageview.setOnLongClickListener(new OnLongClickListener() {

            // A long press on an image, file or voice bubble sends "onDelete" with the position;
            // returning true consumes the press even for a stale position, so no click follows.
            public boolean onLongClick(View v) {

                if (isIndexOutOfBounds(position)) {
                    return true;
                }

                mDownloadListener.OnClick("onDelete", position);

                return true;
            }
        });

        // 点击文件时，下载文件或打开文件
        fileLayout.setOnClickListener(new OnClickListener() {

            // Tap on the file bubble uses the same voice or horizontal-bar routing as the image
            // background.
            public void onClick(View v) {

                if (isIndexOutOfBounds(position)) {
                    return;
                }

                /**
                 * 判断是否是语音信息
                 */
                if ((null != mDataList.get(position).get("content")) && (mDataList.get(position).get("content").toString().indexOf("[/eksound]") != -1)) {

                    mDownloadListener.OnClick(position, voice_progressBar, talk_list_imageview, talk_list_voiceanim);
                    return;

                } else {

                    mDownloadListener.OnClick(position, progressBar, talk_list_imageview, talk_list_voiceanim);
                    return;
                }
            }
        });

        // 长按文件删除消息
        fileLayout.setOnLongClickListener(new OnLongClickListener() {

            public boolean onLongClick(View v) {

                if (isIndexOutOfBounds(position)) {
                    return true;
                }

                mDownloadListener.OnClick("onDelete", position);

                return true;
            }
        });

        // 长按语音删除消息
        voicebgLayout.setOnLongClickListener(new OnLongClickListener() {

            public boolean onLongClick(View v) {

                if (isIndexOutOfBounds(position)) {
                    return true;
                }

                mDownloadListener.OnClick("onDelete", position);

                return true;
            }
        });

        // 用户头像
        final ImageView groupheadimg = (ImageView) itemView.findViewById(R.id.talk_list_userheadimg);

        // 图片消息显示控件
        final ImageView msgImg = (ImageView) viewCache.getImageViews().get(0);

        // Cached text view 1 is the sender name, text 0 the time and text 2 the message text,
        // following the order of mViewIds.
        TextView groupname = (TextView) viewCache.getTextViews().get(1);
        ImageView file_img = (ImageView) itemView.findViewById(R.id.talk_item_file_img);
        TextView file_name_text = (TextView) itemView.findViewById(R.id.talk_item_file_name);
        TextView file_size_text = (TextView) itemView.findViewById(R.id.talk_item_file_size);

        // 消息来源
        boolean isoneself = false;
        // "isoneself" parsing as true marks own messages: right-aligned, white text, avatar from
        // the current user's sex.
        if ((null != mDataList.get(position).get("isoneself"))
                && (Boolean.parseBoolean(mDataList.get(position).get("isoneself").toString()))) {
            isoneself = true;
        }

        // 消息对方性别
        boolean sex = true;
        // Inverted flag: a "sex" that parses as true sets sex false and picks the man avatar;
        // absent or false keeps it true and picks the woman avatar. Example: "sex" = "false" gives
        // head_woman.
        if ((null != mDataList.get(position).get("sex")) && (Boolean.parseBoolean(mDataList.get(position).get("sex").toString()))) {
            sex = false;
        }

        // Any mTalkType other than 0, including the default -1, counts as a group chat.
        boolean is_group = true;
        if (mTalkType == 0) {// 单人聊天
            is_group = false;
        }

        // All four content layouts are hidden first so a recycled row shows only the one chosen
        // below.
        textLayout.setVisibility(View.GONE);
        imgLayout.setVisibility(View.GONE);
        voiceLayout.setVisibility(View.GONE);
        fileLayout.setVisibility(View.GONE);

        Map map = (Map) mDataList.get(position);
        Iterator iterator = map.keySet().iterator();

        // 图片消息的提示文字
        TextView talk_list_imageview_text = (TextView) itemView.findViewById(R.id.talk_list_imageview_text);

        // Caption hint for images: shown for [/ekimg] content with fileState 0 and a nonzero
        // fileid; hidden for fileState 1, or fileState 0 with fileid absent or 0. Other fileState
        // values leave the recycled visibility unchanged, and fileState must be present for image
        // content or parseInt throws.
        if ((null != map.get("content")) && (map.get("content").toString().indexOf("[/ekimg]") != -1) && (Integer.parseInt(map.get("fileState").toString()) == 0) && (map.get("fileid") != null) && (Integer.parseInt(map.get("fileid").toString()) != 0)) {
            talk_list_imageview_text.setVisibility(View.VISIBLE);
        } else if (((null != map.get("content")) && (map.get("content").toString().indexOf("[/ekimg]") != -1)) && ((Integer.parseInt(map.get("fileState").toString()) == 1) || (((Integer.parseInt(map.get("fileState").toString()) == 0) && ((map.get("fileid") == null) || ((map.get("fileid") != null) && (Integer.parseInt(map.get("fileid").toString()) == 0))))))) {
            talk_list_imageview_text.setVisibility(View.GONE);
        }

        // 时间
        ((TextView) viewCache.getTextViews().get(0))
                .setText(map.get("talkdate").toString());
        // 显示时间
        if ((null != map.get("showdate")) && (Boolean.parseBoolean(map.get("showdate").toString()))) {
            ((TextView) viewCache.getTextViews().get(0)).setVisibility(View.VISIBLE);
        } else {
            ((TextView) viewCache.getTextViews().get(0)).setVisibility(View.GONE);
        }

        // The name is set on every bind but shown only for incoming group-chat messages below.
        groupname.setText(map.get("name").toString());
        groupname.setVisibility(View.GONE);

        if (isoneself) {
            ((LinearLayout) groupheadimg.getParent()).setGravity(Gravity.RIGHT);
            ((LinearLayout) groupname.getParent()).setGravity(Gravity.RIGHT);
            ((LinearLayout) list_layout.getParent()).setGravity(Gravity.RIGHT);

            // Own avatar follows Constants.currentSex: "女" picks head_woman, anything else
            // head_man.
            if ("女".equals(Constants.currentSex)) {
                groupheadimg.setBackgroundResource(R.drawable.head_woman);
            } else {
                groupheadimg.setBackgroundResource(R.drawable.head_man);
            }

            // White text suits the own-message bubble; incoming messages switch back to black
            // below, so recycled rows never keep the wrong color.
            talk_list_textView_content.setTextColor(Color.WHITE);

        } else {
            ((LinearLayout) groupheadimg.getParent()).setGravity(Gravity.LEFT);
            ((LinearLayout) groupname.getParent()).setGravity(Gravity.LEFT);
            ((LinearLayout) list_layout.getParent()).setGravity(Gravity.LEFT);

            if (sex) {
                groupheadimg.setBackgroundResource(R.drawable.head_woman);
            } else {
                groupheadimg.setBackgroundResource(R.drawable.head_man);
            }

            talk_list_textView_content.setTextColor(Color.BLACK);

            // Sender names appear only on incoming messages in group chats.
            if (is_group) {// 群聊
                groupname.setVisibility(View.VISIBLE);
            }
        }

        // Classification checks opening markers in the order image, voice, file, folder, falling
        // back to plain text.
        if (isImgMsg(content)) {// 图片聊天内容

            imgLayout.setVisibility(View.VISIBLE);

            if (isoneself) {
                // The bubble background mirrors the sender side: bg1 for own images, bg2 for
                // incoming ones.
                imgbgLayout.setBackgroundResource(R.drawable.talk_imgmessage_bg1);
            } else {
                imgbgLayout.setBackgroundResource(R.drawable.talk_imgmessage_bg2);
            }

            // 未接收的图片显示默认图，否则显示缩略图
            if ((null != map.get("content"))
                    && (map.get("content").toString().indexOf("[/ekimg]") != -1)
                    && (Integer.parseInt(map.get("fileState").toString()) == 0)
                    && (map.get("fileid") != null)
                    && (Integer.parseInt(map.get("fileid").toString()) != 0)
                    ) {

                // Same condition as the caption: a placeholder is decoded from resources on each
                // bind. The other branch uses the map's "scaleBitmap" when present; if it is null
                // the view keeps the recycled row's background.
                Bitmap bm = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.talk_receive_default_h);
                if (bm != null) {
                    msgImg.setBackgroundDrawable(new BitmapDrawable(bm));
                }
            }else if ((null != map.get("content"))
                    && (map.get("content").toString().indexOf("[/ekimg]") != -1)
                    && ((Integer.parseInt(map.get("fileState").toString()) == 1)
                    || ((Integer.parseInt(map.get("fileState").toString()) == 0)
                    && ((map.get("fileid") == null)
                    || ((map.get("fileid") != null)
                    && (Integer.parseInt(map.get("fileid").toString()) == 0))))
            )) {

                // The cached thumbnail in "scaleBitmap" is the one recycled by recycleList and
                // onDestroy.
                Bitmap bm = (Bitmap) map.get("scaleBitmap");
                if (bm != null) {
                    msgImg.setBackgroundDrawable(new BitmapDrawable(bm));
                }
            }

        } else if (isVoiceMsg(content)) {// 语音消息
            TextView voicetime = (TextView) itemView.findViewById(R.id.talk_list_voice_time);
            // For voice rows the duration text comes from the "fileSize" entry.
            voicetime.setText(map.get("fileSize").toString());

            if (isoneself) {
                UpdateUI.newInstance().setBackground(mContext, voicebgLayout,
                        R.drawable.talk_message_bg1);// 显示右气泡
                // Own voice shows voiceImg2 and hides voiceImg (INVISIBLE keeps its space);
                // incoming voice does the reverse. The visible icon is the one the click listener
                // passes on.
                voiceImg.setVisibility(View.INVISIBLE);// 显示语音图标
                voiceImg2.setVisibility(View.VISIBLE);
                voicetime.setTextColor(Color.WHITE);

                // 右侧聊天泡泡添加监听事件
                voicebgLayout.setOnClickListener(new OnClickListener() {

                    public void onClick(View v) {

                        if (isIndexOutOfBounds(position)) {
                            return;
                        }

                        /**
                         * 判断是否是语音信息
                         */
                        if ((null != mDataList.get(position).get("content")) && (mDataList.get(position).get("content").toString().indexOf("[/eksound]") != -1)) {

                            // Voice content hands the voice spinner and voiceImg2 to the listener;
                            // other content gets the horizontal bar.
                            mDownloadListener.OnClick(position, voice_progressBar, voiceImg2, talk_list_voiceanim);

                        } else {
                            mDownloadListener.OnClick(position, progressBar, voiceImg2, talk_list_voiceanim);
                        }
                    }
                });

            } else {// 显示左侧气泡
                UpdateUI.newInstance().setBackground(mContext, voicebgLayout,
                        R.drawable.talk_message_bg2);// 显示左气泡
                voiceImg2.setVisibility(View.INVISIBLE);// 显示语音图标
                voiceImg.setVisibility(View.VISIBLE);
                voicetime.setTextColor(Color.GRAY);

                // 左侧聊天泡泡添加监听事件
                voicebgLayout.setOnClickListener(new OnClickListener() {

                    public void onClick(View v) {

                        if (isIndexOutOfBounds(position)) {
                            return;
                        }

                        /**
                         * 判断是否是语音信息
                         */
                        if ((null != mDataList.get(position).get("content")) && (mDataList.get(position).get("content").toString().indexOf("[/eksound]") != -1)) {

                            // Incoming voice passes voiceImg, the icon shown on the left bubble.
                            mDownloadListener.OnClick(position, voice_progressBar, voiceImg, talk_list_voiceanim);

                        } else {
                            mDownloadListener.OnClick(position, progressBar, voiceImg, talk_list_voiceanim);
                        }
                    }
                });
            }

            // Shown after the branches so it is visible for own and incoming voice alike.
            voiceLayout.setVisibility(View.VISIBLE);

        } else if (isFileMsg(content)) {// 文件消息
            // 去掉首尾的[ekfile]和[/ekfile]标记
            String filename = content.replaceAll(" ", "");
            // Strips the markers by fixed lengths, 8 for "[ekfile]" and 9 for "[/ekfile]", after
            // removing all spaces, so names lose their spaces too. Example: "[ekfile]my
            // doc.pdf[/ekfile]" becomes "[ekfile]mydoc.pdf[/ekfile]" (26 characters), and
            // substring(8, 17) gives "mydoc.pdf". Content under 17 characters throws
            // StringIndexOutOfBoundsException.
            filename = filename.substring(8, filename.length() - 9);
            String filepath = map.get("filepath").toString();
            // "fileSize" holds a byte count formatted by Util.convertFileSize; "filepath" must be
            // present, and its file name picks the icon.
            String filesize = Util.convertFileSize(Long.parseLong(map.get("fileSize").toString()));

            fileLayout.setVisibility(View.VISIBLE);
            file_img.setImageResource(Util.getFileIcon(new File(filepath).getName()));// 显示文件专属图标
            file_name_text.setText(filename);
            file_size_text.setText(filesize);// 文件大小

            Button shortcut_list_textView_type = (Button) viewCache.getButtons().get(0);
            // The button label comes from "bar": 0 shows the cancel label to match a running
            // download. Otherwise it shows the receive label and resets bar and bar_size to 8 and
            // 0, so the click handlers start from an idle state.
            if ((null != mDataList.get(position).get("bar"))
                    && (Integer.parseInt(mDataList.get(position).get("bar").toString()) == 0)) {
                shortcut_list_textView_type.setText(mContext.getString(R.string.updateCancel));
            } else {
                shortcut_list_textView_type.setText(mContext.getString(R.string.receivefile));
                mDataList.get(position).put("bar", 8);// 8为隐藏进度条
                mDataList.get(position).put("bar_size", 0);
            }

        } else if (isFolderMsg(content)) {// 文件夹消息
        	String filename = content.replaceAll(" ", "");
            // Same fixed-length stripping, since "[ekmdir]" is 8 and "[/ekmdir]" 9 characters. The
            // folder's "fileSize" is shown as stored, unformatted.
            filename = filename.substring(8, filename.length() - 9);
            String filepath = map.get("filepath").toString();
            String filesize = map.get("fileSize").toString();

            fileLayout.setVisibility(View.VISIBLE);
            file_img.setImageResource(R.drawable.folder);// 显示文件夹图标
            file_name_text.setText(filename);
            file_size_text.setText(filesize);// 文件大小

            Button shortcut_list_textView_type = (Button) viewCache.getButtons().get(0);
            // Folder rows always label the button lookfolder and never show a transfer state.
            shortcut_list_textView_type.setText(mContext.getString(R.string.lookfolder));

        } else {// 文字消息
            // Any content without a known opening marker falls through to plain text.
            textLayout.setVisibility(View.VISIBLE);

            if (isoneself) {
                textLayout.setBackgroundResource(R.drawable.talk_message_bg1);

                ((TextView) viewCache.getTextViews().get(2)).setLinkTextColor(Color.WHITE);
            } else {
                textLayout.setBackgroundResource(R.drawable.talk_message_bg2);

                ((TextView) viewCache.getTextViews().get(2)).setLinkTextColor(Color.BLUE);
            }

            ((TextView) viewCache.getTextViews().get(2)).setText(map.get("content").toString());

            // Face markers are rendered by FaceUtil after the raw text is set, so text without
            // "[face:" skips that work.
            if (map.get("content").toString().contains("[face:")) {
                FaceUtil.getFaceUtil().addFacesToTextView(mContext, (TextView) viewCache.getTextViews().get(2), map.get("content").toString());
            }
        }

        // 失败提示
        if ((null != map.get("failure"))
                && (Integer.parseInt(map.get("failure").toString()) == 0) && (new File(map.get("filepath").toString()).exists())) {

            ((ImageView) viewCache.getImageViews().get(1)).setVisibility(View.VISIBLE);

            ((ImageView) viewCache.getImageViews().get(1)).setOnClickListener(new OnClickListener() {
                // Shown when "failure" is 0 and the file at "filepath" exists, so "filepath" must
                // be present whenever failure is 0. The tap routes like the other bubbles, with
                // voiceImg2 as the image for voice.
                public void onClick(View v) {

                    if (isIndexOutOfBounds(position)) {
                        return;
                    }

                    /**
                     * 判断是否是语音信息
                     */
                    if ((null != mDataList.get(position).get("content")) && (mDataList.get(position).get("content").toString().indexOf("[/eksound]") != -1)) {

                        mDownloadListener.OnClick(position, voice_progressBar, voiceImg2, talk_list_voiceanim);

                        Log.e("点击声音", "1");

                    } else {

                        Log.e("点击声音", "2");

                        mDownloadListener.OnClick(position, progressBar, talk_list_imageview, talk_list_voiceanim);
                    }
                }
            });
        } else {
            ((ImageView) viewCache.getImageViews().get(1)).setVisibility(View.GONE);
        }

        // "newvoice" 0 shows badge image 2 and hides button 0; otherwise "newfile" 0 shows the
        // button and leaves the badge as it was; with neither, both are hidden. newvoice wins when
        // both are 0.
        if ((null != mDataList.get(position).get("newvoice"))
                && (Integer.parseInt(mDataList.get(position).get("newvoice")
                .toString()) == 0)) {
            ((ImageView) viewCache.getImageViews().get(2)).setVisibility(View.VISIBLE);

            ((Button) viewCache.getButtons().get(0)).setVisibility(View.GONE);// 隐藏按钮
        } else if ((null != mDataList.get(position).get("newfile"))
                && (Integer.parseInt(mDataList.get(position).get("newfile")
                .toString()) == 0)) {
            ((Button) viewCache.getButtons().get(0)).setVisibility(View.VISIBLE);
        } else {
            ((ImageView) viewCache.getImageViews().get(2)).setVisibility(View.GONE);
            ((Button) viewCache.getButtons().get(0)).setVisibility(View.GONE);
        }

        // The same view is returned whether newly inflated or recycled, with its ViewCache tag
        // kept.
        return itemView;
    }

    /**
     * True when the row's "title" equals one of eight string resources. Those rows get the
     * icon-and-arrow style in setTextSizeAndBackground, the rest the centered style. equals is
     * called on the resource string, so a null title gives false.
     */
    private boolean isContains(int position) {

        if (mContext.getString(R.string.more_list_text13)
                .equals(mDataList.get(position).get("title"))
                || mContext.getString(R.string.more_list_text2).equals(
                mDataList.get(position).get("title"))
                || mContext.getString(R.string.more_list_text10).equals(
                mDataList.get(position).get("title"))
                || mContext.getString(R.string.groupapproval_text5).equals(
                mDataList.get(position).get("title"))
                || mContext.getString(R.string.more_list_text4).equals(
                mDataList.get(position).get("title"))
                || mContext.getString(R.string.more_list_text11).equals(
                mDataList.get(position).get("title"))
                || mContext.getString(R.string.more_list_text6).equals(
                mDataList.get(position).get("title"))
                || mContext.getString(R.string.about_titlebar__titletext).equals(
                mDataList.get(position).get("title"))) {

            return true;
        }

        return false;
    }

    /**
     * Picks the background by "key": basedata_text2 or text5 give bg1 with divider; text4, text12,
     * text6 or text10 give bg2 with divider; text13 or text15 give bg3 without divider. Any other
     * key leaves the row as it was, including a recycled row's look.
     */
    private void setListItemBg(View itemLine, LinearLayout itemlayout,
                               int position) {
        if (mContext.getString(R.string.basedata_text2).equals(
                mDataList.get(position).get("key"))
                || mContext.getString(R.string.basedata_text5).equals(
                mDataList.get(position).get("key"))) {
            itemLine.setVisibility(View.VISIBLE);
            itemlayout.setBackgroundResource(R.drawable.groupinfo_item_bg1);
        } else if (mContext.getString(R.string.basedata_text4).equals(
                mDataList.get(position).get("key"))
                || mContext.getString(R.string.basedata_text12).equals(
                mDataList.get(position).get("key"))
                || mContext.getString(R.string.basedata_text6).equals(
                mDataList.get(position).get("key"))
                || mContext.getString(R.string.basedata_text10).equals(
                mDataList.get(position).get("key"))) {
            itemLine.setVisibility(View.VISIBLE);
            itemlayout.setBackgroundResource(R.drawable.groupinfo_item_bg2);
        } else if (mContext.getString(R.string.basedata_text13).equals(
                mDataList.get(position).get("key"))
                || mContext.getString(R.string.basedata_text15).equals(
                mDataList.get(position).get("key"))) {
            itemLine.setVisibility(View.GONE);
            itemlayout.setBackgroundResource(R.drawable.groupinfo_item_bg3);
        }
    }

    /**
     * itemView here is the title's parent LinearLayout and parentLayout its parent; only the
     * latter's top padding changes (20 or 0), and its other sides are kept.
     */
    private void setTextSizeAndBackground(View more_list_line, int position,
                                          TextView childView, ImageView headimgImage, ImageView arrowsImage,
                                          LinearLayout itemView) {

        LinearLayout parentLayout = (LinearLayout) itemView.getParent();
        // 更多页面显示的文字区别
        if (isContains(position)) {

            headimgImage.setVisibility(View.VISIBLE);
            arrowsImage.setVisibility(View.VISIBLE);

            // Example: a title equal to more_list_text13 gets the divider, groupinfo_item_bg1 and
            // top padding 20; more_list_text4 or the about title fall to the last branch with
            // personaldata_signature_bg.
            if (mContext.getString(R.string.more_list_text13).equals(
                    mDataList.get(position).get("title"))
                    || mContext.getString(R.string.more_list_text11).equals(
                    mDataList.get(position).get("title"))) {

                more_list_line.setVisibility(View.VISIBLE);
                itemView.setBackgroundResource(R.drawable.groupinfo_item_bg1);
                parentLayout.setPadding(parentLayout.getPaddingLeft(), 20,
                        parentLayout.getPaddingRight(),
                        parentLayout.getPaddingBottom());

            } else if (mContext.getString(R.string.groupapproval_text5).equals(
                    mDataList.get(position).get("title"))
                    || mContext.getString(R.string.more_list_text6).equals(
                    mDataList.get(position).get("title"))) {

                more_list_line.setVisibility(View.GONE);
                itemView.setBackgroundResource(R.drawable.groupinfo_item_bg3);
                parentLayout.setPadding(parentLayout.getPaddingLeft(), 0,
                        parentLayout.getPaddingRight(),
                        parentLayout.getPaddingBottom());

            } else if (mContext.getString(R.string.more_list_text2).equals(
                    (mDataList.get(position).get("title")))
                    || mContext.getString(R.string.more_list_text10).equals(
                    (mDataList.get(position).get("title")))) {
                more_list_line.setVisibility(View.VISIBLE);
                itemView.setBackgroundResource(R.drawable.groupinfo_item_bg2);
                parentLayout.setPadding(parentLayout.getPaddingLeft(), 0,
                        parentLayout.getPaddingRight(),
                        parentLayout.getPaddingBottom());

            } else {
                more_list_line.setVisibility(View.GONE);
                itemView.setBackgroundResource(R.drawable.personaldata_signature_bg);

                parentLayout.setPadding(parentLayout.getPaddingLeft(), 20,
                        parentLayout.getPaddingRight(),
                        parentLayout.getPaddingBottom());
            }

            childView.setGravity(Gravity.LEFT);
            // setTextSize(float) is in scaled pixels, so 15 and 18 follow the user's font-size
            // setting.
            childView.setTextSize(15.0F);
            childView.setTextColor(Color.BLACK);
        } else {
            // Titles outside the eight render centered in white 18sp on the switch-user
            // background, with no icons or divider.
            headimgImage.setVisibility(View.GONE);
            arrowsImage.setVisibility(View.GONE);
            itemView.setBackgroundResource(R.drawable.more_switchuserbg);
            more_list_line.setVisibility(View.GONE);

            parentLayout.setPadding(parentLayout.getPaddingLeft(), 20,
                    parentLayout.getPaddingRight(),
                    parentLayout.getPaddingBottom());

            childView.setGravity(Gravity.CENTER);
            childView.setTextSize(18.0f);
            childView.setTextColor(Color.WHITE);
        }
    }

    /**
     * Recycles each non-null "scaleBitmap" before clearing the list. Because the list is the
     * caller's object, the caller's list is emptied too. Rows must be rebound before they are
     * drawn again, since drawing a recycled Bitmap throws.
     */
    public void recycleList() {

        if (mDataList != null) {

            for (Map<String, Object> data : mDataList) {
                if ((data != null) && (data.get("scaleBitmap") != null)) {
                    ((Bitmap) data.get("scaleBitmap")).recycle();
                }
            }
            mDataList.clear();
        }
    }

    /**
     * Final teardown: frees the same bitmaps as recycleList, then nulls the list, inflater, ids,
     * context and listeners and tears down FaceUtil. Afterwards getCount, getView and
     * checkInstalled throw NullPointerException, so it runs only once the list view no longer uses
     * the adapter.
     */
    public void onDestroy() {

        if (mDataList != null) {

            for (Map<String, Object> data : mDataList) {
                if ((data != null) && (data.get("scaleBitmap") != null)) {
                    ((Bitmap) data.get("scaleBitmap")).recycle();
                }
            }
            mDataList.clear();
            mDataList = null;
        }

        mLayoutInflater = null;
        mlayoutId = 0;

        if (mViewIds != null) {
            // The id list is the one passed to the constructor, so clearing it also empties the
            // caller's list.
            mViewIds.clear();
            mViewIds = null;
        }

        mContext = null;

        mDeleteimg = null;
        mShortcut_list_imageView = null;
        shortcut_list_imageView_del = null;
        mDeleteButton = null;
        mListener = null;
        mDownloadListener = null;
        mImageLoaderCallback = null;
        mOnLongClickListeners = null;

        FaceUtil.getFaceUtil().onDestroy();
    }

    /**
     * 判断是否安装google软件
     */
    public boolean checkInstalled() {
        // Lists installed packages with a fixed flag value and compares each package name exactly
        // with a fixed name; the first match returns true and an empty list gives false.
        List<PackageInfo> pinfo = mContext.getPackageManager()
                .getInstalledPackages(8192);
        for (PackageInfo pi : pinfo) {
            if (pi.packageName.equals("com.google.im.view")) {
                return true;
            }
        }
        return false;
    }

    /**
     * 根据语音时长设置语音窗口的长度
     */
    public void setVoiceWidth(String time, TextView textView) {

        WindowManager wm = (WindowManager) mContext
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        // Sets the widest voice bubble to 70% of the screen width: 1080 pixels gives 756.
        int mMaxIItemWidth = (int) (outMetrics.widthPixels * 0.7f);

        ViewGroup.LayoutParams lp = textView.getLayoutParams();
        LogUtils.Loge("声音1", time);
        // time must contain "″", and the text before it must be an integer count of seconds.
        // Example: "15″" gives "15", so the width is 756 / 60 × 15 = 189 pixels, and 60 seconds
        // gives the full 756. Without "″", indexOf returns -1 and substring throws.
        String data = time.substring(0, time.indexOf("″"));
        LogUtils.Loge("声音2", data);
        time.substring(0, time.length() - 2);
        // Division is in float before the int cast, so short clips still get a width: 1 second at
        // 756 gives 12 pixels.
        lp.width = (int) (mMaxIItemWidth / 60f * Integer.parseInt(data));
    }
}
