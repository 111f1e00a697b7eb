/*
 * Serializable two-button alert callback; each answer carries an untyped data object.
 */
package com.cydelix.sdk;

import java.io.Serializable;

public interface AlertCallback extends Serializable {
    void positive(Object data);

    void negative(Object data);
}
