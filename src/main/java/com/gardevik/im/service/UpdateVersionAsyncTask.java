/*
 * Checks for a newer app version in the background and decides on the main thread whether to offer
 * it. doInBackground reads the server address and port from the "im" preferences, fetches the
 * version record, caches it as JSON under "version_mess" and returns it. onPostExecute first
 * compares the installed version code with VersionAgreeSn to force an update, then compares dotted
 * version names to offer an optional one. It remembers the last offered VersionSn so the automatic
 * check does not repeat it. Afterwards it drops its references to the activity and helpers.
 */
package com.gardevik.im.service;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.gardevik.im.bean.Constants;
import com.gardevik.im.bean.VersionBean;
import com.gardevik.im.fragment.DonwLoadFragment;
import com.gardevik.im.util.AppToastMgr;
import com.gardevik.im.util.AppUtils;
import com.gardevik.im.util.GsonUtils;
import com.gardevik.im.util.NetworkUtil;
import com.gardevik.im.util.SharePreferenceUtils;
import com.gardevik.im.view.CustomApplication;
import com.socks.library.KLog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 *         自动监测更新，
 */
public class UpdateVersionAsyncTask extends AsyncTask<String, Void, VersionBean> {

    /**
     * Created in the constructor; onPostExecute stores the server's VersionAgreeSn into it.
     */
    private UpdateManager um;
    private Activity mActivity;
    private String versionCode;
    private String address, port;
    private SharedPreferences mSharedPreferences;
    /**
     * When true, a previously declined version is offered again, and an up-to-date result shows a
     * toast instead of staying silent.
     */
    private boolean isFromAbout = false;

    public UpdateVersionAsyncTask(Activity activity, String versionCode, boolean isFromAbout) {
        this.isFromAbout = isFromAbout;
        mActivity = activity;
        this.versionCode = versionCode;
        um = new UpdateManager(mActivity);
    }

