/*
 * In-memory cookie list where a new cookie replaces any stored cookie with equal name, domain and
 * path. addAll scans the whole list once per new cookie. The iterator is the list's own, so
 * PersistentCookieJar can remove through it. The class has no locking and relies on its caller to
 * serialize access.
 */
package com.sellelor.network.cookie.cache;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import okhttp3.Cookie;

/**
 * The cookies in memory; a cookie with the same name, domain and path replaces the one before.
 */
public class SetCookieCache implements Iterable<Cookie> {
    private final List<Cookie> cookies = new ArrayList<>();

    public void addAll(Collection<Cookie> newCookies) {
        for (Cookie cookie : newCookies) {
            Iterator<Cookie> it = cookies.iterator();
            while (it.hasNext()) {
                Cookie old = it.next();
                // If the same batch holds two cookies with equal name, domain and path, the later
                // one removes the earlier, so the last one wins.
                if (old.name().equals(cookie.name()) && old.domain().equals(cookie.domain()) && old.path().equals(cookie.path())) {
                    it.remove();
                }
            }
            // The replacement is appended at the end rather than put back in the old slot.
            cookies.add(cookie);
        }
    }

    public void clear() {
        cookies.clear();
    }

    @Override
    public Iterator<Cookie> iterator() {
        return cookies.iterator();
    }
}
