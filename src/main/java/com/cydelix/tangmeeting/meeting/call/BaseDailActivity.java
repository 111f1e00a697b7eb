/*
 * Implements the dial pad screen that its subclasses share. The digit, '#' and ',' keys and the
 * paste popup append to the hidden entry view tv_dailing. Its text watcher copies that text into
 * tv_dailing_text and shows or hides the delete key. The toolbar title holds the country code: it
 * is loaded from shared preferences or the command line at startup, replaced when the area-code
 * picker returns, and prefixed to the typed digits by getPhoneNumber. Subclasses hook in through
 * keepScreenOn, afterInitView and onDailBtnClick. Subscriber methods close the screen on
 * meeting-end events.
 */
package com.cydelix.tangmeeting.meeting.call;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cydelix.TangSdkApp;
import com.cydelix.core.base.BaseToolbarActivity;
import com.cydelix.net.utils.LogUtil;
import com.cydelix.reference.skin.manager.utils.SkinResourcesUtils;
import com.cydelix.tangmeeting.R;
import com.cydelix.tangmeeting.components.EndMeetingDialog;
import com.cydelix.tangmeeting.invitation.areacode.AreaCodeActivity;
import com.cydelix.tangmeeting.invitation.areacode.SortModel;
import com.cydelix.tangmeeting.rxbus.event.EndMeetingEvent;
import com.cydelix.tangmeeting.rxbus.event.FinishMeetingEvent;
import com.cydelix.tangmeeting.util.SharedUtils;
import com.cydelix.tangmeeting.util.SystemUtils;
import com.cydelix.tangmeeting.util.Util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BaseDailActivity extends BaseToolbarActivity implements View.OnClickListener {
    /**
     * Request code for the area-code picker; onActivityResult only acts on results carrying this
     * code.
     */
    private static final int REQUSET_AREA_CODE = 1;
    /**
     * Delete key; it stays INVISIBLE while the number is empty so that it keeps its layout space.
     */
    private ImageView image_del;

    @Override
    protected int getContentLayoutID() {
        return R.layout.gnet_activity_phone_call;
    }

    @SuppressWarnings("all")
    @Override
    protected void initViewsAndEvents() {
        // The subclass answer is read once, before any view is bound, so changing it later has no
        // effect.
        if (keepScreenOn()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        // titleTv must be bound here, before initCountryCode and setTitleTv write to it.
        titleTv = (TextView) findViewById(R.id.appbar_title);
        tv_dailing = (TextView) findViewById(R.id.tv_dailing);
        tv_dailing_text = (TextView) findViewById(R.id.tv_dailing_text);
        ImageView image_dailing = (ImageView) findViewById(R.id.image_dailing);
        image_del = (ImageView) findViewById(R.id.image_del);
        //拨号键盘事件
        TextView tv_num1 = (TextView) findViewById(R.id.tv_num1);
        TextView tv_num2 = (TextView) findViewById(R.id.tv_num2);
        TextView tv_num3 = (TextView) findViewById(R.id.tv_num3);
        TextView tv_num4 = (TextView) findViewById(R.id.tv_num4);
        TextView tv_num5 = (TextView) findViewById(R.id.tv_num5);
        TextView tv_num6 = (TextView) findViewById(R.id.tv_num6);
        TextView tv_num7 = (TextView) findViewById(R.id.tv_num7);
        TextView tv_num8 = (TextView) findViewById(R.id.tv_num8);
        TextView tv_num9 = (TextView) findViewById(R.id.tv_num9);
        TextView tv_num_p1 = (TextView) findViewById(R.id.tv_num_p1);
        TextView tv_dot = (TextView) findViewById(R.id.tv_num_dot);
        TextView tv_num0 = (TextView) findViewById(R.id.tv_num0);

        tv_num1.setOnClickListener(this);
        tv_num2.setOnClickListener(this);
        tv_num3.setOnClickListener(this);
        tv_num4.setOnClickListener(this);
        tv_num5.setOnClickListener(this);
        tv_num6.setOnClickListener(this);
        tv_num7.setOnClickListener(this);
        tv_num8.setOnClickListener(this);
        tv_num9.setOnClickListener(this);
        tv_num_p1.setOnClickListener(this);
        tv_dot.setOnClickListener(this);
        tv_num0.setOnClickListener(this);
        // Removes only the last character, for example "1234" becomes "123"; empty text is left
        // untouched.
        image_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = tv_dailing.getText().toString();
                int length = text.length();
                if (length > 0) {
                    tv_dailing.setText(text.substring(0, length - 1));
                }
            }
        });
        // Returning false leaves the press unconsumed, so the click handler can still run on
        // release; it then finds empty text and does nothing.
        image_del.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                tv_dailing.setText("");
                return false;
            }
        });
        image_dailing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDailBtnClick();
            }
        });

        // Only onTextChanged does work, and it reads the view's full text rather than the changed
        // span. Non-empty text hides the entry view and mirrors the text into tv_dailing_text;
        // empty text restores the entry view.
        tv_dailing.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(tv_dailing.getText().toString())) {
                    tv_dailing.setVisibility(View.GONE);
                    tv_dailing_text.setVisibility(View.VISIBLE);
                    image_del.setVisibility(View.VISIBLE);
                    tv_dailing_text.setText(tv_dailing.getText().toString());
                } else {
                    tv_dailing.setVisibility(View.VISIBLE);
                    tv_dailing_text.setVisibility(View.GONE);
                    image_del.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Both number views share this listener, so tapping the area offers a paste whether or not
        // a number is shown.
        View.OnClickListener txtClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPasteTip(v);
            }
        };
        tv_dailing_text.setOnClickListener(txtClickListener);
        tv_dailing.setOnClickListener(txtClickListener);

        // Tapping the country code opens the picker; the chosen code comes back through
        // onActivityResult.
        titleTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BaseDailActivity.this, AreaCodeActivity.class);
                startActivityForResult(intent, REQUSET_AREA_CODE);
            }
        });
        // setCompoundDrawables draws nothing without bounds, so the arrow is sized to its minimum
        // width and height first.
        Drawable rightDrawable = SkinResourcesUtils.getDrawable(R.drawable.gnet_arrow_down);
        rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(),
                rightDrawable.getMinimumHeight());
        titleTv.setCompoundDrawables(null, null, rightDrawable, null); //设置右图标
        titleTv.setCompoundDrawablePadding(10);
        // afterInitView runs last, so subclasses see every listener wired and the country code
        // already shown.
        initCountryCode();
        afterInitView();
    }

    /**
     * A code saved by an earlier pick takes priority over the command-line default. If both are
     * empty, setTitleTv ignores them and the title keeps its layout text.
     */
    private void initCountryCode(){
        String userCountryCode = (String) SharedUtils.get("gnet_country_code", "");
        if (TextUtils.isEmpty(userCountryCode)){
            setTitleTv(TangSdkApp.getmCmdLine().getCallCountryCode());
        }else {
            setTitleTv(userCountryCode);
        }
    }

    /**
     * 拨打电话按钮点击事件，子类实现
     */
    protected void onDailBtnClick() {
        // 子类实现。
    }

    /**
     * 初始化View后的操作，子类实现。
     */
    protected void afterInitView() {
        // 子类实现。
    }

    /**
     * 是否保持屏幕常亮，子类实现。
     *
     * @return 是否常亮
     */
    protected boolean keepScreenOn() {
        // 子类重写并返回true。
        return false;
    }

    /**
     * Returns the raw typed text without a country code, or "" if the views are not yet bound.
     */
    protected String getCurrentPhoneText() {
        return tv_dailing != null ? tv_dailing.getText().toString() : "";
    }

    /**
     * tv_dailing is the source of truth for the number; tv_dailing_text only mirrors it for
     * display.
     */
    private TextView tv_dailing;
    private TextView tv_dailing_text;

    private TextView titleTv;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful pick with data changes anything, and an empty code is neither shown
        // nor saved, so the previous choice survives.
        if (requestCode == REQUSET_AREA_CODE && resultCode == RESULT_OK) {
            if (data != null) {
                SortModel model = (SortModel) data.getSerializableExtra("AREA_CODE_SORT_MODEL");
                setTitleTv(model.getCode());
                if (!TextUtils.isEmpty(model.getCode())){
                    SharedUtils.put("gnet_country_code", model.getCode());
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected int getMode() {
        return 2;
    }

    /**
     * Maps the key's view id to one character and appends it, for example "12" plus tv_num_p1
     * gives "12#" and tv_num_dot appends ",". Any other id rewrites the same text, which still
     * fires the watcher.
     */
    @Override
    public void onClick(View v) {
        int i = v.getId();
        String newText = tv_dailing.getText().toString();
        if (i == R.id.tv_num0) {
            newText = newText + "0";
        } else if (i == R.id.tv_num1) {
            newText = newText + "1";
        } else if (i == R.id.tv_num2) {
            newText = newText + "2";
        } else if (i == R.id.tv_num3) {
            newText = newText + "3";
        } else if (i == R.id.tv_num4) {
            newText = newText + "4";
        } else if (i == R.id.tv_num5) {
            newText = newText + "5";
        } else if (i == R.id.tv_num6) {
            newText = newText + "6";
        } else if (i == R.id.tv_num7) {
            newText = newText + "7";
        } else if (i == R.id.tv_num8) {
            newText = newText + "8";
        } else if (i == R.id.tv_num9) {
            newText = newText + "9";
        } else if (i == R.id.tv_num_p1) {
            newText = newText + "#";
        } else if (i == R.id.tv_num_dot) {
            newText = newText + ",";
        }
        tv_dailing.setText(newText);
    }

    /**
     * 显示结束会议提示框
     *
     * @param event 结束会议时提示的信息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void endMeeting(EndMeetingEvent event) {
        // Null events are ignored; the message is shown through the shared EndMeetingDialog
        // instance.
        if (event != null)
            EndMeetingDialog.getInstance().showDialog(this, event.getMessage());
    }


    /**
     * 会议结束时关闭当前界面
     *
     * @param event 会议结束事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void finishMeeting(FinishMeetingEvent event) {
        if (event != null)
            finish();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The subscribers above receive events only while registered; this drops the registration
        // when the screen is destroyed.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected boolean isBindEventBusHere() {
        return true;
    }

    /**
     * Empty codes leave the title unchanged. "+86" or "86" on a Chinese-language system shows the
     * localized China label instead, which getPhoneNumber maps back to "+86"; on other systems the
     * code text is shown as is.
     */
    private void setTitleTv(String code){
        if (!TextUtils.isEmpty(code)){
            if (TextUtils.equals("+86", code)
                    || TextUtils.equals("86", code)){
                if (SystemUtils.isZh(TangSdkApp.getAppContext())){
                    titleTv.setText(getString(R.string.gnet_china));
                }else {
                    titleTv.setText(code);
                }
            }else {
                titleTv.setText(code);
            }
        }
    }

    /**
     * Reads the country code back from the title text. If the title is the China label, the result
     * is "+86" plus the stripped number. Otherwise a stripped number already starting with "00" is
     * returned unchanged, and any other is prefixed with the title. For example, title "+1" and
     * stripped "5551234" give "+15551234".
     */
    protected String getPhoneNumber(String phone){
        String removedPrefix = Util.removeLongNumberPrefix(phone);
        String areaCode = titleTv.getText().toString();
        String number;
        if (TextUtils.equals(getString(R.string.gnet_china), areaCode)){
            number = "+86" + removedPrefix;
        }else {
            if (!removedPrefix.startsWith("00")){
                number = areaCode + removedPrefix;
            }else {
                number = removedPrefix;
            }
        }
        return number;
    }

    /**
     * Shows nothing unless the clipboard yields digits or '#'. The full-width popup is set to
     * focusable and outside-touchable with a background drawable, because dismissal by an outside
     * touch depends on a background on older platform versions.
     */
    private void showPasteTip(View anchor) {
        final String pasteText = getPasteContent();
        if (!TextUtils.isEmpty(pasteText)) {
            final View pasteTip = LayoutInflater.from(this).inflate(R.layout.gnet_layout_paste_tip, null);
            final PopupWindow popupWindow = new PopupWindow(pasteTip, WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT, true);
            TextView btnPaste = (TextView) pasteTip.findViewById(R.id.gnet_paste_tip_txt);
            btnPaste.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Pasting appends to the current number instead of replacing it.
                    pasteNumber(pasteText);
                    popupWindow.dismiss();
                }
            });
            popupWindow.setTouchable(true);
            //设置点击窗口外边窗口消失
            popupWindow.setOutsideTouchable(true);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setFocusable(true);
            popupWindow.showAsDropDown(anchor);
        }
    }

    /**
     * Takes the text of the first clipboard item and deletes every character other than digits and
     * '#'. For example, "Tel: +86 (10) 1234-5678" becomes "861012345678". Non-text or empty clips
     * give "".
     */
    private String getPasteContent() {
        String pasteText = "";
        ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = cmb.getPrimaryClip();
        if (clipData != null && clipData.getItemCount() > 0) {
            CharSequence cs = cmb.getPrimaryClip().getItemAt(0).getText();
            if (null != cs) {
                String text = cs.toString();
                String regEx = "[^0-9#]";
                Pattern p = Pattern.compile(regEx);
                Matcher m = p.matcher(text);
                pasteText = m.replaceAll("").trim();
                LogUtil.i("PhoneCallActivity", "--> paste text: " + pasteText);
            }
        }
        return pasteText;
    }

    /**
     * Appending through setText fires the watcher, so the display view and delete key update.
     */
    private void pasteNumber(String pasteText) {
        tv_dailing.setText(tv_dailing.getText().toString() + pasteText);
    }
}
