/*
 * Wraps a native session error record behind a pointer and an ownership flag. Every accessor
 * forwards that pointer, together with the wrapper itself, to gnettangsdkJNI. delete frees the
 * native record only when this wrapper owns it, then zeroes the pointer, and finalize calls delete
 * so the garbage collector releases owned records. After delete, accessors pass a zero pointer to
 * native code.
 */
package com.tang.gnettangsdk;

public class CGNetTangSessionErrorInfo {
  /**
   * Address of the native record; 0 means there is none, or it has already been released.
   */
  private transient long swigCPtr;
  /**
   * True when this wrapper is responsible for freeing the native record.
   */
  protected transient boolean swigCMemOwn;
  
  protected CGNetTangSessionErrorInfo(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }
  
  protected static long getCPtr(CGNetTangSessionErrorInfo obj) {
    // A null wrapper maps to pointer 0.
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  protected void finalize() {
    delete();
  }
  
  /**
   * Synchronized so an explicit call and finalize cannot both free the record. The flag is cleared
   * before the native free, and the pointer is zeroed even for non-owned records, so repeated
   * calls do nothing.
   */
  public synchronized void delete() {
    if(swigCPtr != 0) {
      if(swigCMemOwn) {
        swigCMemOwn = false;
        gnettangsdkJNI.delete_CGNetTangSessionErrorInfo(swigCPtr);
      }
      swigCPtr = 0;
    }
  }
  
  public CGNetTangSessionErrorInfo() {
    // Creates a fresh native record and marks it owned, so delete or finalize will free it.
    this(gnettangsdkJNI.new_CGNetTangSessionErrorInfo(), true);
  }
  
  public void setSessionType(GNetTangSessionType sessionType) {
    // The enum crosses into native code as its int value, and getSessionType maps the int back
    // with swigToEnum. A null sessionType throws before any native call is made.
    gnettangsdkJNI.CGNetTangSessionErrorInfo_sessionType_set(swigCPtr, this, sessionType.swigValue());
  }
  
  public GNetTangSessionType getSessionType() {
    return GNetTangSessionType.swigToEnum(gnettangsdkJNI.CGNetTangSessionErrorInfo_sessionType_get(swigCPtr, this));
  }
  
  public void setMessageID(long msgId) {
    gnettangsdkJNI.CGNetTangSessionErrorInfo_messageID_set(swigCPtr, this, msgId);
  }
  
  public long getMessageID() {
    return gnettangsdkJNI.CGNetTangSessionErrorInfo_messageID_get(swigCPtr, this);
  }
  
  public void setDescription(String description) {
    gnettangsdkJNI.CGNetTangSessionErrorInfo_description_set(swigCPtr, this, description);
  }
  
  public String getDescription() {
    return gnettangsdkJNI.CGNetTangSessionErrorInfo_description_get(swigCPtr, this);
  }
  
  public void setStatusCode(String statusCode) {
    gnettangsdkJNI.CGNetTangSessionErrorInfo_statusCode_set(swigCPtr, this, statusCode);
  }
  
  public String getStatusCode() {
    return gnettangsdkJNI.CGNetTangSessionErrorInfo_statusCode_get(swigCPtr, this);
  }
  
  public void setReserved(String reserved) {
    gnettangsdkJNI.CGNetTangSessionErrorInfo_reserved_set(swigCPtr, this, reserved);
  }
  
  public String getReserved() {
    return gnettangsdkJNI.CGNetTangSessionErrorInfo_reserved_get(swigCPtr, this);
  }
  
  public boolean setErrorInfo(String ErrorDescription, long MessageId) {
    // Passing this alongside the pointer keeps the wrapper reachable during the native call, so
    // finalize cannot free the record mid-call. The meaning of the boolean result is decided
    // natively.
    return gnettangsdkJNI.CGNetTangSessionErrorInfo_setErrorInfo(swigCPtr, this, ErrorDescription, MessageId);
  }
  
  public boolean setMessageInfo(GNetTangSessionType SessionType, long MessageId) {
    return gnettangsdkJNI.CGNetTangSessionErrorInfo_setMessageInfo(swigCPtr, this, SessionType.swigValue(), MessageId);
  }
  
  public boolean setDescriptionInfo(String DescriptionInfo, long MessageId) {
    return gnettangsdkJNI.CGNetTangSessionErrorInfo_setDescriptionInfo(swigCPtr, this, DescriptionInfo, MessageId);
  }
  
}
