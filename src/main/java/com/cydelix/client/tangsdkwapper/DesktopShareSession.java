/*
 * Wraps one SDK desktop-share session and acts as its callback sink: the constructor registers
 * this object with the session, and destroy removes that link. Most methods forward straight to
 * the wrapped session. The callback methods read properties such as shareUserID, width and height
 * from it and hand the results to MainBusiness as named media or conference events. The sharer's
 * user and instance IDs are cached when a share starts, so the stop callback can fall back to the
 * cached user ID. The view-taking startView must run before the no-argument startView can restart
 * viewing.
 */
package com.cydelix.client.tangsdkwapper;

import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.widget.ImageView;

import com.cydelix.client.bean.WaterMarkParam;
import com.cydelix.client.callbackBean.CbDesktopViewStarted;
import com.cydelix.net.utils.LogUtil;
import com.tang.gnettangsdk.CGNetTangSessionErrorInfo;
import com.tang.gnettangsdk.CGNetTangVariant;
import com.tang.gnettangsdk.IGNetTangBaseSession;
import com.tang.gnettangsdk.IGNetTangDesktopSession;
import com.tang.gnettangsdk.IGNetTangDesktopSessionSink;
import com.tang.gnettangsdk.IGNetTangWhiteboardSession;
import com.tang.gnettangsdk.TangGLSurfaceView;

public class DesktopShareSession extends IGNetTangDesktopSessionSink {

    private static final String TAG = "DesktopSession";
    /**
     * Remembered by startView(TangGLSurfaceView) so that startView() can reuse it; null until
     * then.
     */
    private TangGLSurfaceView desktopView;
    /**
     * Holds -1 until onDesktopShared fills it from the shareUserID property. It can also be set
     * from outside, and it is the ID sent on share stop when the session reports 0.
     */
    private long shareUserId = -1;
    /**
     * Holds -1 until onDesktopShared reads the ID property; getSharerInstnceId returns it.
     */
    private long shareInstanceId = -1;
    private IGNetTangDesktopSession m_desktopService = null;

    public long getShareUserId() {
        return shareUserId;
    }

    public void setShareUserId(long shareUserId) {
        this.shareUserId = shareUserId;
    }

    /**
     * Registers this object as the session's sink right away, so the callback methods receive
     * events before any other call; destroy undoes the registration.
     */
    public DesktopShareSession(IGNetTangDesktopSession desktopSession){
        m_desktopService = desktopSession;
        m_desktopService.setSessionCallback(this);
    }

    public int startView(TangGLSurfaceView desktopView){
        this.desktopView = desktopView;
        return m_desktopService.startView(desktopView);
    }

    /**
     * Restarts viewing on the view given to the other overload. Returns -1 without calling the SDK
     * if no view was ever set; otherwise returns the SDK's result.
     */
    public int startView(){
        int rs = -1;
        if(desktopView != null)
            rs = m_desktopService.startView(desktopView);
        return rs;
    }

    public int stopView(){
        return m_desktopService.stopView();
    }

    public void setAnnotationImageView(ImageView iv){
        m_desktopService.setCustomizedAnnotationView(iv);
    }

    /**
     * Only clears the callback link so no further events reach this object; viewing and sharing
     * are not stopped here.
     */
    public void destroy(){
        m_desktopService.setSessionCallback(null);
    }

    /**
     * Returns the instance ID cached by the last onDesktopShared, not a live query, unlike
     * getSharerUserID below, which asks the session on every call.
     */
    public long getSharerInstnceId(){
        return shareInstanceId;
    }
    public long getSharerUserID(){
        return m_desktopService.getSharerUserID();
    }

    public long getShareDesktopWidth(){
        return m_desktopService.getShareDesktopWidth();
    }
    public long getShareDesktopHeight(){
        return m_desktopService.getShareDesktopHeight();
    }

    public void zoomView(double fZoomFactor, int nZoomCenterX, int nZoomCenterY){
        m_desktopService.zoomView(fZoomFactor, nZoomCenterX, nZoomCenterY);
    }

    public void scroll(int posX, int posY){
        m_desktopService.scroll(posX, posY);
    }

    public double getZoom(){
        return m_desktopService.getZoom();
    }

    public int getScrollPosX(){
        return m_desktopService.getScrollPosX();
    }

    public int getScrollPosY(){
        return m_desktopService.getScrollPosY();
    }

    public int getPropertyValue(final String propName, final CGNetTangVariant outValue){
        return m_desktopService.getPropertyValue(propName, outValue);

    }

    /**
     * Reads shareUserID and ID into fresh variants and caches them as unsigned values before
     * broadcasting. Later calls to getShareUserId and getSharerInstnceId therefore see the new
     * sharer.
     */
    public void onDesktopShared() {
        CGNetTangVariant shared_user_id = new CGNetTangVariant();
        m_desktopService.getPropertyValue("shareUserID", shared_user_id);
        shareUserId = shared_user_id.getUintVal();

        CGNetTangVariant instanc_id = new CGNetTangVariant();
        m_desktopService.getPropertyValue("ID", instanc_id);
        shareInstanceId = instanc_id.getUintVal();

        LogUtil.i(TAG, "DesktopShareSession::onDesktopShared(),shareUserID=" + shareUserId +" ,instanceId="+shareInstanceId);
        MainBusiness.getInstance().broadcastMedia("onCbDesktopShareStarted", shareUserId);
    }

