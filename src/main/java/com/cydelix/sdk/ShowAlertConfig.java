/*
 * Serializable with only int and String fields, so the whole object can go into an Intent's
 * Serializable extra. It is filled through setters and read back through getters.
 */
package com.cydelix.sdk;

import java.io.Serializable;

/**
 * What TransitActivity shows in an alert or name prompt; the code says which step asked for it.
 */
public class ShowAlertConfig implements Serializable {
    /**
     * While unset, the code is 0 and every text is null.
     */
    private int code;
    private String title;
    private String content;
    private String positiveText;
    private String negativeText;
    private String hintText;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getPositiveText() {
        return positiveText;
    }

    public void setPositiveText(String positiveText) {
        this.positiveText = positiveText;
    }

    public String getNegativeText() {
        return negativeText;
    }

    public void setNegativeText(String negativeText) {
        this.negativeText = negativeText;
    }

    public String getHintText() {
        return hintText;
    }

    public void setHintText(String hintText) {
        this.hintText = hintText;
    }
}
