/*
 * Shows a dialog that offers internet voice, phone or no audio, and forwards each of the three
 * buttons and the mask tap to one listener. A flag starts true and any of those four taps clears
 * it. When the window detaches while the flag is still set, the listener gets onBackPressed, so a
 * dismissal that follows no tap is reported as a back press. dismiss() first hides the content
 * with a close animation. The enable, disable, show and hide methods restyle views that onCreate
 * looks up, so they only work once the dialog has been created.
 */
package com.cydelix.tangmeeting.meeting.audio;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydelix.TangSdkApp;
import com.cydelix.net.utils.LogUtil;
import com.cydelix.tangmeeting.R;
import com.cydelix.tangmeeting.components.CircleIcon;

/**
 * PSTN弹出层
 */
public class AudioChooseDialog extends AlertDialog {

    private Context mContext;
    private View content_view;
    private View mask_view;
    private View mAudioVoipBtn;
    private View mAudioPstnBtn;
    private View mAudioNoneBtn;

    /**
     * Nothing sets this back to true, so after the first tap on this instance no later detach
     * reports a back press, even if the dialog is shown again.
     */
    private boolean dismissFromBackPress = true;
    private AudioChooseActionListener actionListener;

    public AudioChooseDialog(Context context) {
        super(context);
        mContext = context;
    }

    public AudioChooseDialog(Context context, int theme) {
        super(context, theme);
        mContext = context;
    }

    public void setActionListener(AudioChooseActionListener listener) {
        actionListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gnet_dialog_audio_choose);

        mAudioVoipBtn = findViewById(R.id.audio_choose_voip_btn);
        mAudioPstnBtn = findViewById(R.id.audio_choose_pstn_btn);
        mAudioNoneBtn = findViewById(R.id.audio_choose_none_btn);
        mask_view = findViewById(R.id.mask_view);
        content_view = findViewById(R.id.content_view);

        mAudioVoipBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cleared before the callback, so if the listener dismisses the dialog from here
                // the detach that follows is not also reported as a back press.
                dismissFromBackPress = false;
                if (actionListener != null) {
                    actionListener.onVoipClicked();
                }
            }
        });

        mAudioPstnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissFromBackPress = false;
                if (actionListener != null) {
                    actionListener.onPstnClicked();
                }
            }
        });

        mAudioNoneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissFromBackPress = false;
                if (actionListener != null) {
                    actionListener.onNoneClicked();
                }
            }
        });

        mask_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissFromBackPress = false;
                if (actionListener != null) {
                    actionListener.onMaskViewClicked();
                }
            }
        });

        // Touches outside the window do not cancel; taps on mask_view in the layout go to
        // onMaskViewClicked instead.
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void dismiss() {
        // Plays the close animation and hides the content before the window goes away.
        hideContentView();
        super.dismiss();
    }

    @Override
    public void onDetachedFromWindow() {
        // Runs on every detach, whatever the cause: cancel, the back key, or a dismiss() call with
        // no tap before it all pass while the flag is still true.
        if (dismissFromBackPress && actionListener != null) {
            LogUtil.i("AudioChooseDialog", "onDetachedFromWindow, from back press");
            actionListener.onBackPressed();
        }
        super.onDetachedFromWindow();
    }

    /**
     * Plays the open animation and shows the content, also after an earlier dismiss.
     */
    public void showContentView() {
        // content_view is looked up in onCreate, so this needs the dialog to have been created;
        // the check only skips the work when the constructor got a null context.
        if (mContext != null) {
            content_view.startAnimation(
                    AnimationUtils.loadAnimation(mContext, R.anim.gnet_user_list_func_open));
            content_view.setVisibility(View.VISIBLE);
        }
    }

    private void hideContentView() {
        // Skipped when the content is already hidden, so a second dismiss does not replay the
        // close animation.
        if (mContext != null && content_view.getVisibility() != View.GONE) {
            // The animation starts before the view is set to GONE, so the close animation is the
            // last thing drawn for the content.
            content_view.startAnimation(
                    AnimationUtils.loadAnimation(mContext, R.anim.gnet_user_list_func_close));
            content_view.setVisibility(View.GONE);
        }
    }


    /**
     * Relies on the layout order inside the phone button: child 0 must be the CircleIcon and child
     * 1 the label. Call only after onCreate.
     */
    public void setPstnBtnDisabled() {
        CircleIcon circleIcon = (CircleIcon) ((RelativeLayout) mAudioPstnBtn).getChildAt(0);
        circleIcon.setBorderColor(ContextCompat.getColor(mContext, R.color.gnet_base_text_color_grey));
        circleIcon.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.gnet_select_audio_phone_disable));
        TextView textView = (TextView) ((RelativeLayout) mAudioPstnBtn).getChildAt(1);
        textView.setTextColor(ContextCompat.getColor(mContext, R.color.gnet_base_text_color_grey));
    }

    /**
     * Reverses setPstnBtnDisabled. It puts back the phone border colour, icon and label colour,
     * and needs the same child order.
     */
    public void setPstnBtnEnabled() {
        CircleIcon circleIcon = (CircleIcon) ((RelativeLayout) mAudioPstnBtn).getChildAt(0);
        circleIcon.setBorderColor(ContextCompat.getColor(mContext, R.color.gnet_audio_type_pstn));
        circleIcon.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.gnet_select_audio_phone));
        TextView textView = (TextView) ((RelativeLayout) mAudioPstnBtn).getChildAt(1);
        textView.setTextColor(ContextCompat.getColor(mContext, R.color.gnet_text_title));
    }

    /**
     * Child 2 of the voice button must be the label TextView. The warning icon is found by id at
     * each call rather than kept in a field. The label string comes from the application context,
     * while the colours come from mContext.
     */
    public void setVoipBtnDisabled() {
        findViewById(R.id.audio_choose_voip_disabled).setVisibility(View.VISIBLE);
        TextView textView = (TextView) ((RelativeLayout) mAudioVoipBtn).getChildAt(2);
        textView.setText(TangSdkApp.getAppContext().getString(R.string.gnet_audio_voip_disabled));
        textView.setTextColor(ContextCompat.getColor(mContext, R.color.gnet_base_text_color_grey));
    }

    /**
     * Reverses setVoipBtnDisabled. It hides the warning icon and restores the normal label text
     * and colour.
     */
    public void setVoipBtnEnabled() {
        findViewById(R.id.audio_choose_voip_disabled).setVisibility(View.GONE);
        TextView textView = (TextView) ((RelativeLayout) mAudioVoipBtn).getChildAt(2);
        textView.setText(TangSdkApp.getAppContext().getString(R.string.gnet_meeting_audio_net_voice));
        textView.setTextColor(ContextCompat.getColor(mContext, R.color.gnet_text_title));
    }

    /**
     * Only visibility changes. The click listener stays attached, so showVoipBtn brings the button
     * back working.
     */
    public void hideVoipBtn() {
        mAudioVoipBtn.setVisibility(View.GONE);
    }

    public void showVoipBtn() {
        mAudioVoipBtn.setVisibility(View.VISIBLE);
    }

    public void hidePstnBtn() {
        mAudioPstnBtn.setVisibility(View.GONE);
    }

    public void showPstnBtn() {
        mAudioPstnBtn.setVisibility(View.VISIBLE);
    }

    /**
     * onBackPressed comes from onDetachedFromWindow and not from a key handler, so it fires for
     * any detach that follows no tap.
     */
    public interface AudioChooseActionListener {
        void onVoipClicked();
        void onPstnClicked();
        void onMaskViewClicked();
        void onNoneClicked();
        void onBackPressed();
    }
}
