/*
 * Stand-in for the GNet Tang SDK's SWIG enum TANG_JOINCONF_STATUS (the status onConfJoined and onConfReconnected report).
 */
package com.tang.gnettangsdk;

public enum TANG_JOINCONF_STATUS {
    JOINCONFSTATUS_SUCCEEDED(0),
    JOINCONFSTATUS_RECONNECTSUCCEEDED(1),
    JOINCONFSTATUS_NETWORKCONNECTFAILED(2),
    JOINCONFSTATUS_NETWORKAUTHFAILED(3),
    JOINCONFSTATUS_GETCONFINFOFAILED(4),
    JOINCONFSTATUS_GETUSERINFOFAILED(5),
    JOINCONFSTATUS_TOOMANYUSERS(6);

    private final int swigValue;

    TANG_JOINCONF_STATUS(int swigValue) {
        this.swigValue = swigValue;
    }

    public final int swigValue() {
        return swigValue;
    }

    public static TANG_JOINCONF_STATUS swigToEnum(int swigValue) {
        for (TANG_JOINCONF_STATUS value : values()) {
            if (value.swigValue == swigValue) {
                return value;
            }
        }
        throw new IllegalArgumentException("No enum " + TANG_JOINCONF_STATUS.class + " with value " + swigValue);
    }
}
