/*
 * Wraps one SDK conference for the app and relays each SDK event to MainBusiness through broadcast
 * and cache calls. The static init must bind the Android context and log path before use;
 * joinConferenceWithJoinKey then creates the conference with this object as its callback sink. The
 * "createSessionReady" property callback requests the audio, video, desktop and chat sessions and
 * builds the document and whiteboard services, and onSessionCreated wraps each SDK session as it
 * arrives. Leaving or ending starts a timeout that the matching callback clears, and any reason
 * other than a network disconnect releases the conference and drops every wrapper. User add,
 * remove and property callbacks are ignored until the "UserAvStatusInitReady" property arrives.
 */
package com.cydelix.client.tangsdkwapper;

import android.content.Context;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;

import com.cydelix.TangSdkApp;
import com.cydelix.client.bean.CbConfProperty;
import com.cydelix.client.bean.CbTangUser;
import com.cydelix.client.callbackBean.CbSessionClosed;
import com.cydelix.client.callbackBean.CbSessionCreated;
import com.cydelix.net.utils.LogUtil;
import com.cydelix.sdk.TangInterface;
import com.tang.gnettangsdk.CGNetTangSessionErrorInfo;
import com.tang.gnettangsdk.CGNetTangVariant;
import com.tang.gnettangsdk.GNetTangSDKWrapper;
import com.tang.gnettangsdk.GNetTangSessionType;
import com.tang.gnettangsdk.IGNetTangAudioSession;
import com.tang.gnettangsdk.IGNetTangBaseSession;
import com.tang.gnettangsdk.IGNetTangChatSession;
import com.tang.gnettangsdk.IGNetTangConference;
import com.tang.gnettangsdk.IGNetTangConferenceSink;
import com.tang.gnettangsdk.IGNetTangDesktopSession;
import com.tang.gnettangsdk.IGNetTangDocShareSession;
import com.tang.gnettangsdk.IGNetTangUser;
import com.tang.gnettangsdk.IGNetTangVideoSession;
import com.tang.gnettangsdk.IGNetTangWhiteboardSession;
import com.tang.gnettangsdk.TANG_JOINCONF_STATUS;
import com.tang.gnettangsdk.TANG_LEFTCONF_REASON;
import com.tang.gnettangsdk.TANG_VARENUM;
import com.tang.gnettangsdk.gnettangsdkConstants;
import com.tang.gnettangsdk.intArray;

/**
 * Extends the SDK sink type because joinConferenceWithJoinKey passes this instance to
 * createGNetTangConference, so the overridden on* methods below are the SDK's callbacks for that
 * conference.
 */
public class Conference extends IGNetTangConferenceSink { 
    /**
     * Log tag for the LogUtil calls in this class; the two customized-data callbacks log under a
     * separate tag through android.util.Log.
     */
    public static final String tag = "Conference";
    
    /**
     * Static, so one log directory is shared by every instance; init sets it and createNewLogFile
     * reuses it.
     */
    private static String s_strLogPath = "";// 日志存放路径
    // sdk context
    private static Context s_context = null;

    /**
     * Null until a join creates the conference and again after releaseConference; isValid() is
     * just this null test, and almost every public method returns a fallback value when it fails.
     */
    private IGNetTangConference m_conf = null; // current Conference
    
    /**
     * Audio wrapper, built in onSessionCreated and nulled by onSessionClosed, the left and ended
     * callbacks, or releaseConference.
     */
    private AudioSession m_AudioSession = null;
    private VideoSession m_VideoSession = null;
    private DesktopShareSession m_DesktopSession = null;
    private ChatSession m_ChatSession = null;
    /**
     * Built in onConfPropertyChanged when the document bit of "createSessionReady" appears;
     * onSessionCreated adds document sessions to it, so it must exist before they arrive.
     */
    private DocShareService m_docService = null;
    /**
     * Built the same way as the document service; onSessionCreated registers whiteboard sessions
     * with it.
     */
    private WhiteboardService m_wbService = null;
    
    /**
     * Session IDs returned by createSession. Zero means no request has been made yet, and the lazy
     * getters issue a request only while the ID is zero. onSessionClosed uses these IDs to find
     * which wrapper to drop.
     */
    private int nAudioSessionID = 0;
    private int nVideoSessionID = 0;
    private int nDesktopSessionID = 0;
    private int nChatSessionID = 0;
    private int nDocSessionID = 0;
    private int nWbSessionID = 0;

    /**
     * Set once a session has been requested in the "createSessionReady" handler, so a later change
     * of that property does not request a second one before the wrapper exists. Only
     * releaseConference clears these flags.
     */
    private boolean m_bAudioSessCreating = false;
    private boolean m_bVideoSessCreating = false;
    private boolean m_bDesktopShareSessCreating = false;
    private boolean m_bChatSessCreating = false;
    /**
     * Set by the "UserAvStatusInitReady" property callback and reset by releaseConference.
     */
    private boolean m_isUserAVStatusInitReady = false; // 当该标记为true时才能响应会议用户增删改，否则用户列表的初始化功能将不能准确实现

    /**
     * Starts true, so a conference that has been created but not yet confirmed by onConfJoined
     * counts as disconnected. Join or reconnect success clears it, and the left and ended
     * callbacks set it again.
     */
    private boolean m_bIsDisconnected = true;

    // 活动正在讲话者列表及其管理器
    private SpeakingStateMgr mSpeakStateMgr = new SpeakingStateMgr();
    // SDK方法调用超时管理器
    private SdkTimeoutMgr m_timeoutMgr = new SdkTimeoutMgr();
    
    public Conference()
    {
    	// Instances start with no conference; joinConferenceWithJoinKey creates one.
    	m_conf = null;
    }

    /**
     * 初始化
     * @param context mainactivity
     * @param strLogPath 日志存放路径
     */
    public static void init(Context context, String strLogPath)
    {			
    	// Static setup; it must run before any join, because the SDK wrapper is initialised here
    	// and the log path is pushed into the SDK config.
    	LogUtil.d(Conference.tag,"init strLogPath:" + strLogPath);
        // The SDK is initialised only when a non-null context differs from the stored one, so
        // repeated calls with the same context do not initialise it again.
        if(context != null && s_context != context)
    	{
    		s_context = context;
    		GNetTangSDKWrapper.init(s_context);			
    	}

        // A non-empty argument always replaces the stored path. Otherwise an already stored path
        // is kept, and only when none is stored does the code fall back to the app's external
        // "tangSdkLogs" directory.
        if (strLogPath != null && strLogPath.length() != 0)
        {
        	s_strLogPath = strLogPath;			
		}
		else if (s_strLogPath == null || s_strLogPath.length() == 0)
		{
			if (s_context != null) {
				// getExternalFilesDir can return null when external storage is unavailable; the
				// path then stays empty.
				File logDir = s_context.getExternalFilesDir("tangSdkLogs");
				// Without a directory the path stays empty, and the SDK config step below is
				// skipped.
				if (logDir != null) {
					s_strLogPath = logDir.getAbsolutePath();// 通过路径获取目录路径
				}
			}
		}		
        // The SDK log path is set only when some path is known. For example, a null argument with
        // no prior path and no context leaves the SDK's own default in place.
        if(s_strLogPath != null && s_strLogPath.length() > 0)
    	{
    		GNetTangSDKWrapper.getGNetTangService().setGNetTangConfig("GNetTangConfig_SetAppLogPath", new CGNetTangVariant(s_strLogPath));
    	}
        LogUtil.i(Conference.tag, "################## init()  GNetTangSDK version = " + GNetTangSDKWrapper.getGNetTangService().getGNetTangVersion());
    }

