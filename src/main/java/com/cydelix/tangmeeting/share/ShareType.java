/*
 * Two-constant enum, QQ then WX, so their ordinals are 0 and 1.
 */
package com.cydelix.tangmeeting.share;

public enum ShareType {
    QQ,
    WX
}
