/*
 * Three-way permission outcome: not yet decided, granted, or denied.
 */
package com.cydelix.tangmeeting.util;

public enum PermState {
    DEFAULT, GRANTED, DENIED
}
