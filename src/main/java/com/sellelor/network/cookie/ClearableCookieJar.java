package com.sellelor.network.cookie;

import okhttp3.CookieJar;

/**
 * A cookie jar that can be emptied.
 */
public interface ClearableCookieJar extends CookieJar {
    /**
     * Drops every cookie held, so the following requests carry none.
     */
    void clear();
}