    // 获取conference对象
    public IGNetTangConference getConf()
    {
        return m_conf;
    }
    
    // 判断conference对象是否存在
    public boolean isValid()
    {
        return m_conf != null;
    }
    
    // 通过加入会议密钥加入会议
    public boolean joinConferenceWithJoinKey(String strJoinKey)
    {
        // Returns false when a conference already exists or the SDK refuses to create one. True
        // means only that the join request was sent; the outcome comes later through onConfJoined.
        LogUtil.i(Conference.tag,"joinConferenceWithJoinKey begin");
        
        // Only one conference per instance: a second join is refused until releaseConference
        // clears m_conf.
        if (isValid())
        {
            LogUtil.i(Conference.tag,"joinConferenceWithJoinKey() WARNING! you already in conference");
            return false;
        }
        
        // 拉取初始用户列表
        GNetTangSDKWrapper.getGNetTangService().setGNetTangConfig("GNentTangPrivateConfig_PullInitUserList", new CGNetTangVariant(true));
        // create conference object, this object receives the conference callbacks
        m_conf = GNetTangSDKWrapper.getGNetTangService().createGNetTangConference(strJoinKey, this);
        // On failure m_conf stays null, so isValid() stays false and a later call can retry.
        if (null == m_conf) {
            LogUtil.i(Conference.tag,"joinConferenceWithJoinKey() ERROR! createGNetTangConference() failed!");
            return false;
        }

        // The joinConf result is only logged and true is returned whatever it is, so callers must
        // rely on onConfJoined or the timeout.
        int nRet = m_conf.joinConf();
        
        // Ten-second timeout keyed by the name of the event onConfJoined broadcasts; onConfJoined
        // clears it with the same key, so the two strings must match.
        m_timeoutMgr.beginCbTimeout("onCbConfJoined", 10000);
        LogUtil.i(Conference.tag,"joinConferenceWithJoinKey() IGNetTangConference::joinConf return: " + nRet);

        // Clears the speaking list so that a new conference does not start with speakers left over
        // from an earlier one.
        mSpeakStateMgr.clear();
        return true;
    }
    
    /**
     * 在日志路径下生成新的日志文件
     */
    public void createNewLogFile() {
    		// Asks the SDK to start a new log file in the directory stored by init.
    		GNetTangSDKWrapper.getGNetTangService().setGNetTangConfig(
    		"GNetTangPrivateConfig_CreateNewLogFile",
    		new CGNetTangVariant(s_strLogPath));
    		TangSdkApp.printVersionInfo(); // rewrite sdk version info to new log file.
    }

    // 获取audio对象，内部创建
    public AudioSession getAudioSession()
    {
    	// Requests the audio session on the first call and returns the wrapper only if the SDK
    	// still knows that ID. The wrapper is built asynchronously in onSessionCreated, so right
    	// after the first request this can return null even though the session exists.
    	LogUtil.d(tag,"getAudioSession ");   	
        if (!isValid())
        {
            LogUtil.w(tag,"WARNING! getAudioSession() conf not validate");
            return null;
        }

        // get audioSession
        IGNetTangBaseSession session = null;
        // Goes through this class's createSession wrapper; the video and chat getters call m_conf
        // directly, which differs only in logging.
        if (nAudioSessionID == 0) 
        {
        	nAudioSessionID = createSession(GNetTangSessionType.TMC_SESSIONTYPE_AUDIO);
        }
		if (nAudioSessionID != 0) 
		{
			session = m_conf.getSession(nAudioSessionID);
		}
        if (null != session)
        {
            return m_AudioSession;
        }

        LogUtil.w(tag,"WARNING! getAudioSession() session == null");
        return null;
    }

    // 获取video对象，内部创建
    public VideoSession getVideoSession()
    {
    	// Same lazy request-then-lookup pattern as getAudioSession, returning the video wrapper
    	// built in onSessionCreated.
    	LogUtil.d(tag,"getVideoSession ");
    	
        if (!isValid())
        {
            LogUtil.w(tag,"WARNING! getVideoSession() conf not validate");
            return null;
        }
        
        IGNetTangBaseSession session = null;   
        if (nVideoSessionID == 0) 
        {
        	nVideoSessionID = m_conf.createSession(GNetTangSessionType.TMC_SESSIONTYPE_VIDEO);	
        }
		if (nVideoSessionID != 0) 
		{
			session = m_conf.getSession(nVideoSessionID);
		}
		if (null != session) 
		{
			return m_VideoSession;	
		}    	

        LogUtil.w(tag,"WARNING! getVideoSession() session == null");
        return null;
    }

    // 获取DesktopShare对象，内部创建
    public DesktopShareSession getDesktopSession()
    {
    	LogUtil.d(tag,"getDesktopSession ");
        if (!isValid())
        {
            LogUtil.w(tag,"WARNING! getDesktopSession() conf not validate");
            return null;
        }
        
        IGNetTangBaseSession session = null;        // get m_DesktopSession,	
        // Unlike the other getters, the SDK is not consulted at all once a wrapper exists. While
        // the wrapper is still null the session is requested or looked up, and even a successful
        // lookup returns null until onSessionCreated builds the wrapper.
        if(m_DesktopSession ==null) 
        {
        	if (nDesktopSessionID == 0)
        	{
        		nDesktopSessionID = m_conf.createSession(GNetTangSessionType.TMC_SESSIONTYPE_DESKTOP);
        	}
        	if (nDesktopSessionID != 0) 
        	{
        		session = m_conf.getSession(nDesktopSessionID);
        	}
        	if (session == null) 
        	{
    			LogUtil.w(tag,"WARNING! getDesktopSession() session == null");
    			return null;
        	}
        }		
        return m_DesktopSession;
    }

