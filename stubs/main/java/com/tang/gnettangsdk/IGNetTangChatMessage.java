/*
 * Stand-in for the GNet Tang SDK's chat message: its properties, keyed by the PROP_CHAT_MESSAGE_*
 * names.
 */
package com.tang.gnettangsdk;

import java.util.HashMap;
import java.util.Map;

public class IGNetTangChatMessage {
    final Map<String, CGNetTangVariant> properties = new HashMap<>();

    public CGNetTangVariant getProperty(String name) {
        CGNetTangVariant value = properties.get(name);
        return value != null ? value : new CGNetTangVariant();
    }
}
