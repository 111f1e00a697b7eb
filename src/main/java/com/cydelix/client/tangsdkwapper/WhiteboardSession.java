package com.cydelix.client.tangsdkwapper;

import com.cydelix.net.utils.LogUtil;
import com.tang.gnettangsdk.CGNetTangSessionErrorInfo;
import com.tang.gnettangsdk.CGNetTangVariant;
import com.tang.gnettangsdk.IGNetTangWhiteboardSession;
import com.tang.gnettangsdk.IGNetTangWhiteboardSessionSink;
import com.tang.gnettangsdk.TANG_VARENUM;

/**
 * Wraps one SDK whiteboard session and receives its callbacks, because the constructor registers
 * this object as the session sink, which needs a non-null session. Start and stop events are
 * rebroadcast through MainBusiness with the session id. Focus, page and property events are only
 * logged, and session errors are ignored.
 */
public class WhiteboardSession extends IGNetTangWhiteboardSessionSink {
    private final static String TAG = "WhiteboardSession";

    private IGNetTangWhiteboardSession m_whiteboardSession;

    public WhiteboardSession(IGNetTangWhiteboardSession session) {
        m_whiteboardSession = session;

        m_whiteboardSession.setSessionCallback(this);
    }

    public IGNetTangWhiteboardSession getSession() {
        return m_whiteboardSession;
    }

    public int setFocus() {
        // Returns -1 without calling the SDK when no session is held; otherwise returns the SDK
        // result.
        return m_whiteboardSession == null ? -1 : m_whiteboardSession.setFocus();
    }

    public void onSessionErrorHandle(CGNetTangSessionErrorInfo pErrorInfo) {
    }

    public void onWhiteboardPropertyChanged(int iSessionID, String propName, CGNetTangVariant oldProp, CGNetTangVariant newProp) {
        // The value accessor is chosen from the type tag. The unsigned and signed integer branches
        // test the old value's type, and the string branch tests the new value's type. Values of
        // any other type are not logged.
        if (TANG_VARENUM.swigToEnum(oldProp.getVt()) == TANG_VARENUM.TANG_VT_UINT)
            LogUtil.i(TAG, "WhiteboardSession.onWhiteboardPropertyChanged: " + propName + "=" + oldProp.getUintVal() + ", " + newProp.getUintVal());
        else if (TANG_VARENUM.swigToEnum(oldProp.getVt()) == TANG_VARENUM.TANG_VT_I4)
            LogUtil.i(TAG, "WhiteboardSession.onWhiteboardPropertyChanged: " + propName + "=" + oldProp.getIntVal() + ", " + newProp.getIntVal());
        else if (newProp.getVt() == TANG_VARENUM.TANG_VT_BSTR.swigValue())
            LogUtil.i(TAG, "WhiteboardSession.onWhiteboardPropertyChanged: " + propName + "=" + oldProp.getPUtf8Val() + ", " + newProp.getPUtf8Val());
    }

    public void onWhiteboardStarted(int iSessionID) {
        LogUtil.i(TAG, "WhiteboardSession.onWhiteboardStarted: sessionID=" + iSessionID);
        // Sent as a media event carrying only the session id.
        MainBusiness.getInstance().broadcastMedia("onCbWhiteboardStarted", iSessionID);
    }

    public void onWhiteboardStopped(int iSessionID) {
        LogUtil.i(TAG, "WhiteboardSession.onWhiteboardStopped: sessionID=" + iSessionID);
        MainBusiness.getInstance().broadcastMedia("onCbWhiteboardStopped", iSessionID);
    }

    public void onWhiteboardFocusChanged(int nSessionID, boolean bhasFocus) {
        LogUtil.i(TAG, "WhiteboardSession.onWhiteboardFocusChanged: sessionID=" + nSessionID + ", hasFocus=" + bhasFocus);
    }

    public void onWhiteboardPageAdded(int nSessionID, int uPagegIndex) {
        LogUtil.i(TAG, "WhiteboardSession.onWhiteboardPageAdded: sessionID=" + nSessionID + ", pageIndex=" + uPagegIndex);
    }

    public void onWhiteboardPageDeleted(int nSessionID, int uPagegIndex) {
        LogUtil.i(TAG, "WhiteboardSession.onWhiteboardPageDeleted: sessionID=" + nSessionID + ", pageIndex=" + uPagegIndex);
    }
}
