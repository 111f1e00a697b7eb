/*
 * Reply holding a Data object whose GongWen string is the only value read here.
 */
package com.zenbetro.filepicker.bean;

/**
 * glk-config 的应答：公文等服务的地址
 */
public class ConfingBean {
    private DataBean Data;

    public DataBean getData() {
        return Data;
    }

    public static class DataBean {
        private String GongWen;

        public String getGongWen() {
            return GongWen;
        }
    }
}
