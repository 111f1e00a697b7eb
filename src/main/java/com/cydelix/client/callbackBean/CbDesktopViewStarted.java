/*
 * Immutable record of a started desktop view, holding the sharing user's id and the view's width
 * and height, set once in the constructor and read through getters.
 */
package com.cydelix.client.callbackBean;

public class CbDesktopViewStarted {
    private long m_lHeight;
    private long m_lSharerId;
    private long m_lWidth;

    public CbDesktopViewStarted(long userId, long w, long h) {
        this.m_lSharerId = userId;
        this.m_lWidth = w;
        this.m_lHeight = h;
    }

    public long getSharerId() {
        return this.m_lSharerId;
    }

    public long getWidth() {
        return this.m_lWidth;
    }

    public long getHeight() {
        return this.m_lHeight;
    }
}