    // 获取Chat对象，内部创建
    public ChatSession getChatSession()
    {
    	// Same pattern as getAudioSession for the chat session.
    	LogUtil.d(tag,"getChatSession ");
        if (!isValid())
        {
            LogUtil.w(tag,"WARNING! getChatSession() conf not validate");
            return null;
        }

        // get ChatSession
        IGNetTangBaseSession session = null;
        if (nChatSessionID==0) 
        {
        	nChatSessionID = m_conf.createSession(GNetTangSessionType.TMC_SESSIONTYPE_CHAT);	
        }
		if (nChatSessionID != 0) 
		{
			session = m_conf.getSession(nChatSessionID);
		}
        if (null != session)
        {
            return m_ChatSession;
        }

        LogUtil.w(tag,"WARNING! getChatSession() session == null");
        return null;
    }

    /**
     * Null until the document bit of "createSessionReady" has been seen.
     */
    public DocShareService getDocService() {
        return m_docService;
    }    
    
    // 离开会议 返回-1失败，0 leave success
    public int leaveConf() {
        // Returns -1 without a conference, otherwise the SDK result, where 0 means the request was
        // accepted and onConfLeft should follow.
        LogUtil.d(tag, "leaveConf ");
        if (!isValid())
        {
            LogUtil.w(tag, "WARNING! leaveConf() conf not validate");
            return -1;
        }
        int nRet = m_conf.leaveConf();
        // One-second timeout keyed "onCbConfLeft"; onConfLeft clears it with the same key.
        m_timeoutMgr.beginCbTimeout("onCbConfLeft", 1000);
        // When the SDK rejects the leave, listeners still receive an "onCbConfLeft" event with the
        // self-left reason and the conference is released at once, so the app's state matches a
        // normal leave.
        if(0 != nRet)
        {                
            LogUtil.e(tag, "Conference.leaveConf failed nRet = " + nRet + ", force delete the conference instance.");
            // notify app account to erase Conference objects.
            MainBusiness.getInstance().broadcastConf("onCbConfLeft", TANG_LEFTCONF_REASON.LEFTCONFREASON_SELFLEFT);            
            releaseConference();
        }
        else
        {
            LogUtil.i(tag,"leaveConf() success!");
        }
        return nRet;
    }

    // 结束会议 0 end success
    public int endConf() {
        LogUtil.d(tag, "endConf ");
        if (!isValid())
        {
            LogUtil.w(tag, "WARNING! endConf() conf not validate");
            return -1;
        }
        // Returns -1 without a conference, otherwise the SDK result; 0 means onConfEnded is
        // expected.
        int nRet = m_conf.endConf();
        // A rejected end is handled like a rejected leave: an "onCbConfEnded" event with the
        // self-left reason is broadcast and the conference is released.
        if(0 != nRet)
        {
            LogUtil.e(tag, "Conference.endConf failed nRet = " + nRet + ", force delete the conference instance.");
            // notify app account to erase Conference objects.
            MainBusiness.getInstance().broadcastConf("onCbConfEnded", TANG_LEFTCONF_REASON.LEFTCONFREASON_SELFLEFT);            
            releaseConference();
        }
        else
        {
            LogUtil.i(tag,"endConf() success!");
            // Unlike leaveConf, the timeout starts only after the SDK accepts the call, and it
            // uses the overload without an explicit duration.
            m_timeoutMgr.beginCbTimeout("onCbConfEnded");
        }
        return nRet;
    }

    // 清除会议对象
    public void releaseConference()
    {
        LogUtil.d(Conference.tag,"releaseConference ");
        // Cleared even when no conference exists, so user callbacks stay ignored until the next
        // "UserAvStatusInitReady".
        m_isUserAVStatusInitReady = false;
        if (isValid())
        {
            // The SDK object is deleted before the reference is dropped, and the SDK return code
            // is only logged. The stored session IDs and the disconnected flag are left unchanged
            // here.
            int rtn = GNetTangSDKWrapper.getGNetTangService().deleteGNetTangConference(m_conf);
            m_conf = null;
            m_bDesktopShareSessCreating = false;
            m_bAudioSessCreating = false;
            m_bVideoSessCreating = false;
            m_bChatSessCreating = false;
            m_AudioSession = null;
            m_VideoSession = null;
            m_DesktopSession = null;
            m_ChatSession = null;
            m_docService = null;
            m_wbService = null;
            LogUtil.i(Conference.tag,"releaseConference() GNetTangSDKWrapper.getGNetTangService().deleteGNetTangConference(m_conf)="+ rtn);
        }else{
            LogUtil.w(tag,"WARNING! releaseConference() conf not validate");
        }
    }

    // 重新连接会议
    public int reconnectConf()
    {
        LogUtil.d(tag,"reconnectConf ");
        if (!isValid())
        {
            LogUtil.w(tag,"WARNING! reconnectConf() conf not validate");
            return -1;
        }
        
        // Returns -1 without a conference, otherwise the SDK's result code; the disconnected flag
        // is cleared by onConfReconnected, not here.
        int rtn = m_conf.reconnectConf();
        LogUtil.i(tag,"reconnectConf()="+rtn);
        return rtn;
    }

    // 获取会议id
    public long getConfID()
    {
        LogUtil.d(tag,"getConfID ");
        if (!isValid())
        {
            LogUtil.w(tag,"WARNING! getConfID() conf not validate");
            // -1 stands for "no conference"; otherwise the SDK's conference ID is returned.
            return -1;
        }
        
        return m_conf.getConfID();
    }

    // 创建对应功能的Session
    public int createSession(GNetTangSessionType sessionType)
    {
    	LogUtil.d(tag,"createSession sessionType:" + sessionType);
        if (!isValid())
        {
            LogUtil.w(tag,"WARNING! createSession(" + sessionType + ") conf not validate");
            return -1;
        }
        
        // Returns -1 without a conference, otherwise the ID the SDK assigns to the requested
        // session; the lazy getters treat 0 as "not requested".
        return m_conf.createSession(sessionType);
    }

    // 关闭会议中Session
    public int closeSession(int sessionID)
    {
    	LogUtil.d(tag,"closeSession sessionID:" + sessionID);
        if (!isValid())
        {
            LogUtil.w(tag,"WARNING! closeSession() conf not validate");
            return -1;
        }
        
        // Returns -1 without a conference. The wrapper is dropped later, when onSessionClosed
        // reports the same ID.
        return m_conf.closeSession(sessionID);
    }
    
    // 获取指定ID的Session
    public IGNetTangBaseSession getSession(int sessionID)
    {
        LogUtil.d(tag,"getSession sessionID:" + sessionID);
        if (!isValid())
        {
            LogUtil.w(tag,"WARNING! getSession() conf not validate");
            return null;
        }
        
        return m_conf.getSession(sessionID);
    }

    // 获取会议属性值
    public int getPropertyValue(String propName, CGNetTangVariant value)
    {
    	LogUtil.d(tag,"getPropertyValue propName:" + propName + ",CGNetTangVariant:");
    	if (!isValid())
        {
            LogUtil.w(tag,"WARNING! getPropertyValue(" + propName + ") conf not validate");
            return -1;
        }
        
        // value is an out parameter that the SDK fills; the int is the SDK status, or -1 without a
        // conference.
        return m_conf.getPropertyValue(propName, value);
    }

