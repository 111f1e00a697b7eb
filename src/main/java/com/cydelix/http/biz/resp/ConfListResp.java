package com.cydelix.http.biz.resp;

/**
 * Conference list answer. Callers only name the type; its payload is not read.
 */
public class ConfListResp {
}
