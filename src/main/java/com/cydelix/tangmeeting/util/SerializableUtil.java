/*
 * Converts objects to and from byte arrays with standard Java serialization, entirely in memory.
 * Both methods return null on failure instead of throwing checked exceptions, so callers must
 * check for null. serialize drops an IOException silently, for example NotSerializableException
 * for a non-Serializable object. deseralize logs the exception message.
 */
package com.cydelix.tangmeeting.util;

import com.cydelix.net.utils.LogUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class SerializableUtil {
    private static final String TAG = SerializableUtil.class.getSimpleName();

    /**
     * Private constructor so that only the static methods are used.
     */
    private SerializableUtil() {
        // hide
    }

    /**
     * 数据转字节流
     */
    public static byte[] serialize(Object object) {
        ObjectOutputStream oos = null;
        byte[] bytes = null;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            oos = new ObjectOutputStream(baos);
            oos.writeObject(object);
            bytes = baos.toByteArray();
        } catch (IOException e) {
        } finally {
            if (oos != null) {
                try {
                    oos.close();
                } catch (IOException e) {
                }
            }
        }
        return bytes;
    }

    /**
     * 字节流转数据
     */
    public static Object deseralize(byte[] bytes) {
        ObjectInputStream bis = null;
        Object object = null;
        try {
            // A null array makes ByteArrayInputStream throw NullPointerException, which is not
            // caught and reaches the caller. An empty array fails in the ObjectInputStream
            // constructor with an IOException, so the method logs it and returns null.
            ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
            bis = new ObjectInputStream(bais);
            object = bis.readObject();
        } catch (IOException e) {
            LogUtil.e(TAG, "deserialize->exception: %s", e.getMessage());
        } catch (ClassNotFoundException e) {
            LogUtil.e(TAG, "deserialize->exception: %s", e.getMessage());
        } finally {
            // Closing also closes the wrapped byte stream; any error from close is ignored, since
            // the object has already been read or is null.
            if (bis != null) {
                try {
                    bis.close();
                } catch (Exception e) {
                }
            }
        }
        return object;
    }
}
