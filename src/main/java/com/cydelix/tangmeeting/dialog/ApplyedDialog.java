/*
 * Alert telling a trial user that the formal-account application is waiting for review, with an
 * empty title and a single confirm button and no handlers.
 */
package com.cydelix.tangmeeting.dialog;

import android.content.Context;

import com.cydelix.tangmeeting.R;
import com.cydelix.tangmeeting.components.QsAlertDialog;

/**
 * 试用账号已经申请过正式账号：提示等待审核
 */
public class ApplyedDialog extends QsAlertDialog {

    public ApplyedDialog(Context context) {
        super(context);
        setContent("", context.getString(R.string.gnet_trail_applyed_msg),
                context.getString(R.string.gnet_meeting_network_ensure), null, null, null);
    }
}
