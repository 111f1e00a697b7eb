/*
 * Callback that receives a date and time the user has picked.
 */
package com.cydelix.tangmeeting.components;

import java.util.Date;

public interface OnDateTimeSelected {
    /**
     * 选中时间回调
     *
     * @param selectedDate 选中时间
     */
    void selectedDateTime(Date selectedDate);
}
