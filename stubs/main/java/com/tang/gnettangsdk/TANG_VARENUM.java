/*
 * Stand-in for the GNet Tang SDK's SWIG enum TANG_VARENUM (the type held by a CGNetTangVariant).
 */
package com.tang.gnettangsdk;

public enum TANG_VARENUM {
    TANG_VT_EMPTY(0),
    TANG_VT_I4(3),
    TANG_VT_BSTR(8),
    TANG_VT_BOOL(11),
    TANG_VT_I8(20),
    TANG_VT_UINT(23);

    private final int swigValue;

    TANG_VARENUM(int swigValue) {
        this.swigValue = swigValue;
    }

    public final int swigValue() {
        return swigValue;
    }

    public static TANG_VARENUM swigToEnum(int swigValue) {
        for (TANG_VARENUM value : values()) {
            if (value.swigValue == swigValue) {
                return value;
            }
        }
        throw new IllegalArgumentException("No enum " + TANG_VARENUM.class + " with value " + swigValue);
    }
}
