package com.cydelix.client.callbackBean;

/**
 * Customized conference data the SDK delivered: its key and its text.
 */
public class CbCustomizedData {
    /**
     * Both fields are final, so a delivered item cannot change after it is made.
     */
    private final int key;
    private final String data;

    public CbCustomizedData(int key, String data) {
        this.key = key;
        this.data = data;
    }

    public int getKey() {
        return key;
    }

    public String getData() {
        return data;
    }
}