    // 获取会议用户总数
    public long getUserCount()
    {
    	LogUtil.d(tag,"getUserCount ");
        if (!isValid())
        {
            LogUtil.w(tag,"WARNING! getUserCount() conf not validate");
            // Zero without a conference, so index loops built on this count run zero times.
            return 0;
        }
        
        return m_conf.getUserCount();
    }
    
    // 根据所在索引获会议里的用户
    public IGNetTangUser getUserByIndex(int index)
    {
    	LogUtil.d(Conference.tag,"getUserByIndex " + index);
        if (!isValid())
        {
            LogUtil.w(Conference.tag,"WARNING! getUserByIndex() conf not validate");
            return null;
        }
        
        // int overload; the long overload below forwards to the SDK in the same way.
        return m_conf.getUserByIndex(index);
    }
    
    // 根据所在索引获会议里的用户
    public IGNetTangUser getUserByIndex(long index)
    {
    	LogUtil.d(Conference.tag,"getUserByIndex " + index);
        if (!isValid())
        {
            LogUtil.w(Conference.tag,"WARNING! getUserByIndex() conf not validate");
            return null;
        }
        
        return m_conf.getUserByIndex(index);
    }
    
    // 获取会议所有用户的id
    public intArray getAllUserId()
    {
        LogUtil.d(Conference.tag,"getAllUserId ");
        // Requires a live conference, because m_conf is used without the isValid check. The count
        // is narrowed to int to size the SDK array, and each slot i receives the ID of the user at
        // index i.
        long nUserCounts = m_conf.getUserCount();
        intArray userIDArray = new intArray((int) nUserCounts);
        for (int i=0; i<nUserCounts; i++)
        {
            IGNetTangUser pUser = m_conf.getUserByIndex(i);
            userIDArray.setitem(i, pUser.getUserID());
        }
        return userIDArray;
    }

    // 通过userId获取user
    public IGNetTangUser getUserByID(long userID)
    {
    	LogUtil.d(tag,"getUserByID userID:" + userID);
        if (!isValid())
        {
            LogUtil.w(tag,"WARNING! getUserByID() conf not validate");
            return null;
        }
        
        // Also used by onUserPropertyChanged to test whether the SDK still lists a user.
        return m_conf.getUserByID(userID);
    }

    // 根据用户名获取user,未找到返回null
    public IGNetTangUser getUserByName(String userName)
    {
        LogUtil.d(tag,"getUserByName userName:" + userName);		
        if (!isValid()) {
            LogUtil.w(tag,"WARNING! getUserByName() conf not validate");
            return null;
        }
    
        // Linear scan over the SDK's user indexes with an exact, case-sensitive comparison. The
        // first match wins, null entries are skipped, and null is returned when nothing matches or
        // no conference exists.
        IGNetTangUser user = null; 
	    long nConfUserCount = m_conf.getUserCount();
	    for (int index=0; index<nConfUserCount; ++index)
	    {
	        IGNetTangUser tangUser = m_conf.getUserByIndex(index);
	        if (null != tangUser && tangUser.getUserName().compareTo(userName) == 0)
	        {
	            return tangUser;
	        }
	    }

        return user;
    }

    // 获取自己信息，没有返回null
    public IGNetTangUser getMyself()
    {
        if (!isValid())
        {
            LogUtil.w(Conference.tag,"WARNING! getMyself() conf not validate");
            return null;
        }
        
        // Null without a conference; otherwise the SDK's own-user object.
        return m_conf.getMyself();
    }

    // 设置会议断开状态，true断开状态，false非断开状态
    private void setDisconnected(boolean isDisconnected)
    {
        // Private because only the join, reconnect, left and ended callbacks change the connection
        // state.
        m_bIsDisconnected = isDisconnected;
    }

    public boolean isDisconnected()
    {
        return m_bIsDisconnected;
    }
    
    /**
     * 会议内断开判断
     * @return true会议内且为断开状态，否则false
     */
    public boolean isInConfButDisconnect()
    {
        // Example: after onConfLeft with the network-disconnect reason, the flag is true but the
        // conference is kept, so this returns true until reconnect succeeds or the conference is
        // released. It is also true between joinConferenceWithJoinKey and a successful
        // onConfJoined, because the flag starts true.
        return isDisconnected()&&isValid();
    }
    
    @Override
    public void onSessionErrorHandle(CGNetTangSessionErrorInfo pErrorInfo)
    {
        // A null error is only logged and is not forwarded.
        if (pErrorInfo == null)
        {
            LogUtil.w(tag,"onSessionErrorHandle() null==pErrorInfo");
            return;
        }
        LogUtil.w(tag,"onSessionErrorHandle() StatusCode="+pErrorInfo.getStatusCode()+",Description="+pErrorInfo.getDescription());
        MainBusiness.getInstance().broadcastConf("onCbSessionErrorHandle", pErrorInfo);
    }
    
    /**
     * 用户本身的状态通知回调
     * @param statusCode 参见 TANG_JOINCONF_STATUS 常量声明
     */
    @Override
    public void onConfJoined(int statusCode) {
        LogUtil.i(tag, "onConfJoined() statusCode:" + statusCode);
        // Cleared before the status is examined, so any reply, success or failure, stops the join
        // timeout.
        m_timeoutMgr.clearCbTimeout("onCbConfJoined");
        // Converts the raw SDK code into its enum so that both the branches below and the
        // broadcast use the typed value.
        TANG_JOINCONF_STATUS es = TANG_JOINCONF_STATUS.swigToEnum(statusCode);
        if (es == TANG_JOINCONF_STATUS.JOINCONFSTATUS_SUCCEEDED
                || es == TANG_JOINCONF_STATUS.JOINCONFSTATUS_RECONNECTSUCCEEDED)
        {
            // Only plain and reconnect success mark the conference as connected.
            setDisconnected(false);
        }
        else if (es == TANG_JOINCONF_STATUS.JOINCONFSTATUS_NETWORKCONNECTFAILED
                || es == TANG_JOINCONF_STATUS.JOINCONFSTATUS_NETWORKAUTHFAILED)
        {
            // The failure branches only log; nothing is released here, and every status, including
            // unlisted ones, is broadcast below for the app to act on.
            LogUtil.e(tag, "onConfJoined() failed,exit! statusCode=" + statusCode);
        }
        else if (es == TANG_JOINCONF_STATUS.JOINCONFSTATUS_GETCONFINFOFAILED
                || es == TANG_JOINCONF_STATUS.JOINCONFSTATUS_GETUSERINFOFAILED)
        {
            LogUtil.e(tag, "onConfJoined() failed,leave! statusCode=" + statusCode);                                                
        }
        MainBusiness.getInstance().broadcastConf("onCbConfJoined", es);
    }

