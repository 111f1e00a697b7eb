/*
 * Shows the same choice as a mask fragment, with only the voice and phone buttons. Title settings
 * made before the view exists are kept in fields and applied in onCreateView only when
 * needUpdateTitle is true. Once the view exists, the title setters write to it directly. The show,
 * hide and enabled setters only record flags, which onCreateView reads each time it inflates the
 * layout. The direct restyling methods need the view to exist.
 */
package com.cydelix.tangmeeting.meeting.audio;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydelix.TangSdkApp;
import com.cydelix.tangmeeting.R;
import com.cydelix.tangmeeting.components.CircleIcon;
import com.cydelix.tangmeeting.components.MaskFragment;

public class AudioChooseFragment extends MaskFragment {

    private View mAudioVoipBtn;
    private View mAudioPstnBtn;
    private View voipWarnIcon;
    private TextView mTitle;
    private String titleText;
    private boolean isWarning;
    /**
     * Gates the stored title. Calling setTitleText before the view exists has no visible effect
     * unless setNeedUpdateTitle(true) is also called before onCreateView.
     */
    private boolean needUpdateTitle = false;
    private int titleTextColor;
    private int colorWarning;
    private int colorNormal;
    /**
     * These four flags are read only in onCreateView, so changing them while the view is showing
     * has no effect until the view is built again.
     */
    private boolean showVoipBtn = true;
    private boolean showPstnBtn = true;
    private boolean pstnEnabled = true;
    private boolean voipEnabled = true;
    private AudioChooseActionListener actionListener;

