/*
 * A popup for switching the phone number used. showMenu reads three slots from the array:
 * phones[0], the scan-code number in phones[1] and the voucher number in phones[2]. The non-empty
 * slots are collected in order, and their count decides what goes into the first two items. The
 * third item and the title are set on every call. The array is kept for getPhones, and mode only
 * changes the wording when a single number other than phones[0] is present.
 */
package com.cydelix.tangmeeting.meeting.menu;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.cydelix.TangSdkApp;
import com.cydelix.tangmeeting.R;
import com.cydelix.tangmeeting.components.PopupMenu;

import java.util.ArrayList;
import java.util.List;

public class PhoneExchangePopupMenu extends PopupMenu implements View.OnClickListener {
    private String[] phones;

    public static int MODE_ONLINE = 1;
    public static int MODE_MEETING = 2;
    /**
     * Defaults to meeting mode until setMode is called.
     */
    private int mode = MODE_MEETING;

    public PhoneExchangePopupMenu(Context context) {
        super(context);
    }

    public PhoneExchangePopupMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public String[] getPhones(){
        return phones;
    }

    /**
     * The array must hold at least three entries; a shorter array throws
     * ArrayIndexOutOfBoundsException.
     */
    public void showMenu(final String[] phones) {
        List<String> phonesResult = new ArrayList<>();
        this.phones = phones;
        final String phoneNum = phones[0];
        String scancodePhone = phones[1];
        String voucherPhone = phones[2];
        if (!TextUtils.isEmpty(phoneNum)) {
            phonesResult.add(phoneNum);
        }
        if (!TextUtils.isEmpty(scancodePhone)) {
            phonesResult.add(scancodePhone);
        }
        if (!TextUtils.isEmpty(voucherPhone)) {
            phonesResult.add(voucherPhone);
        }
        int length = phonesResult.size();

        // Both items are hidden first so that items from an earlier call do not stay visible when
        // fewer numbers are present now.
        hideMenuFirstItem();
        hideMenuSecondItem();
        if (length == 1) {
            showMenuFirstItem();
            if (!TextUtils.isEmpty(phoneNum)){
                setMenuItem1Text(String.format(getString(R.string.gnet_meeting_phone),phoneNum));
            }else {
                // Alone, the scan-code or voucher number gets the "recent" wording only in online
                // mode; in meeting mode it shows as bare text.
                if (mode == MODE_ONLINE) {
                    setMenuItem1Text(String.format(getString(R.string.gnet_phone_number_recent), phonesResult.get(0)));
                }else {
                    setMenuItem1Text(phonesResult.get(0));
                }
            }
        } else if (length == 2) {
            showMenuFirstItem();
            if (!TextUtils.isEmpty(phoneNum)){
                setMenuItem1Text(String.format(getString(R.string.gnet_meeting_phone), phoneNum));
            }else {
                setMenuItem1Text(phonesResult.get(0));
            }

            // With two numbers, the second item is shown only if it differs from phones[0]. For
            // example, {"A","A",""} gives [A, A], so the second item stays hidden. {"","B","C"}
            // gives a bare "B" first and "C" second.
            if (!TextUtils.equals(phoneNum,phonesResult.get(1))) {
                showMenuSecondtem();
                setMenuItem2Text(phonesResult.get(1));
            }
        } else if (length == 3) {
            showMenuFirstItem();
            // A count of three means every slot is non-empty, so index 0 is phones[0]. The second
            // item prefers phones[2], falls back to phones[1] when phones[2] duplicates phones[0],
            // and stays hidden when both duplicate it.
            setMenuItem1Text(String.format(getString(R.string.gnet_meeting_phone), phonesResult.get(0)));
            if (!TextUtils.equals(phoneNum,phonesResult.get(2))){
                showMenuSecondtem();
                setMenuItem2Text(phonesResult.get(2));
            }else {
                if (!TextUtils.equals(phoneNum,phonesResult.get(1))){
                    showMenuSecondtem();
                    setMenuItem2Text(phonesResult.get(1));
                }
            }
        }

        // Set regardless of the count, so with no non-empty numbers only this item's text and the
        // title are filled.
        setMenuItem3Text(getString(R.string.gnet_meeting_call_other_phone));
        setMenuTitleText(getString(R.string.gnet_meeting_change_phone));
        show();
    }

    private String getString(int resId) {
        return TangSdkApp.getAppContext().getString(resId);
    }

}
