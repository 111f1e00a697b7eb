/*
 * Observer-style contract for registering ISkinUpdate objects and signalling them that the skin
 * changed.
 */
package com.cydelix.reference.skin.manager.loader;

import com.cydelix.reference.skin.manager.ISkinUpdate;

/**
 * 内部观察者对象
 */
public interface ISkinLoader {
    void attach(ISkinUpdate observer);

    void detach(ISkinUpdate observer);

    void notifySkinUpdate();
}