    /**
     * Queries shareUserID again; if the session already reports 0, the ID cached at start is sent
     * instead. For example, cached 42 and reported 0 gives an onCbDesktopShareStopped event
     * carrying 42.
     */
    public void onDesktopShareStoped() {
        CGNetTangVariant var = new CGNetTangVariant();
        m_desktopService.getPropertyValue("shareUserID", var);
        LogUtil.i(TAG, "DesktopShareSession::onDesktopShareStoped(), shareUserID=" + var.getUintVal());
        long shareId = var.getUintVal();
        if(shareId == 0)
            shareId = shareUserId;

        MainBusiness.getInstance().broadcastMedia("onCbDesktopShareStopped", shareId);
    }

    /**
     * Collects the sharer ID, width and height in three separate property reads and packs them
     * into one CbDesktopViewStarted value for the event.
     */
    public void onDesktopViewerStarted(){
        LogUtil.i(TAG, "DesktopShareSession::onDesktopViewerStarted()");
        CGNetTangVariant var = new CGNetTangVariant();
        m_desktopService.getPropertyValue("shareUserID", var);
        LogUtil.i(TAG, "getPropertyValue, shareUserId="+var.getUintVal());

        CGNetTangVariant varWidth = new CGNetTangVariant();
        m_desktopService.getPropertyValue("width", varWidth);
        LogUtil.i(TAG, "getPropertyValue, width="+varWidth.getUintVal());

        CGNetTangVariant varHeight = new CGNetTangVariant();
        m_desktopService.getPropertyValue("height", varHeight);
        LogUtil.i(TAG, "getPropertyValue, height="+varHeight.getUintVal());
        MainBusiness.getInstance().broadcastMedia("onCbDesktopViewStarted",
                new CbDesktopViewStarted(var.getUintVal(), varWidth.getUintVal(), varHeight.getUintVal()));
    }
    /**
     * Sends whatever shareUserID the session reports now, with no fallback to the cached ID as on
     * share stop.
     */
    public void onDesktopViewerStopped(){
        LogUtil.i(TAG, "DesktopShareSession::onDesktopViewerStopped()");


        CGNetTangVariant vUserId = new CGNetTangVariant();
        m_desktopService.getPropertyValue("shareUserID", vUserId);

        MainBusiness.getInstance().broadcastMedia("onCBDesktopViewStopped", vUserId.getUintVal());
    }

    /**
     * Property changes reach this sink but produce no event.
     */
    public void onDesktopPropertyChanged(final String propName, final CGNetTangVariant oldValue, final CGNetTangVariant newValue){
    }

    @Override
    public void onAnnotationStarted(int sessioId, IGNetTangBaseSession sess) {
        LogUtil.i(TAG, "--> annotation start, seesion id = " + sessioId);
        MainBusiness.getInstance().broadcastMedia("onCbAnnotationStarted", sessioId);
    }

    @Override
    public void onAnnotationStopped(int sessionId) {
        LogUtil.i(TAG, "--> annotation stop, seesion id = " + sessionId);
        MainBusiness.getInstance().broadcastMedia("onCbAnnotationStopped", sessionId);
    }

    /**
     * Errors go out through broadcastConf rather than broadcastMedia, under the
     * onCbSessionErrorHandle name.
     */
    @Override
    public void onSessionErrorHandle(CGNetTangSessionErrorInfo errInfo) {
        LogUtil.i(TAG, "DesktopShareSession::onSessionErrorHandle, errInfo: " + errInfo);
        MainBusiness.getInstance().broadcastConf("onCbSessionErrorHandle", errInfo);
    }

    public IGNetTangWhiteboardSession getAnnotationSession() {
        // The cast requires the SDK's annotation session to be a whiteboard session; any other
        // type makes the cast throw ClassCastException.
        return (IGNetTangWhiteboardSession) m_desktopService.getAnnotationSession();
    }

    /**
     * Passes the context, media projection manager and intent through to the SDK and returns its
     * result code.
     */
    public int startShare(Context context, MediaProjectionManager mediaProjectionManager, Intent intent) {
        return m_desktopService.startShare(context, mediaProjectionManager,intent);
    }

    public void stopShare() {
        m_desktopService.stopShare();
    }

    public int setWaterMarkStatus(boolean status){
        int rs = m_desktopService.setWaterMarkStatus(status);
        LogUtil.i(TAG,"set watermark status:"+status+", result="+rs);
        return rs;
    }

    /**
     * When param is null, returns -1 and only logs. Otherwise the six WaterMarkParam values go to
     * the SDK in the order mark, text size, color, angle, column spacing, row spacing, and the
     * SDK's result is returned.
     */
    public int setWaterMarkParams(WaterMarkParam param){
        int rs = -1;
        if(param == null)
            LogUtil.i(TAG,"set watermark status: null");
        else {
            rs = m_desktopService.setWaterMarkParams(param.getMark(), param.getTextSize(), param.getTextColor(), param.getAngle(), param.getColSpace(), param.getRowSpace());
            LogUtil.i(TAG, "set watermark status:" + param + ", result=" + rs);
        }
        return rs;
    }
}
