package com.cydelix.tangmeeting.qseye.scan;

/**
 * Status codes accepted by HardwareConnectLayout.updateConnectStatus; any other value changes
 * nothing.
 */
public class ConnectStatus {
    public static final int CONNECTING = 0;
    public static final int CONNECTED = 1;
    public static final int CONNECT_FAILED = 2;
}