    /**
     * 退会回调
     * @param statusCode 参见 TANG_LEFTCONF_REASON 常量声明
     */
    @Override
    public void onConfLeft(int statusCode) {                             
        LogUtil.d(tag,"onConfLeft() statusCode:" + statusCode);        
        
        // Stops the timeout started by leaveConf.
        m_timeoutMgr.clearCbTimeout("onCbConfLeft");
        setDisconnected(true);
        // The "onCbConfLeft" broadcast that follows is sent before any release, whatever the
        // reason.
        TANG_LEFTCONF_REASON es = TANG_LEFTCONF_REASON.swigToEnum(statusCode);

        // 通知上层退会
        MainBusiness.getInstance().broadcastConf("onCbConfLeft", es);
        // A network disconnect keeps the conference and its wrappers, so reconnectConf, which
        // needs isValid(), can still be used. Every other reason drops the wrappers and releases
        // the conference.
        if (es == TANG_LEFTCONF_REASON.LEFTCONFREASON_NETWORKDISCONNECT) {
            LogUtil.w(tag, "onConfLeft() net disconnect, statusCode=" + statusCode);
        } else {
            LogUtil.w(tag, "onConfLeft() releaseConference, statusCode=" + statusCode);
            // release session objects together with the conference
            m_AudioSession = null;
            m_VideoSession = null;
            m_DesktopSession = null;
            m_ChatSession = null;
            m_docService = null;
            m_wbService = null;
            releaseConference();
        }
    }

    /**
     * 会议结束回调
     * @param statusCode 参见 TANG_LEFTCONF_REASON 常量声明
     */
    @Override
    public void onConfEnded(int statusCode) {                             
        LogUtil.d(tag, "onConfEnded() statusCode:" + statusCode);
        
        // Stops the timeout started by endConf.
        m_timeoutMgr.clearCbTimeout("onCbConfEnded");
        
        // Same flow as onConfLeft: mark disconnected, broadcast "onCbConfEnded", and keep the
        // conference only for a network disconnect.
        setDisconnected(true);
        TANG_LEFTCONF_REASON es = TANG_LEFTCONF_REASON.swigToEnum(statusCode);
        // 处理刷新消息，一般下面代码不用改动
        MainBusiness.getInstance().broadcastConf("onCbConfEnded", es);
        if (es == TANG_LEFTCONF_REASON.LEFTCONFREASON_NETWORKDISCONNECT) {
            LogUtil.w(tag, "onConfEnded() net disconnect, statusCode=" + statusCode);
        } else {
            LogUtil.w(tag, "onConfEnded() releaseConference, statusCode=" + statusCode);
            // release session objects together with the conference
            m_AudioSession = null;
            m_VideoSession = null;
            m_DesktopSession = null;
            m_ChatSession = null;
            m_docService = null;
            m_wbService = null;
            releaseConference();
        }                
    }

    /**
     * 重新连接会议回调
     * @param statusCode 参见 TANG_JOINCONF_STATUS 常量声明
     */
    @Override
    public void onConfReconnected(int statusCode) {
        LogUtil.i(tag, "onConfReconnected() statusCode=" + statusCode);
        // Cleared whatever statusCode is; the typed status is forwarded to listeners with
        // "onCbConfReconnected".
        setDisconnected(false);
        // 处理刷新消息，一般下面代码不用改动
        MainBusiness.getInstance().broadcastConf("onCbConfReconnected", TANG_JOINCONF_STATUS.swigToEnum(statusCode));
    }

    /**
     * 会话创建回调
     * @param sessionType
     * @param pTangSession 会话对象
     * @param statusCode 创建结果状态码
     */
    @Override
    public void onSessionCreated(GNetTangSessionType sessionType, IGNetTangBaseSession pTangSession, int statusCode) {
        // A null session is logged and neither wrapped nor broadcast. statusCode is not checked
        // before a wrapper is built; it is only logged and forwarded.
        if (pTangSession == null) { 
            LogUtil.e(tag, "onServiceStarted - pTangSession instance is null. sessionType=" + sessionType.toString() + ",statusCode=" + statusCode);
            return;
        }
        
        LogUtil.i(Conference.tag,"onServiceStarted: "+sessionType+" pTangSession.getSessionID(): "+pTangSession.getSessionID()+" statusCode: "+statusCode);
        if (sessionType == GNetTangSessionType.TMC_SESSIONTYPE_AUDIO) {
            m_AudioSession = new AudioSession((IGNetTangAudioSession) pTangSession);
        } else if (sessionType == GNetTangSessionType.TMC_SESSIONTYPE_VIDEO) {
            // Chooses the QsEyeVideoSession wrapper when TangInterface.isJoinHardware() is true,
            // and the plain VideoSession otherwise.
            if(TangInterface.isJoinHardware()) {
                m_VideoSession = new QsEyeVideoSession((IGNetTangVideoSession) pTangSession);
            } else {
                m_VideoSession = new VideoSession((IGNetTangVideoSession) pTangSession);
            }
            MainBusiness.getInstance().updateCameraInfo(1);
        } else if (sessionType == GNetTangSessionType.TMC_SESSIONTYPE_DESKTOP) {
        	// Carries the sharer ID from the previous desktop wrapper into the new one: if an old
        	// wrapper reports a sharer other than -1, its share user ID is copied; otherwise the
        	// new wrapper gets -1.
        	long shareUserId = -1;
        	if (m_DesktopSession != null && m_DesktopSession.getSharerUserID() != -1) {
        		shareUserId = m_DesktopSession.getShareUserId();	
        	}
            m_DesktopSession = new DesktopShareSession((IGNetTangDesktopSession) pTangSession);
            m_DesktopSession.setShareUserId(shareUserId);
            // config desktop share to support drawing
            CGNetTangVariant tangVariant = new CGNetTangVariant();
            // The annotation config is applied again each time a desktop session is created.
            tangVariant.setBoolVal(true);
            GNetTangSDKWrapper.getGNetTangService().setGNetTangConfig("GNentTangPrivateConfig_DesktopSupportsAnnotation", tangVariant);
        } else if (sessionType == GNetTangSessionType.TMC_SESSIONTYPE_CHAT) {
            m_ChatSession = new ChatSession((IGNetTangChatSession) pTangSession);
        } else if (sessionType == GNetTangSessionType.TMC_SESSIONTYPE_DOCUMENT) {
            // Configures the document server and environment on the conference before the session
            // is handed over. m_docService must already exist, which the "createSessionReady"
            // handler guarantees when the document bit arrived first.
            setDocumentShareEnvironments();
            m_docService.addDocShareSession((IGNetTangDocShareSession) pTangSession);
        }
        else if(sessionType== GNetTangSessionType.TMC_SESSIONTYPE_WHITEBOARD){
        	// Each whiteboard session is registered under its SDK ID, and only the first becomes
        	// current.
        	m_wbService.addWhiteboardSession(pTangSession.getSessionID(),(IGNetTangWhiteboardSession)pTangSession);
        	if(m_wbService.getCurrentSession()==null){
        		m_wbService.setCurrentSession(pTangSession.getSessionID());
        	}
        }
        // 无需处理，更新刷新信号给前端就ok
        MainBusiness.getInstance().broadcastConf("onCbSessionCreated", new CbSessionCreated(sessionType,statusCode));
    }
    