    /*
     * (non-Javadoc)
     *
     * @see android.os.AsyncTask#onPreExecute()
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    /*
     * (non-Javadoc)
     *
     * @see android.os.AsyncTask#doInBackground(Params[])
     */
    @Override
    protected VersionBean doInBackground(String... params) {
        KLog.e("doInBackground");
        // getState returns "0" for a missing key, so an unconfigured server puts "0" in both the
        // host and port of the URL.
        address = getState("server_adress");
        port = getState("server_port");
        VersionBean vb = null;
        String actionNetUrl = "http://" + address + ":" + port + "/WebService/IM/VersionUpdate/MobileVersionUpdateService.aspx?Type=Android";

        try {
            URL url = new URL(actionNetUrl);

            HttpURLConnection urlConn = (HttpURLConnection) MultiPartFormOutputStream.createConnection(url, "GET", null);
            urlConn.setRequestMethod("GET");
            urlConn.setRequestProperty("Connection", "Keep-Alive");
            urlConn.setRequestProperty("Cache-Control", "no-cache");
            urlConn.setConnectTimeout(10000);

            int responseCode = urlConn.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                String respString = NetworkUtil.convertStreamToString(urlConn.getInputStream());

                KLog.e(respString);

                SaxParse saxParse = SaxParse.newInstance();

                MyDefaultHandler myDH = new MyDefaultHandler();

                saxParse.parse(respString, myDH); // 具体解析过程

                List<Map<String, String>> nodeList = myDH.getNodeList();

                Iterator<Map<String, String>> iter = nodeList.iterator();
                while (iter.hasNext()) {
                    Map<String, String> map = iter.next();
                    // Only the first node carrying all three keys is used; VersionInfo is also
                    // read through toString and throws if absent, which lands in the catch.
                    if (map.get("DownPath") != null && map.get("VersionSn") != null && map.get("VersionAgreeSn") != null) {
                        vb = new VersionBean();
                        String downpath = map.get("DownPath").toString();
                        String versionSn = map.get("VersionSn").toString();
                        String versionAgreeSn = map.get("VersionAgreeSn").toString();
                        String versionInfo = map.get("VersionInfo").toString();

                        vb.setDownPath(downpath);
                        vb.setVersionAgreeSn(versionAgreeSn);
                        vb.setVersionInfo(versionInfo);
                        vb.setVersionSn(versionSn);

                        // The record is cached as JSON before returning, so other code can read it
                        // without another request.
                        SharePreferenceUtils.put(mActivity, "version_mess", GsonUtils.GsonString(vb));

                        KLog.json(GsonUtils.GsonString(vb));

                        return vb;
                    }
                }
            }

        } catch (Exception e) {
            KLog.e("doInBackground" + e.getMessage());
            e.printStackTrace();
        }
        // Null means no usable record was found; onPostExecute then only clears its fields.
        return null;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
     */
    @Override
    protected void onPostExecute(VersionBean result) {
        mActivity.getSharedPreferences("version_info", Context.MODE_PRIVATE);

        // The installed version code is compared with VersionAgreeSn; for example, code 5 against
        // "6" forces the update.
        int versionAgreeSn = CustomApplication.versionCode;

        if (result != null) {

            // The download URL always uses the fixed ClientUpdateServer path; the DownPath from
            // the response is not used here.
            UpdateManager.apkUrl = Constants.ClientUpdateServer + "/ClientFiles/GardevikIM.apk";
            um.versionAgreeSnNew = result.getVersionAgreeSn();

            DonwLoadFragment donwLoadFragment = DonwLoadFragment.getInstance(mActivity);

            if (versionAgreeSn < Integer.parseInt(result.getVersionAgreeSn())) {
                donwLoadFragment.setForce(true);
                donwLoadFragment.show(mActivity.getFragmentManager(), "update");
            } else {
                // Reached only when no forced update applies; for example, name "1.2" against
                // VersionSn "1.10" compares to -1, so an optional update is offered.
                if (compareVersion(AppUtils.getVersionName(mActivity), result.getVersionSn()) < 0) {

                    String spVersion = (String) SharePreferenceUtils.get(mActivity, "version_versionsn", "");
                    // Stays silent when this VersionSn was already offered and the check is
                    // automatic.
                    if (spVersion.equals(result.getVersionSn()) && !isFromAbout) {
                        KLog.e("已拒绝，不再提示更新！");
                    } else {
                        donwLoadFragment.setForce(false);
                        donwLoadFragment.show(mActivity.getFragmentManager(), "update");
                    }
                    // Recorded every time a newer name is seen, so the next automatic check for
                    // the same VersionSn is suppressed.
                    SharePreferenceUtils.put(mActivity, "version_versionsn", result.getVersionSn());
                } else {
                    if (isFromAbout) {
                        AppToastMgr.shortToast(mActivity, "已经是最新版本了！");
                    }
                }
            }
        }

        // Clears references after the result is handled, so the finished task does not keep the
        // activity alive; getState must not be called after this.
        mActivity = null;
        um = null;
        versionCode = null;
        address = null;
        port = null;

        super.onPostExecute(result);
    }

    /**
     * Splits on dots and treats a missing part as 0, so "1.2" against "1.2.0" gives 0, and "1.10"
     * against "1.9" gives 1 at the second part. A non-numeric part throws NumberFormatException.
     */
    private static int compareVersion(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            int x = i < pa.length ? Integer.parseInt(pa[i].trim()) : 0;
            int y = i < pb.length ? Integer.parseInt(pb[i].trim()) : 0;
            if (x != y) {
                return x < y ? -1 : 1;
            }
        }
        return 0;
    }

    /**
     * Opens the "im" preferences lazily on first use; this needs mActivity, which onPostExecute
     * later sets to null.
     */
    public String getState(String name) {
        if (mSharedPreferences == null) {
            mSharedPreferences = mActivity.getSharedPreferences("im", Context.MODE_PRIVATE);
        }
        return mSharedPreferences.getString(name, "0");
    }
}
