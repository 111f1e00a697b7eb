/*
 * Declares an empty public class with no fields or methods.
 */
package com.cydelix.tangmeeting.common;

public class ReleaseConfig {
}
