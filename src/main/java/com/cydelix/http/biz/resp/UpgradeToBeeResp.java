package com.cydelix.http.biz.resp;

/**
 * Result of status 55555/55566 (move to the newer product). Callers only parse it; its payload is not read.
 */
public class UpgradeToBeeResp {
}
