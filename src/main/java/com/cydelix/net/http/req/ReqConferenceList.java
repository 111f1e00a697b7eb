package com.cydelix.net.http.req;

/**
 * Asks for the user's conference list. No caller builds one yet; the API only names the type.
 */
public class ReqConferenceList extends ReqBase {
}
