package com.cydelix.http.biz.req;

/**
 * Reports an accepted registration: its type and where it came from.
 */
public class ReportAcceptReq {
    private String type;
    /**
     * Null until setData is called; its only field is where the registration came from.
     */
    private ReportAcceptData data;

    public void setType(String type) {
        this.type = type;
    }

    public void setData(ReportAcceptData data) {
        this.data = data;
    }

    /**
     * Where the registration came from.
     */
    public static class ReportAcceptData {
        /**
         * Null until setFrom is called.
         */
        private String from;

        public void setFrom(String from) {
            this.from = from;
        }
    }
}
