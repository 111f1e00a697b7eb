package com.gardevik.im.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.sdk.android.ams.common.util.StringUtil;
import com.zenbetro.filepicker.util.SystemUtil;
import com.gardevik.im.R;
import com.gardevik.im.adapter.talkAdapter;
import com.gardevik.im.bean.Constants;
import com.gardevik.im.bean.Employee;
import com.gardevik.im.bean.GroupBean;
import com.gardevik.im.bean.GroupEvent;
import com.gardevik.im.bean.TalkHistory;
import com.gardevik.im.service.DownloadService;
import com.gardevik.im.service.EmployeeService;
import com.gardevik.im.service.GroupService;
import com.gardevik.im.service.TalkService;
import com.gardevik.im.service.ThreadCallback;
import com.gardevik.im.util.AppToastMgr;
import com.gardevik.im.util.DialogUtil;
import com.gardevik.im.util.ProgressUtil;
import com.gardevik.im.util.RecorderUtil;
import com.gardevik.im.util.UpdateUI;
import com.gardevik.im.util.Util;
import com.socks.library.KLog;
import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 对话界面
 */
public class TalkActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener, ThreadCallback {

    public List<TalkHistory> talkHistorys = new ArrayList<TalkHistory>();
    /**
     * 好友/群工作圈id
     */
    public int mEmployee_id;
    private EmployeeService mEmployeeService;
    /**
     * 个人信息
     */
    public Employee mEmployee;

    /**
     * 平台id
     */
    public int mPlatId;
    public talkAdapter mBaseAdapter;
    public ListView mTalk_listView;
    private Button mTtalk_bottom_recorder;
    private ImageView mTalk_recorderImageView;

    private LinearLayout mTalk_recorderImageView_layout;
    private TextView mTalk_recorder_remind;
    private LinearLayout talkfile;
    public int mGrouptype;
    private GroupService mGroupService;
    private GroupBean mGroupBean;
    private Timer mTimer;
    public Activity context;
    public Activity mContent;
    int temp = 0;// 待播放语音在列表中的位置
    private int maxTime;
    /**
     * 最小时间
     */
    private int minTime;

    /**
     * 数据库服务
     */
    public TalkService mTalkService;

    private String talkTitle = "";
    private String titleright = "";
    public String mEmployee_name;
    private String mName;
    public boolean isNewAnnouncement;

    private long mLastTime = 0;
    public boolean isSelect = false;
    public boolean isFromPan = false;
    /**
     * 移到了发送按钮上
     */
    private boolean audioMove = false;
    /**
     * 录音当前时间（秒）
     */
    private int mm;
    public int[] mProgressBarMaxs;
    public ProgressBar[] mProgressBars;
    public ImageView[] mTalk_list_imageviews;
    public ImageView[] mTalk_list_voiceanims;

    public int sendPosition = 0;
    private boolean isDOWN;


