/*
 * Reply whose Data string is the page address.
 */
package com.zenbetro.filepicker.bean;

/**
 * 网盘选择目录页面的地址
 */
public class PanSelectBean {
    private String Data;

    public String getData() {
        return Data;
    }
}
