package com.cydelix.http.biz.resp;

/**
 * Contact fetch answer. Callers only name the type; its payload is not read.
 */
public class ContactGetResp {
}
