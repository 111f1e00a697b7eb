/*
 * Keeps each setting in one private SharedPreferences file, each value under its own hard-coded
 * string key, and writes it with commit() so the value is on disk when the setter returns. Getters
 * return a fixed default ("", false, 0 or null) when a key is absent. The meeting info object is
 * the one non-primitive value: it is turned into bytes by Java serialization, then into a Base64
 * string for storage, and is rebuilt the reverse way on read. A getter and its setter share only a
 * repeated key literal, so renaming a key means changing both.
 */
package com.cydelix.tangmeeting.util.SharedUtil;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import com.cydelix.net.http.resp.bean.MeetingInfoResp;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;

/**
 * Description:这个类真正实现数据读写操作。
 */

public class SpfImpl implements IShared {

    /**
     * Opened once in the constructor; every accessor reads from this file or edits it.
     */
    private SharedPreferences mSpf = null;
    private Context mContext = null;


    public SpfImpl(Context context) {
        mContext = context;
        // MODE_PRIVATE limits the file to this app, and every instance built with any context
        // opens the same "QS_SPF" file.
        mSpf = context.getSharedPreferences("QS_SPF", Context.MODE_PRIVATE);
    }


    @Override
    public boolean getLogin() {
        return mSpf.getBoolean("SPF_KEY_ISLOGIN", false);
    }

    @Override
    public void setLogin(boolean login) {
        SharedPreferences.Editor et = mSpf.edit();
        et.putBoolean("SPF_KEY_ISLOGIN", login);
        // commit() blocks until the write is done and returns a success flag, which this method
        // and the other setters here discard.
        et.commit();
    }

    @Override
    public void setLoginUserName(String userName) {
        SharedPreferences.Editor et = mSpf.edit();
        et.putString("SPF_KEY_LOGIN_USERNAME", userName);
        et.commit();
    }

    @Override
    public String getLoginUserName() {
        // An absent key gives "", so a caller cannot tell a never-set name from a stored empty
        // one.
        return mSpf.getString("SPF_KEY_LOGIN_USERNAME", "");
    }

    @Override
    public int getLoginUserId() {
        // Returns 0 when no id has been stored.
        return mSpf.getInt("SPF_KEY_LOGIN_USERID", 0);
    }

    @Override
    public void setLoginUserId(int userId) {
        SharedPreferences.Editor et = mSpf.edit();
        et.putInt("SPF_KEY_LOGIN_USERID", userId);
        et.commit();
    }

    @Override
    public String getContactsVerson() {
        // The key has a doubled V, and the setter uses the same literal, so both must change
        // together.
        return mSpf.getString("SPF_KEY_CONTACT_VVERSION", "");
    }

    @Override
    public void setContactsVerson(String verson) {
        SharedPreferences.Editor et = mSpf.edit();
        et.putString("SPF_KEY_CONTACT_VVERSION", verson);
        et.commit();
    }

    @Override
    public String getGroupversion() {
        return mSpf.getString("SPF_KEY_GROUP_VVERSION", "");
    }

    @Override
    public void setGroupversion(String verson) {
        SharedPreferences.Editor et = mSpf.edit();
        et.putString("SPF_KEY_GROUP_VVERSION", verson);
        et.commit();
    }

    @Override
    public void setIsNeedPullAddressFromServer(boolean isNeed) {
        SharedPreferences.Editor et = mSpf.edit();
        et.putBoolean("SPF_KEY_ISNEEDPULLADDRESSFROMSERVER", isNeed);
        et.commit();
    }

    @Override
    public boolean getIsNeedPullAddressFromServer() {
        return mSpf.getBoolean("SPF_KEY_ISNEEDPULLADDRESSFROMSERVER", false);
    }

