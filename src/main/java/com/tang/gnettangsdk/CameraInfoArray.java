/*
 * Java handle for a native array of CameraInfo records, sized at construction and accessed by
 * index. No bounds are checked on the Java side; the index goes straight to native code. Arrays
 * made with the constructor are owned and freed on delete. Arrays from frompointer only view
 * existing memory and never free it.
 */
package com.tang.gnettangsdk;

public class CameraInfoArray {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;
  
  protected CameraInfoArray(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }
  
  protected static long getCPtr(CameraInfoArray obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  protected void finalize() {
    delete();
  }
  
  public synchronized void delete() {
    if(swigCPtr != 0) {
      if(swigCMemOwn) {
        swigCMemOwn = false;
        gnettangsdkJNI.delete_CameraInfoArray(swigCPtr);
      }
      swigCPtr = 0;
    }
  }
  
  public CameraInfoArray(int nelements) {
    this(gnettangsdkJNI.new_CameraInfoArray(nelements), true);
  }
  
  public CameraInfo getitem(int index) {
    // The returned CameraInfo is marked as owning its pointer, so deleting it frees that native
    // record independently of this array.
    return new CameraInfo(gnettangsdkJNI.CameraInfoArray_getitem(swigCPtr, this, index), true);
  }
  
  public void setitem(int index, CameraInfo value) {
    // Passing value keeps the source wrapper alive while native code reads from its pointer.
    gnettangsdkJNI.CameraInfoArray_setitem(swigCPtr, this, index, CameraInfo.getCPtr(value), value);
  }
  
  public CameraInfo cast() {
    long cPtr = gnettangsdkJNI.CameraInfoArray_cast(swigCPtr, this);
    // Returns a non-owning CameraInfo view of the array's storage, or null if the pointer is 0.
    return (cPtr == 0) ? null : new CameraInfo(cPtr, false);
  }
  
  public static CameraInfoArray frompointer(CameraInfo t) {
    // Reinterprets an existing CameraInfo pointer as an array without taking ownership. A 0
    // pointer, including from a null argument, gives null.
    long cPtr = gnettangsdkJNI.CameraInfoArray_frompointer(CameraInfo.getCPtr(t), t);
    return (cPtr == 0) ? null : new CameraInfoArray(cPtr, false);
  }
  
}
