package com.cydelix.http.biz.resp;

/**
 * Short-link conference answer. Callers only name the type; its payload is not read.
 */
public class ShortLinkResp {
}
