/*
 * Stand-in for the GNet Tang SDK's SWIG int array (user ids passed to the audio session).
 */
package com.tang.gnettangsdk;

public class intArray {
    private final long[] items;

    public intArray(int nelements) {
        items = new long[nelements];
    }

    public long getitem(int index) {
        return items[index];
    }

    public void setitem(int index, long value) {
        items[index] = value;
    }

    public intArray cast() {
        return this;
    }
}
