/*
 * Keeps whiteboard session wrappers by integer session id and tracks which one is current, with 0
 * meaning none. Making a session current gives it focus through its wrapper, and getNextSessionId
 * cycles through the registered ids starting from the current one.
 */
package com.cydelix.client.tangsdkwapper;

import com.tang.gnettangsdk.IGNetTangWhiteboardSession;

import java.util.HashMap;

public class WhiteboardService {
    private final static String TAG = "WhiteboardService";

    private HashMap<Integer, WhiteboardSession> m_mapWBSessions = new HashMap<Integer, WhiteboardSession>();
    private int m_nCurrentSession = 0;

    public WhiteboardService() {
    };

    public WhiteboardSession addWhiteboardSession(int nSessID, IGNetTangWhiteboardSession wbSess) {
        WhiteboardSession session = new WhiteboardSession(wbSess);
        // A second add with the same id replaces the earlier wrapper in the map.
        m_mapWBSessions.put(nSessID, session);
        return session;
    }

    public void deleteWhiteboardSession(int nSessionID) {
        m_mapWBSessions.remove(nSessionID);
    }

    public boolean isSessionExist(int nSessionID) {
        return m_mapWBSessions.containsKey(nSessionID);
    }

    public WhiteboardSession getSession(int nSessionID) {
        return m_mapWBSessions.get(nSessionID);
    }

    public void setCurrentSession(int nSessionId) {
        // Reselecting the current id skips setFocus, and an id with no session leaves the current
        // selection unchanged.
        if (m_nCurrentSession != nSessionId) {
            WhiteboardSession wbSession = getSession(nSessionId);
            if (wbSession == null)
                return;

            wbSession.setFocus();
        }

        m_nCurrentSession = nSessionId;
    }

    public int getNextSessionId() {
        int nNextSession = 0;

        // The order of the ids follows the HashMap's key iteration, not the order in which
        // sessions were added.
        Object[] values = m_mapWBSessions.keySet().toArray();
        if (values.length == 0)
            return nNextSession;

        for (int i = 0; i < values.length; i++) {
            if (values[i].equals(m_nCurrentSession)) {
                // Wraps to the first key after the last. For example, with keys [3, 8, 11] and
                // current 11 at index 2, (2+1)%3 = 0 gives 3. The method returns 0 when there are
                // no sessions or the current id is not found.
                int nNext = (i + 1) % values.length;
                return (Integer) values[nNext];
            }
        }

        return nNextSession;
    }

    public WhiteboardSession getCurrentSession() {
        return m_nCurrentSession == 0 ? null : m_mapWBSessions.get(m_nCurrentSession);
    }
}
