/*
 * Java handle for a native camera record holding a device id string and an nStatus number, both
 * read and written through gnettangsdkJNI. Records built with the public constructor are owned and
 * freed by delete or finalize. Records built with the protected constructor follow the ownership
 * flag they were given.
 */
package com.tang.gnettangsdk;

public class CameraInfo {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;
  
  protected CameraInfo(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }
  
  protected static long getCPtr(CameraInfo obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  protected void finalize() {
    delete();
  }
  
  public synchronized void delete() {
    // Frees only owned records, and zeroes the pointer so a second call does nothing.
    if(swigCPtr != 0) {
      if(swigCMemOwn) {
        swigCMemOwn = false;
        gnettangsdkJNI.delete_CameraInfo(swigCPtr);
      }
      swigCPtr = 0;
    }
  }
  
  public void setSDeviceId(String value) {
    gnettangsdkJNI.CameraInfo_sDeviceId_set(swigCPtr, this, value);
  }
  
  public String getSDeviceId() {
    return gnettangsdkJNI.CameraInfo_sDeviceId_get(swigCPtr, this);
  }
  
  public void setNStatus(long value) {
    gnettangsdkJNI.CameraInfo_nStatus_set(swigCPtr, this, value);
  }
  
  public long getNStatus() {
    return gnettangsdkJNI.CameraInfo_nStatus_get(swigCPtr, this);
  }
  
  public CameraInfo() {
    // Allocates a new native record that this wrapper owns.
    this(gnettangsdkJNI.new_CameraInfo(), true);
  }
  
}
