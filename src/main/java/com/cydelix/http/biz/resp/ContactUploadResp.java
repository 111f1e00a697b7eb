package com.cydelix.http.biz.resp;

/**
 * Contact upload answer. Callers only name the type; its payload is not read.
 */
public class ContactUploadResp {
}