    /**
     * Every case reads msg.arg2 as a row index into mDataList and into the parallel view arrays,
     * so both must stay aligned with the adapter list. An index past either one throws before any
     * null check runs.
     */
    public Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 0:// 显示进度条
                    if (mBaseAdapter == null || mBaseAdapter.mDataList == null || mProgressBars[msg.arg2] == null
                            || mBaseAdapter.mDataList.get(msg.arg2) == null) {
                        break;
                    }
                    Log.v("@@@@@@@@@@@@@@@@@@@@@", "===========talkHistory==0======" + msg.arg2);
                    mProgressBars[msg.arg2].setProgress(0);
                    mProgressBars[msg.arg2].setVisibility(View.VISIBLE);
                    mBaseAdapter.mDataList.get(msg.arg2).put("bar", 0);
                    mBaseAdapter.mDataList.get(msg.arg2).put("bar_size", 0);
                    mProgressBars[msg.arg2].setMax(msg.arg1);
                    mProgressBarMaxs[msg.arg2] = msg.arg1;
                    mBaseAdapter.notifyDataSetInvalidated();
                    break;
                case 1:// 进度条进度变化
                    if (mBaseAdapter == null || mBaseAdapter.mDataList == null || mProgressBars[msg.arg2] == null
                            || mBaseAdapter.mDataList.get(msg.arg2) == null) {
                        break;
                    }
                    Log.v("@@@@@@@@@@@@@@@@@@@@@", "===========talkHistory===1=====" + msg.arg2);
                    mBaseAdapter.mDataList.get(msg.arg2).put("bar_size", msg.arg1);
                    mProgressBars[msg.arg2].setMax(mProgressBarMaxs[msg.arg2]);
                    mProgressBars[msg.arg2].setProgress(msg.arg1);
                    mBaseAdapter.notifyDataSetInvalidated();
                    break;
                case 2: // 文件上传成功的操作
                    KLog.e("文件上传成功" + msg.arg1+"***"+msg.arg2+mBaseAdapter.mDataList.size());
                    if (mBaseAdapter != null && mBaseAdapter.mDataList != null && mBaseAdapter.mDataList.get(msg.arg2) != null) {
                    KLog.e("@@@@@@@@@@@@@@@@@@@@@", "===========talkHistory===2==BBBBBBB===" + msg.arg2+"__" + msg.arg1);

                    TalkHistory talkHistory = (TalkHistory) msg.obj;
                    if (mProgressBars[msg.arg2]!= null){
                        mProgressBars[msg.arg2].setVisibility(View.GONE);
                    }
                    mBaseAdapter.mDataList.get(msg.arg2).put("packid", talkHistory.getPackid());
                    mBaseAdapter.mDataList.get(msg.arg2).put("cancelsend", View.GONE);
                    // arg1 6000 marks a finished download of this row's file, and arg1 6001 marks
                    // a finished upload. Both branches first clear the progress bar and store the
                    // server packid.
                    if (msg.arg1 == 6000) {

                        // Only a path ending in "jpg" gets its thumbnail replaced, and only when
                        // the row's image view is still bound. The fileid stored in the row must
                        // parse as an int.
                        if ("jpg".equals(talkHistory.getFilePath().substring(talkHistory.getFilePath().lastIndexOf(".") + 1))) {
                            if (mTalk_list_imageviews[msg.arg2] != null){
                                //图片上传成功设置图片不可以再点击了
                                mTalkService.updataFileState(mPlatId,Integer.parseInt(mBaseAdapter.mDataList.get(msg.arg2).get("fileid").toString()), 1);
                                Bitmap bm = null;
                                KLog.e("@@@@@@@@@@@@@@@@@@@@@", "===========talkHistory===2==BBBBBBB==scaleBitmap=====" + talkHistory.getFilePath());

                                bm = UpdateUI.getRoundedCornerBitmap(UpdateUI.getBitmapOptions(TalkActivity.this, talkHistory.getFilePath()));
                                mBaseAdapter.mDataList.get(msg.arg2).put("scaleBitmap", bm);
                                mTalk_list_imageviews[msg.arg2].setBackgroundDrawable(new BitmapDrawable(bm));
                                mTalk_list_imageviews[msg.arg2].setScaleType(ImageView.ScaleType.MATRIX);
                                //更新本地列表中fileState
                                mBaseAdapter.mDataList.get(msg.arg2).put("fileState", 1);
                            }

                        }
                        mBaseAdapter.mDataList.get(msg.arg2).put("failure", 4);
                        mBaseAdapter.mDataList.get(msg.arg2).put("bar", View.GONE);
                        mBaseAdapter.mDataList.get(msg.arg2).put("bar_size", 0);
                        Message message=new Message();
                        message.what=22;
                        // temp must be set before message 22 is posted, because case 22 reads temp
                        // rather than the message to pick the row to play.
                        temp=msg.arg2;
                        // A downloaded voice clip auto-plays only when the remind_voice setting is
                        // on, no recording is in progress, and the row's view is bound. It is then
                        // marked read in the database and in the row.
                        if(getState(TalkActivity.this, "remind_voice")&&!isDOWN&&"amr".equals(talkHistory.getFilePath().substring(talkHistory.getFilePath().lastIndexOf(".") + 1))
                                && mTalk_list_imageviews[msg.arg2]!= null){
                            mTalkService.updataFileState(mPlatId,Integer.parseInt(mBaseAdapter.mDataList.get(msg.arg2).get("fileid").toString()),1);
                            mBaseAdapter.mDataList.get(msg.arg2).put("fileState", 1);
                            mBaseAdapter.mDataList.get(msg.arg2).put("newvoice", View.GONE);
                            KLog.e("列表刷新");
                            mBaseAdapter.notifyDataSetInvalidated();
                            message.obj=talkHistory.getFilePath();
                            mHandler.sendMessage(message);
                        }else if (!isDOWN && mBaseAdapter.mDataList.get(msg.arg2).get("content").toString().contains("[ekfile]")&&new File(talkHistory.getFilePath()).length()>0&&mTalk_list_imageviews[msg.arg2] != null) {
                            String viewguid = mBaseAdapter.mDataList.get(msg.arg2).get("viewguid").toString();
                            String packid = "";
                            // A row without packid falls back to viewguid, so both values may be
                            // the same id.
                            if (StringUtil.isEmpty((String) mBaseAdapter.mDataList.get(msg.arg2).get("packid"))){
                                packid = mBaseAdapter.mDataList.get(msg.arg2).get("viewguid").toString();
                            }else{
                                packid = mBaseAdapter.mDataList.get(msg.arg2).get("packid").toString();
                            }
                            String fileid = mBaseAdapter.mDataList.get(msg.arg2).get("fileid").toString();
                            KLog.e(packid + "packid跟viewguid一样");
                            if (mPlatId != Constants.currentPlatid){
                                String platret = Util.getPackageInfoOpRecord(TalkActivity.this,viewguid, packid,"",fileid,""+mPlatId,
                                        Constants.currentUserid, Constants.currentUsercode, Constants.currentUsername, "1", "1");
                                mEmployeeService.sendTrustFileOperateRecord(mPlatId,platret);

                                Util.SendPackageOperateRecord(TalkActivity.this,viewguid, packid,"",fileid,""+mPlatId,
                                        Constants.currentUserid, Constants.currentUsercode, Constants.currentUsername, "1", "1");
                            }

                            String result = Util.SendPackageOperateRecord(TalkActivity.this,viewguid, packid,"",fileid,String.valueOf(Constants.currentPlatid),Constants.currentUserid, Constants.currentUsercode, Constants.currentUsername, "1", "1");
                            Log.v("@@@@@@@@@@@@@@@@@@@@@", "===========DOWNLOADSERVICE ===== result ===" + result);
                            mTalkService.updataFileState(mPlatId,Integer.parseInt(fileid),1);
                            mTalkService.updataFileStateByFileId(mPlatId,Integer.parseInt(fileid),1);
                            mBaseAdapter.mDataList.get(msg.arg2).put("fileState", 1);
                            mBaseAdapter.mDataList.get(msg.arg2).put("newfile", View.GONE);
                            mBaseAdapter.notifyDataSetInvalidated();
                        }else{
                            mBaseAdapter.notifyDataSetInvalidated();
                        }

                    } else if (msg.arg1 == 6001) {
                        KLog.e("UPLOADSERVICE");

                        mTalkService.updataFileStateById(Integer.parseInt(mBaseAdapter.mDataList.get(msg.arg2).get("id").toString()), 1);


                        mBaseAdapter.mDataList.get(msg.arg2).put("failure", 4);
                        mBaseAdapter.mDataList.get(msg.arg2).put("fileState", 1);
                        mBaseAdapter.mDataList.get(msg.arg2).put("bar", View.GONE);
                        mBaseAdapter.mDataList.get(msg.arg2).put("bar_size", 0);
                        mBaseAdapter.notifyDataSetInvalidated();
                        String filecontent = mBaseAdapter.mDataList.get(msg.arg2).get("content").toString();
                        int filetype = 0;
                        int playtime = 0;
                        // An [ekfile] upload is first registered over SOAP. The chat message is
                        // only sent when the call returns "1".
                        if (filecontent.contains("[ekfile]")) {
                            filetype = 11;
                            playtime = 0;

                            int filesize = talkHistory.getFileSize();
                            String filename = talkHistory.getName();
                            SimpleDateFormat dd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            String nowdate = dd.format(new Date());

                            Calendar cal = Calendar.getInstance();
                            java.util.Date datetime;
                            try {
                                // The expiry date is the same formatted "now" plus one month, for
                                // example 2020-01-31 12:00:00 becomes 2020-02-29 12:00:00 under
                                // Calendar rules. If parsing fails, cal keeps the current time
                                // without the added month.
                                datetime = dd.parse(nowdate);
                                cal.setTime(datetime);
                                cal.add(Calendar.MONTH, 1);
                            } catch (ParseException e1) {
                                e1.printStackTrace();
                            }
                            String folder = "";
                            // The folder name is the filename without its last extension, for
                            // example "plan.v2.pdf" gives "plan.v2". A name without a dot is used
                            // whole.
                            if (filename.contains(".")) {
                                folder = filename.substring(0, filename.lastIndexOf("."));
                            } else {
                                folder = filename;
                            }


                            String result = Util.sendFileForSOAP(TalkActivity.this, talkHistory.getViewGuid(), folder, "" + mPlatId,
                                    Constants.currentUsername, Integer.parseInt(Constants.currentUserid), "" + mPlatId, filesize, nowdate,
                                    dd.format(cal.getTime()), talkHistory.getViewGuid(), "" + mPlatId,
                                    mEmployee_id, mEmployee_name,
                                    filename, talkHistory.getFileId(), talkHistory.getViewGuid(),talkHistory.getEditGuid(), filesize,"");
                            //上传成功 再去调SendFile方法
                            KLog.e(result);
                            Log.v("@@@@@@@@@@@@@@@@@@@@@", "===========UPLOADSERVICE ===== result ===" + result);

                            String fileMessage = TalkActivity.this.getString(R.string.filetopic) + folder + "\n    " + filename + "   " + TalkActivity.this.getString(R.string.talkfile) + "  " + intToByte(filesize);
                            if (result.equals("1")) {
                                //上传成功之后去同步到其他平台
                                if (mPlatId != Constants.currentPlatid){
                                    String packageInfo = Util.getPackageInfoForTrustPlats(TalkActivity.this, talkHistory.getViewGuid(), folder, "" + Constants.currentPlatid,
                                            Constants.currentUsername, Integer.parseInt(Constants.currentUserid), "" + Constants.currentPlatid, filesize, nowdate, dd.format(cal.getTime()), talkHistory.getViewGuid(), "" + mPlatId,
                                            mEmployee_id, mEmployee_name, filename, talkHistory.getFileId(), talkHistory.getViewGuid(),talkHistory.getEditGuid(), filesize,"");
                                    mEmployeeService.sendFilePackageForTrustPlats(mPlatId, packageInfo);
                                }


                                // 如果是网盘分享，则不会上传
                                KLog.e("sendFileOrFolderMessage如果是网盘分享则会重复上传");
                                // Pan shares skip the chat message, but the SOAP registration and
                                // the cross-platform sync above still run.
                                if (!isFromPan) {
                                    mEmployeeService.sendFileOrFolderMessage(mPlatId, fileMessage, mEmployee_id,
                                            talkHistory.getFileId() + "", talkHistory.getViewGuid(), talkHistory.getName(),
                                            filetype, (int) new File(talkHistory.getFilePath()).length(), playtime, talkHistory.getViewGuid());
                                }
                            }


                        } else {
                            // The extension is compared case-sensitively after the last dot, so
                            // "PNG" matches none of these and filetype stays 0.
                            if (".jpg".equals("." + talkHistory.getFilePath().substring(talkHistory.getFilePath().lastIndexOf(".") + 1))
                                    || ".jpeg".equals("." + talkHistory.getFilePath().substring(talkHistory.getFilePath().lastIndexOf(".") + 1))
                                    || ".png".equals("." + talkHistory.getFilePath().substring(talkHistory.getFilePath().lastIndexOf(".") + 1))
                                    || ".bmp".equals("." + talkHistory.getFilePath().substring(talkHistory.getFilePath().lastIndexOf(".") + 1))
                                    || ".gif".equals("." + talkHistory.getFilePath().substring(talkHistory.getFilePath().lastIndexOf(".") + 1))) {
                                filetype = 1;
                                playtime = 0;
                            } else if ("amr".equals(talkHistory.getFilePath().substring(talkHistory.getFilePath().lastIndexOf(".") + 1))) {
                                filetype = 2;
                                // The playtime comes from the row's "fileSize" text, which for
                                // voice rows is the seconds count followed by a ″ mark.
                                playtime = timeToInt(mBaseAdapter.mDataList.get(msg.arg2).get("fileSize").toString());
                            }

                            // -3 sends to a group and -5 to a discussion. Both use the shared
                            // Constants member lists, which case 1008 fills while skipping the
                            // current user.
                            if (mGrouptype == -3) {
                                mEmployeeService.sendGroupFileMessage(
                                        listConverInt(Constants.groupPlatids),
                                        talkHistory.getContent(), mPlatId, mEmployee_id,
                                        listConverInt(Constants.groupUserids),
                                        Constants.groupUserids.size(), talkHistory.getFileId() + "",
                                        talkHistory.getViewGuid(),
                                        talkHistory.getName(), filetype,
                                        (int) new File(talkHistory.getFilePath()).length(), playtime);
                            } else if (mGrouptype == -5) {
                                mEmployeeService.sendDiscuFileMsg( listConverInt(Constants.groupPlatids), talkHistory.getContent(),
                                        mPlatId, mEmployee_id,
                                        listConverInt(Constants.groupUserids),
                                        Constants.groupUserids.size(), talkHistory.getFileId() + "",
                                        talkHistory.getViewGuid(),
                                        talkHistory.getName(), filetype,
                                        (int) new File(talkHistory.getFilePath()).length(), playtime);
                            } else {
                                KLog.e("sendFileMessage");
                                mEmployeeService.sendFileMessage(mPlatId, talkHistory.getContent(),
                                        mEmployee_id, talkHistory.getFileId() + "",
                                        talkHistory.getViewGuid(),
                                        talkHistory.getName(), filetype,
                                        (int) new File(talkHistory.getFilePath()).length(), playtime);
                            }
                        }
                        mm = 0;

                    }
                    }
                    KLog.e("文件上传，一个个上传");
                    // Selected files are sent one at a time. Each upload result comes back here
                    // and starts the next path at sendPosition, and the success dialog shows once
                    // sendPosition reaches the list size during a selection.
                    if (SystemUtil.getSelectPaths().size() >= 1) {
                        if (SystemUtil.getSelectPaths().size() <= sendPosition && isSelect) {
                            KLog.e(mBaseAdapter.mDataList.size());
                            DialogUtil.showSendSucessDialog(mContent, " 文件发送成功！");
                            SystemUtil.getSelectPaths().clear();
                            break;
                        }
                        // 继续上传下一个选中的文件
                        startUploadService((String) SystemUtil.getSelectPaths().get(sendPosition), "fileImg");
                    }
                    break;

