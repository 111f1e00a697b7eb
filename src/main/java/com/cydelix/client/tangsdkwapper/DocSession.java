/*
 * Wraps one SDK document-share session as its callback sink and turns its events into calls on a
 * DocShareService. That service is held in a static field set by the service's constructor, so a
 * service must exist before these callbacks arrive. Each session tracks its ready and total page
 * counts and its document name from callbacks. Focus comes from the service's focus ID when that
 * is positive, otherwise from the SDK session. The focused session is the one that starts viewing
 * and reports names, share starts and share stops.
 */
package com.cydelix.client.tangsdkwapper;

import android.graphics.Point;
import android.widget.ImageView;

import com.cydelix.net.utils.LogUtil;
import com.tang.gnettangsdk.CGNetTangSessionErrorInfo;
import com.tang.gnettangsdk.CGNetTangVariant;
import com.tang.gnettangsdk.IGNetTangBaseSession;
import com.tang.gnettangsdk.IGNetTangDocShareSession;
import com.tang.gnettangsdk.IGNetTangDocShareSessionSink;
import com.tang.gnettangsdk.TANG_VARENUM;

/**
 * Doc Session class wrapper for IGNetTangDocShareSession
 */

public class DocSession extends IGNetTangDocShareSessionSink {
    private static final String TAG = "DocSession";

    private IGNetTangDocShareSession m_sessDoc = null;
    /**
     * Updated on every onPageDataReady, focused or not; startView does nothing while it is 0.
     */
    private long readyPageCount = 0;
    private long totalPageCount = 0;
    /**
     * Set from any string-typed property change, whatever the property's name; null until one
     * arrives.
     */
    private String docName;

    /**
     * Shared by every DocSession and assigned by the DocShareService constructor, so the most
     * recently created service is the one used.
     */
    public static DocShareService m_docService = null;

    public DocSession(IGNetTangDocShareSession sess) {
        m_sessDoc = sess;
        m_sessDoc.setSessionCallback(this);
    }

    public IGNetTangDocShareSession getSession(){
        return m_sessDoc;
    }

    //check whether this session is focused
    public boolean hasFocus(){
        if(m_docService.getFocusDocSession() > 0){
            return m_sessDoc.getSessionID() == m_docService.getFocusDocSession();
        }else
        return m_sessDoc.hasFocus();
    }

    /**
     * get document's session ID
     * @return the session ID reported by the sdk session
     */
    public int getSessionID(){
        return m_sessDoc.getSessionID();
    }

    @Override
    public void onDocPropertyChanged(int sessionID, String propName, CGNetTangVariant oldPropValue, CGNetTangVariant newPropValue) {
        // The variant's type tag picks which getter reads the old and new values; only the string
        // case changes any state.
        if (newPropValue.getVt() == TANG_VARENUM.TANG_VT_UINT.swigValue()) {
            LogUtil.i(TAG, "DocSession.onDocPropertyChanged: " + propName + "="+oldPropValue.getUintVal()+", "+newPropValue.getUintVal());
            if( propName.compareToIgnoreCase("ShareUserID") == 0 ){

            }
        }else if(newPropValue.getVt() == TANG_VARENUM.TANG_VT_BOOL.swigValue()){
            LogUtil.i(TAG, "DocSession.onDocPropertyChanged: " + propName + "="+oldPropValue.getBoolVal()+", "+newPropValue.getBoolVal());
        }else if(newPropValue.getVt() == TANG_VARENUM.TANG_VT_I4.swigValue()){
            LogUtil.i(TAG, "DocSession.onDocPropertyChanged: " + propName + "="+oldPropValue.getIntVal()+", "+newPropValue.getIntVal());
        }else if(newPropValue.getVt() == TANG_VARENUM.TANG_VT_I8.swigValue()){
            LogUtil.i(TAG, "DocSession.onDocPropertyChanged: " + propName + "="+oldPropValue.getLVal()+", "+newPropValue.getLVal());
        }else if(newPropValue.getVt() == TANG_VARENUM.TANG_VT_BSTR.swigValue()){
            LogUtil.i(TAG, "DocSession.onDocPropertyChanged: " + propName + "="+oldPropValue.getPUtf8Val()+", "+newPropValue.getPUtf8Val());
            docName = newPropValue.getPUtf8Val();
            // The name is stored for every session but announced only for the focused one.
            if(hasFocus())
                MainBusiness.getInstance().broadcastMedia("onCbDocNameChanged", newPropValue.getPUtf8Val());
        }
    }


