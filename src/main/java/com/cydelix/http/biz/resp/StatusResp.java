package com.cydelix.http.biz.resp;

/**
 * Plain status answer. Callers only name the type; its payload is not read.
 */
public class StatusResp {
}