                case 4:// 聊天界面强制退出
                    int reason = Integer.parseInt(Util.getReason((String) msg.obj));
                    DialogUtil.showForceQuitDialog(TalkActivity.this, reason);
                    break;
                case 3:// 可下载的附件
                    String errorMsg = (String) msg.obj;
                    // 通过服务在后台控制下载文件 防抖动
                    if (errorMsg.equals("图片接收失败！")) {
                        int position = msg.arg2;
                        KLog.e(position + "__" + mTalk_listView.getChildCount() + "_" + mTalk_listView.getCount());
                        String type = (String) mBaseAdapter.mDataList.get(position).get("filetype");
                        if (!"jpg".equals(type)
                                && !"jpeg".equals(type)
                                && !"png".equals(type)
                                && !"bmp".equals(type)
                                && !"gif".equals(type)
                                ) {
                            break;
                        }
                        // The row's child views are rebound into the arrays before the download
                        // starts, so progress messages 0 and 1 for this position find a bar.
                        View itemView = (View) TalkActivity.this.getViewByPosition(position,
                                mTalk_listView);
                        ImageView talk_list_imageview = (ImageView) itemView
                                .findViewById(R.id.talk_list_imageview);
                        ImageView talk_list_voiceanim = (ImageView) itemView
                                .findViewById(R.id.talk_list_voiceanim);
                        ProgressBar progressBar = (ProgressBar) itemView
                                .findViewById(R.id.talk_list_progressbar);

                        TextView talk_list_imageview_text = (TextView) itemView
                                .findViewById(R.id.talk_list_imageview_text);
                        talk_list_imageview_text.setVisibility(View.INVISIBLE);
                        mProgressBars[position] = progressBar;
                        mTalk_list_imageviews[position] = talk_list_imageview;
                        mTalk_list_voiceanims[position] = talk_list_voiceanim;
                        mBaseAdapter.mDataList.get(position).put("bar", 0);
                        mBaseAdapter.mDataList.get(position).put("bar_size", 0);


                        KLog.e("移动发送消息packid跟viewguiid一样");
                        Intent intent = new Intent(TalkActivity.this, DownloadService.class);
                        if (mBaseAdapter.mDataList.get(position).get("packid") == null) {
                            intent.putExtra("packageID", mBaseAdapter.mDataList.get(position).get("viewguid").toString());
                        } else {
                            intent.putExtra("packageID", mBaseAdapter.mDataList.get(position).get("packid").toString());
                        }
                        intent.putExtra("FileID", Integer.parseInt(mBaseAdapter.mDataList.get(position).get("fileid").toString()));
                        intent.putExtra("ViewGuid", mBaseAdapter.mDataList.get(position).get("viewguid").toString());
                        intent.putExtra("EditGuid", mBaseAdapter.mDataList.get(position).get("editguid").toString());
                        intent.putExtra("Del", 1);
                        intent.putExtra("filepath", mBaseAdapter.mDataList.get(position).get("filepath").toString());
                        intent.putExtra("position", position);
                        if (!StringUtil.isEmpty((String) mBaseAdapter.mDataList.get(position).get("filetype"))) {
                            intent.putExtra("filetype", mBaseAdapter.mDataList.get(position).get("filetype").toString());
                        }
                        intent.putExtra("type", "other");
                        boolean isoneself = Boolean.parseBoolean(mBaseAdapter.mDataList.get(position).get("isoneself").toString());
                        // Outside groups, the user's own messages are fetched from the current
                        // platform and the others from the conversation's platform.
                        if (mGrouptype != 0) {
                            intent.putExtra("platid", mPlatId);
                        } else {
                            if (isoneself) {
                                intent.putExtra("platid", Constants.currentPlatid);
                            } else {
                                intent.putExtra("platid", mPlatId);
                            }
                        }
                        startService(intent);
                    } else {// 文件接收失败，请重试
                        KLog.e("文件上传失败");
                        if(msg.obj!=null && !msg.obj.toString().trim().equals("")){
                            DialogUtil.showToast(TalkActivity.this, msg.obj.toString());
                        }
                        if (mProgressBars[msg.arg2] != null){
                            mProgressBars[msg.arg2].setVisibility(View.INVISIBLE);
                            mProgressBars[msg.arg2].setProgress(0);
                            mBaseAdapter.mDataList.get(msg.arg2).put("fileState", 0);
                            mBaseAdapter.mDataList.get(msg.arg2).put("cancelsend", View.GONE);
                            // Only the upload-failure texts, or an empty text, mark the row as
                            // failed (failure 0) and reset the recording counter.
                            if (msg.obj.equals(TalkActivity.this.getString(R.string.upload_failure))
                                    || msg.obj.equals(TalkActivity.this.getString(R.string.uploadfile_failure))
                                    || msg.obj.equals(TalkActivity.this.getString(R.string.uploadamr_failure))
                                    ||msg.obj.equals("")
                                    ) {
                                mm = 0;
                                mBaseAdapter.mDataList.get(msg.arg2).put("failure", 0);
                            }
                            mBaseAdapter.mDataList.get(msg.arg2).put("bar", View.GONE);
                            mBaseAdapter.mDataList.get(msg.arg2).put("bar_size", 0);
                            mBaseAdapter.notifyDataSetInvalidated();
                        }


                    }

