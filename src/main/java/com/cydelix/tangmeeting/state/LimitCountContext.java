/*
 * Shows a one-button alert reporting remaining PSTN capacity, computed as the PSTN conference
 * scale from LoginContext minus the static InvitationFragment.joinUserCount.
 */
package com.cydelix.tangmeeting.state;

import android.content.Context;
import android.content.DialogInterface;

import com.cydelix.tangmeeting.R;
import com.cydelix.tangmeeting.components.QsAlertDialog;
import com.cydelix.tangmeeting.invitation.InvitationFragment;

public class LimitCountContext {

    private static LimitCountContext instance = new LimitCountContext();

    private LimitCountContext() {
    }

    public static LimitCountContext getInstance() {
        return instance;
    }

    public void showMaxInvitePSTNDialog(Context context){

        // For example, a PSTN scale of 10 with joinUserCount 7 formats the message with 3.
        new QsAlertDialog.Builder(context).setMessage(context.getString(R.string.gnet_no_vacancy_pstn_count,(LoginContext.getInstance().getConfscalePSTN()-InvitationFragment.joinUserCount)))

                .setPositiveButton(context.getString(R.string.gnet_alert_dialog_sure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The only button closes the dialog.
                        dialog.dismiss();
                    }
                })
                .create().show();
    }
}
