/*
 * Unchecked exception with a message, constructible only within this package.
 */
package com.torrelix.android.web.js;

public class JsInterfaceObjectException extends RuntimeException {

    JsInterfaceObjectException(String msg) {
        super(msg);
    }

}
