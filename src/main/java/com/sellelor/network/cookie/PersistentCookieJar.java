/*
 * Cookie jar that keeps every cookie in a SetCookieCache and copies the persistent ones to
 * GnetSharedPrefsCookiePersistor. The constructor fills the cache from storage, so cookies saved
 * in an earlier run are served at once. Responses add to both stores. Requests read from the cache
 * and drop expired cookies from both stores as they go. The three overridden methods are
 * synchronized on the jar, because the cache is a plain list that is iterated and changed in
 * place.
 */
package com.sellelor.network.cookie;

import com.sellelor.network.cookie.cache.SetCookieCache;
import com.sellelor.network.cookie.persistence.GnetSharedPrefsCookiePersistor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * Cookies kept in memory and, for the lasting ones, in preferences; expired cookies are dropped
 * when requests look them up.
 */
public class PersistentCookieJar implements ClearableCookieJar {
    private final SetCookieCache cache;
    private final GnetSharedPrefsCookiePersistor persistor;

    public PersistentCookieJar(SetCookieCache cache, GnetSharedPrefsCookiePersistor persistor) {
        this.cache = cache;
        this.persistor = persistor;
        // Loading here, before any request, means a restart sees the stored cookies without
        // waiting for a response.
        cache.addAll(persistor.loadAll());
    }

    @Override
    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        // Every cookie goes into memory, session cookies included, replacing any with the same
        // name, domain and path.
        cache.addAll(cookies);
        List<Cookie> lasting = new ArrayList<>();
        for (Cookie cookie : cookies) {
            if (cookie.persistent()) {
                lasting.add(cookie);
            }
        }
        // Only persistent cookies are written, so session cookies are lost when the process ends.
        persistor.saveAll(lasting);
    }

    @Override
    public synchronized List<Cookie> loadForRequest(HttpUrl url) {
        List<Cookie> expired = new ArrayList<>();
        List<Cookie> valid = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (Iterator<Cookie> it = cache.iterator(); it.hasNext(); ) {
            Cookie cookie = it.next();
            // A cookie whose expiresAt is earlier than now is removed through the iterator, so it
            // leaves the cache list itself. For example, expiresAt 1000 with now 2000 is dropped,
            // and it is dropped even if it would not match this URL.
            if (cookie.expiresAt() < now) {
                expired.add(cookie);
                it.remove();
            } else if (cookie.matches(url)) {
                valid.add(cookie);
            }
        }
        // Expired cookies are also deleted from preferences; this is a no-op for session cookies,
        // which were never stored there.
        persistor.removeAll(expired);
        return valid;
    }

    @Override
    public synchronized void clear() {
        cache.clear();
        persistor.clear();
    }
}
