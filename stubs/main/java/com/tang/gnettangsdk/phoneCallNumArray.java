/*
 * Stand-in for the GNet Tang SDK's SWIG array of PhoneCallNum.
 */
package com.tang.gnettangsdk;

public class phoneCallNumArray {
    private final PhoneCallNum[] items;

    public phoneCallNumArray(int nelements) {
        items = new PhoneCallNum[nelements];
    }

    public PhoneCallNum getitem(int index) {
        return items[index];
    }

    public void setitem(int index, PhoneCallNum value) {
        items[index] = value;
    }

    public phoneCallNumArray cast() {
        return this;
    }
}
