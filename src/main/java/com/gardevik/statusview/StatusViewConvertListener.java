/*
 * Callback that hands a ViewHolder to the listener for conversion.
 */
package com.gardevik.statusview;

public interface StatusViewConvertListener {
    void onConvert(ViewHolder holder);
}