    /**
     * Builds the two document-share config values from the command-line settings. For example, a
     * deployment value "abc" gives the environment string {"param":"yhy_p=abc"}.
     */
    private void setDocumentShareEnvironments(){
        /***************** 文档共享环境配置 begin *************************/        
        // 设置文档共享服务器的地址
        String strFsSiteDomainTmp = TangSdkApp.getmCmdLine().getDocShareServerUrl();
        CGNetTangVariant configValueDomain = new CGNetTangVariant(strFsSiteDomainTmp);
        m_conf.setConfConfig(GNetTangSessionType.TMC_SESSIONTYPE_DOCUMENT, "Doc_Site_Domain", configValueDomain);

        // 设置文档共享所需的环境变量
        String envStr = String.format("{\"param\":\"yhy_p=%s\"}", TangSdkApp.getmCmdLine().getDeployment());
        // Applied to the document session type only, through the conference object, so m_conf must
        // be valid.
        CGNetTangVariant configValueEnv = new CGNetTangVariant(envStr);
        m_conf.setConfConfig(GNetTangSessionType.TMC_SESSIONTYPE_DOCUMENT, "Doc_Env_Params", configValueEnv);
        /***************** 文档共享环境配置 end *************************/
    }

    /**
     * 会话关闭回调
     * @param sessionType Session类型
     * @param sessionID Session ID
     */
    @Override
    public void onSessionClosed(GNetTangSessionType sessionType, int sessionID) {
        // The closed ID is matched against the stored audio, video, desktop and chat IDs in that
        // order, and only the first match is cleared. Document and whiteboard sessions match none
        // of them, and the closure is broadcast either way.
        LogUtil.i(tag, "onSessionClosed() sessionType=" + sessionType + " sessionID=" + sessionID);
        // release the object of the closed session
        if (sessionID == nAudioSessionID) {
            // The ID itself is kept, so the lazy getters look the same ID up again instead of
            // requesting a new session.
            m_AudioSession = null;
        } else if (sessionID == nVideoSessionID) {
            m_VideoSession = null;
        } else if (sessionID == nDesktopSessionID) {
            m_DesktopSession = null;
        } else if (sessionID == nChatSessionID) {
            m_ChatSession = null;
        }
        
        MainBusiness.getInstance().broadcastConf("onCbSessionClosed", new CbSessionClosed(sessionType, sessionID));
    }
    
    /**
     * 会议属性变化回调
     * @param propName 属性名
     * @param oldPropValue 原来属性值
     * @param newPropValue 更改后属性值
     */
    @Override
    public void onConfPropertyChanged(String propName, CGNetTangVariant oldPropValue, CGNetTangVariant newPropValue) {
        // Known property names are matched case-insensitively, while "createSessionReady" is
        // matched as a case-sensitive substring. Most properties are cached and broadcast with
        // their change type.
        LogUtil.i(tag,"onConfPropertyChanged propName: "+propName+", old:"+oldPropValue.getBoolVal()+", new:"+newPropValue.getBoolVal());
        if (propName.compareToIgnoreCase("ConfStatus") == 0) {
            
            MainBusiness.getInstance().cacheAndBroadcastConfPropChanged(oldPropValue, newPropValue, CbConfProperty.ConfPropertyChangeType.chgConfStatus);
            
        } else if (propName.compareToIgnoreCase("isConfDataReady") == 0) {
            
        	 MainBusiness.getInstance().cacheAndBroadcastConfPropChanged(oldPropValue, newPropValue, CbConfProperty.ConfPropertyChangeType.chgConfDataReady);

        } else if (propName.compareToIgnoreCase("confTitle") == 0) {
            
            MainBusiness.getInstance().cacheAndBroadcastConfPropChanged(oldPropValue, newPropValue, CbConfProperty.ConfPropertyChangeType.chgConfTitle);
            
           } else if (propName.compareToIgnoreCase("isUserDataReady") == 0) {

            // 不处理

        } else if (propName.compareToIgnoreCase("UserAvStatusInitReady") == 0) {

            // From here on the user add, remove and property callbacks are processed; before this,
            // the initial user list is still being built.
            m_isUserAVStatusInitReady = true; // 收到此初始化完成标记后才响应用户列表属性的变化
            
            MainBusiness.getInstance().initMainSpeaker();// 获取主讲和主画面
            
            MainBusiness.getInstance().cacheAndBroadcastConfPropChanged(oldPropValue, newPropValue, CbConfProperty.ConfPropertyChangeType.chgUserDataReady);

        } else if (propName.compareToIgnoreCase("networkQuality") == 0) {

             MainBusiness.getInstance().cacheAndBroadcastConfPropChanged(oldPropValue, newPropValue, CbConfProperty.ConfPropertyChangeType.chgNetworkQuality);

        } else if (propName.compareToIgnoreCase("confLocked") == 0) {
            
        	MainBusiness.getInstance().cacheAndBroadcastConfPropChanged(oldPropValue, newPropValue, CbConfProperty.ConfPropertyChangeType.chgConfLocked);
        	
        } else if (propName.compareToIgnoreCase("conferMuteStatus") == 0) {

        	MainBusiness.getInstance().cacheAndBroadcastConfPropChanged(oldPropValue, newPropValue, CbConfProperty.ConfPropertyChangeType.chgConferMuteStatus);

        } else if (propName.contains("createSessionReady")) {
            // 属性值按位标记可创建的Session类型
            long lNewVal = newPropValue.getUintVal();
            LogUtil.i(Conference.tag, "createSessionReady, value=" + lNewVal);
            // Each session type's readiness bit is 1 shifted by its SDK enum value. For a
            // hypothetical value of 3 the mask is 8, and a property value of 12 (binary 1100)
            // contains it.
            long lVideoSess = 1 << GNetTangSessionType.TMC_SESSIONTYPE_VIDEO.swigValue();
            long lAudioSess = 1 << GNetTangSessionType.TMC_SESSIONTYPE_AUDIO.swigValue();
            long lDeskSess = 1 << GNetTangSessionType.TMC_SESSIONTYPE_DESKTOP.swigValue();
            long lChatSess = 1 << GNetTangSessionType.TMC_SESSIONTYPE_CHAT.swigValue();
            long lDocSess = 1 << GNetTangSessionType.TMC_SESSIONTYPE_DOCUMENT.swigValue();
            long lWbSess  = 1 << GNetTangSessionType.TMC_SESSIONTYPE_WHITEBOARD.swigValue();
            // A type is requested only when its bit is set, no request for it is pending and no
            // wrapper exists; the returned ID overwrites the stored one. This is the path that
            // normally creates sessions, with the wrapper built later in onSessionCreated.
            if (((lNewVal & lDeskSess) == lDeskSess) && (!m_bDesktopShareSessCreating) && (null == m_DesktopSession)) {
            	 LogUtil.i(Conference.tag, "--------createSessionReady : Desktopshare");     	
                // TMC_SESSIONTYPE_DESKTOP
                nDesktopSessionID = createSession(GNetTangSessionType.TMC_SESSIONTYPE_DESKTOP);
                m_bDesktopShareSessCreating = true;
            }
               if (((lNewVal & lVideoSess) == lVideoSess) && (!m_bVideoSessCreating) && (null == m_VideoSession)) {
            	   LogUtil.i(Conference.tag, "--------createSessionReady : Video");
                // TMC_SESSIONTYPE_VIDEO
                   nVideoSessionID = createSession(GNetTangSessionType.TMC_SESSIONTYPE_VIDEO);
                m_bVideoSessCreating = true;
            }
               if (((lNewVal & lAudioSess) == lAudioSess) && (!m_bAudioSessCreating) && (null == m_AudioSession)) {
                // TMC_SESSIONTYPE_AUDIO   
            	   LogUtil.i(Conference.tag, "--------createSessionReady : Audio");
                    // Same guard as the desktop and video cases, for audio.
                    nAudioSessionID = createSession(GNetTangSessionType.TMC_SESSIONTYPE_AUDIO);
                m_bAudioSessCreating = true;
            }
                if (((lNewVal & lChatSess) == lChatSess) && (!m_bChatSessCreating) && (null == m_ChatSession)) {
                // TMC_SESSIONTYPE_CHAT  
                    nChatSessionID = createSession(GNetTangSessionType.TMC_SESSIONTYPE_CHAT);
                m_bChatSessCreating = true;
            }
                // The document and whiteboard cases only create local service objects here; their
                // SDK sessions arrive later through onSessionCreated. Without a creating flag, the
                // wrapper's null check alone prevents a second service.
                if (((lNewVal & lDocSess) == lDocSess) && (null == m_docService)) {   
                	LogUtil.i(Conference.tag, "--------createSessionReady : Document");
                    m_docService = new DocShareService();
            }
                // The whiteboard service must exist before onSessionCreated receives a whiteboard
                // session.
                if(((lNewVal & lWbSess ) == lWbSess ) && (null == m_wbService)){
                	 LogUtil.i(Conference.tag, "----------------createSessionReady : Whiteboard");
                	m_wbService = new WhiteboardService();
                }
        }
    }
    
