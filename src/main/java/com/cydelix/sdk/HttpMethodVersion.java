/*
 * Names two HTTP stack pairings: Retrofit 1 with OkHttp 2, and Retrofit 2 with OkHttp 3.
 */
package com.cydelix.sdk;

public enum HttpMethodVersion {
    RETROFIT_1_OKHTTP_2,
    RETROFIT_2_OKHTTP_3;
}
