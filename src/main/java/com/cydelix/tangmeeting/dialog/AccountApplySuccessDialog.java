/*
 * Fills a QsAlertDialog with the apply-success title, message and a confirm label; the click
 * handler and the second button's label and handler are passed as null.
 */
package com.cydelix.tangmeeting.dialog;

import android.content.Context;

import com.cydelix.tangmeeting.R;
import com.cydelix.tangmeeting.components.QsAlertDialog;

/**
 * 正式账号申请提交成功
 */
public class AccountApplySuccessDialog extends QsAlertDialog {

    public AccountApplySuccessDialog(Context context) {
        super(context);
        setContent(context.getString(R.string.gnet_account_apply_success_title),
                context.getString(R.string.gnet_account_apply_success_msg),
                context.getString(R.string.gnet_alert_dialog_sure), null, null, null);
    }
}
