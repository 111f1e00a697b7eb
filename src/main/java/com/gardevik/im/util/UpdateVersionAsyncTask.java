/*
 * Runs an update check off the UI thread. doInBackground builds the version service URL from the
 * server address and port that MainTabActivity stores, fetches it with GET, and parses the XML
 * reply with SaxParse and MyDefaultHandler. It returns the first node that holds a download path
 * and both version numbers, as a VersionBean. onPostExecute then compares that node's
 * VersionAgreeSn with the one saved in the "version_info" preferences and asks the activity to
 * show its update dialog when the server's value is higher.
 */
package com.gardevik.im.util;

import android.content.Context;
import android.os.AsyncTask;

import com.gardevik.im.bean.Constants;
import com.gardevik.im.bean.VersionBean;
import com.gardevik.im.service.MultiPartFormOutputStream;
import com.gardevik.im.service.MyDefaultHandler;
import com.gardevik.im.service.SaxParse;
import com.gardevik.im.service.UpdateManager;
import com.gardevik.im.view.MainTabActivity;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class UpdateVersionAsyncTask extends AsyncTask<String, Void, VersionBean> {
    private MainTabActivity mActivity;
    private String versionCode; // 当前版本号
    private UpdateManager um;
    private String address;
    private String port;

    public UpdateVersionAsyncTask(MainTabActivity mActivity, String versionCode) {
        this.mActivity = mActivity;
        this.versionCode = versionCode;
        // The UpdateManager is created at construction; onPostExecute later stores the server's
        // agree number in it.
        um = new UpdateManager(mActivity);
    }

    @Override
    protected VersionBean doInBackground(String... params) {
        // 根据本地存储的服务器地址获取服务器升级地址
        address = mActivity.getState("server_adress");
        port = mActivity.getState("server_port");
        String urlStr = "http://" + address + ":" + port
                + "/WebService/IM/VersionUpdate/MobileVersionUpdateService.aspx?Type=Android&AppId=GARDEVIK.GTP.GXT";

        try {
            URL url = new URL(urlStr);
            HttpURLConnection urlConn = (HttpURLConnection) MultiPartFormOutputStream.createConnection(url, "GET", null);
            urlConn.setRequestMethod("GET");
            urlConn.setRequestProperty("Connection", "Keep-Alive");
            urlConn.setRequestProperty("Cache-Control", "no-cache");
            // Bounds the connect phase at 10 seconds.
            urlConn.setConnectTimeout(10000);

            final int responseCode = urlConn.getResponseCode();

            // Any status other than 200 falls through to return null, so the caller sees the same
            // result as for a network or parse error.
            switch (responseCode) {
                case HttpURLConnection.HTTP_OK:
                    String respString = NetworkUtil.convertStreamToString(urlConn.getInputStream());
                    SaxParse saxParse = SaxParse.newInstance();
                    MyDefaultHandler myDefaultHandler = new MyDefaultHandler();
                    saxParse.parse(respString, myDefaultHandler);

                    List<Map<String, String>> nodeList = myDefaultHandler.getNodeList();
                    // The first map that carries DownPath, VersionSn and VersionAgreeSn wins, and
                    // later nodes are ignored.
                    for (Map<String, String> map : nodeList) {

                        if (map.get("DownPath") != null && map.get("VersionSn") != null && map.get("VersionAgreeSn") != null) {
                            VersionBean vb = new VersionBean();
                            String downPath = map.get("DownPath").toString();
                            String versionSn = map.get("VersionSn").toString();
                            String versionAgreeSn = map.get("VersionAgreeSn").toString();
                            String versionInfo = map.get("VersionInfo").toString();

                            vb.setDownPath(downPath);
                            vb.setVersionAgreeSn(versionAgreeSn);
                            vb.setVersionInfo(versionInfo);
                            vb.setVersionSn(versionSn);
                            return vb;
                        }
                    }
                    break;

                default:
                    break;
            }
        } catch (Exception e) {
            // Exceptions are only logged; the task then returns null, which onPostExecute treats
            // as no update.
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(VersionBean result) {

        // The installed agree number defaults to "1" when none is saved. It is compared as a
        // float, so "1.10" parses as 1.1 and ranks below "1.2"; parseFloat throws
        // NumberFormatException for a non-numeric string.
        float versionAgreeSn = Float.parseFloat(mActivity.getSharedPreferences("version_info", Context.MODE_PRIVATE).getString("versionAgreeSn", "1").toString());//用户安装的版本号
        if (result != null) {
            // apkUrl is a static field, so this address is shared by every UpdateManager.
            UpdateManager.apkUrl = Constants.ClientUpdateServer + "/ClientFiles/GardevikIM.apk";
            um.versionAgreeSnNew = result.getVersionAgreeSn();
            // Only a strictly higher server value shows the dialog: for example, saved 1.2 against
            // server 1.3 shows it, while 1.3 against 1.3 does not.
            if (versionAgreeSn < Float.parseFloat(result.getVersionAgreeSn())) {
                mActivity.showUpdateDialog(result.getVersionInfo());
            }
        }
        // Clearing these references means the finished task no longer keeps the activity
        // reachable.
        mActivity = null;
        um= null;
        versionCode=null;
        address=null;
        port=null;
        super.onPostExecute(result);
    }


}
