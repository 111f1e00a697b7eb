package com.cydelix.sdk;

/**
 * SDK 配置
 */

public class TangSdkConfig {

    /**
     * All options default to true, so a config that is never customized keeps every feature on.
     */
    private boolean enableCrashHandler = true;

    private boolean enableCustomerService = true;

    private boolean enableMeetingServiceNotification = true;

    public TangSdkConfig() {
    }

    /**
     * Enable crash handler or not.
     *
     * @param enable true - enable, false - not enable
     * @return SDK config.
     */
    public TangSdkConfig enableCrashHandler(boolean enable) {
        this.enableCrashHandler = enable;
        return this;
    }

    /**
     * is crash handler enabled or not.
     */
    public boolean enableCrashHandler() {
        return this.enableCrashHandler;
    }

    /**
     * Enable customer service or not, default is true.
     *
     * @param enable true - enable, false - not enable
     */
    public TangSdkConfig enableCustomerService(boolean enable) {
        this.enableCustomerService = enable;
        return this;
    }

    /**
     * is customer service enabled or not.
     */
    public boolean isCustomerServiceEnabled() {
        return this.enableCustomerService;
    }

    public boolean isEnableMeetingServiceNotification() {
        return enableMeetingServiceNotification;
    }

    public TangSdkConfig enableMeetingServiceNotification(boolean enableMeetingServiceNotification) {
        this.enableMeetingServiceNotification = enableMeetingServiceNotification;
        return this;
    }
}
