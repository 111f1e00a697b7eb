/*
 * Records one video property change for a user: the property name plus its old and new values as
 * longs.
 */
package com.cydelix.client.callbackBean;

public class CbVideoPropertyChanged {
    private long m_lNewValue;
    private long m_lOldValue;
    private long m_lUserId;
    private String propName;

    /**
     * Arguments arrive as name, user id, old value, new value, which is not the field order;
     * swapping the two value arguments would silently reverse the change.
     */
    public CbVideoPropertyChanged(String propName, long lUserId, long lOldVal, long lNewVal) {
        this.m_lUserId = lUserId;
        this.m_lOldValue = lOldVal;
        this.m_lNewValue = lNewVal;
        this.propName = propName;
    }

    public long getUserId() {
        return this.m_lUserId;
    }

    public long getOldValue() {
        return this.m_lOldValue;
    }

    public long getNewValue() {
        return this.m_lNewValue;
    }

    public String getPropName() {
        return this.propName;
    }

    /**
     * propName is the only field that can change after construction.
     */
    public void setPropName(String propName) {
        this.propName = propName;
    }
}
