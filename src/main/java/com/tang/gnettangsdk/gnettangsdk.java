/*
 * Wraps the native service pointer, returning null when native returns zero.
 */
package com.tang.gnettangsdk;

public class gnettangsdk implements gnettangsdkConstants {
  public static IGNetTangService getGNetTangService() {
    long cPtr = gnettangsdkJNI.getGNetTangService();
    return (cPtr == 0) ? null : new IGNetTangService(cPtr, false);
  }

}
