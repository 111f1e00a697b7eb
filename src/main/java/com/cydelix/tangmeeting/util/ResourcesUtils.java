/*
 * An empty utility class with no fields or methods.
 */
package com.cydelix.tangmeeting.util;

public class ResourcesUtils {
}
