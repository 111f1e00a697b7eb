/*
 * Keeps the list of open document sessions, wrapping each SDK session in a DocSession, and decides
 * which one is current. A positive focusDocSession set through setFocusDocSession picks the
 * current document by ID; at -1 the SDK's own focus flag decides. DocSession callbacks call back
 * into this service to drop closed sessions and to broadcast page, focus and share events. The
 * image view set here is the one a focused session draws into. Previous and next lookups walk the
 * list in insertion order and wrap around.
 */
package com.cydelix.client.tangsdkwapper;

import android.graphics.Matrix;
import android.widget.ImageView;

import com.tang.gnettangsdk.IGNetTangBaseSession;
import com.tang.gnettangsdk.IGNetTangDocShareSession;

import java.util.LinkedList;
import java.util.List;

/**
 * Doc service class, use this service to get current doc session, or switch between different docs
 *
 * 共享文档管理增加，设置焦点文档的管理
 *
 */
public class DocShareService {
    private static final String TAG = "DocShareService";

    /**
     * Shared drawing target for the focused document; DocSession starts viewing only while this is
     * non-null.
     */
    private ImageView imageView;
    private boolean hasPushDocShare = false;                     //是否主动推送过焦点改变的事件
    /**
     * ID of the last document that gained focus; onFocusChanged compares against it to detect a
     * switch.
     */
    private int currentSessionId = -1;                                  //上次的呈现文档SessionId
    private int focusDocSession = -1;                                   //焦点文档SessionId, -1表示通过callback内置处理焦点，否则通过API设置焦点

    /**
     * Stores this instance in the static DocSession field, the only path by which DocSession
     * callbacks reach a service.
     */
    public DocShareService(){
        DocSession.m_docService = this;
    }

    //doc session managing
    private List<DocSession> m_lstDocSessions = new LinkedList<DocSession>();

    /**
     * Returns the focused session's SDK object, or null when none matches or the list is empty. A
     * positive focus ID is matched by session ID; otherwise the first session whose SDK flag
     * reports focus is chosen.
     */
    protected IGNetTangDocShareSession getCurrentSession() {
        DocSession doc_session = null;
        if (m_lstDocSessions != null) {
            for (int i = 0; i < m_lstDocSessions.size(); i++) {
                DocSession dsession = m_lstDocSessions.get(i);
                if (focusDocSession > 0) {
                    if (dsession.getSession().getSessionID() == focusDocSession) {
                        doc_session = dsession;
                        break;
                    }
                } else
                if (dsession.hasFocus()) {
                    doc_session = dsession;
                    break;
                }
            }
        }

        return doc_session != null ? doc_session.getSession() : null;
    }

    public void setFocusDocSession(int sessId){
        focusDocSession = sessId;
    }

    public int getFocusDocSession(){
        return focusDocSession;
    }

    /**
     * Picks the session just before the focused one, with wraparound. With A, B, C and B focused
     * it returns A; with A focused it returns C; with none focused it returns A; on an empty list
     * it returns null.
     */
    protected IGNetTangDocShareSession getPreviousSession() {
        DocSession doc_session = null;
        if (m_lstDocSessions != null && m_lstDocSessions.size() > 0) {
            Boolean bFind = false;
            for (int i = 0; i < m_lstDocSessions.size(); i++) {
                if (m_lstDocSessions.get(i).hasFocus()) {
                    bFind = true;
                    break;
                } else {
                    doc_session = m_lstDocSessions.get(i);
                }
            }
            if (!bFind) {
                doc_session = m_lstDocSessions.get(0);
            } else if (doc_session == null) {
                doc_session = m_lstDocSessions.get(m_lstDocSessions.size() - 1);
            }
        }

        return doc_session != null ? doc_session.getSession() : null;
    }

    /**
     * Picks the session after the focused one, wrapping to the first. With A, B, C and C focused
     * it returns A; with none focused it also returns A; on an empty list it returns null.
     */
    protected IGNetTangDocShareSession getNextSession() {
        DocSession doc_session = null;
        if (m_lstDocSessions != null && m_lstDocSessions.size() > 0) {
            for (int i = 0; i < m_lstDocSessions.size(); i++) {
                if (m_lstDocSessions.get(i).hasFocus()) {
                    if (m_lstDocSessions.size() > i + 1)
                        doc_session = m_lstDocSessions.get(i + 1);
                    else {
                        doc_session = m_lstDocSessions.get(0);
                    }
                    break;
                }
            }
            if (doc_session == null) {
                doc_session = m_lstDocSessions.get(0);
            }
        }

        return doc_session != null ? doc_session.getSession() : null;
    }

