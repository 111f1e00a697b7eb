/*
 * Static helpers that send HTTP requests to the server through OkGo: file uploads with progress
 * dialogs, schedule-sync and user-info calls, and tracking posts. The upload path runs UploadFile
 * or UploadFileToGw, then either starts at once on Wi-Fi or first asks the user to confirm mobile
 * data. It then reaches wifiUploadFile, which runs the UploadFilesFast MD5 check on a background
 * thread before any multipart upload, or wifiUploadFileToGw, which uploads straight away. All
 * state is static. The URL fields are built from Constants when the class loads, CONFIG_URL is
 * rebuilt on every getConfig call, and ServiceAddress holds whatever setServiceAddress last
 * stored.
 */
package com.zenbetro.filepicker.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.format.Formatter;
import android.view.Gravity;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.ams.common.util.StringUtil;
import com.zenbetro.filepicker.bean.BuryBean;
import com.zenbetro.filepicker.bean.Event;
import com.zenbetro.filepicker.bean.FastResultBean;
import com.zenbetro.filepicker.bean.UploadFilesFastBean;
import com.zenbetro.filepicker.widget.UploadCirclePercent;
import com.gardevik.im.bean.Constants;
import com.gardevik.im.util.GsonUtils;
import com.gardevik.im.util.NetUtils;
import com.gardevik.im.util.NetworkUtil;
import com.gardevik.im.view.R;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.pririlor.ResultStringCallback;
import com.socks.library.KLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class OkGoUtils {
    /**
     * Built once when the class loads; getConfig rebuilds it from the current Constants before
     * each request, so a later address or port change takes effect there.
     */
    public static String CONFIG_URL = "http://"+ Constants.service_address + ":" + Constants.service_port + "/glk/glk-config?FromNetCore=TRUE&UserCode=admin&UserID=1";
    /**
     * Null until setServiceAddress runs; getServiceAddress turns null into an empty string.
     */
    public static String ServiceAddress;
    /**
     * This field and the other URL fields below use service_address with no port and are fixed at
     * class load, so changing Constants.service_address afterwards does not change them.
     */
    public static String GWUPLOAD_URL = "http://"+ Constants.service_address + "/gongwen/ShouWen/List/DraftFromLocal";
    public static String UPLOAD_URL = "http://"+ Constants.service_address + "/pan/FileStorage/FileStorage/UploadFiles";
    public static String SELECT_PATH = "http://"+ Constants.service_address + "/pan/index.html#/gotoPan/mobile";
    public static String GW_PATH = "http://" + Constants.service_address + "/gongwen/mobile/ShouWen/index.html?redirect_route=%2Fmuban";
    /**
     * Target of sendBuryMess.
     */
    public static String BURY_PATH = "http://" + Constants.service_address+ "/pan/collect/collect/CreateCollectBizInfo";//埋点接口

    /**
     * Sends mess as a JSON body with a UserIdForTemp header taken from Constants.currentUserid;
     * the result arrives asynchronously in stringCallback.
     */
    public static void postRequets(Context context, String path, String mess, Map<String, String> params,
                                   StringCallback stringCallback) {
        KLog.e(Constants.currentUserid);
        // The two branches differ only in whether params are attached; every call made from this
        // class passes null, so only the first branch runs from here.
        if (params == null) {
            ((PostRequest) OkGo.post(path)
                    .headers("UserIdForTemp", Constants.currentUserid).upJson(mess)).execute(stringCallback);
        } else {
            ((PostRequest) OkGo.post(path)
                    .params(params).upJson(mess).headers("UserIdForTemp", Constants.currentUserid)).execute(stringCallback);
        }
    }

    /**
     * 公文上传文件
     *
     * @param context
     * @param files   文件列表
     */
    public static void UploadFileToGw(final Activity context, final List<File> files, final String
            directoryId, final boolean isClose) {
        KLog.e("UploadFile" + files.size() + directoryId);
        // A null or empty list returns here without showing any dialog or sending any request.
        if (files == null || files.size() == 0) return;
        // On Wi-Fi the upload starts at once; on any other network it waits for the user's choice
        // in a confirmation dialog.
        if (NetworkUtil.isWifi(context)) {
            wifiUploadFileToGw(context, files, directoryId, isClose);
        } else {
            final Dialog dialog = new Dialog(context, R.style.dialogstyle);
            View view = context.getLayoutInflater().inflate(R.layout.dialog_wifi, null);
            TextView tv_net = (TextView) view.findViewById(R.id.tv_net);
            ImageView iv_net = (ImageView) view.findViewById(R.id.iv_net);
            // netType drives both the prompt text and the icon. For example, 4 puts "4G" into the
            // message and selects iv_net_four; a value outside 2 to 5 still prints its number but
            // leaves the icon unset.
            int netType = NetUtils.getNetworkState(context);
            StringBuffer netMess = new StringBuffer("当前为").append(netType).append
                    ("G网络，是否使用流量上传?");
            if (netType == 2) {
                iv_net.setBackgroundResource(R.drawable.iv_net_two);
            } else if (netType == 3) {
                iv_net.setBackgroundResource(R.drawable.iv_net_three);
            } else if (netType == 4) {
                iv_net.setBackgroundResource(R.drawable.iv_net_four);
            } else if (netType == 5) {
                iv_net.setBackgroundResource(R.drawable.iv_net_five);
            }
            tv_net.setText(netMess.toString());
            Button upLoadButton = (Button) view.findViewById(R.id.bt_upload);
            // The confirm button closes the prompt and then starts the same upload with the
            // unchanged arguments.
            upLoadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    wifiUploadFileToGw(context, files, directoryId, isClose);
                }
            });
            TextView tvUpload = (TextView) view.findViewById(R.id.tv_upload);
            // This text option only closes the dialog, so nothing is uploaded.
            tvUpload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.setContentView(view);
            // Cancelable, so the back key also closes the prompt without uploading.
            dialog.setCancelable(true);
            dialog.show();
        }
    }

    /**
     * 网盘上传文件
     *
     * @param context
     * @param files   文件列表
     */
    public static void UploadFile(final Activity context, final List<File> files, final String
            directoryId, final boolean isClose) {
        KLog.e("UploadFile" + files.size() + directoryId);
        // Same confirmation flow as UploadFileToGw, but a confirmed upload goes to wifiUploadFile.
        if (NetworkUtil.isWifi(context)) {
            wifiUploadFile(context, files, directoryId, isClose);
        } else {
            final Dialog dialog = new Dialog(context, R.style.dialogstyle);
            View view = context.getLayoutInflater().inflate(R.layout.dialog_wifi, null);
            TextView tv_net = (TextView) view.findViewById(R.id.tv_net);
            ImageView iv_net = (ImageView) view.findViewById(R.id.iv_net);
            int netType = NetUtils.getNetworkState(context);
            StringBuffer netMess = new StringBuffer("当前为").append(netType).append
                    ("G网络，是否使用流量上传?");
            if (netType == 2) {
                iv_net.setBackgroundResource(R.drawable.iv_net_two);
            } else if (netType == 3) {
                iv_net.setBackgroundResource(R.drawable.iv_net_three);
            } else if (netType == 4) {
                iv_net.setBackgroundResource(R.drawable.iv_net_four);
            } else if (netType == 5) {
                iv_net.setBackgroundResource(R.drawable.iv_net_five);
            }
            tv_net.setText(netMess.toString());
            Button upLoadButton = (Button) view.findViewById(R.id.bt_upload);
            upLoadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    wifiUploadFile(context, files, directoryId, isClose);
                }
            });
            TextView tvUpload = (TextView) view.findViewById(R.id.tv_upload);
            tvUpload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.setContentView(view);
            dialog.setCancelable(true);
            dialog.show();
        }
    }

    /**
     * Posts every file as a multipart "file" part, together with gongwenmobanId set to
     * directoryId, while showing a circular progress dialog.
     */
    public static void wifiUploadFileToGw(final Activity context, final List<File> files, final String
            directoryId, final boolean isClose) {
        final List<File> uploadFiles = new ArrayList<>();
        // The dialog is not shown here. It first appears on the first uploadProgress callback, and
        // showing an already visible dialog keeps it open.
        final Dialog dialog = new Dialog(context, R.style.dialog_load);
        View dialogView = context.getLayoutInflater().inflate(R.layout.dialog_upload, null);
        TextView tv_mess = ((TextView) dialogView.findViewById(R.id.tv_mess));
        String mess = "正在上传主文档...";
        tv_mess.setText(mess);
        dialog.setContentView(dialogView);
        final UploadCirclePercent circlePercentBar = (UploadCirclePercent) dialogView.findViewById
                (R.id.circle_bar);
        // Not cancelable, so the user cannot close the progress circle mid-upload; only onSuccess
        // or onError dismisses it.
        dialog.setCancelable(false);
        final android.view.Window window = dialog.getWindow();
        android.view.WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        // A centred square of 200dp per side, converted to pixels for this device.
        lp.width = SystemUtil.dp2px(context, 200);
        lp.height = SystemUtil.dp2px(context, 200);
        dialog.getWindow().setAttributes(lp);

        // Logs each path before sending, so the log shows exactly which files went out.
        for (File file : files) {
            KLog.e(file.getAbsolutePath());
        }
        ((PostRequest) ((PostRequest) ((PostRequest) ((PostRequest)
                OkGo.post(GWUPLOAD_URL).tag(context)).headers("UserIdForTemp", Constants.currentUserid))
                .params("gongwenmobanId", directoryId)).addFileParams("file", files))
                .execute(new ResultStringCallback() {

                    @Override
                    public void onSuccess(Response<String> response) {
                        super.onSuccess(response);
                        // Notifies EventBus subscribers with event code 14 and sucessMess, which
                        // is not declared in this class and so comes from the ResultStringCallback
                        // superclass.
                        EventBusUtil.sendEvent(new Event<>(14, sucessMess));
                        dialog.dismiss();
                        // The calling activity is finished only on success, and only when isClose
                        // is true.
                        if (isClose) {
                            context.finish();
                        }
                    }

                    @Override
                    public void uploadProgress(Progress progress) {
                        dialog.show();
                        String downloadLength = Formatter.formatFileSize(context, progress
                                .currentSize);
                        String totalLength = Formatter.formatFileSize(context, progress
                                .totalSize);
                        KLog.e(downloadLength + "/" + totalLength);
                        // The percent is computed as 100 times the current size, divided by the
                        // total in long arithmetic. For example, 524288 of 2097152 bytes gives
                        // 52428800 / 2097152 = 25. Multiplying first keeps integer division from
                        // flooring the result to 0.
                        circlePercentBar.setPercentData((int) (100 * progress.currentSize /
                                progress.totalSize), new DecelerateInterpolator());
                        super.uploadProgress(progress);
                    }

                    @Override
                    public void onError(Response<String> response) {
                        // On failure the dialog closes and a toast is shown; the activity stays
                        // open even when isClose is true.
                        dialog.dismiss();
                        KLog.e(response.body() + response.code());
                        Toast.makeText(context, "上传失败!", Toast.LENGTH_SHORT).show();
                        super.onError(response);
                    }
                });
    }


    /**
     * A two-stage upload: UploadFilesFast first asks the server which files it already holds, and
     * a multipart upload follows only if some entry is not yet stored.
     */
    public static void wifiUploadFile(final Activity context, final List<File> files, final String directoryId, final boolean isClose) {
        KLog.e(UPLOAD_URL);
        final List<File> uploadFiles = new ArrayList<>();
        final Dialog dialog = new Dialog(context, R.style.dialog_load);
        View dialogView = context.getLayoutInflater().inflate(R.layout.dialog_upload, null);
        dialog.setContentView(dialogView);
        // The circle and dialog are captured by the inner callbacks, which run after this method
        // returns.
        final UploadCirclePercent circlePercentBar = (UploadCirclePercent) dialogView.findViewById(R.id.circle_bar);
        dialog.setCancelable(false);
        final android.view.Window window = dialog.getWindow();
        android.view.WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.width = SystemUtil.dp2px(context, 200);
        lp.height = SystemUtil.dp2px(context, 200);
        dialog.getWindow().setAttributes(lp);
        for (File file : files) {
            KLog.e(file.getAbsolutePath());
        }
        // directoryId is parsed as an int here, so a non-numeric value throws
        // NumberFormatException before any request is sent or any dialog is shown.
        UploadFilesFast(context, Integer.parseInt(directoryId), files, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String result = response.body();
                KLog.json(result);
                // The fast-check response is parsed into FastResultBean; its data holds one
                // verification entry per file sent.
                FastResultBean resultBean = GsonUtils.GsonToBean(result, FastResultBean.class);
                // An entry is skipped only when both isIsQuickUpload and isIsStorageFinish are
                // true. For example, with three files where one is already stored, two Files named
                // by their temp IDs are added.
                for (FastResultBean.DataBean.FileVerificationsBean item : resultBean.getData().getFileVerifications()) {
                    if (item.isIsQuickUpload() && item.isIsStorageFinish()) {
                        continue;
                    }
                    uploadFiles.add(new File(item.getFileTempId()));
                }
                // The size of uploadFiles decides whether the second, multipart request runs; that
                // request carries transferType 5, sourcePlatform Android and directoryId.
                if (uploadFiles.size() > 0) {
                    ((PostRequest) ((PostRequest) ((PostRequest) ((PostRequest) OkGo.post(UPLOAD_URL).tag(context))
                            .headers("UserIdForTemp", Constants.currentUserid))
                            .params("transferType", "5")
                            .params("sourcePlatform", "Android")
                            .params("directoryId", directoryId)).addFileParams("file", files)).execute(new StringCallback() {

                        @Override
                        public void onSuccess(Response<String> response) {
                            KLog.e(response.body());
                            // Success shows the upload_sucess string, closes the progress dialog,
                            // and finishes the activity if isClose is true.
                            Toast.makeText(context, R.string.upload_sucess, Toast.LENGTH_SHORT).show();
                            dialog.dismiss();
                            if (isClose) {
                                context.finish();
                            }
                        }

                        @Override
                        public void uploadProgress(Progress progress) {
                            dialog.show();
                            String downloadLength = Formatter.formatFileSize(context, progress.currentSize);
                            String totalLength = Formatter.formatFileSize(context, progress.totalSize);
                            KLog.e(downloadLength + "/" + totalLength);
                            // Same percent formula as in wifiUploadFileToGw: current times 100,
                            // divided by total.
                            circlePercentBar.setPercentData((int) (100 * progress.currentSize / progress.totalSize), new DecelerateInterpolator());
                            super.uploadProgress(progress);
                        }

                        @Override
                        public void onError(Response<String> response) {
                            // Upload failure closes the dialog and shows a toast; the activity
                            // stays open.
                            dialog.dismiss();
                            KLog.e(response.body() + response.code());
                            Toast.makeText(context, "上传失败!", Toast.LENGTH_SHORT).show();
                            super.onError(response);
                        }
                    });
                } else {
                    // Every file was already stored on the server, so success is reported without
                    // the progress dialog ever being shown.
                    Toast.makeText(context, R.string.upload_sucess, Toast.LENGTH_SHORT).show();
                    if (isClose) {
                        context.finish();
                    }
                }
                KLog.json(result);
                KLog.e(result);
            }

            // A failed fast check is only logged. No toast appears, the dialog never appears, and
            // the activity stays open.
            @Override
            public void onError(Response<String> response) {
                String result = response.body();
                KLog.json(result);
                KLog.e(result);
                super.onError(response);
            }
        });
        // Runs right after the background thread starts, before any response arrives.
        KLog.e(Constants.currentUserid + Constants.currentUsername + Constants.currentUsercode);
    }

    /**
     * transfer Gxt
     *
     * @param mess
     * @param callback
     */
    public static void panSendToGxt(Context context, String mess, final StringCallback callback) {
        // Posts mess as JSON to the pan send endpoint with userId=-1 in the query. It is tagged
        // "panSendToGxt" so these requests can be cancelled as a group by that tag, and unlike
        // postRequets it adds no UserIdForTemp header.
        KLog.json(mess);
        StringBuffer url = new StringBuffer();
        // The host comes from getServerIpOrPort, meaning the config address and port, not the
        // service_address used by the static URL fields.
        url.append("http://").append(getServerIpOrPort(context, "server_adress"));
        url.append("/pan/FileBusiness/File/PanFileSendToGXTMsg?userId=-1");
        KLog.e(url.toString());
        ((PostRequest) OkGo.post(url.toString()).tag("panSendToGxt").upJson(mess)).execute(callback);
    }

    /**
     * 获取协同中待改进日程列表
     *
     * @param mess
     * @param callback
     */
    public static void getScheduleList(Context context, String mess, final StringCallback callback) {
        StringBuffer url = new StringBuffer();
        url.append("http://").append(getServerIpOrPort(context, "server_adress"));
        url.append("/pan/sync/ScheduleSync/ScheduleSyncViewList");
        showLog(url.toString(), mess);
        postRequets(context, url.toString(), mess, null, callback);
    }

    /**
     * 获取配置文件地址
     *
     * @param mess
     * @param callback
     */
    public static void getConfig(Context context, String mess, final StringCallback callback) {
        // Rebuilt on each call so the current Constants address and port are used. The request is
        // a GET, and mess is not sent.
        CONFIG_URL = "http://" + Constants.service_address + ":" + Constants.service_port + "/glk/glk-config?FromNetCore=TRUE&UserCode=admin&UserID=1";
        KLog.e("配置文件地址" + CONFIG_URL);
        OkGo.get(CONFIG_URL).execute(callback);
    }

    /**
     * 同步日程字段
     *
     * @param mess
     * @param callback
     */
    public static void udateScheduleMap(Context context, String mess, final StringCallback callback) {
        StringBuffer url = new StringBuffer();
        url.append("http://").append(getServerIpOrPort(context, "server_adress"));
        // Appended directly after the config host and port, like the other schedule paths.
        url.append("/sync/ScheduleSync/UpdateScheduleMap");
        showLog(url.toString(), mess);
        postRequets(context, url.toString(), mess, null, callback);
    }

    /**
     * 创建字段映射网盘到日程
     *
     * @param mess
     * @param callback
     */
    public static void CreateScheduleMap(Context context, String mess, final StringCallback callback) {
        StringBuffer url = new StringBuffer();
        url.append("http://").append(getServerIpOrPort(context, "server_adress"));
        url.append("/pan/sync/ScheduleSync/CreateScheduleMap");
        showLog(url.toString(), mess);
        postRequets(context, url.toString(), mess, null, callback);
    }

    /**
     * 获取网盘到日程的字段
     *
     * @param mess
     * @param callback
     */
    public static void GetScheduleMap(Context context, String mess, final StringCallback callback) {
        StringBuffer url = new StringBuffer();
        url.append("http://").append(getServerIpOrPort(context, "server_adress"));
        url.append("/pan/sync/ScheduleSync/GetScheduleMap");
        showLog(url.toString(), mess);
        postRequets(context, url.toString(), mess, null, callback);
    }

    /**
     * 提交协同日程
     *
     * @param mess
     * @param callback
     */
    public static void ScheduleSaveDynamic(Context context, String mess, final StringCallback callback) {
        StringBuffer url = new StringBuffer();
        url.append("http://").append(getServerIpOrPort(context, "server_adress"));
        url.append("/pan/Schedule/Operation/ScheduleSaveDynamic");
        showLog(url.toString(), mess);
        postRequets(context, url.toString(), mess, null, callback);
    }

    /**
     * 修改协同日程
     *
     * @param mess
     * @param callback
     */
    public static void ScheduleMoifyDynamic(Context context, String mess, final StringCallback callback) {
        StringBuffer url = new StringBuffer();
        url.append("http://").append(getServerIpOrPort(context, "server_adress"));
        url.append("/pan/sync/ScheduleSync/ScheduleModifyDynamic");
        showLog(url.toString(), mess);
        postRequets(context, url.toString(), mess, null, callback);
    }

    /**
     * 修改协同日程
     *
     * @param mess
     * @param callback
     */
    public static void ScheduleModifyDynamicMobileV2(Context context, String mess, final StringCallback callback) {
        StringBuffer url = new StringBuffer();
        url.append("http://").append(getServerIpOrPort(context, "server_adress"));
        url.append("/pan/sync/ScheduleSync/ScheduleModifyDynamicMobileV2");
        showLog(url.toString(), mess);
        postRequets(context, url.toString(), mess, null, callback);
    }

    /**
     * 获取自己是否有修改权限
     *
     * @param callback
     */
    public static void getPersonPower(Context context, final ResultStringCallback callback) {
        StringBuffer url = new StringBuffer();
        // Unlike the schedule calls, this uses service_address and service_port rather than the
        // config pair returned by getServerIpOrPort.
        url.append("http://" + Constants.service_address + ":" + Constants.service_port);
        // The current user ID and user code are appended to the query string as they are, and the
        // Action form parameter selects the server operation.
        url.append("/GTP/IM/Services/BaseData/User/ajax/GetData.ashx?FromNetCore=TRUE&UserID=")
                .append(Constants.currentUserid).append("&UserCode=").append(Constants.usercode);
        KLog.e(url.toString());
        ((PostRequest) OkGo.post(url.toString())
                .params("Action", "IsAllowUserEditInfo"))
                .execute(callback);
    }

    /**
     * 修改人员信息
     *
     * @param callback
     */
    public static void uerSave(Context context, String mess, final ResultStringCallback callback) {
        StringBuffer url = new StringBuffer();
        // Same endpoint and query as getPersonPower; only the Action value and the XmlData body
        // differ.
        url.append("http://" + Constants.service_address + ":" + Constants.service_port);
        url.append("/GTP/IM/Services/BaseData/User/ajax/GetData.ashx?FromNetCore=TRUE&UserID=")
                .append(Constants.currentUserid).append("&UserCode=").append(Constants.usercode);
        KLog.e(url.toString());
        ((PostRequest) ((PostRequest) OkGo.post(url.toString())
                .params("Action", "UserSave"))
                .params("XmlData", mess))
                .execute(callback);
    }

    /**
     * 统一埋点
     */
    public static void sendBuryMess(Context context, Object... params) {
        // Arguments are read by position: index 0 is the business tag and index 1 the module
        // extra. Fewer than two arguments throws ArrayIndexOutOfBoundsException, and a non-String
        // argument throws ClassCastException.
        String tag = (String) params[0];
        String tag_ex = (String) params[1];
        BuryBean buryBean = new BuryBean();
        // A tag that StringUtil.isEmpty reports as empty leaves businessCode unset; otherwise
        // "login", for example, becomes "login_Android".
        if (!StringUtil.isEmpty(tag)) {
            buryBean.setBusinessCode("" + tag + "_Android");
            KLog.e(tag);
        }
        if (!StringUtil.isEmpty(tag_ex)) {
            buryBean.setModuleEx(tag_ex);
        }
        // Sent without waiting for a result; both overrides only defer to the superclass handling.
        postRequets(context, BURY_PATH, GsonUtils.GsonString(buryBean), null, new ResultStringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
            }
        });
    }

    /**
     * Runs on a new thread because MD5 hashing reads each whole file from disk. The request is
     * then issued from that thread, and OkGo reports the outcome to callback.
     */
    public static void UploadFilesFast(final Context context, final int dictoryId, final List<File> files, final StringCallback callback) {
        KLog.e("UploadFilesFast" + files.size());
        new Thread(new Runnable() {
            @Override
            public void run() {
                UploadFilesFastBean filesFastBean = new UploadFilesFastBean();
                filesFastBean.setDirectoryId(dictoryId);
                List<UploadFilesFastBean.FileVerificationsBean> fileVerificationsBeans = new ArrayList<>();
                // Each file becomes one verification entry, in list order, with its MD5, name,
                // size and a temporary ID.
                for (File file : files) {
                    KLog.e(file.getAbsolutePath());
                    String md5 = FileUtil.getFileMD5(file);
                    KLog.e(md5);

                    UploadFilesFastBean.FileVerificationsBean item = new UploadFilesFastBean.FileVerificationsBean();
                    item.setFileMD5(md5);
                    item.setFileName(FileUtil.getFileName(file.getAbsolutePath()));
                    // The cast keeps only the low 32 bits, so files larger than 2,147,483,647
                    // bytes report a wrong or negative size.
                    item.setFileSize((int) file.length());
                    // The temp ID is the current time in milliseconds, so files processed within
                    // the same millisecond get the same ID.
                    item.setFileTempId("" + System.currentTimeMillis());
                    fileVerificationsBeans.add(item);
                }
                filesFastBean.setFileVerifications(fileVerificationsBeans);
                StringBuffer url = new StringBuffer();
                url.append("http://").append(getServerIpOrPort(context, "server_adress"));
                url.append("/pan//FileStorage/FileStorage/UploadFilesFast");
                KLog.e(url.toString());
                // The bean is serialized twice, once for the log and once for the request body.
                KLog.json(GsonUtils.GsonString(filesFastBean));
                ((PostRequest) OkGo.post(url.toString()).
                        headers("UserIdForTemp", Constants.currentUserid).upJson(GsonUtils.GsonString(filesFastBean)))
                        .execute(callback);
            }
        }).start();
    }

    /**
     * 获取IP地址和port
     *
     * @param context
     * @param key
     * @return
     */
    public static String getServerIpOrPort(Context context, String key) {
        return Constants.service_address_config + ":" + Constants.service_port_config;
    }

    public static String getServiceAddress() {
        // Null becomes an empty string, so callers can concatenate the result without a null
        // check.
        if (ServiceAddress==null)return "";
        return ServiceAddress;
    }


    /**
     * The body is logged twice, once as plain text and once pretty-printed as JSON.
     */
    public static void showLog(String url, String mess) {
        KLog.e(url);
        KLog.e(mess);
        KLog.json(mess);
    }

    /**
     * Stored as given, with no checks; getServiceAddress returns it unchanged unless it is null.
     */
    public static void setServiceAddress(String serviceAddress) {
        ServiceAddress = serviceAddress;
    }
}
