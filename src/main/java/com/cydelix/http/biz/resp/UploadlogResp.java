package com.cydelix.http.biz.resp;

/**
 * Log upload answer. Callers only name the type; its payload is not read.
 */
public class UploadlogResp {
}
