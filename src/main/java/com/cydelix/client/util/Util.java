package com.cydelix.client.util;

import java.util.UUID;

/**
 * Helpers of the SDK wrapper.
 */
public class Util {
    /** A new id, unique on this device (used as a chat message's cid). */
    public static String getUniqueId() {
        // A random version 4 UUID: 36 characters including hyphens.
        return UUID.randomUUID().toString();
    }
}
