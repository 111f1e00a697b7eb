/*
 * Mutable holder for two string parameters, a business code and a module extension, read and
 * written only through its getters and setters.
 */
package com.zenbetro.filepicker.bean;

/**
 * 埋点参数
 */

public class BuryBean {
    private   String BusinessCode;
    private   String ModuleEx;

    public String getBusinessCode() {
        return BusinessCode;
    }

    public void setBusinessCode(String businessCode) {
        BusinessCode = businessCode;
    }

    public String getModuleEx() {
        return ModuleEx;
    }

    public void setModuleEx(String moduleEx) {
        ModuleEx = moduleEx;
    }
}
