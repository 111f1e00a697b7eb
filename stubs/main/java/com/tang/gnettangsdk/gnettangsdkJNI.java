/*
 * Stand-in for the native GNet Tang conference SDK's JNI layer (the vendor's .so is not available).
 * The SWIG wrappers of the first commit hand "native pointers" to these methods; here a pointer is
 * the key of a plain Java object kept in a table, so the wrappers keep working without the library.
 */
package com.tang.gnettangsdk;

import java.util.HashMap;
import java.util.Map;

public class gnettangsdkJNI {
    static final class Variant {
        int vt;
        boolean boolVal;
        int intVal;
        int lVal;
        long uintVal;
        long pdispVal;
        String pUtf8Val;
    }

    static final class ErrorInfo {
        int sessionType;
        long messageID;
        String description;
        String statusCode;
        String reserved;
    }

    static final class Camera {
        String sDeviceId;
        long nStatus;
    }

    private static final Map<Long, Object> objects = new HashMap<>();
    private static long nextPtr = 1;
    private static long servicePtr;

    static synchronized long keep(Object o) {
        long ptr = nextPtr++;
        objects.put(ptr, o);
        return ptr;
    }

    @SuppressWarnings("unchecked")
    static synchronized <T> T get(long ptr) {
        return (T) objects.get(ptr);
    }

    static synchronized void free(long ptr) {
        objects.remove(ptr);
    }

    private static Variant v(long ptr) {
        return get(ptr);
    }

    private static ErrorInfo e(long ptr) {
        return get(ptr);
    }

    private static Camera c(long ptr) {
        return get(ptr);
    }

    public static synchronized long getGNetTangService() {
        if (servicePtr == 0) {
            servicePtr = keep(new Object());
        }
        return servicePtr;
    }

    // CGNetTangVariant
    private static long newVariant(int vt) {
        Variant var = new Variant();
        var.vt = vt;
        return keep(var);
    }

    public static long new_CGNetTangVariant__SWIG_0(int vt) {
        return newVariant(vt);
    }

    public static long new_CGNetTangVariant__SWIG_1() {
        return newVariant(TANG_VARENUM.TANG_VT_EMPTY.swigValue());
    }

    public static long new_CGNetTangVariant__SWIG_2(String value) {
        long ptr = newVariant(TANG_VARENUM.TANG_VT_BSTR.swigValue());
        v(ptr).pUtf8Val = value;
        return ptr;
    }

    public static long new_CGNetTangVariant__SWIG_4(long value) {
        long ptr = newVariant(TANG_VARENUM.TANG_VT_EMPTY.swigValue());
        v(ptr).pdispVal = value;
        return ptr;
    }

    public static long new_CGNetTangVariant__SWIG_7(long value) {
        long ptr = newVariant(TANG_VARENUM.TANG_VT_UINT.swigValue());
        v(ptr).uintVal = value;
        return ptr;
    }

    public static long new_CGNetTangVariant__SWIG_8(boolean value) {
        long ptr = newVariant(TANG_VARENUM.TANG_VT_BOOL.swigValue());
        v(ptr).boolVal = value;
        return ptr;
    }

    public static long new_CGNetTangVariant__SWIG_9(long other, CGNetTangVariant jother) {
        Variant from = v(other);
        Variant copy = new Variant();
        if (from != null) {
            copy.vt = from.vt;
            copy.boolVal = from.boolVal;
            copy.intVal = from.intVal;
            copy.lVal = from.lVal;
            copy.uintVal = from.uintVal;
            copy.pdispVal = from.pdispVal;
            copy.pUtf8Val = from.pUtf8Val;
        }
        return keep(copy);
    }

    public static void delete_CGNetTangVariant(long ptr) {
        free(ptr);
    }

    public static void CGNetTangVariant_vt_set(long ptr, CGNetTangVariant self, int value) {
        v(ptr).vt = value;
    }

    public static int CGNetTangVariant_vt_get(long ptr, CGNetTangVariant self) {
        return v(ptr).vt;
    }

    public static void CGNetTangVariant_boolVal_set(long ptr, CGNetTangVariant self, boolean value) {
        v(ptr).boolVal = value;
    }

    public static boolean CGNetTangVariant_boolVal_get(long ptr, CGNetTangVariant self) {
        return v(ptr).boolVal;
    }

    public static void CGNetTangVariant_intVal_set(long ptr, CGNetTangVariant self, int value) {
        v(ptr).intVal = value;
    }

    public static int CGNetTangVariant_intVal_get(long ptr, CGNetTangVariant self) {
        return v(ptr).intVal;
    }

    public static void CGNetTangVariant_lVal_set(long ptr, CGNetTangVariant self, int value) {
        v(ptr).lVal = value;
    }

    public static int CGNetTangVariant_lVal_get(long ptr, CGNetTangVariant self) {
        return v(ptr).lVal;
    }

    public static void CGNetTangVariant_uintVal_set(long ptr, CGNetTangVariant self, long value) {
        v(ptr).uintVal = value;
    }

    public static long CGNetTangVariant_uintVal_get(long ptr, CGNetTangVariant self) {
        return v(ptr).uintVal;
    }

    public static void CGNetTangVariant_pdispVal_set(long ptr, CGNetTangVariant self, long value) {
        v(ptr).pdispVal = value;
    }

