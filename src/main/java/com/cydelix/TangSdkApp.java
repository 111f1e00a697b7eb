/*
 * Android application class that starts the meeting SDK once per process and keeps process-wide
 * static state: the app context, service host URLs, a screen wake lock, a headset manager, lazy
 * database and share managers, and a parameter cache. initSdk, called from onCreate or directly
 * with a context, stores the context and then builds everything else, so the static getters need
 * it to have run first. Host URLs come from built-in defaults, which manifest meta-data can
 * override, and then from setHostUrls; until setHostUrls runs, the uniform and meet-service
 * getters follow an environment index saved in preferences. setUniformDomain sets the uniform URL
 * and then may fetch the other domains asynchronously through getInterfaceDomain. Lifecycle
 * callbacks count started activities and post foreground and background events on EventBus.
 */
package com.cydelix;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.cydelix.client.tangsdkwapper.MainBusiness;
import com.cydelix.config.QsDefaultConfiguration;
import com.cydelix.db.DatabaseManager;
import com.cydelix.http.biz.resp.GetInterfaceDomainResp;
import com.cydelix.http.subscriber.BaseSubscriber;
import com.cydelix.http.util.HttpMethods;
import com.cydelix.net.http.HttpErrorCode;
import com.cydelix.net.http.resp.bean.LoginResp;
import com.cydelix.net.utils.LogUtil;
import com.cydelix.reference.skin.manager.SkinConfig;
import com.cydelix.reference.skin.manager.attr.AppBarAttr;
import com.cydelix.reference.skin.manager.attr.CheckBoxAttr;
import com.cydelix.reference.skin.manager.attr.ProgressBarAttr;
import com.cydelix.reference.skin.manager.attr.SwitchViewAttr;
import com.cydelix.reference.skin.manager.loader.SkinManager;
import com.cydelix.reference.util.StringUtils;
import com.cydelix.sdk.SDKConfig;
import com.cydelix.sdk.TangInterface;
import com.cydelix.tangmeeting.bean.CmdlineBean;
import com.cydelix.tangmeeting.bean.EnvBean;
import com.cydelix.tangmeeting.bean.HostUrls;
import com.cydelix.tangmeeting.chat.emoji.EmojiManager;
import com.cydelix.tangmeeting.meeting.audio.HeadsetManager;
import com.cydelix.tangmeeting.rxbus.event.BackstageEvent;
import com.cydelix.tangmeeting.share.ShareManger;
import com.cydelix.tangmeeting.state.ConferenceContext;
import com.cydelix.tangmeeting.util.CLogCatConfig;
import com.cydelix.tangmeeting.util.CrashHandler;
import com.cydelix.tangmeeting.util.SharedUtils;
import com.cydelix.tangmeeting.util.SystemUtils;
import com.tang.gnettangsdk.GNetTangSDKWrapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class TangSdkApp extends MultiDexApplication {
    private static final String TAG = TangSdkApp.class.getSimpleName();
    private static QsDefaultConfiguration qsConfig;
    private static DatabaseManager dbManager = null;
    private static ShareManger mShareManger = null;
    /**
     * Created at declaration, so it is normally non-null; getGlobalParams recreates it if it is
     * null, and clearUserCache removes only the four user keys from it.
     */
    private static ContentValues paramCache = new ContentValues();
    /**
     * Set once by initSdk and used there as the guard against a second initialization; the phone,
     * power, database and share helpers all call methods on it.
     */
    private static Context mAppContext;
    private static LoginResp mLoginData = null;
    private static CmdlineBean mCmdLine = null;
    /**
     * Started in initMeeting and stopped in onTerminate.
     */
    private static SdkBroadcastPreProcess mSdkPreProcess = new SdkBroadcastPreProcess();
    private static PhoneStateListener phoneStateListener;
    private static TelephonyManager telephonyManager;
    /**
     * Created without being held in initPowerManager; only enableKeepScreenOn acquires or releases
     * it.
     */
    private static PowerManager.WakeLock wakeLock;
    private static PowerManager powerManager;

    private static HeadsetManager headsetManager;
    private static String logPath;

    public static final int ONLINE = 0;
    public static final int BETA = 1;
    public static final int OFFLINE = 3;

    public static Map<String, Long> timeMap;

    /**
     * Built by initEnvBeanList; an entry's position is the value stored under the "envs"
     * preference that the URL getters read.
     */
    private static List<EnvBean> envBeanList;
    private static String[] masterDomianHostUrl = {"https://uniform.conference.example"};
    /**
     * These defaults can be replaced by manifest meta-data in initEnvBeanList and later by any
     * non-empty value passed to setHostUrls.
     */
    private static String customConfigUniformHostUrl = "https://uniform.conference.example";
    private static String customConfigMeetServiceHostUrl = "https://uniform.conference.example";
    private static String customConfigCydelixHostUrl = "https://www.conference.example";
    private static String customConfigMeetnowHostUrl = "https://meetnow.conference.example";
    private static String customConfigStatisticHostUrl = "https://statis.conference.example";
    /**
     * Once true, getUniformHostUrl and getMeetserviceHostUrl return the fields above and ignore
     * the environment list.
     */
    private static boolean hasSetHostUrl = false;

    /**
     * Set by setUniformDomain when the uniform host changes, and cleared only after
     * getInterfaceDomain receives a non-null response.
     */
    private static boolean needGetInterfaceDomain = false;

    /**
     * Non-empty meta-data values replace the matching defaults, and empty or absent keys keep
     * them. If the package lookup fails, the error is logged and the list is still built from the
     * current fields.
     */
    private static void initEnvBeanList(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the host app declares no <meta-data> entries
            if (info.metaData != null) {
                String url = info.metaData.getString("gnet.uniformHostUrl");
                if (!TextUtils.isEmpty(url)) {
                    customConfigUniformHostUrl = url;
                }
                url = info.metaData.getString("gnet.meetserviceHostUrl");
                if (!TextUtils.isEmpty(url)) {
                    customConfigMeetServiceHostUrl = url;
                }
                url = info.metaData.getString("gnet.cydelixHostUrl");
                if (!TextUtils.isEmpty(url)) {
                    customConfigCydelixHostUrl = url;
                }
                url = info.metaData.getString("gnet.meetnowHostUrl");
                if (!TextUtils.isEmpty(url)) {
                    customConfigMeetnowHostUrl = url;
                }
                url = info.metaData.getString("gnet.statisHostUrl");
                if (!TextUtils.isEmpty(url)) {
                    customConfigStatisticHostUrl = url;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, e.getMessage());
        }
        // The list is built after the overrides so that entry 0 takes the manifest values; every
        // other entry uses fixed URLs.
        envBeanList = new ArrayList<>();
        // Index 0 is the entry that isOnlineServer treats as online, and 0 is also the preference
        // default.
        envBeanList.add(new EnvBean("", "线上", customConfigUniformHostUrl, customConfigMeetServiceHostUrl));
        envBeanList.add(new EnvBean("uniformmb", "Beta", "https://uniformmb.conference.example", "https://meetservicem.conference.example"));
        envBeanList.add(new EnvBean("uniformq", "线下D单套部署", "https://uniformq.conference.example", "https://meetservicem.conference.example"));
        envBeanList.add(new EnvBean("uniformm", "线下多套部署", "https://uniformm.conference.example", "https://meetservicem.conference.example"));
        envBeanList.add(new EnvBean("uniformdev", "整合版开发环境", "https://uniformdev.conference.example", "https://meetservicem.conference.example"));
        envBeanList.add(new EnvBean("uniformlab", "MAX39环境", "https://uniformlab.conference.example", "https://meetservicem.conference.example"));
        envBeanList.add(new EnvBean("uniformc", "线下C单套部署", "https://uniformc.conference.example", "https://meetservicem.conference.example"));
        envBeanList.add(new EnvBean("uniformsz", "uniformsz", "https://uniformsz.conference.example", "https://meetservicem.conference.example"));
        envBeanList.add(new EnvBean("8", "服务化西安01", "https://fwhxian01-uniform.conference.example", "https://meetservicem.conference.example"));
        envBeanList.add(new EnvBean("9", "服务化西安02", "https://fwhxian-uniform.conference.example", "https://meetservicem.conference.example"));
        envBeanList.add(new EnvBean("10", "服务化北京01", "https://fwhbj-uniform.conference.example", "https://meetservicem.conference.example"));
        envBeanList.add(new EnvBean("11", "服务化苏州研发", "https://fwhsuzyafa-uniform.conference.example", "https://meetservicem.conference.example"));
        envBeanList.add(new EnvBean("12", "去组播苏州easy", "https://easy-uniform.conference.example", "https://meetservicem.conference.example"));
        envBeanList.add(new EnvBean("13", "去组播苏州fox", "https://fox-uniform.conference.example", "https://meetservicem.conference.example"));
        envBeanList.add(new EnvBean("14", "去组播北京371", "https://bj371-uniform.conference.example", "https://meetservicem.conference.example"));
        envBeanList.add(new EnvBean("15", "新录制西安", "https://xiannew-uniform.conference.example", "https://meetservicem.conference.example"));
        envBeanList.add(new EnvBean("16", "新录制北京", "https://bjrec-uniform.conference.example", "https://meetservicem.conference.example"));
        envBeanList.add(new EnvBean("17", "新录制灾备", "https://bakrec-uniform.conference.example", "https://meetservicem.conference.example"));
        envBeanList.add(new EnvBean("tangtest-aws-uniform", "平台-aws环境", "https://tangtest-aws-uniform.conference.example", "https://meetservicem.conference.example"));
        envBeanList.add(new EnvBean("tangyun-uniform", "tangyun环境", "https://tangyun-uniform.conference.example", "https://meetservicem.conference.example"));
    }

    public static List<EnvBean> getEnvBeanList() {
        return envBeanList;
    }

    /**
     * This reads only the stored index, so it ignores hasSetHostUrl. For example, a stored index
     * of 0, or no stored value, returns true, and 3 returns false.
     */
    public static boolean isOnlineServer() {
        int index = SharedUtils.get(getAppContext(), "envs", 0);
        return index == 0;
    }

    /**
     * With hasSetHostUrl false and "envs" set to 2, this returns the url of the third entry. The
     * list holds 20 entries, so an index of 20 or more falls back to the custom uniform field.
     */
    public static String getUniformHostUrl() {
        if (hasSetHostUrl) {
            return customConfigUniformHostUrl;
        } else {
            int index = SharedUtils.get(mAppContext, "envs", 0);
            if (index < envBeanList.size()) {
                return envBeanList.get(index).url;
            } else {
                return customConfigUniformHostUrl;
            }
        }
    }

    /**
     * Works the same way as getUniformHostUrl but reads meetServiceUrl; entries 1 to 19 all share
     * one meet-service URL, so only entry 0 differs.
     */
    public static String getMeetserviceHostUrl() {
        if (hasSetHostUrl) {
            return customConfigMeetServiceHostUrl;
        } else {
            int index = SharedUtils.get(mAppContext, "envs", 0);
            if (index < envBeanList.size()) {
                return envBeanList.get(index).meetServiceUrl;
            } else {
                return customConfigMeetServiceHostUrl;
            }
        }
    }

    /**
     * These three ignore the environment index; only manifest meta-data or setHostUrls change
     * them.
     */
    public static String getCydelixHostUrl() {
        return customConfigCydelixHostUrl;
    }

    public static String getMeetnowHostUrl() {
        return customConfigMeetnowHostUrl;
    }

    public static String getStatisticHostUrl() {
        return customConfigStatisticHostUrl;
    }

    /**
     * A null or empty array is ignored, so no URL changes and no lookup starts. Otherwise the
     * whole array is stored and only its first element becomes the uniform URL.
     */
    public static void setUniformDomain(String[] masterHostUrls) {
        Log.i(TAG, "setDomain");
        if (masterHostUrls != null && masterHostUrls.length > 0) {
            Log.i(TAG, "setDomain masterHostUrls:" + StringUtils.join(masterHostUrls, ","));
            masterDomianHostUrl = masterHostUrls;
            String uniformHostUrl = masterHostUrls[0];
            // The interface domain lookup is flagged only when the first master URL differs from
            // the uniform URL that is current at this point. setHostUrls below then replaces that URL
            // with masterHostUrls[0] in every case.
            if (!TextUtils.equals(customConfigUniformHostUrl, uniformHostUrl)) {
                needGetInterfaceDomain = true;
            }
            // Only the uniform URL is non-null, so setHostUrls leaves the other four fields alone.
            // It still sets hasSetHostUrl, so getMeetserviceHostUrl stops reading the environment
            // list from here on.
            HostUrls hostUrls = new HostUrls(uniformHostUrl, null, null, null, null);
            setHostUrls(hostUrls);
            // This runs after the new uniform URL is stored. When the flag above stayed false it
            // returns without making a request.
            getInterfaceDomain();
        }
    }

    /**
     * Asynchronous and skipped while the flag is false. A failure is ignored and leaves the flag
     * set, so the next call asks again; only a non-null success clears it.
     */
    public static void getInterfaceDomain() {
        if (needGetInterfaceDomain) {
            HttpMethods.getInstance().getInterfaceDomain(new BaseSubscriber<GetInterfaceDomainResp>() {
                @Override
                public void onSuccess(GetInterfaceDomainResp getInterfaceDomainResp) {
                    if (getInterfaceDomainResp != null) {
                        needGetInterfaceDomain = false;
                        // Each field takes the first element of its array. For example, a
                        // meet-service array of two domains yields the first one, and a null or
                        // empty array yields null, which setHostUrls treats as "keep the current
                        // value".
                        String meetServiceHostUrl = getInterfaceDomainResp.getMeetserviceDomain() != null && getInterfaceDomainResp.getMeetserviceDomain().length > 0 ? getInterfaceDomainResp.getMeetserviceDomain()[0] : null;
                        String qsHostUrl = getInterfaceDomainResp.getOfficialWebSiteDomain() != null && getInterfaceDomainResp.getOfficialWebSiteDomain().length > 0 ? getInterfaceDomainResp.getOfficialWebSiteDomain()[0] : null;
                        String meetnowHostUrl = getInterfaceDomainResp.getMeetnowDomain() != null && getInterfaceDomainResp.getMeetnowDomain().length > 0 ? getInterfaceDomainResp.getMeetnowDomain()[0] : null;
                        String statisHostUrl = getInterfaceDomainResp.getStatisDomain() != null && getInterfaceDomainResp.getStatisDomain().length > 0 ? getInterfaceDomainResp.getStatisDomain()[0] : null;
                        // The uniform slot is null, so the uniform URL set by setUniformDomain
                        // survives this update.
                        HostUrls hostUrls = new HostUrls(null, meetServiceHostUrl, qsHostUrl, meetnowHostUrl, statisHostUrl);
                        setHostUrls(hostUrls);
                    }
                }

                @Override
                public void onFailed(int code, String errorMsg, Object data) {
                }
            });
        }
    }

    /**
     * Each non-empty value overwrites its field and each null or empty value keeps the old one; a
     * null hostUrls changes nothing, not even the flag.
     */
    public static void setHostUrls(HostUrls hostUrls) {
        if (hostUrls != null) {
            String uniformHostUrl = hostUrls.getUniformHostUrl();
            String meetServiceHostUrl = hostUrls.getMeetServiceHostUrl();
            String qsHostUrl = hostUrls.getQsHostUrl();
            String meetnowHostUrl = hostUrls.getMeetnowHostUrl();
            String statisHostUrl = hostUrls.getStatisticHostUrl();
            if (!TextUtils.isEmpty(uniformHostUrl)) {
                customConfigUniformHostUrl = uniformHostUrl;
            }
            if (!TextUtils.isEmpty(meetServiceHostUrl)) {
                customConfigMeetServiceHostUrl = meetServiceHostUrl;
            }
            if (!TextUtils.isEmpty(qsHostUrl)) {
                customConfigCydelixHostUrl = qsHostUrl;
            }
            if (!TextUtils.isEmpty(meetnowHostUrl)) {
                customConfigMeetnowHostUrl = meetnowHostUrl;
            }
            if (!TextUtils.isEmpty(statisHostUrl)) {
                customConfigStatisticHostUrl = statisHostUrl;
            }
            // Set for any non-null HostUrls, even one whose values are all empty, which still
            // switches the two environment-aware getters to the fields.
            hasSetHostUrl = true;
        }
    }

    /**
     * Runs its body at most once: a null context is ignored, and once mAppContext is set, later
     * calls do nothing. The context is stored exactly as passed.
     */
    public static void initSdk(Context context) {
        if (context != null && mAppContext == null) {
            mCmdLine = new CmdlineBean();
            // Must be assigned before initPhoneStateListener and initPowerManager, which call
            // getSystemService on it.
            mAppContext = context;
            initMeeting(context);
            initEnvBeanList(context);
            initConfiguration();
            initPhoneStateListener();
            initPowerManager();
            headsetManager = new HeadsetManager(context);
            // Writes true only when the key is absent, so a value saved earlier survives restarts.
            boolean isContain = SharedUtils.contains(context, "showNetworkTip");
            if (!isContain) {
                SharedUtils.put(context, "showNetworkTip", true);
            }
            initSkin(context);
            // Lifecycle callbacks are registered here only when the context is an Application;
            // onCreate registers them anyway.
            if (context instanceof Application) {
                registerActivityLifeCycle((Application) context);
            }
        }
    }

    /**
     * The null check in registerActivityLifeCycle makes registration happen once, even though both
     * initSdk and onCreate may call it.
     */
    private static Application.ActivityLifecycleCallbacks activityLifecycleCallbacks = null;

    private static void registerActivityLifeCycle(Application application) {
        if (activityLifecycleCallbacks == null) {
            activityLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {

                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                }

                @Override
                public void onActivityStarted(Activity activity) {
                    // The move from zero to one started activity posts BackstageEvent(false),
                    // meaning the app came to the foreground.
                    if (count == 0) {
                        LogUtil.i(TAG, "切到前台--->" + activity.getLocalClassName());
                        EventBus.getDefault().post(new BackstageEvent(false));
                    }
                    count++;
                }

                @Override
                public void onActivityResumed(Activity activity) {
                }

                @Override
                public void onActivityPaused(Activity activity) {
                }

                @Override
                public void onActivityStopped(Activity activity) {
                    // Decrementing before the check means that when moving from activity A to B, B
                    // starts first (count 2) and A stops next (count 1), so no background event
                    // fires. Only the last stop reaches zero and posts BackstageEvent(true).
                    count--;
                    if (count == 0) {
                        LogUtil.i(TAG, "切到后台--->" + activity.getLocalClassName());
                        EventBus.getDefault().post(new BackstageEvent(true));
                    }
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                }
            };
            application.registerActivityLifecycleCallbacks(activityLifecycleCallbacks);
        }
    }

    /**
     * Shared with the lifecycle callbacks above; it holds the number of activities started and not
     * yet stopped.
     */
    public static int count = 0;

    /**
     * Created when the Application is constructed, which happens on the main thread, so posted
     * work runs on the main looper.
     */
    private Handler handler = new Handler();

    @Override
    public void onCreate() {
        super.onCreate();
        android.util.Log.i(TAG, "onCreate");
        // If the host already called initSdk with another context, this call does nothing, and the
        // two steps below still make sure the preference default and lifecycle callbacks exist;
        // when this call did the work, they repeat harmlessly.
        initSdk(this);
        boolean isContain = SharedUtils.contains(this, "showNetworkTip");
        if (!isContain) {
            SharedUtils.put(this, "showNetworkTip", true);
        }
        registerActivityLifeCycle(this);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Must run in attachBaseContext so that classes in secondary dex files can load before
        // onCreate and initSdk run.
        MultiDex.install(this);
    }

    /**
     * The log path is read once here and passed to MainBusiness init. The message-pre-processing
     * component starts before the error codes are loaded, and the crash handler is installed only
     * when the SDK configuration enables it.
     */
    private static void initMeeting(Context context) {
        LogUtil.i(TAG, "LogPath--->" + getLogPath());
        //MeetLib 初始化
        MainBusiness.getInstance().init(context, getLogPath()); //初始化TANGSDK
        EmojiManager.getInstance().loadEmojiPackage(context); //初始化表情管理器

        mSdkPreProcess.start();
        HttpErrorCode.init(context);

        if (TangInterface.config().enableCrashHandler()) {
            LogUtil.i(TAG, "init crash handler");
            CrashHandler.getInstance().init(context);
        }

        printVersionInfo();
    }

    /**
     * Builds one log line holding the device maker, model, API level, platform SDK version, app
     * version, package id and SDK version.
     */
    public static void printVersionInfo() {
        StringBuffer sb = new StringBuffer("");
        sb.append("---> android.os.Build.MANUFACTURER :").append(android.os.Build.MANUFACTURER); //设备厂商
        sb.append(", model:").append(android.os.Build.MODEL);  //设备参数
        sb.append(", sdk:").append(android.os.Build.VERSION.SDK_INT);  //系统版本
        sb.append(",platform sdk version: ").append(GNetTangSDKWrapper.getGNetTangService().getGNetTangVersion()); //平台版本
        LogUtil.i(TAG, sb.append(",app version:").append(SystemUtils.getAppVersion()).append(",appId:").append(SystemUtils.getAppPackname()).append(",tangsdk version:").append(SDKConfig.SDK_VERSION).toString()); //应用版本与SDK版本
    }

    private static void initPowerManager() {
        powerManager = (PowerManager) mAppContext.getSystemService(Context.POWER_SERVICE);
        // Creates the screen wake lock but does not acquire it.
        wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "Gnet:gent");
    }

    /**
     * The isHeld checks keep at most one hold, so repeated calls with the same flag do nothing and
     * one false call always releases it.
     */
    public static void enableKeepScreenOn(boolean keepOn) {
        if (keepOn) {
            if (!wakeLock.isHeld()) {
                LogUtil.i(TAG, "--> keep screen on");
                wakeLock.acquire();
            }
        } else {
            if (wakeLock.isHeld()) {
                LogUtil.i(TAG, "--> cancel keep screen on");
                wakeLock.release();
            }
        }
    }

    /**
     * Registers for call-state and data-connection changes; QsPhoneStateListener turns each change
     * into a broadcast inside this package.
     */
    private static void initPhoneStateListener() {
        telephonyManager = (TelephonyManager) mAppContext.getSystemService(Context.TELEPHONY_SERVICE);
        phoneStateListener = new QsPhoneStateListener();
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE | PhoneStateListener.LISTEN_DATA_CONNECTION_STATE);
    }

    private static void initConfiguration() {
        qsConfig = new QsDefaultConfiguration();
    }

    public static QsDefaultConfiguration getQsConfig() {
        return qsConfig;
    }

    @Override
    public void onTerminate() {
        mSdkPreProcess.stop();
        super.onTerminate();
    }

    public static Context getAppContext() {
        return mAppContext;
    }

    public Handler getHandler() {
        return handler;
    }

    @Override
    public void onTrimMemory(int level) {
        LogUtil.i(TAG, "onTrimMemory-> level =" + level);
        super.onTrimMemory(level);
    }

    @Override
    public void onLowMemory() {
        LogUtil.i(TAG, "onLowMemory-> will clear memory cache...");
        clearCache();
        super.onLowMemory();
    }

    /**
     * The lazy branch only matters if paramCache has been set to null; it locks on mAppContext, so
     * initSdk must have run before that branch is reached.
     */
    public static ContentValues getGlobalParams() {
        if (paramCache == null) {
            synchronized (mAppContext) {
                if (paramCache == null) {
                    LogUtil.i(TAG, "getGlobalParams->param cache is null, will create a new one");
                    paramCache = new ContentValues();
                }
            }
        }
        return paramCache;
    }


    /**
     * Only logs and asks the VM to collect garbage; onLowMemory calls this before passing the
     * event on.
     */
    public void clearCache() {
        LogUtil.i(TAG, "clearCache->");
        System.gc();
    }

    public void clearDataCache() {
    }

    /**
     * Removes the user database name, key, preference name and login time from the global
     * parameters, then logs how many milliseconds this took.
     */
    public void clearUserCache() {
        Log.i(TAG, "clearUserCache");
        long startTime = System.currentTimeMillis();
        clearDataCache();
        if (paramCache != null) {
            paramCache.remove("global_user_dbname");
            paramCache.remove("global_user_key");
            paramCache.remove("global_user_prefname");
            paramCache.remove("global_user_logintime");
        }
        long stopTime = System.currentTimeMillis();
        LogUtil.i(TAG, "clearUserCache->use time: %dms", (stopTime - startTime));
    }

    @Override
    protected void finalize() throws Throwable {
        LogUtil.i(TAG, "finalize");
        // Clears the user entries from the shared parameter cache when this instance is finalized.
        clearUserCache();
        super.finalize();
    }

    /**
     * Created lazily on first use with the stored app context, so initSdk must have run before the
     * first call.
     */
    public static DatabaseManager getDbManager() {
        if (dbManager == null) {
            dbManager = new DatabaseManager(mAppContext);
        }
        return dbManager;
    }

    public static ShareManger getShareManger() {
        if (mShareManger == null) {
            mShareManger = new ShareManger(mAppContext);
        }
        return mShareManger;
    }

    public static CmdlineBean getmCmdLine() {
        return mCmdLine;
    }

    public static boolean isDebugMode() {
        return true;
    }

    public static boolean isShowNetworkTip() {
        return SharedUtils.get(getAppContext(), "showNetworkTip", false);
    }

    public static HeadsetManager getHeadsetManager() {
        return headsetManager;
    }

    /**
     * A null or empty custom path falls back to the external root directory followed by "log".
     */
    public static String getLogPath() {
        return TextUtils.isEmpty(logPath) ? CLogCatConfig.getExternalRootDir() + "log" : logPath;
    }

    /**
     * Also forwards the path to ConferenceContext. initMeeting passed getLogPath to MainBusiness
     * only once during initSdk, so a path set afterwards is not passed to that call again.
     */
    public static void setLogPath(Context context, String path) {
        LogUtil.i(TAG, "setLogPath: " + path);
        logPath = path;
        ConferenceContext.getInstance().setLogPath(context, path);
    }

    /**
     * Rebroadcasts call-state and data-connection changes as intents limited by setPackage to this
     * app, carrying the state and, for calls, the number.
     */
    static class QsPhoneStateListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            Intent intent = new Intent("phoneState");
            intent.setPackage(mAppContext.getPackageName());
            intent.putExtra("phoneState", state);
            intent.putExtra("phoneNum", incomingNumber);
            mAppContext.sendBroadcast(intent);
        }

        @Override
        public void onDataConnectionStateChanged(int state) {
            Intent intent = new Intent("dataStateChange");
            intent.setPackage(mAppContext.getPackageName());
            intent.putExtra("dataState", state);
            mAppContext.sendBroadcast(intent);
        }
    }

    /**
     * The skin manager is initialized before the four custom attribute handlers are registered;
     * when the default skin is active, the default theme is restored.
     */
    private static void initSkin(Context context) {
        SkinManager.getInstance().init(context);
        SkinConfig.addSupportAttr("gnet_stateOnColor", new SwitchViewAttr());
        SkinConfig.addSupportAttr("gnet_rightTextColor", new AppBarAttr());
        SkinConfig.addSupportAttr("indeterminateDrawable", new ProgressBarAttr());
        SkinConfig.addSupportAttr("button", new CheckBoxAttr());
        if (SkinConfig.isDefaultSkin(context)) {
            SkinManager.getInstance().restoreDefaultTheme();
        }
    }

    public void setQQWechatInviteEnabled(boolean qqInviteEnabled, boolean wechatInviteEnabled) {
        // Forwards both flags to the shared configuration, which exists only after initSdk has run
        // initConfiguration.
        qsConfig.setQQWechatInviteEnabled(qqInviteEnabled, wechatInviteEnabled);
    }

}
