/*
 * Stand-in for the GNet Tang SDK's audio session (VoIP engine and phone bridge). No sound is
 * captured or played: the users' audio states change as asked and are reported through the
 * conference, and the session properties through the audio sink.
 */
package com.tang.gnettangsdk;

public class IGNetTangAudioSession extends IGNetTangBaseSession {
    static final int NONE = 0;
    static final int VOIP_OPEN = 1;
    static final int VOIP_SELF_MUTE = 2;
    static final int VOIP_MASTER_MUTE = 3;
    static final int PHONE_OPEN = 4;
    static final int PHONE_SELF_MUTE = 5;
    static final int PHONE_MASTER_MUTE = 6;
    static final int USER_TYPE_PHONE = 1;
    private static final int SAMPLING_FREQ = 16000;
    private static long nextPhoneUserId = 900000;

    private IGNetTangAudioSessionSink sink;
    private boolean capturing;

    IGNetTangAudioSession(IGNetTangConference conference, int sessionId) {
        super(conference, GNetTangSessionType.TMC_SESSIONTYPE_AUDIO, sessionId);
        properties.put("loudSpeakerStatus", new CGNetTangVariant(false));
        properties.put("phoneConfRecording", new CGNetTangVariant(0L));
    }

    public void setSessionCallback(IGNetTangAudioSessionSink sink) {
        this.sink = sink;
        setProperty("isServiceReady", new CGNetTangVariant(true));
    }

    private void setProperty(final String name, final CGNetTangVariant value) {
        CGNetTangVariant old = properties.get(name);
        final CGNetTangVariant oldValue = old != null ? old : new CGNetTangVariant();
        properties.put(name, value);
        conference.post(new Runnable() {
            public void run() {
                if (sink != null) {
                    // the sink gets copies: the app may use the variants it is handed as scratch space
                    sink.onAudioSessionPropertyChanged(name, new CGNetTangVariant(oldValue), new CGNetTangVariant(value));
                }
            }
        });
    }

    public void enableLoudSpeaker() {
        setProperty("loudSpeakerStatus", new CGNetTangVariant(true));
    }

    public void disableLoudSpeaker() {
        setProperty("loudSpeakerStatus", new CGNetTangVariant(false));
    }

    public int startVoip() {
        IGNetTangUser me = conference.myself();
        if (me == null) {
            return -1;
        }
        conference.setAudioStatus(me, VOIP_OPEN);
        return 0;
    }

    public int startVoipSilently() {
        IGNetTangUser me = conference.myself();
        if (me == null) {
            return -1;
        }
        conference.setAudioStatus(me, VOIP_SELF_MUTE);
        return 0;
    }

    public int stopVoip() {
        IGNetTangUser me = conference.myself();
        if (me == null) {
            return -1;
        }
        conference.setAudioStatus(me, NONE);
        return 0;
    }

    private static boolean isPhone(long status) {
        return status >= PHONE_OPEN;
    }

    private void mute(IGNetTangUser user, boolean mute) {
        if (user == null || user.audioStatus == NONE) {
            return;
        }
        boolean self = user == conference.myself();
        long status;
        if (isPhone(user.audioStatus)) {
            status = mute ? (self ? PHONE_SELF_MUTE : PHONE_MASTER_MUTE) : PHONE_OPEN;
        } else {
            status = mute ? (self ? VOIP_SELF_MUTE : VOIP_MASTER_MUTE) : VOIP_OPEN;
        }
        conference.setAudioStatus(user, status);
    }

    public int muteUser(intArray userIds, int count) {
        for (int i = 0; i < count; i++) {
            mute(conference.getUserByID(userIds.getitem(i)), true);
        }
        return 0;
    }

    public int unMuteUser(intArray userIds, int count) {
        for (int i = 0; i < count; i++) {
            mute(conference.getUserByID(userIds.getitem(i)), false);
        }
        return 0;
    }

    private int muteAll(boolean mute) {
        for (IGNetTangUser user : conference.users()) {
            if (user != conference.myself()) {
                mute(user, mute);
            }
        }
        setProperty("conferMuteStatus", new CGNetTangVariant(mute ? 1L : 0L));
        return 0;
    }

    public int muteAll() {
        return muteAll(true);
    }

    public int unMuteAll() {
        return muteAll(false);
    }

    /** Dials each number: a bound user's audio goes to the phone, an unbound number joins as a phone user. */
    public int call(phoneCallNumArray numbers, int count) {
        for (int i = 0; i < count; i++) {
            PhoneCallNum num = numbers.getitem(i);
            IGNetTangUser user = conference.getUserByID(num.getNUserID());
            if (user == null) {
                user = new IGNetTangUser(nextPhoneUserId++, num.getSPhoneNum());
                user.userType = USER_TYPE_PHONE;
                conference.addUser(user);
            }
            user.phoneNumber = num.getSPhoneNum();
            conference.setAudioStatus(user, PHONE_OPEN);
        }
        return 0;
    }

    public int hangUp(intArray userIds, int count) {
        for (int i = 0; i < count; i++) {
            IGNetTangUser user = conference.getUserByID(userIds.getitem(i));
            if (user == null) {
                continue;
            }
            if (user.userType == USER_TYPE_PHONE) {
                conference.removeUser(user);
            } else {
                conference.setAudioStatus(user, NONE);
            }
        }
        return 0;
    }

    public int incomingPhoneCallStatusChanged(Long state) {
        return 0;
    }

    public int startRecordPhoneConference() {
        setProperty("phoneConfRecording", new CGNetTangVariant(1L));
        return 0;
    }

    public int stopRecordPhoneConference() {
        setProperty("phoneConfRecording", new CGNetTangVariant(0L));
        return 0;
    }

    public int bind(long userId, long phoneUserId) {
        IGNetTangUser user = conference.getUserByID(userId);
        IGNetTangUser phoneUser = conference.getUserByID(phoneUserId);
        if (user == null || phoneUser == null) {
            return -1;
        }
        user.phoneNumber = phoneUser.phoneNumber;
        conference.setAudioStatus(user, phoneUser.audioStatus);
        conference.removeUser(phoneUser);
        return 0;
    }

    public int StartCaptureAudioData() {
        capturing = true;
        return 0;
    }

    public int StopCaptureAudioData() {
        capturing = false;
        return 0;
    }

    /** No microphone here: a capture gives silence. */
    public int GetRecordAudioData(short[] data) {
        if (!capturing || data == null) {
            return 0;
        }
        java.util.Arrays.fill(data, (short) 0);
        return data.length;
    }

    public int GetPlaybackAudioData(short[] data) {
        return GetRecordAudioData(data);
    }

    public int GetAudioSamplingFreq() {
        return SAMPLING_FREQ;
    }
}