    public static long CGNetTangVariant_pdispVal_get(long ptr, CGNetTangVariant self) {
        return v(ptr).pdispVal;
    }

    public static void CGNetTangVariant_pUtf8Val_set(long ptr, CGNetTangVariant self, String value) {
        v(ptr).pUtf8Val = value;
    }

    public static String CGNetTangVariant_pUtf8Val_get(long ptr, CGNetTangVariant self) {
        return v(ptr).pUtf8Val;
    }

    // CGNetTangSessionErrorInfo
    public static long new_CGNetTangSessionErrorInfo() {
        return keep(new ErrorInfo());
    }

    public static void delete_CGNetTangSessionErrorInfo(long ptr) {
        free(ptr);
    }

    public static void CGNetTangSessionErrorInfo_sessionType_set(long ptr, CGNetTangSessionErrorInfo self, int value) {
        e(ptr).sessionType = value;
    }

    public static int CGNetTangSessionErrorInfo_sessionType_get(long ptr, CGNetTangSessionErrorInfo self) {
        return e(ptr).sessionType;
    }

    public static void CGNetTangSessionErrorInfo_messageID_set(long ptr, CGNetTangSessionErrorInfo self, long value) {
        e(ptr).messageID = value;
    }

    public static long CGNetTangSessionErrorInfo_messageID_get(long ptr, CGNetTangSessionErrorInfo self) {
        return e(ptr).messageID;
    }

    public static void CGNetTangSessionErrorInfo_description_set(long ptr, CGNetTangSessionErrorInfo self, String value) {
        e(ptr).description = value;
    }

    public static String CGNetTangSessionErrorInfo_description_get(long ptr, CGNetTangSessionErrorInfo self) {
        return e(ptr).description;
    }

    public static void CGNetTangSessionErrorInfo_statusCode_set(long ptr, CGNetTangSessionErrorInfo self, String value) {
        e(ptr).statusCode = value;
    }

    public static String CGNetTangSessionErrorInfo_statusCode_get(long ptr, CGNetTangSessionErrorInfo self) {
        return e(ptr).statusCode;
    }

    public static void CGNetTangSessionErrorInfo_reserved_set(long ptr, CGNetTangSessionErrorInfo self, String value) {
        e(ptr).reserved = value;
    }

    public static String CGNetTangSessionErrorInfo_reserved_get(long ptr, CGNetTangSessionErrorInfo self) {
        return e(ptr).reserved;
    }

    public static boolean CGNetTangSessionErrorInfo_setErrorInfo(long ptr, CGNetTangSessionErrorInfo self, String description, long messageId) {
        e(ptr).description = description;
        e(ptr).messageID = messageId;
        return true;
    }

    public static boolean CGNetTangSessionErrorInfo_setMessageInfo(long ptr, CGNetTangSessionErrorInfo self, int sessionType, long messageId) {
        e(ptr).sessionType = sessionType;
        e(ptr).messageID = messageId;
        return true;
    }

    public static boolean CGNetTangSessionErrorInfo_setDescriptionInfo(long ptr, CGNetTangSessionErrorInfo self, String description, long messageId) {
        return CGNetTangSessionErrorInfo_setErrorInfo(ptr, self, description, messageId);
    }

    // CameraInfo and CameraInfoArray
    public static long new_CameraInfo() {
        return keep(new Camera());
    }

    public static void delete_CameraInfo(long ptr) {
        free(ptr);
    }

    public static void CameraInfo_sDeviceId_set(long ptr, CameraInfo self, String value) {
        c(ptr).sDeviceId = value;
    }

    public static String CameraInfo_sDeviceId_get(long ptr, CameraInfo self) {
        return c(ptr).sDeviceId;
    }

    public static void CameraInfo_nStatus_set(long ptr, CameraInfo self, long value) {
        c(ptr).nStatus = value;
    }

    public static long CameraInfo_nStatus_get(long ptr, CameraInfo self) {
        return c(ptr).nStatus;
    }

    public static long new_CameraInfoArray(int n) {
        long[] items = new long[n];
        for (int i = 0; i < n; i++) {
            items[i] = keep(new Camera());
        }
        return keep(items);
    }

    public static void delete_CameraInfoArray(long ptr) {
        free(ptr);
    }

    public static long CameraInfoArray_getitem(long ptr, CameraInfoArray self, int index) {
        // Returns the key of the stored item itself, not a new copy as SWIG's getitem gives for a
        // struct returned by value, so setters called on the result change this array's entry.
        return ((long[]) get(ptr))[index];
    }

    public static void CameraInfoArray_setitem(long ptr, CameraInfoArray self, int index, long item, CameraInfo jitem) {
        Camera to = c(((long[]) get(ptr))[index]);
        Camera from = c(item);
        to.sDeviceId = from.sDeviceId;
        to.nStatus = from.nStatus;
    }

    public static long CameraInfoArray_cast(long ptr, CameraInfoArray self) {
        long[] items = get(ptr);
        return items.length == 0 ? 0 : items[0];
    }

    public static long CameraInfoArray_frompointer(long item, CameraInfo jitem) {
        // SWIG's carrays frompointer only reinterprets the item pointer as an array, so later
        // items in memory can be read; this stub wraps the one item in a new single-element table
        // entry, so any getitem index above 0 throws ArrayIndexOutOfBoundsException.
        return item == 0 ? 0 : keep(new long[]{item});
    }
}
