/*
 * A dismissible banner that shows one of two tips, the hide-attendee tip or the mute tip. Each tip
 * has a slot in two parallel arrays, a flag and a text, indexed by the type constants. Every show
 * or hide call updates its slot and then calls updateVisibility, which picks what to display and
 * remembers it in currentShowType. The close button uses that remembered type to clear the visible
 * tip and tell the listener which type was closed.
 */
package com.cydelix.tangmeeting.meeting.list;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydelix.tangmeeting.R;

public class UserListTip extends LinearLayout {
    public static final int TYPE_HIDE = -1;
    public static final int TYPE_HIDE_ATTENDEE = 0;
    public static final int TYPE_MUTE = 1;
    private View mCloseBtn;
    private TextView mTextView;

    private int currentShowType = TYPE_HIDE;

    /**
     * Slot 0 is TYPE_HIDE_ATTENDEE and slot 1 is TYPE_MUTE; TYPE_HIDE (-1) marks "nothing shown"
     * and is never used as an index.
     */
    private Boolean[] flags = new Boolean[]{false, false};
    private String[] tipTexts = new String[]{"", ""};

    private OnTipClosedListener onTipClosedListener ;


    public UserListTip(Context context) {
        this(context, null);
    }

    public UserListTip(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public UserListTip(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);

    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.gnet_layout_userlist_tip, this);
        mTextView = (TextView) findViewById(R.id.gnet_user_list_tip_txt);
        mCloseBtn = findViewById(R.id.gnet_user_list_tip_close);

        assert tipTexts.length == flags.length;
        mCloseBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (currentShowType) {
                    case TYPE_HIDE_ATTENDEE:
                        hideHideAttendeeTip();
                        // The listener is called without a null check, so setOnTipClosedListener
                        // must be called before the close button can be tapped while a tip is
                        // showing.
                        onTipClosedListener.onTipClosed(TYPE_HIDE_ATTENDEE);
                        break;
                    case TYPE_MUTE:
                        hideMuteTip();
                        onTipClosedListener.onTipClosed(TYPE_MUTE);
                        break;

                }
            }
        });
    }

    public void setOnTipClosedListener(OnTipClosedListener listener) {
        onTipClosedListener = listener;
    }

    public void showMuteTip(String msg) {
        // A mute tip is refused while the hide-attendee tip is flagged, but a mute tip that is
        // already flagged stays flagged when the hide-attendee tip is shown later.
        if (!flags[TYPE_HIDE_ATTENDEE]) {
            tipTexts[TYPE_MUTE] = msg;
            flags[TYPE_MUTE] = true;
            updateVisibility();
        }
    }

    public void hideMuteTip() {
        flags[TYPE_MUTE] = false;
        tipTexts[TYPE_MUTE] = "";
        updateVisibility();
    }

    public void showHideAttendeeTip(String msg) {
        tipTexts[TYPE_HIDE_ATTENDEE] = msg;
        flags[TYPE_HIDE_ATTENDEE] = true;
        updateVisibility();
    }

    public void hideHideAttendeeTip() {
        tipTexts[TYPE_HIDE_ATTENDEE] = "";
        flags[TYPE_HIDE_ATTENDEE] = false;
        updateVisibility();
    }


    private void updateVisibility() {
        String txt = "";
        int index = TYPE_HIDE;
        // The last flagged slot wins, so with both flags set the mute tip (index 1) is shown. If
        // that slot's text is empty, the view hides even when slot 0 has text.
        for (int i = 0; i < flags.length; i++) {
            if (flags[i]) {
                txt = tipTexts[i];
                index = i;

            }
        }
        // When nothing is flagged, txt stays empty and the view goes GONE with currentShowType
        // reset to TYPE_HIDE, so a close tap then does nothing.
        if (!TextUtils.isEmpty(txt)) {
            mTextView.setText(txt);
            currentShowType = index;
            setVisibility(View.VISIBLE);
        } else {
            currentShowType = TYPE_HIDE;
            setVisibility(View.GONE);
        }
    }

    /**
     * Any type other than the two tip constants, TYPE_HIDE included, is ignored here and in
     * hideTip.
     */
    public void showTip(String msg, int type) {
        if (type == TYPE_HIDE_ATTENDEE) {
            showHideAttendeeTip(msg);
        } else if (type == TYPE_MUTE) {
            showMuteTip(msg);
        }
    }

    public void hideTip(int type) {
        if (type == TYPE_HIDE_ATTENDEE) {
            hideHideAttendeeTip();
        } else if (type == TYPE_MUTE) {
            hideMuteTip();
        }
    }


    public interface OnTipClosedListener {

        void onTipClosed(int type);
    }
}
