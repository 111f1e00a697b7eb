/*
 * Unchecked, so callers need not declare it; carries an optional detail message.
 */
package com.cydelix.client.tangsdkwapper;

/**
 * 不在会议中的时候执行和会议相关的操作就会抛出此异常
 */
public class TangNotInConfException extends RuntimeException {

    public TangNotInConfException(){
        super();
    }

    public TangNotInConfException(String detailMessage) {
        super(detailMessage);
    }
}