    /**
     * An ID of 0 or below gives null without searching.
     */
    protected IGNetTangDocShareSession getSession(int session_id) {
        DocSession doc_session = null;
        if (session_id > 0 && m_lstDocSessions != null) {
            for (int i = 0; i < m_lstDocSessions.size(); i++) {
                DocSession dsession = m_lstDocSessions.get(i);
                if (session_id == dsession.getSessionID()) {
                    doc_session = dsession;
                    break;
                }
            }
        }

        return doc_session != null ? doc_session.getSession() : null;
    }


    /**
     * Same search as getSession, but returns the wrapper, which also carries the page counts and
     * name.
     */
    public DocSession getDocSession(int session_id) {
        DocSession doc_session = null;
        if (session_id > 0 && m_lstDocSessions != null) {
            for (int i = 0; i < m_lstDocSessions.size(); i++) {
                DocSession dsession = m_lstDocSessions.get(i);
                if (session_id == dsession.getSessionID()) {
                    doc_session = dsession;
                    break;
                }
            }
        }

        return doc_session;
    }


    public IGNetTangBaseSession getAnnotationSession() {
        IGNetTangBaseSession baseSession = null;
        IGNetTangDocShareSession pDocSession = getCurrentSession();
        if (pDocSession != null)
            baseSession = pDocSession.getAnnotationSession();
        return baseSession;
    }

    /**
     * Wrapping registers the new DocSession as the SDK session's sink. A null session is ignored,
     * and a session already in the list is not detected.
     */
    public void addDocShareSession(IGNetTangDocShareSession sess) {
        if (sess != null) {
            DocSession docSession = new DocSession(sess);
            m_lstDocSessions.add(docSession);
        }
    }


    /**
     * Removes only the first entry with this ID. If that ID was the focus set through the API,
     * focusDocSession returns to -1 and the SDK's flag decides again; DocSession.onShareStopped
     * therefore reads focus before calling here.
     */
    public void deleteDocShareSession(int session_id) {
        if (session_id <= 0)
            return;

        if (m_lstDocSessions != null) {
            for (int i = 0; i < m_lstDocSessions.size(); i++) {
                int next_id = m_lstDocSessions.get(i).getSessionID();
                if (session_id == next_id) {
                    m_lstDocSessions.remove(i);
                    break;
                }
            }
        }
        if(session_id == focusDocSession)
            focusDocSession = -1;
    }

    //DocSession event sender
    public void startView(int docSessionId){
        // Sent each time a focused DocSession starts viewing, carrying that session's ID.
        MainBusiness.getInstance().broadcastMedia("onCbDocStartViewBefore", docSessionId);
    }

    /**
     * Broadcasts only when a different document gains focus after an earlier one. First focus on 5
     * just records 5; focus on 8 then broadcasts 8 and records it; a loss of focus changes
     * nothing.
     */
    public void onFocusChanged(int docSessionId, boolean focus){
        if(currentSessionId > 0 && currentSessionId != docSessionId && focus) {
            MainBusiness.getInstance().broadcastMedia("onCbDocFocusChanged", docSessionId);
        }
        if(focus)
            currentSessionId = docSessionId;
    }

    /**
     * Packs both counts into a DocPageInfo so the event carries one value.
     */
    public void onDocPageReady(long readyCount, long totalCount){
        DocPageInfo pageInfo = new DocPageInfo(readyCount, totalCount);
        MainBusiness.getInstance().broadcastMedia("onCbDocPageReady", pageInfo);
    }

    public void onDocShareStarted(int iSessionId){
        MainBusiness.getInstance().broadcastMedia("onCbDocShareStarted", iSessionId);
    }

    public void onDocShareStopped(int iSessionId){
        MainBusiness.getInstance().broadcastMedia("onCbDocShareStopped", iSessionId);
    }

    /**
     * Closing drops the document from the list and may reset the focus set through the API.
     */
    public void onDocClosed(int iSessionId){
        System.out.println("DocShareService.onDocClosed: session_id="+iSessionId);
        deleteDocShareSession(iSessionId);
    }

    public ImageView getImageView() {
        return imageView;
    }

    /**
     * Stores the view, then posts a task one millisecond later, run on the view's thread, that
     * switches it to matrix scaling with an identity matrix.
     */
    public void setImageView(final ImageView imageView) {
        this.imageView = imageView;
        if(imageView != null){
            imageView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    imageView.setScaleType(ImageView.ScaleType.MATRIX);
                    Matrix matrix = new Matrix();
                    imageView.setImageMatrix(matrix);

                }
        }, 1);}
    }

    /**
     * True while at least one document session is in the list, focused or not.
     */
    public boolean hasDocSharing(){
        return m_lstDocSessions.size() > 0;
    }

    /**
     * Maps the current SDK session back to its wrapper by session ID; null when nothing is
     * current.
     */
    public DocSession getCurrentDocSession(){
        DocSession docSession = null;
        IGNetTangDocShareSession sess = getCurrentSession();
        if(sess!=null)
            docSession = getDocSession(sess.getSessionID());
        return docSession;
    }

}