    /**
     * 用户增加回调
     * @param pUser 新增的用户对象
     */
    @Override
    public void onUserAdded(IGNetTangUser pUser)
    {
        LogUtil.i(tag,"onUserAdded()");
        // Before the init-ready property arrives, additions belong to the initial user list and
        // are dropped here.
        if (!m_isUserAVStatusInitReady) {
            return; // 所有动态析出的列表变化情况都只能在成员状态管理初始化完全后才可以开始响应
        }
        if (pUser == null) {
        	return;
        }
              
        long userId = pUser.getUserID();
        String userName = pUser.getUserName();
        LogUtil.i(Conference.tag,"onUserAdded() userId=" +userId+",userName="+userName);
        // Forwarded with a null change type, which marks a new user rather than a property change.
        MainBusiness.getInstance().cacheAndBroadcastUpdateUser("onCbUserAdded", pUser, null);
        
    }
    
    /**
     * 用户删除回调
     * @param pUser 被删除的用户对象
     */
    @Override
    public void onUserRemoved(IGNetTangUser pUser)
    {
        LogUtil.i(Conference.tag,"onUserRemoved()");
        // Same readiness gate as onUserAdded.
        if (!m_isUserAVStatusInitReady) {
            return; // 所有动态析出的列表变化情况都只能在成员状态管理初始化完全后才可以开始响应
        }
        if (pUser == null) {
        	return;
        }
        
        long userId = pUser.getUserID();
        String userName = pUser.getUserName();
        
        // The user is removed from the app cache, then from the speaking list, so a departed user
        // cannot stay marked as a speaker.
        MainBusiness.getInstance().cacheAndBroadcastRemoveUser("onCbUserRemoved", pUser);
        removeSpeakingUser(userId);// 清理正在讲话者列表
    }
    
