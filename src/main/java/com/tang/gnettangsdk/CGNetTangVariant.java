/*
 * Wraps a native variant value, reached through a pointer, with fields for the vt tag, bool, int,
 * lVal, unsigned, opaque-pointer and UTF-8 string forms. Getters and setters forward to
 * gnettangsdkJNI. Each public constructor chooses a native overload matching its argument and owns
 * the result. Ownership and release follow the same delete/finalize pattern as the other wrappers:
 * the native value is freed once, and only if owned.
 */
package com.tang.gnettangsdk;

public class CGNetTangVariant {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;
  
  protected CGNetTangVariant(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }
  
  protected static long getCPtr(CGNetTangVariant obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  protected void finalize() {
    delete();
  }
  
  /**
   * Frees the native value only once and only if this wrapper owns it. A zeroed pointer afterwards
   * makes further calls no-ops.
   */
  public synchronized void delete() {
    if(swigCPtr != 0) {
      if(swigCMemOwn) {
        swigCMemOwn = false;
        gnettangsdkJNI.delete_CGNetTangVariant(swigCPtr);
      }
      swigCPtr = 0;
    }
  }
  
  /**
   * Setting vt does not itself change any of the value fields.
   */
  public void setVt(int value) {
    gnettangsdkJNI.CGNetTangVariant_vt_set(swigCPtr, this, value);
  }
  
  public int getVt() {
    return gnettangsdkJNI.CGNetTangVariant_vt_get(swigCPtr, this);
  }
  
  public void setBoolVal(boolean value){
    gnettangsdkJNI.CGNetTangVariant_boolVal_set(swigCPtr, this, value);
  }
  
  public boolean getBoolVal() {
    return gnettangsdkJNI.CGNetTangVariant_boolVal_get(swigCPtr, this);
  }
  
  public void setIntVal(int value) {
    gnettangsdkJNI.CGNetTangVariant_intVal_set(swigCPtr, this, value);
  }
  
  public int getIntVal() {
    return gnettangsdkJNI.CGNetTangVariant_intVal_get(swigCPtr, this);
  }
  
  public void setLVal(int value) {
    gnettangsdkJNI.CGNetTangVariant_lVal_set(swigCPtr, this, value);
  }
  
  public int getLVal() {
    return gnettangsdkJNI.CGNetTangVariant_lVal_get(swigCPtr, this);
  }
  
  public void setUintVal(long value) {
    gnettangsdkJNI.CGNetTangVariant_uintVal_set(swigCPtr, this, value);
  }
  
  public long getUintVal() {
    return gnettangsdkJNI.CGNetTangVariant_uintVal_get(swigCPtr, this);
  }
  
  public void setPdispVal(SWIGTYPE_p_void value) {
    // Only the raw address is stored; the SWIGTYPE_p_void wrapper itself is not retained by the
    // variant.
    gnettangsdkJNI.CGNetTangVariant_pdispVal_set(swigCPtr, this, SWIGTYPE_p_void.getCPtr(value));
  }
  
  public SWIGTYPE_p_void getPdispVal() {
    long cPtr = gnettangsdkJNI.CGNetTangVariant_pdispVal_get(swigCPtr, this);
    // A stored address of 0 comes back as null. Otherwise the returned wrapper does not own the
    // memory, so it must not be used to free it.
    return (cPtr == 0) ? null : new SWIGTYPE_p_void(cPtr, false);
  }
  
  public void setPUtf8Val(String value) {
    gnettangsdkJNI.CGNetTangVariant_pUtf8Val_set(swigCPtr, this, value);
  }
  
  public String getPUtf8Val() {
    return gnettangsdkJNI.CGNetTangVariant_pUtf8Val_get(swigCPtr, this);
  }
  
  public CGNetTangVariant(int vt) {
    this(gnettangsdkJNI.new_CGNetTangVariant__SWIG_0(vt), true);
  }
  
  public CGNetTangVariant(SWIGTYPE_p_void value) {
    this(gnettangsdkJNI.new_CGNetTangVariant__SWIG_4(SWIGTYPE_p_void.getCPtr(value)), true);
  }
  
  public CGNetTangVariant(CGNetTangVariant value) {
    // Builds a new owned native value from another variant's pointer. Passing value as well keeps
    // the source reachable until the native copy finishes.
    this(gnettangsdkJNI.new_CGNetTangVariant__SWIG_9(CGNetTangVariant.getCPtr(value), value), true);
  }
  
  public CGNetTangVariant(String value) {
    this(gnettangsdkJNI.new_CGNetTangVariant__SWIG_2(value), true);
  }
  
  public CGNetTangVariant(boolean value) {
    this(gnettangsdkJNI.new_CGNetTangVariant__SWIG_8(value), true);
  }
  
  public CGNetTangVariant(long value) {
    this(gnettangsdkJNI.new_CGNetTangVariant__SWIG_7(value), true);
  }
  
  public CGNetTangVariant() {
    this(gnettangsdkJNI.new_CGNetTangVariant__SWIG_1(), true);
  }
  
}