    @Override
    public void setMeetingInfoData(MeetingInfoResp data) {
        // A null argument is skipped rather than clearing the key, so an earlier cached object
        // stays readable.
        if (data != null) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = null;
            try {
                oos = new ObjectOutputStream(baos);
                // writeObject throws NotSerializableException, an IOException, if MeetingInfoResp
                // or any object it references is not Serializable. The catch below then only
                // prints the error, and nothing is saved.
                oos.writeObject(data);
                // Base64.DEFAULT adds line breaks to the output, and the reader decodes with the
                // same flag, which accepts them.
                String oAuth_Base64 = new String(Base64.encode(baos.toByteArray(), Base64.DEFAULT));
                SharedPreferences.Editor editor = mSpf.edit();
                editor.putString("SPF_KEY_MEETING_INFODATA", oAuth_Base64);
                editor.commit();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public MeetingInfoResp getMeetingInfoData() {
        MeetingInfoResp infoData = null;
        String productBase64 = mSpf.getString("SPF_KEY_MEETING_INFODATA", "");
        // Absent or empty means nothing is cached, so it returns null before any decoding is
        // attempted.
        if (TextUtils.isEmpty(productBase64)) {
            return null;
        }

        byte[] base64 = Base64.decode(productBase64.getBytes(), Base64.DEFAULT);
        ByteArrayInputStream bais = new ByteArrayInputStream(base64);
        try {
            // The constructor reads the stream header first, so bytes that are not serialization
            // output fail here with StreamCorruptedException.
            ObjectInputStream bis = new ObjectInputStream(bais);
            try {
                // If the stored bytes no longer match the current class, for example because its
                // serialVersionUID changed, this throws InvalidClassException, an IOException
                // caught by the outer handler. In that case infoData stays null.
                infoData = (MeetingInfoResp) bis.readObject();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } finally {
                // This inner finally closes the object stream whether or not readObject succeeded,
                // before any outer catch runs.
                bis.close();
            }
        } catch (StreamCorruptedException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {

            try {
                bais.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Null on every failure path, the same as when nothing is stored.
        return infoData;
    }

    @Override
    public String getUpdateUrl() {
        return mSpf.getString("updateurl", "");
    }

    @Override
    public void setUpdateUrl(String updateUrl) {
        SharedPreferences.Editor et = mSpf.edit();
        et.putString("updateurl", updateUrl);
        et.commit();
    }

    @Override
    public String getSignUrl() {

        // Only setLogin(String, String) writes this key, and setLogout blanks it; no single-value
        // setter exists.
        return mSpf.getString("signurl", "");
    }

    @Override
    public String getCname() {

        return mSpf.getString("cname", "");
    }

    @Override
    public String getServiceFromStart() {
        return mSpf.getString("serviceFromStart", "");
    }

    @Override
    public void setServiceFromStart(String strServiceFromStart) {
        SharedPreferences.Editor et = mSpf.edit();
        et.putString("serviceFromStart", strServiceFromStart);
        et.commit();
    }

    @Override
    public boolean isLogout() {
        // Always false, whatever values are stored.
        return false;
    }

    @Override
    public void setLogin(String strSignUrl, String strCname) {
        // Both values go through one editor and one commit, so they are saved together.
        SharedPreferences.Editor et = mSpf.edit();
        et.putString("signurl", strSignUrl);
        et.putString("cname", strCname);
        et.commit();
    }

    @Override
    public void setLogout() {
        SharedPreferences.Editor et = mSpf.edit();
        // Logout stores empty strings instead of removing the keys, so getSignUrl and getCname
        // return "" either way.
        et.putString("signurl", "");
        et.putString("cname", "");
        et.commit();
    }

    @Override
    public void setStopMsgService() {
        SharedPreferences.Editor et = mSpf.edit();
        // Stores the fixed marker "stopService" under the "isLogout" key; no getter in this class
        // reads that key.
        et.putString("isLogout", "stopService");
        et.commit();
    }

    @Override
    public void setVersionUpdateDownloadAdress(String strDownloadAddress) {
        SharedPreferences.Editor et = mSpf.edit();
        et.putString("downloadpackageurl", strDownloadAddress);
        et.commit();
    }

    @Override
    public String getVersionUpdateDownloadAdress() {
        return mSpf.getString("downloadpackageurl", "");
    }

    @Override
    public void setVersionUpdateFlag(String strVersionUpdateFlag) {
        SharedPreferences.Editor et = mSpf.edit();
        et.putString("versionupdateflag", strVersionUpdateFlag);
        et.commit();
    }

    @Override
    public String getVersionUpdateFlag() {
        return mSpf.getString("versionupdateflag", "");
    }

    @Override
    public void setSignMessageCookie(String strCookie) {
        SharedPreferences.Editor et = mSpf.edit();
        et.putString("signMessageCookie", strCookie);
        et.commit();
    }

    @Override
    public String getSignMessageCookie() {
        return mSpf.getString("signMessageCookie", "");
    }

    @Override
    public String getDeployment() {
        return mSpf.getString("deployment", "");
    }

    @Override
    public void setDeployment(String deployment) {
        SharedPreferences.Editor et = mSpf.edit();
        et.putString("deployment", deployment);
        et.commit();
    }
}
