/*
 * Stand-in for the GNet Tang SDK's service object: keeps the SDK configuration and the running
 * conferences in plain Java (no native engine), and tells the conference server's other parts
 * (ServerListener) who left which conference and which ended.
 */
package com.tang.gnettangsdk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class IGNetTangService {
    static final String VERSION = "stand-in 1.0";
    private static final Map<String, CGNetTangVariant> config = new HashMap<>();
    private static final List<IGNetTangConference> conferences = new ArrayList<>();
    private static final IGNetTangLogger logger = new IGNetTangLogger();
    static final List<ServerListener> serverListeners = new CopyOnWriteArrayList<>();

    /** The conference server's other parts (its REST hosts), told when an account leaves a conference or it ends. */
    public interface ServerListener {
        void userLeft(String cid, String umsUserId);

        void conferenceEnded(String cid);
    }

    private final long swigCPtr;

    protected IGNetTangService(long cPtr, boolean cMemoryOwn) {
        swigCPtr = cPtr;
    }

    public int setGNetTangConfig(String name, CGNetTangVariant value) {
        synchronized (config) {
            config.put(name, new CGNetTangVariant(value));
        }
        return 0;
    }

    public int getGNetTangConfig(String name, CGNetTangVariant value) {
        if (gnettangsdkConstants.GNNETTANGCONFIG_GETRUNNINGCONFERENCESUM.equals(name)) {
            value.setVt(TANG_VARENUM.TANG_VT_UINT.swigValue());
            synchronized (conferences) {
                value.setUintVal(conferences.size());
            }
            return 0;
        }
        CGNetTangVariant stored;
        synchronized (config) {
            stored = config.get(name);
        }
        if (stored == null) {
            return -1;
        }
        value.setVt(stored.getVt());
        value.setBoolVal(stored.getBoolVal());
        value.setIntVal(stored.getIntVal());
        value.setLVal(stored.getLVal());
        value.setUintVal(stored.getUintVal());
        value.setPUtf8Val(stored.getPUtf8Val());
        return 0;
    }

    public String getGNetTangVersion() {
        return VERSION;
    }

    public IGNetTangConference createGNetTangConference(String joinKey, IGNetTangConferenceSink sink) {
        if (joinKey == null || sink == null) {
            return null;
        }
        IGNetTangConference conf = new IGNetTangConference(joinKey, sink);
        synchronized (conferences) {
            conferences.add(conf);
        }
        return conf;
    }

    public int deleteGNetTangConference(IGNetTangConference conf) {
        synchronized (conferences) {
            return conferences.remove(conf) ? 0 : -1;
        }
    }

    /** The conference running last, as its server sees it (for playing the other participants' part). */
    public static IGNetTangConference runningConference() {
        synchronized (conferences) {
            return conferences.isEmpty() ? null : conferences.get(conferences.size() - 1);
        }
    }

    public static void addServerListener(ServerListener listener) {
        serverListeners.add(listener);
    }

    public static void removeServerListener(ServerListener listener) {
        serverListeners.remove(listener);
    }

    public IGNetTangLogger getGNetTangLogger() {
        return logger;
    }
}