    /**
     * 用户属性变化
     * @param propName 属性名
     * @param oldPropValue 变化前的属性值
     * @param newPropValue 变化后的属性值
     */
    @Override
    public void onUserPropertyChanged(String propName, CGNetTangVariant oldPropValue, CGNetTangVariant newPropValue, IGNetTangUser pUser)
    {
        LogUtil.i(Conference.tag,"onUserPropertyChanged() propName:"+propName);
        // Same readiness gate as onUserAdded.
        if (!m_isUserAVStatusInitReady) {
            return; // 所有动态析出的列表变化情况都只能在成员状态管理初始化完全后才可以开始响应
        }
        if (pUser == null) {
                return;
        }
        long userId = pUser.getUserID();
        String userName = pUser.getUserName();
        LogUtil.i(Conference.tag,"onUserPropertyChanged() propName="+propName+",userId=" +userId+",userName="+userName);

        // If the SDK no longer lists the user, the change is treated as a departure: the user
        // leaves the speaking list, and a removal is broadcast only if MainBusiness still caches
        // the user, so nothing is announced for a user the app never had.
        if (getUserByID(userId) == null) {
            LogUtil.i(Conference.tag,"onUserPropertyChanged() not in sdk, so clear CACHE");
            removeSpeakingUser(userId);
            if (MainBusiness.getInstance().getUserByID(userId) != null) {
                // 用户变成了已经离开，本地做清理处理
                MainBusiness.getInstance().cacheAndBroadcastRemoveUser("onCbUserRemoved", pUser);
            }
            return;
        }
            
        // Each recognised property is cached and broadcast with its change type; "userId" is
        // deliberately ignored.
        if (propName.compareToIgnoreCase("userType") == 0) {
        	MainBusiness.getInstance().cacheAndBroadcastUpdateUser("onCbUserPropertyChanged", pUser, CbTangUser.PropertyChangeType.chgUserType);
            
        } else if (propName.compareToIgnoreCase("userId") == 0) {
            // nothing to do.
             
        } else if (propName.compareToIgnoreCase("userName") == 0) {
        	MainBusiness.getInstance().cacheAndBroadcastUpdateUser("onCbUserPropertyChanged", pUser, CbTangUser.PropertyChangeType.chgUserName);
            
        } else if (propName.compareToIgnoreCase("email") == 0) {
            
        	MainBusiness.getInstance().cacheAndBroadcastUpdateUser("onCbUserPropertyChanged", pUser, CbTangUser.PropertyChangeType.chgEmail);
            
        } else if (propName.compareToIgnoreCase("mobile") == 0) {
                
        	MainBusiness.getInstance().cacheAndBroadcastUpdateUser("onCbUserPropertyChanged", pUser, CbTangUser.PropertyChangeType.chgEmail);
            
        } else if (propName.compareToIgnoreCase("userRoles") == 0) {
                
        	MainBusiness.getInstance().cacheAndBroadcastUpdateUser("onCbUserPropertyChanged", pUser, CbTangUser.PropertyChangeType.chgUserRoles);
            
        } else if (propName.compareToIgnoreCase("isCorridor") == 0) {
                
        	MainBusiness.getInstance().cacheAndBroadcastUpdateUser("onCbUserPropertyChanged", pUser, CbTangUser.PropertyChangeType.chgCorridor);
            
        } else if (propName.compareToIgnoreCase("audioStatus") == 0) {
            
        	// After the normal update, two extra effects depend on the status transition: a newly
        	// opened or failed-to-open audio triggers "onCbUserAudioSelected", and a muted new
        	// status removes the user from the speaking list.
        	MainBusiness.getInstance().cacheAndBroadcastUpdateUser("onCbUserPropertyChanged", pUser, CbTangUser.PropertyChangeType.chgAudioStatus);
            long lOldStatus = oldPropValue.getUintVal();
            long lNewStatus = newPropValue.getUintVal();
            if (CbTangUser.AudioStatus.isAudioOpenFailed(lOldStatus, lNewStatus) 
                    || CbTangUser.AudioStatus.isAudioChangeToOpen(lOldStatus, lNewStatus)) {
                MainBusiness.getInstance().broadcastUpdateUser("onCbUserAudioSelected", pUser);
            }
            if (CbTangUser.AudioStatus.isAudioMute(lNewStatus) ) {// 音频被静音者才需要清理
                mSpeakStateMgr.removeSpeakingUser(userId);           
            }                                                
        }
        else if (propName.compareToIgnoreCase("isSpeaking") == 0) {
       
            // process activated speaking user list
            updateSpeakingUserList(pUser);
        }
        else if (propName.compareToIgnoreCase("phoneNum") == 0) {
            MainBusiness.getInstance().cacheAndBroadcastUpdateUser(
                    "onCbUserPropertyChanged", pUser,
                    CbTangUser.PropertyChangeType.chgPhoneNum);               
        }
        else if (propName.compareToIgnoreCase("videoShareStatus") == 0) {
            
        	MainBusiness.getInstance().cacheAndBroadcastUpdateUser("onCbUserPropertyChanged", pUser, CbTangUser.PropertyChangeType.chgVideoShareStatus);
        } else if (propName.compareToIgnoreCase("userCustomizedRoles") == 0) { 
            MainBusiness.getInstance().cacheAndBroadcastUpdateUser("onCbUserPropertyChanged", pUser, CbTangUser.PropertyChangeType.chgUserCustomizedRoles);
        }
        else
        {
            // Unknown property names go only to standard output, not through LogUtil.
            System.out.println("onUserPropertyChanged() WARNNING! unknown propName=" + propName + ", userID=" + pUser.getUserID() + " username=" + pUser.getUserName());
        }
    }
    
    @Override
    public void onQueryConferenceContinued() {
        // Forwards the SDK's continue-conference query to listeners with an empty payload.
        LogUtil.i(tag, "onQueryConferenceContinued()");
        MainBusiness.getInstance().broadcastConf("onQueryConferenceContinued", "");
    }
    
    // 收到定制协议的命令
    @Override
    public void onCustomizedDataReceived(long l, String s) {
        // Logged through android.util.Log under a separate tag, and forwarded unchanged with both
        // arguments.
        Log.d("tangphone", "onCustomizedDataReceived, l=" + l + ", s=" + s);
        MainBusiness.getInstance().broadcastCustomizedData(l, s);
    }
    
    // 收到定制的广播消息
    @Override
    public void onCustomizedBroadcastMessageReceived(String message) {
        // Forwarded unchanged to MainBusiness.
        Log.d("tangphone", "onCustomizedBroadcastMessageReceived, s=" + message);
        MainBusiness.getInstance().broadcastCustomizedMessage(message);
    }
    
    // 处理正在讲话用户列表
    public void updateSpeakingUserList(IGNetTangUser user)
    {
        // All speaking-state bookkeeping is delegated to the manager; the "isSpeaking" property
        // path calls this for each change.
        mSpeakStateMgr.updateSpeakingUserList(user);
    }

    /** 判断会议是否已经被创建 */
    public boolean IsConferenceCreated() {
        // Asks the SDK service for its count of running conferences, not just this instance's. The
        // count is read only when the variant holds an unsigned int; any other type leaves 0, so
        // the result is false.
        long conferenceNum = 0;
        CGNetTangVariant value = new CGNetTangVariant();

        GNetTangSDKWrapper.getGNetTangService().getGNetTangConfig(
                gnettangsdkConstants.GNNETTANGCONFIG_GETRUNNINGCONFERENCESUM, value);
        if (TANG_VARENUM.swigToEnum(value.getVt()) == TANG_VARENUM.TANG_VT_UINT) {
            conferenceNum = value.getUintVal();
        }

        return conferenceNum > 0;
    }

    /** 判断是否有文档共享 */
    public boolean hasDocSharing() {
        // False until the document service exists; after that the service answers.
        return null != m_docService ? m_docService.hasDocSharing() : false;
    }

    /** 设置文档共享view */
    public void setDocView(ImageView view) {
        // Requires the document service to exist, because it is dereferenced without a null check.
        m_docService.setImageView(view);
    }
    
    /** 将指定用户清理出正在讲话列表 */
    public void removeSpeakingUser(long userId)
    {
        // Used by the user-removal and departure paths in the callbacks above.
        mSpeakStateMgr.removeSpeakingUser(userId);
    }

	public int getnAudioSessionID() {
		return nAudioSessionID;
	}

	public int getnVideoSessionID() {
		return nVideoSessionID;
	}

	// 桌面共享Session已在创建流程中时重新创建桌面共享Session
	public void startDesktopService() {
		// Acts only while a desktop request from the "createSessionReady" handler is pending,
		// which lasts until releaseConference. It issues a fresh request and replaces the stored
		// ID; otherwise nothing happens.
		if (m_bDesktopShareSessCreating) {
			nDesktopSessionID = createSession(GNetTangSessionType.TMC_SESSIONTYPE_DESKTOP);
		}
	}
}