                    break;
                case 5:// 实时更新音量，修改振幅
                    KLog.e(audioMove);
                    // While the finger is over the other button, volume ticks are ignored so the
                    // image is not redrawn.
                    if (!audioMove)// 没有移动到上面的按钮上
                    {
                        int magnitude = RecorderUtil.getMicVolume();
                        mTalk_recorderImageView.setVisibility(View.VISIBLE);
                        // 录音振幅
                        if (magnitude == 0) {
                            return;
                        } else if (magnitude > 100 && magnitude < 500) {
                            mTalk_recorderImageView
                                    .setBackgroundResource(R.drawable.talk_recorder1);
                        } else if (magnitude > 500 && magnitude < 1000) {
                            mTalk_recorderImageView
                                    .setBackgroundResource(R.drawable.talk_recorder2);
                        } else if (magnitude > 1000 && magnitude < 5000) {
                            mTalk_recorderImageView
                                    .setBackgroundResource(R.drawable.talk_recorder3);
                        } else if (magnitude > 10000 && magnitude < 15000) {
                            mTalk_recorderImageView
                                    .setBackgroundResource(R.drawable.talk_recorder4);
                        } else if (magnitude > 15000 && magnitude < 20000) {
                            mTalk_recorderImageView
                                    .setBackgroundResource(R.drawable.talk_recorder5);
                        } else if (magnitude > 20000 && magnitude < 25000) {
                            mTalk_recorderImageView
                                    .setBackgroundResource(R.drawable.talk_recorder6);
                        } else if (magnitude > 25000 && magnitude < 30000) {
                            mTalk_recorderImageView
                                    .setBackgroundResource(R.drawable.talk_recorder7);
                        } else if (magnitude > 30000) {
                            mTalk_recorderImageView
                                    .setBackgroundResource(R.drawable.talk_recorder8);
                        }
                    }

