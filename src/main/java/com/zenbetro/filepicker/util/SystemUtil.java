/*
 * Holds static state shared between the picker and sending screens (send-mode flag, selected paths
 * and files, a PandSendBean, current name and department) plus device and view helpers. initConfig
 * reads the saved "glk-config" JSON and rewrites the server fields in Constants and the URL fields
 * in OkGoUtils, which getServerIpOrPort then prefers. All of it is plain static fields, so it
 * lasts for the process and every caller sees the same lists.
 */
package com.zenbetro.filepicker.util;

import android.content.Context;
import android.graphics.Rect;
import android.provider.Settings;
import android.view.TouchDelegate;
import android.view.View;

import com.gardevik.im.bean.Constants;
import com.gardevik.im.util.GsonUtils;
import com.gardevik.im.util.SharePreferenceUtils;
import com.zenbetro.filepicker.bean.ConfingBean;
import com.zenbetro.filepicker.bean.PandSendBean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 选中的文件、通讯录当前位置、设备号及网盘/公文服务器地址等在界面之间共享的状态
 */
public class SystemUtil {

    /** 是否为选人发送文件的模式 */
    private static boolean isSelset;
    private static List<String> selectPaths = new ArrayList<>();
    private static List<File> selectFiles = new ArrayList<>();
    private static PandSendBean pandSendBean;
    private static String currentName = "";
    private static String currentDept = "";

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 2.75 gives
        // 27.5 + 0.5 = 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * 把 view 的点击区域向四周各扩大 expand 像素
     */
    public static void expandViewTouchDelegate(final View view, final int expand) {
        // A TouchDelegate lives on the parent, so a view without a View parent is left as is.
        if (!(view.getParent() instanceof View)) {
            return;
        }
        final View parent = (View) view.getParent();
        // Posted so the hit rect is read on a later main-thread pass rather than at once; a parent
        // holds one TouchDelegate, so a later call for a sibling replaces this one.
        parent.post(new Runnable() {
            @Override
            public void run() {
                Rect bounds = new Rect();
                view.getHitRect(bounds);
                // Negative insets grow the rect: a 40x40 hit rect with expand 10 becomes 60x60.
                bounds.inset(-expand, -expand);
                parent.setTouchDelegate(new TouchDelegate(bounds, view));
            }
        });
    }

    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // ANDROID_ID, or an empty string when Settings returns null.
        return id == null ? "" : id;
    }

    /** 本机标识（日程同步用） */
    public static String getIMEI(Context context) {
        return getDeviceId(context);
    }

    /**
     * 读取保存的 glk-config，取得网盘/公文服务器地址，并设置各上传、页面地址
     */
    public static void initConfig(Context context) {
        String config = (String) SharePreferenceUtils.get(context, "glk-config", "");
        if (config == null || config.length() == 0) {
            return;
        }
        try {
            ConfingBean bean = GsonUtils.GsonToBean(config, ConfingBean.class);
            String address = bean.getData().getGongWen().split("/gongwen")[0];
            String[] prots = address.split("http://")[1].split(":");
            Constants.service_address_config = prots[0];
            Constants.service_port_config = prots.length > 1 ? prots[1] : "80";
            Constants.service_config = address;
            OkGoUtils.GWUPLOAD_URL = address + "/gongwen/ShouWen/List/DraftFromLocal";
            OkGoUtils.UPLOAD_URL = address + "/pan/FileStorage/FileStorage/UploadFiles";
            OkGoUtils.SELECT_PATH = address + "/pan/index.html#/gotoPan/mobile";
            OkGoUtils.GW_PATH = address + "/gongwen/mobile/ShouWen/index.html?redirect_route=%2Fmuban";
            OkGoUtils.BURY_PATH = address + "/pan/collect/collect/CreateCollectBizInfo";
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 网盘/公文服务器的"地址:端口"，未取得配置时用登录服务器的地址
     */
    public static String getServerIpOrPort(Context context) {
        // Both config fields must be set; otherwise the login server's address and port are used.
        if (Constants.service_address_config != null && Constants.service_port_config != null) {
            return Constants.service_address_config + ":" + Constants.service_port_config;
        }
        return Constants.service_address + ":" + Constants.service_port;
    }

    /**
     * 把列表按每份 size 个拆开
     */
    public static <T> List<List<T>> partList(List<T> list, int size) {
        List<List<T>> parts = new ArrayList<>();
        // Each part is a copy, so 5 items with size 2 give [a,b], [c,d], [e], independent of later
        // changes to list.
        for (int i = 0; i < list.size(); i += size) {
            parts.add(new ArrayList<>(list.subList(i, Math.min(i + size, list.size()))));
        }
        return parts;
    }

    public static boolean isSelset() {
        return isSelset;
    }

    public static void setIsSelset(boolean selset) {
        isSelset = selset;
    }

    public static List<String> getSelectPaths() {
        return selectPaths;
    }

    /**
     * The setters replace null with a new empty list and the getters hand out the live list, so
     * these lists are never null and changes by one caller are seen by all.
     */
    public static void setSelectPaths(List<String> paths) {
        selectPaths = paths == null ? new ArrayList<String>() : paths;
    }

    public static List<File> getSelectFiles() {
        return selectFiles;
    }

    public static void setSelectFiles(List<File> files) {
        selectFiles = files == null ? new ArrayList<File>() : files;
    }

    public static PandSendBean getPandSendBean() {
        return pandSendBean;
    }

    public static void setPandSendBean(PandSendBean bean) {
        pandSendBean = bean;
    }

    public static String getCurrentName() {
        return currentName;
    }

    public static void setCurrentName(String name) {
        currentName = name;
    }

    public static String getCurrentDept() {
        return currentDept;
    }

    public static void setCurrentDept(String dept) {
        currentDept = dept;
    }
}
