/*
 * Stand-in for the GNet Tang SDK's phone-call entry: the number to dial and the user it is bound to
 * (0 for none).
 */
package com.tang.gnettangsdk;

public class PhoneCallNum {
    private long nUserID;
    private String sPhoneNum;

    public void setNUserID(long value) {
        nUserID = value;
    }

    public long getNUserID() {
        return nUserID;
    }

    public void setSPhoneNum(String value) {
        sPhoneNum = value;
    }

    public String getSPhoneNum() {
        return sPhoneNum;
    }
}
