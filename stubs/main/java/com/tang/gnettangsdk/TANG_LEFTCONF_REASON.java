/*
 * Stand-in for the GNet Tang SDK's SWIG enum TANG_LEFTCONF_REASON (the reason onConfLeft and onConfEnded report).
 */
package com.tang.gnettangsdk;

public enum TANG_LEFTCONF_REASON {
    LEFTCONFREASON_SELFLEFT(0),
    LEFTCONFREASON_NETWORKDISCONNECT(1),
    LEFTCONFREASON_HOSTENDMEETING(2),
    LEFTCONFREASON_HOSTKICKOUT(3),
    LEFTCONFREASON_SERVERSTOPPED(4),
    LEFTCONFREASON_TOOMANYUSERS(5);

    private final int swigValue;

    TANG_LEFTCONF_REASON(int swigValue) {
        this.swigValue = swigValue;
    }

    public final int swigValue() {
        return swigValue;
    }

    public static TANG_LEFTCONF_REASON swigToEnum(int swigValue) {
        for (TANG_LEFTCONF_REASON value : values()) {
            if (value.swigValue == swigValue) {
                return value;
            }
        }
        throw new IllegalArgumentException("No enum " + TANG_LEFTCONF_REASON.class + " with value " + swigValue);
    }
}
