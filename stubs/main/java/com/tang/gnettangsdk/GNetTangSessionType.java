/*
 * Stand-in for the GNet Tang SDK's SWIG enum GNetTangSessionType (a session's type; its value is the bit index in the conference property createSessionReady).
 */
package com.tang.gnettangsdk;

public enum GNetTangSessionType {
    TMC_SESSIONTYPE_AUDIO(0),
    TMC_SESSIONTYPE_VIDEO(1),
    TMC_SESSIONTYPE_DESKTOP(2),
    TMC_SESSIONTYPE_CHAT(3),
    TMC_SESSIONTYPE_DOCUMENT(4),
    TMC_SESSIONTYPE_WHITEBOARD(5);

    private final int swigValue;

    GNetTangSessionType(int swigValue) {
        this.swigValue = swigValue;
    }

    public final int swigValue() {
        return swigValue;
    }

    public static GNetTangSessionType swigToEnum(int swigValue) {
        for (GNetTangSessionType value : values()) {
            if (value.swigValue == swigValue) {
                return value;
            }
        }
        throw new IllegalArgumentException("No enum " + GNetTangSessionType.class + " with value " + swigValue);
    }
}
