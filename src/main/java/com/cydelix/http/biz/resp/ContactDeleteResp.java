package com.cydelix.http.biz.resp;

/**
 * Contact delete answer. Callers only name the type; its payload is not read.
 */
public class ContactDeleteResp {
}
