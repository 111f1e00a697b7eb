/*
 * Carries the pcode and conference id of a cluster status request, both set by the only
 * constructor and changeable through plain setters.
 */
package com.cydelix.http.biz.req;

public class ClusterStatusReq {
	private String pcode;
	private String conferenceId;

	public ClusterStatusReq(String pcode, String conferenceId) {
		this.pcode = pcode;
		this.conferenceId = conferenceId;
	}

	public String getPcode() {
		return pcode;
	}

	public void setPcode(String pcode) {
		this.pcode = pcode;
	}

	public String getConferenceId() {
		return conferenceId;
	}

	public void setConferenceId(String conferenceId) {
		this.conferenceId = conferenceId;
	}

}