    public static AudioChooseFragment newInstance() {
        AudioChooseFragment fragment = new AudioChooseFragment();
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.gnet_fragment_audio_choose, container, false);
        View maskView = root.findViewById(R.id.mask_view);
        View contentView = root.findViewById(R.id.content_view);
        mAudioVoipBtn = root.findViewById(R.id.audio_choose_voip_btn);
        mAudioPstnBtn = root.findViewById(R.id.audio_choose_pstn_btn);
        mTitle = (TextView) root.findViewById(R.id.audio_choose_title);
        voipWarnIcon = root.findViewById(R.id.audio_choose_voip_disabled);
        mAudioVoipBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onVoipClicked();
                }
            }
        });
        mAudioPstnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onPstnClicked();
                }
            }
        });
        setMaskView(maskView);
        setContentView(contentView);
        setContentAnimateMode(1);
        // The colours are resolved here because they need the activity. Until this runs,
        // colorWarning and colorNormal hold 0, and the title colour setter writes to the view only
        // after mTitle is set here.
        colorWarning = ContextCompat.getColor(getActivity(), R.color.gnet_color_warning);
        colorNormal = ContextCompat.getColor(getActivity(), R.color.gnet_fontGray);
        // For example, setTitleText("x"), setTitleTextColorWarning(true) and
        // setNeedUpdateTitle(true) before creation give the title "x" in the warning colour.
        // Without the third call, the layout's own title is kept.
        if (needUpdateTitle) {
            mTitle.setText(titleText);
            mTitle.setTextColor(isWarning ? colorWarning : colorNormal);
        }
        // There is no branch that sets VISIBLE. A shown button comes from the freshly inflated
        // layout.
        if (!showPstnBtn) mAudioPstnBtn.setVisibility(View.GONE);
        if (!showVoipBtn) mAudioVoipBtn.setVisibility(View.GONE);
        // Both buttons are restyled from the flags on every creation. A direct setPstnBtnDisabled
        // call is therefore replaced by the flag's style when the view is rebuilt, unless
        // setPstnEnabled(false) was also called.
        if (pstnEnabled) setPstnBtnEnabled();
        else setPstnBtnDisabled();
        if (voipEnabled) setVoipBtnEnabled();
        else setVoipBtnDisabled();
        return root;
    }

    public void setActionListener(AudioChooseActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * The MaskFragment hook for mask taps, passed on to the listener.
     */
    @Override
    public void onMaskViewClicked() {
        if (actionListener != null) actionListener.onMaskViewClicked();
    }

    /**
     * Once the view exists, the text goes straight to mTitle and titleText is not updated. A
     * rebuilt view with needUpdateTitle set would show the earlier stored value.
     */
    public void setTitleText(String title) {
        if (mTitle == null) {
            titleText = title;
        } else {
            mTitle.setText(title);
        }
    }

    public void setTitleTextColorWarning(boolean isWarning) {
        if (mTitle == null) {
            this.isWarning = isWarning;
        } else {
            mTitle.setTextColor(isWarning ? colorWarning : colorNormal);
        }
    }

    public void setNeedUpdateTitle(boolean needUpdateTitle) {
        this.needUpdateTitle = needUpdateTitle;
    }

    /**
     * Needs onCreateView to have run, and child 0 of the phone button must be the CircleIcon and
     * child 1 the label, as in the dialog.
     */
    public void setPstnBtnDisabled() {
        CircleIcon circleIcon = (CircleIcon) ((RelativeLayout) mAudioPstnBtn).getChildAt(0);
        circleIcon.setBorderColor(ContextCompat.getColor(getActivity(), R.color.gnet_base_text_color_grey));
        circleIcon.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.gnet_select_audio_phone_disable));
        TextView textView = (TextView) ((RelativeLayout) mAudioPstnBtn).getChildAt(1);
        textView.setTextColor(ContextCompat.getColor(getActivity(), R.color.gnet_base_text_color_grey));
    }

    public void setPstnBtnEnabled() {
        CircleIcon circleIcon = (CircleIcon) ((RelativeLayout) mAudioPstnBtn).getChildAt(0);
        circleIcon.setBorderColor(ContextCompat.getColor(getActivity(), R.color.gnet_audio_type_pstn));
        circleIcon.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.gnet_select_audio_phone));
        TextView textView = (TextView) ((RelativeLayout) mAudioPstnBtn).getChildAt(1);
        textView.setTextColor(ContextCompat.getColor(getActivity(), R.color.gnet_text_title));
    }

    public void setVoipBtnDisabled() {
        voipWarnIcon.setVisibility(View.VISIBLE);
        TextView textView = (TextView) ((RelativeLayout) mAudioVoipBtn).getChildAt(2);
        textView.setText(TangSdkApp.getAppContext().getString(R.string.gnet_audio_voip_disabled));
        textView.setTextColor(ContextCompat.getColor(getActivity(), R.color.gnet_base_text_color_grey));
    }

    public void setVoipBtnEnabled() {
        voipWarnIcon.setVisibility(View.GONE);
        TextView textView = (TextView) ((RelativeLayout) mAudioVoipBtn).getChildAt(2);
        textView.setText(TangSdkApp.getAppContext().getString(R.string.gnet_meeting_audio_net_voice));
        textView.setTextColor(ContextCompat.getColor(getActivity(), R.color.gnet_text_title));
    }

    /**
     * Only records the flag. To restyle a view that is already showing, call setPstnBtnEnabled or
     * setPstnBtnDisabled.
     */
    public void setPstnEnabled(boolean enabled) {
        pstnEnabled = enabled;
    }

    public void setVoipEnabled(boolean enabled) {
        voipEnabled = enabled;
    }

    /**
     * Records the flag only. The button is hidden at the next onCreateView, and an existing view
     * is left unchanged.
     */
    public void hideVoipBtn() {
        showVoipBtn = false;
    }

    public void showVoipBtn() {
        showVoipBtn = true;
    }

    public void hidePstnBtn() {
        showPstnBtn = false;
    }

    public void showPstnBtn() {
        showPstnBtn = true;
    }

    /**
     * Unlike the dialog's listener, there is no callback for a no-audio choice or a back press.
     */
    public interface AudioChooseActionListener {
        void onVoipClicked();

        void onPstnClicked();

        void onMaskViewClicked();

    }
}