                    break;

                case 6:// 即将超时
                    mTalk_recorderImageView.setVisibility(View.GONE);
                    // The second line is the same countdown value beginTimer tests: maxTime - (mm
                    // + 1).
                    mTalk_recorder_remind.setText(getString(R.string.talk_toast5)
                            + "\n" + (maxTime - (mm + 1)));
                    break;
                case 7:// 录音完成，停止录音
                    cancelTimer();
                    mTalk_recorderImageView.setVisibility(View.GONE);
                    String filepath = RecorderUtil.stopRecorder();

                    // A null path or a length of minTime seconds or less counts as too short. The
                    // recorder is still stopped and the layout is reset below either way.
                    if (filepath == null || mm <= minTime) {// 录音时间太短
                        try {
                            DialogUtil.showToast(TalkActivity.this,
                                    getString(R.string.talk_toast2));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else {
                        if (Constants.currentLoginState) {
                            startUploadService(filepath, "fileamr");
                        } else {
                            DialogUtil.showDialog(TalkActivity.this,
                                    getString(R.string.shortcut_neterror),
                                    getString(R.string.login_dialogbutton));
                        }
                    }
                    // This reset runs on every path, including a too-short recording and an
                    // offline recording, so the record button always returns to its start label.
                    mTalk_recorderImageView_layout.setVisibility(View.GONE);
                    mm = 0;
                    isDOWN = false;
                    mTtalk_bottom_recorder
                            .setText(getString(R.string.talk_bottom_recorderstart));
                    break;
                case 8:
                    KLog.e("定位到最后一个");
                    // A full reload clears mLastTime so the date separators are worked out again
                    // from the first message.
                    mBaseAdapter.recycleList();
                    mLastTime = 0;
                    mBaseAdapter.mDataList = getData(1016);
                    mBaseAdapter.notifyDataSetChanged();
                    mTalk_listView.setSelection(mBaseAdapter.mDataList.size() - 1);
                    ProgressUtil.dismissProgressDialog();
                    break;
                case 9:
                    mBaseAdapter.notifyDataSetInvalidated();
                    break;
                case 22:// 播放语音消息
                    if (RecorderUtil.isPlay()){
                        RecorderUtil.stopMusic();
                    }
                    // Any clip already playing is stopped first, so only one voice row plays at a
                    // time.
                    mBaseAdapter.mDataList.get(temp).put("isplay", true);
                    // Rows whose name contains the current user's name use the outgoing animation,
                    // and all others use the incoming one.
                    if(mBaseAdapter.mDataList.get(temp).get("name")!=null&&mBaseAdapter.mDataList.get(temp).get("name").toString().contains(Constants.currentUsername)){
                        RecorderUtil.playMusic(TalkActivity.this,
                                (String) msg.obj,
                                new ImageView[] {
                                        mTalk_list_imageviews[temp],
                                        mTalk_list_voiceanims[temp] }, R.anim.talk_voicesms_my,temp);
                    }else{
                        RecorderUtil.playMusic(TalkActivity.this,
                                (String) msg.obj,
                                new ImageView[] {
                                        mTalk_list_imageviews[temp],
                                        mTalk_list_voiceanims[temp] }, R.anim.talk_voicesms_other,temp);
                    }
                    break;
                // Group events only apply while a group is open and its bean is loaded, and only
                // when the event's group id equals mEmployee_id. Some codes drop membership, which
                // shows a forced-quit dialog only when this page is on top. Others restore
                // membership, or refetch the group's info or member list, or rename the title.
                case 1037:
                    if (mGrouptype == 0 || mGroupBean == null)
                        break;
                    GroupEvent groupEvent = (GroupEvent) msg.obj;
                    if (groupEvent != null
                            && (groupEvent.getSubGroupOp() == 6
                            || groupEvent.getSubGroupOp() == 41
                            || groupEvent.getSubGroupOp() == 18
                            || groupEvent.getSubGroupOp() == 20
                            || groupEvent.getSubGroupOp() == 25)
                            && groupEvent.getGroupid() == mEmployee_id) {// 更改群身份
                        mGroupBean.setMemberType(-1);
                        if ("TalkActivity".equals(Constants.currentPage)) {
                            //强制退群
                            DialogUtil.showForceQuitGroupDialog(TalkActivity.this,
                                    groupEvent.getSubGroupOp(), groupEvent.getGroupname());
                        }
                    } else if (groupEvent != null
                            && (groupEvent.getSubGroupOp() == 4
                            || groupEvent.getSubGroupOp() == 14
                            || groupEvent.getSubGroupOp() == 23)
                            && groupEvent.getGroupid() == mEmployee_id) {
                        mGroupBean.setMemberType(0);
                        DialogUtil.dismissforceQuitGroupDialog();
                    } else if (groupEvent != null && groupEvent.getSubGroupOp() == 8
                            && groupEvent.getGroupid() == mEmployee_id) {
                        mGroupBean.setMemberType(1);
                    } else if (groupEvent != null && groupEvent.getSubGroupOp() == 10
                            && groupEvent.getGroupid() == mEmployee_id) {
                        mGroupBean.setMemberType(0);
                    } else if (groupEvent != null
                            && (groupEvent.getSubGroupOp() == 11
                            || groupEvent.getSubGroupOp() == 7
                            || groupEvent.getSubGroupOp() == 5)
                            && groupEvent.getGroupid() == mEmployee_id) {
                        mGroupService.getGroupInfo(mPlatId, mEmployee_id, TalkActivity.this);
                    } else if (groupEvent != null
                            && (groupEvent.getSubGroupOp() == 37
                            || groupEvent.getSubGroupOp() == 38
                    )
                            && groupEvent.getGroupid() == mEmployee_id) {
                        mGroupService.getGroupUserList(mPlatId, mEmployee_id, TalkActivity.this);
                    } else if (groupEvent != null && groupEvent.getSubGroupOp() == 39
                            && groupEvent.getGroupid() == mEmployee_id) {
                        talkTitle = groupEvent.getGroupname();
                        mName = groupEvent.getGroupname();
                        new UpdateUI().setCTitleBar(context,
                                R.drawable.titlebar_button_background2,
                                mGrouptype == 0 ? R.drawable.talk_titlebar_centerimg : 0,
                                getString(R.string.talk_titlebar__button), talkTitle,
                                titleright, TalkActivity.this, TalkActivity.this);
                    }
                    break;
                case 1008:// 获取成员列表
                    if (msg.obj != null) {
                        List<Employee> employees = (List<Employee>) msg.obj;
                        // Both lists are rebuilt in the same order, so index i of groupUserids and
                        // groupPlatids refers to the same member. Every userid must parse as an
                        // int.
                        Constants.groupUserids.clear();
                        for (Employee employee : employees) {
                            if (!Constants.currentUserid.equals(employee.getUserid()))
                                Constants.groupUserids.add(Integer.parseInt(employee.getUserid()));
                        }
                        Constants.groupPlatids.clear();
                        for (Employee employee : employees) {
                            if (!Constants.currentUserid.equals(employee.getUserid()))
                                Constants.groupPlatids.add(employee.getPlatid());
                        }
                    }
                    break;
                case 1010:
                    if (msg.obj != null) {
                        mEmployee = (Employee) msg.obj;
                        // 同步导数据库
                        mTalkService
                                .updataUserContact(mPlatId, mEmployee.getMobilePhone(), mEmployee.getWorkphone(),
                                        mEmployee.getWorkemail(), mEmployee_id + "");
                    }
                    break;
                case 1016:// 有新消息
                    TalkHistory talk = (TalkHistory) msg.obj;
                    // Messages from other chats are ignored. A match is accepted on either the
                    // sender id or the group id.
                    if (mEmployee_id == talk.getId() || mEmployee_id == talk.getGroupid()) {
                        Map<String, Object> item = new HashMap<String, Object>();
                        int id = -1;
                        // A message sent from this device is matched back to its local row by
                        // tempGuid. -1 means no match, and the id from the message is used.
                        if (talk.getTempGuid() != null) {
                            id = mTalkService.getIdByTempGuid(mPlatId, talk.getTempGuid());
                        }
                        if (id == -1) {
                            id = talk.getId();
                        }
                        item.put("id", id);
                        // A date header is shown when more than 3 minutes (180000 ms) have passed
                        // since the last shown header. mLastTime only moves when a header is
                        // shown, so a run of messages 2 minutes apart shows a header on every
                        // second one.
                        if (mLastTime != 0) {
                            long time = UpdateUI.gettimeSpan(mLastTime, talk.getTalkdate());
                            if (time <= 3 * 60 * 1000) {
                                item.put("showdate", false);
                            } else {
                                item.put("showdate", true);
                                mLastTime = UpdateUI.getTimeLong(talk.getTalkdate());
                            }
                        } else {
                            item.put("showdate", true);
                            mLastTime = UpdateUI.getTimeLong(talk.getTalkdate());
                        }
                        String talkdate = UpdateUI.parseDateTalk(talk.getTalkdate(), "talk");
                        item.put("talkdate", talkdate);
                        item.put("name", talk.getName());
                        item.put("content", talk.getContent());
                        item.put("filepath", talk.getFilePath());
                        item.put("fileState", talk.getFileState());
                        item.put("fileid", talk.getFileId());
                        item.put("viewguid", talk.getViewGuid());
                        item.put("editguid", talk.getEditGuid());
                        item.put("packid", talk.getPackid());
                        item.put("failure", 4);
                        item.put("isplay", false);
                        item.put("bar", View.GONE);
                        item.put("bar_size", 0);
                        if (talk.isIsoneself()) {
                            item.put("isoneself", true);
                        } else {
                            item.put("isoneself", false);
                        }
                        item.put("cancelsend", View.GONE);
                        if (talk.getSex() == - 1) {
                            item.put("sex", false);
                        } else {
                            item.put("sex", true);
                        }
                        if (RecorderUtil.isPlay()){
                            RecorderUtil.stopMusic();
                        }
                        if (talk.getContent().indexOf("[/eksound]")!=-1&&null != talk.getFileType()){
                            item.put("newvoice", View.VISIBLE);
                            item.put("fileSize", Integer.toString(talk.getFileSize())+"″");
                            item.put("filetype", talk.getFileType());
                        }else if (talk.getContent().indexOf("[/ekimg]")!=-1) {
                            item.put("newvoice", View.GONE);
                            item.put("fileSize", "\n\n"+intToByte(talk.getFileSize()));
                        } else if (talk.getContent().contains("[ekfile]") && talk.getContent().contains("[/ekfile]")) {
                            //设置新文件vissable
                            if (talk.getEmployee_id()==Integer.parseInt(Constants.currentUserid)&&talk.getPlatid()==Constants.currentPlatid){
                                item.put("newfile", View.GONE);
                            }else{
                                item.put("newfile", View.VISIBLE);
                            }

                            item.put("fileSize", talk.getFileSize());
                            item.put("filetype", talk.getFileType());
                        } else if (talk.getContent().contains("[ekmdir]") && talk.getContent().contains("[/ekmdir]")) {
                            //设置新文件夹 vissable
                            if (talk.getEmployee_id()==Integer.parseInt(Constants.currentUserid)&&talk.getPlatid()==Constants.currentPlatid){
                                item.put("newfile", View.GONE);
                            }else{
                                item.put("newfile", View.VISIBLE);
                            }

                            item.put("fileSize", intToByte(talk.getFileSize()));
                            item.put("filetype", talk.getFileType());
                        }
                        mBaseAdapter.addList(item);
                        mBaseAdapter.notifyDataSetInvalidated();
                        mTalk_listView.setSelection(mBaseAdapter.mDataList.size() - 1);
                        KLog.e("接收到新的消息" +isDOWN+talk.getFileType()+"___"+talk.getContent());
                        //判断如果当前不在该界面下则自动下载该amr的文件 或者图片文件
                        if(!isDOWN&&null != talk.getFileType() && talk.getFileType().equals("amr") && (talk.getContent().contains("[/eksound]") )){
                            // The voice download reads the last row when the thread runs, not when
                            // it is queued. A message added in between would shift which row is
                            // fetched.
                            new Thread(){
                                @Override
                                public void run() {
                                    super.run();
                                    Intent intent = new Intent(TalkActivity.this, DownloadService.class);
                                    intent.putExtra("FileID", Integer.parseInt(mBaseAdapter.mDataList.get(mBaseAdapter.mDataList.size()-1).get("fileid").toString()));
                                    intent.putExtra("ViewGuid",     mBaseAdapter.mDataList.get(mBaseAdapter.mDataList.size()-1).get("viewguid").toString());
                                    intent.putExtra("EditGuid",    mBaseAdapter.mDataList.get(mBaseAdapter.mDataList.size()-1).get("editguid").toString());
                                    intent.putExtra("Del", 1);
                                    intent.putExtra("filepath", mBaseAdapter.mDataList.get(mBaseAdapter.mDataList.size()-1).get("filepath").toString());
                                    intent.putExtra("filetype","amr");
                                    intent.putExtra("position", mBaseAdapter.mDataList.size()-1);
                                    boolean isoneself = Boolean.parseBoolean(mBaseAdapter.mDataList.get(mBaseAdapter.mDataList.size()-1).get("isoneself").toString());
                                    if (mGrouptype != 0){
                                        intent.putExtra("platid", mPlatId);
                                    }else{
                                        if (isoneself){
                                            intent.putExtra("platid", Constants.currentPlatid);
                                        }else{
                                            intent.putExtra("platid", mPlatId);
                                        }
                                    }

                                    startService(intent);
                                }
                            }.start();
                        }
                        //判断在当前界面下自动下载图片
                        KLog.e(isDOWN);
                        if(!isDOWN&&null != talk.getFileType() && talk.getFileType().equals("jpg") && (talk.getContent().contains("[/ekimg]"))){
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // This worker thread reads the list row and writes the shared
                                    // view arrays outside the handler thread. The row must already
                                    // be laid out, or getViewByPosition's item view lacks these
                                    // children.
                                    int position = mBaseAdapter.mDataList.size()-1;
                                    KLog.e(position + "__" + mTalk_listView.getChildCount() + "_" + mTalk_listView.getCount());
                                    View itemView = (View)TalkActivity.this.getViewByPosition(position,
                                            mTalk_listView);
                                    ImageView talk_list_imageview = (ImageView) itemView
                                            .findViewById(R.id.talk_list_imageview);
                                    ImageView talk_list_voiceanim = (ImageView) itemView
                                            .findViewById(R.id.talk_list_voiceanim);
                                    ProgressBar progressBar = (ProgressBar) itemView
                                            .findViewById(R.id.talk_list_progressbar);

                                    TextView talk_list_imageview_text = (TextView) itemView
                                            .findViewById(R.id.talk_list_imageview_text);
                                    talk_list_imageview_text.setVisibility(View.INVISIBLE);
                                    mProgressBars[position] = progressBar;
                                    mTalk_list_imageviews[position] = talk_list_imageview;
                                    mTalk_list_voiceanims[position] = talk_list_voiceanim;
                                    mBaseAdapter.mDataList.get(position).put("bar", 0);
                                    mBaseAdapter.mDataList.get(position).put("bar_size", 0);


                                    KLog.e("移动发送消息packid跟viewguiid一样");
                                    Intent intent = new Intent(TalkActivity.this, DownloadService.class);
                                    if (mBaseAdapter.mDataList.get(position).get("packid") == null) {
                                        intent.putExtra("packageID", mBaseAdapter.mDataList.get(position).get("viewguid").toString());
                                    } else {
                                        intent.putExtra("packageID", mBaseAdapter.mDataList.get(position).get("packid").toString());
                                    }
                                    intent.putExtra("filetype","jpg");
                                    intent.putExtra("FileID", Integer.parseInt(mBaseAdapter.mDataList.get(position).get("fileid").toString()));
                                    intent.putExtra("ViewGuid", mBaseAdapter.mDataList.get(position).get("viewguid").toString());
                                    intent.putExtra("EditGuid", mBaseAdapter.mDataList.get(position).get("editguid").toString());
                                    intent.putExtra("Del", 1);
                                    intent.putExtra("filepath", mBaseAdapter.mDataList.get(position).get("filepath").toString());
                                    intent.putExtra("position", position);
                                    intent.putExtra("type", "other");
                                    boolean isoneself = Boolean.parseBoolean(mBaseAdapter.mDataList.get(position).get("isoneself").toString());
                                    if (mGrouptype != 0){
                                        intent.putExtra("platid", mPlatId);
                                    }else{
                                        if (isoneself){
                                            intent.putExtra("platid", Constants.currentPlatid);
                                        }else{
                                            intent.putExtra("platid", mPlatId);
                                        }
                                    }
                                    // From Android O on, a background start uses
                                    // startForegroundService. The service must then call
                                    // startForeground soon or the system stops it.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                        context.startForegroundService(intent);
                                    } else {
                                        context.startService(intent);
                                    }
                                }
                            }).start();

                        }





                        // A read receipt is sent back only for unread messages that ask for one
                        // (readreplystatus 1): images or sound with msgtype 3, files with 11,
                        // folders with 10, or any msgtype 1.
                        if (talk.getNum() == 0
                                && talk.getReadreplystatus() == 1
                                && ((talk.getMsgtype() == 3
                                && talk.getContent().contains(
                                "[ekimg]"))
                                || (talk.getMsgtype() == 3
                                && talk.getContent().contains(
                                "[eksound]"))
                                || (talk.getMsgtype() == 11
                                && talk.getContent().contains("[ekfile]"))||(talk.getMsgtype() ==
                                10 && talk.getContent().contains("[ekmdir]")
                                )||talk.getMsgtype()==
                                1 )) {
                            talk.setEmployee_id(talk.getId());
                            List<TalkHistory> talks = new ArrayList<TalkHistory>();
                            talks.add(talk);
                            mEmployeeService.batchSendMessage(mPlatId, talks);
                        }

                    }
                    break;
                case 1018:
                    KLog.e("获取数据调用getdata");
                    getData(1018);
                    mBaseAdapter.notifyDataSetInvalidated();
                    ProgressUtil.dismissProgressDialog();
                    break;
                case 66:// 语音超时
                    mTalk_recorderImageView_layout.setVisibility(View.GONE);
                    break;
                case 65:  //图片下载失败
                    try {
                        // 获取当前页面显示items
                        for (int i = 0; i < talkHistorys.size(); i++) {
                            TalkHistory talkHistory = talkHistorys.get(i);
                            boolean isExit = false;
                            if (!StringUtil.isEmpty(talkHistory.getFilePath()) && new File(talkHistory.getFilePath()).exists()) {
                                isExit = true;
                            }
                            // 本地不存在的图片重新下载
                            if (!isExit) {
                                if (talkHistory.getFileType() == null || !talkHistory.getFileType().equals("jpg"))
                                    continue;
                                if (!talkHistory.getContent().contains("[/ekimg]"))
                                    continue;
                                int position = i;
                                KLog.e(position + "__" + mTalk_listView.getChildCount() + "_" + mTalk_listView.getCount());
                                View itemView = (View) TalkActivity.this.getViewByPosition(position,
                                        mTalk_listView);
                                ImageView talk_list_imageview = (ImageView) itemView
                                        .findViewById(R.id.talk_list_imageview);
                                ImageView talk_list_voiceanim = (ImageView) itemView
                                        .findViewById(R.id.talk_list_voiceanim);
                                ProgressBar progressBar = (ProgressBar) itemView
                                        .findViewById(R.id.talk_list_progressbar);

                                TextView talk_list_imageview_text = (TextView) itemView
                                        .findViewById(R.id.talk_list_imageview_text);
                                talk_list_imageview_text.setVisibility(View.INVISIBLE);
                                mProgressBars[position] = progressBar;
                                mTalk_list_imageviews[position] = talk_list_imageview;
                                mTalk_list_voiceanims[position] = talk_list_voiceanim;
                                mBaseAdapter.mDataList.get(position).put("bar", 0);
                                mBaseAdapter.mDataList.get(position).put("bar_size", 0);


                                KLog.e("移动发送消息packid跟viewguiid一样");
                                Intent intent = new Intent(TalkActivity.this, DownloadService.class);
                                if (mBaseAdapter.mDataList.get(position).get("packid") == null) {
                                    intent.putExtra("packageID", mBaseAdapter.mDataList.get(position).get("viewguid").toString());
                                } else {
                                    intent.putExtra("packageID", mBaseAdapter.mDataList.get(position).get("packid").toString());
                                }
                                intent.putExtra("FileID", Integer.parseInt(mBaseAdapter.mDataList.get(position).get("fileid").toString()));
                                intent.putExtra("ViewGuid", mBaseAdapter.mDataList.get(position).get("viewguid").toString());
                                intent.putExtra("EditGuid", mBaseAdapter.mDataList.get(position).get("editguid").toString());
                                intent.putExtra("Del", 1);
                                intent.putExtra("filepath", mBaseAdapter.mDataList.get(position).get("filepath").toString());
                                intent.putExtra("position", position);
                                if (!StringUtil.isEmpty((String) mBaseAdapter.mDataList.get(position).get("filetype"))) {
                                    intent.putExtra("filetype", mBaseAdapter.mDataList.get(position).get("filetype").toString());

                                }
                                intent.putExtra("type", "other");
                                boolean isoneself = Boolean.parseBoolean(mBaseAdapter.mDataList.get(position).get("isoneself").toString());
                                if (mGrouptype != 0){
                                    intent.putExtra("platid", mPlatId);
                                }else{
                                    if (isoneself){
                                        intent.putExtra("platid", Constants.currentPlatid);
                                    }else{
                                        intent.putExtra("platid", mPlatId);
                                    }
                                }

                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    context.startForegroundService(intent);
                                } else {
                                    context.startService(intent);
                                }
                            }
                        }
                    } catch (Exception e) {
                        AppToastMgr.shortToast(getApplicationContext(), "图片下载失败");
                    }
                    break;
            }

        }
    };

    /**
     * This can be called more than once. Setting mTimer to null makes a later cancel a no-op and
     * lets beginTimer create a fresh Timer.
     */
    public void cancelTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * mm is reset before the old timer is cancelled and a new one scheduled. The first tick comes
     * after one second and then every second, so mm counts whole seconds of recording.
     */
    public void beginTimer() {
        mm = 0;
        cancelTimer();
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // This runs on the Timer thread, so it only posts message codes. All view work
                // happens in mHandler on the thread that owns the handler.
                if (mm >= maxTime)// 超过最大录音时长，停止录音

                {
                    mHandler.sendEmptyMessage(7);

                } else {
                    mm++;
                    // For maxTime = 60 the countdown value at mm = 48 is 60 - 49 = 11, which gives
                    // a volume update. At mm = 49 it is exactly 10, and neither branch fires, so
                    // that tick sends nothing.
                    if ((maxTime - (mm + 1)) > 10) {
                        mHandler.sendEmptyMessage(5);

                    } else if ((maxTime - (mm + 1)) < 10
                            && (maxTime - (mm + 1)) >= 0) {
                        mHandler.sendEmptyMessage(6);
                    }
                }
            }

        }, 1000, 1000);
    }

}
