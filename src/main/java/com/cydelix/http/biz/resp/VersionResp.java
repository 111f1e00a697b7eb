package com.cydelix.http.biz.resp;

/**
 * Version answer. Callers only name the type; its payload is not read.
 */
public class VersionResp {
}
