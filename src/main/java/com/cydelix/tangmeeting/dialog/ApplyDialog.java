/*
 * Trial-account alert with an empty title, the apply message, an apply-now button that opens
 * AccountApplyActivity, and a cancel button with no handler.
 */
package com.cydelix.tangmeeting.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.cydelix.tangmeeting.R;
import com.cydelix.tangmeeting.components.QsAlertDialog;
import com.cydelix.tangmeeting.survey.AccountApplyActivity;

/**
 * 试用账号使用受限功能时的提示：可以去申请正式账号(AccountApplyActivity)
 */
public class ApplyDialog extends QsAlertDialog {

    public ApplyDialog(final Context context) {
        super(context);
        setContent("", context.getString(R.string.gnet_trail_apply_msg),
                context.getString(R.string.gnet_trail_apply_now), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Closes the alert before starting the application screen.
                        dialog.dismiss();
                        Intent intent = new Intent(context, AccountApplyActivity.class);
                        // Starting an activity from a non-Activity context, such as the
                        // application, requires FLAG_ACTIVITY_NEW_TASK; without it, startActivity
                        // throws.
                        if (!(context instanceof android.app.Activity)) {
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                        context.startActivity(intent);
                    }
                }, context.getString(R.string.gnet_cancel), null);
    }
}
