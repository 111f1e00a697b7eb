package com.cydelix.http.biz.resp;

/**
 * Invitee information answer. Callers only name the type; its payload is not read.
 */
public class InviteeInfoResp {
}
