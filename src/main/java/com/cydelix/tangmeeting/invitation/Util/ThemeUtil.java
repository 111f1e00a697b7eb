/*
 * Static helpers for the contact invitation screens. getRandomAvator turns a name into a one-digit
 * string, and setHeadImage maps that digit back to one of the contact background drawables, so
 * callers pass the first result straight to the second and the same name always gets the same
 * background. controlInvitation reads the size of the shared ContactCollection to enable and label
 * an invite button. showAlertDialog reports the PSTN scale from LoginContext. scrollToBottom
 * defers a horizontal scroll to the far end of a view until a later message-loop turn.
 */
package com.cydelix.tangmeeting.invitation.Util;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.cydelix.TangSdkApp;
import com.cydelix.reference.util.StringUtils;
import com.cydelix.tangmeeting.R;
import com.cydelix.tangmeeting.components.QsAlertDialog;
import com.cydelix.tangmeeting.invitation.ContactCollection.ContactCollection;
import com.cydelix.tangmeeting.state.LoginContext;

public class ThemeUtil {

    /**
     * 获取随机头像
     * @return index
     */
    public static String getRandomAvator(String name){
        // A blank name keeps 0, which gives "0" and so the gnet_contact_radom_10 drawable.
        // Otherwise the absolute hash is used: for "ab" the hash is 97*31+98 = 3105, and 3105 % 10
        // gives "5".
        int randomNum = 0;
        if (StringUtils.isNotBlank(name)) {
            int hashCode = name.hashCode();
            randomNum = hashCode < 0 ? 0-hashCode :hashCode;
        }
        // 由名字的哈希值得到头像索引
        return  ""+randomNum%10;
    }

    /**
     * 控制邀请按钮状态
     */
    public static void controlInvitation(@Nullable TextView btn_invitation) {
        // The count is the size of the shared selection, so the label only changes when this is
        // called again after an add or remove. With zero contacts the button is disabled and shows
        // the plain label without a number.
        int count = ContactCollection.getInstance().getContacts().size();
        if (count > 0) {
            btn_invitation.setEnabled(true);
            btn_invitation.setText(String.format(TangSdkApp.getAppContext().
                    getString(R.string.gnet_meeting_invitation_count), count));
        } else {
            btn_invitation.setEnabled(false);
            btn_invitation.setText(TangSdkApp.getAppContext().getString(R.string.gnet_meeting_invitation));
        }
    }


    /**
     * 根据随机数显示头像
     * @param randomAvator  索引
     * @param tv 背景View
     */
    public static void setHeadImage(String randomAvator, TextView tv) {
        // If the string does not parse, index stays 0. Index 0 and the default branch both use
        // gnet_contact_radom_10, so unparsable and out-of-range values get the same background as
        // index 0.
        int index = 0;
        try {
            index = Integer.valueOf(randomAvator);
        }catch(Exception e){

        }
        switch (index) {
            case 0:
                tv.setBackgroundResource(R.drawable.gnet_contact_radom_10);
                break;
            case 1:
                tv.setBackgroundResource(R.drawable.gnet_contact_radom_1);
                break;
            case 2:
                tv.setBackgroundResource(R.drawable.gnet_contact_radom_2);
                break;
            case 3:
                tv.setBackgroundResource(R.drawable.gnet_contact_radom_3);
                break;
            case 4:
                tv.setBackgroundResource(R.drawable.gnet_contact_radom_4);
                break;
            case 5:
                tv.setBackgroundResource(R.drawable.gnet_contact_radom_5);
                break;
            case 6:
                tv.setBackgroundResource(R.drawable.gnet_contact_radom_6);
                break;
            case 7:
                tv.setBackgroundResource(R.drawable.gnet_contact_radom_7);
                break;
            case 8:
                tv.setBackgroundResource(R.drawable.gnet_contact_radom_8);
                break;
            case 9:
                tv.setBackgroundResource(R.drawable.gnet_contact_radom_9);
                break;
            default:
                tv.setBackgroundResource(R.drawable.gnet_contact_radom_10);
                break;
        }
    }

    public static void showAlertDialog(Context mContext) {
        // The message is formatted with the PSTN scale from LoginContext, and the only button just
        // dismisses the dialog.
        new QsAlertDialog.Builder(mContext).
                setMessage(mContext.getString(R.string.gnet_no_vacancy_pstn_count,
                                    LoginContext.getInstance().getConfscalePSTN())).
                setPositiveButton(mContext.getString(R.string.gnet_alert_dialog_sure), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).create().show();
    }

    public static void scrollToBottom(final View scroll, final View inner) {
        // A Handler made without arguments is bound to the calling thread's Looper, so this must
        // be called from a thread that has one, normally the UI thread. Posting delays the work
        // until the current message has finished.
        Handler mHandler = new Handler();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (scroll == null || inner == null) {
                    return;
                }
                // 内层宽度超过外层的部分
                int offset = inner.getMeasuredWidth() - scroll.getWidth();
                // A negative offset means the inner view fits, and clamping it keeps the view at
                // the left edge. For example, an inner view of 500 px in a 320 px scroll view
                // scrolls to x = 180.
                if (offset < 0) {
                    offset = 0;
                }

                scroll.scrollTo(offset, 0);
            }
        });
    }
}