    @Override
    public void onSharePrepared(int sessionID, long prepare_percentage) {
        LogUtil.i(TAG, "DocSession.onSharePrepared: uiPercent="+prepare_percentage+", sessionID=" + sessionID);
    }

    @Override
    public void onShareStarted(int sessionID) {
        LogUtil.i(TAG, "DocSession.onShareStarted: sessionID=" + sessionID);
        // Share start is reported only for the focused session.
        if(m_docService!=null && hasFocus()){
            m_docService.onDocShareStarted(sessionID);
        }
    }

    @Override
    public void onShareStopped(int sessionID) {
        LogUtil.i(TAG, "DocSession.onShareStopped: sessionID=" + sessionID);
        // The focus is read before the session is dropped from the service list, since removal
        // resets the focus set through the API.
        boolean focused = hasFocus();
        if(m_docService!=null){
            m_docService.onDocClosed(sessionID);
        }
        // Only the focused document stops its view and reports the stop; an unfocused one is
        // simply removed from the service's list.
        if( focused ){
            m_sessDoc.stopView();
            m_docService.onDocShareStopped(sessionID);
        }
    }

    @Override
    public void onPageDataReady(int sessionID, long uiPageIndex, long uiReadyPageCount, long uiTotalPageCount) {
        LogUtil.i(TAG, "DocSession.onPageDataReady: sessionID=" + sessionID + ", uiPageIndex="+uiPageIndex+", uiReadyPageCount="+uiReadyPageCount+", uiTotalPageCount="+uiTotalPageCount+", hasFocus:"+hasFocus());
        // Counts are kept even for unfocused sessions, so that onFocusChanged can start viewing
        // and report them when focus arrives.
        readyPageCount = uiReadyPageCount;
        totalPageCount = uiTotalPageCount;

        // Viewing and the page event need both focus and an image view set on the service.
        if(hasFocus() && m_docService.getImageView() != null) {
            startView();
            m_docService.onDocPageReady(uiReadyPageCount, uiTotalPageCount);
        }
    }

    //if the image view is set and some pages are ready, call sdk's method startView to get the picture
    public void startView(){
        ImageView iv = m_docService.getImageView();
        if(iv!=null && readyPageCount > 0) {
            m_sessDoc.startView(iv);
            // Once the SDK is drawing into the view, the service announces onCbDocStartViewBefore
            // with this session's ID.
            m_docService.startView(m_sessDoc.getSessionID());
        }
    }

    @Override
    public void onFocusChanged(int sessionID, boolean bhasFocus) {
        LogUtil.i(TAG, "DocSession.onFocusChanged: sessionID=" + sessionID + ", bhasFocus="+bhasFocus);
        // Gaining focus restarts viewing when at least one page is ready and reports the stored
        // counts; losing focus stops the view. In both cases the service is told of the change
        // afterwards.
        if(bhasFocus) {
            if(readyPageCount >= 1)
                startView();
                m_docService.onDocPageReady(readyPageCount, totalPageCount);
        }else{

            m_sessDoc.stopView();

        }
        m_docService.onFocusChanged(sessionID, bhasFocus);
    }

    @Override
    public void onAnnotationStarted(int sessionID, IGNetTangBaseSession pWhiteboardSession) {
        LogUtil.i(TAG, "DocSession.onAnnotationStarted: sessionID=" + sessionID);
    }

    @Override
    public void onAnnotationStopped(int sessionID) {
        LogUtil.i(TAG, "DocSession.onAnnotationStopped: sessionID=" + sessionID);
    }

    @Override
    public void onSessionErrorHandle(CGNetTangSessionErrorInfo pErrorInfo) {
        LogUtil.i(TAG, "DocSession.onSessionErrorHandle: description=" + pErrorInfo.getDescription());
    }

    public long getReadyPageCount() {
        return readyPageCount;
    }

    public long getTotalPageCount() {
        return totalPageCount;
    }

    /**
     * Fills the caller's Point with DocWidth and DocHeight, casting the unsigned values to int.
     */
    public void getDocSize(Point size){
        CGNetTangVariant width = new CGNetTangVariant();
        CGNetTangVariant height = new CGNetTangVariant();
        m_sessDoc.getPropertyValue("DocWidth", width);
        m_sessDoc.getPropertyValue("DocHeight", height);
        LogUtil.i(TAG, "doc origin size, width: " + width.getUintVal() + ", height: " + height.getUintVal());
        size.x = (int)(width.getUintVal());
        size.y = (int)(height.getUintVal());
    }

    public String getDocName() {
        return docName;
    }
}
