/*
 * Chat input bar that inflates the gnet_chat_footer layout into itself and switches the user
 * between typing in chatMsgTV with the soft keyboard and picking from a smiley panel inside a
 * bottom layout. The smiley panel, bottom layout and activity come from outside through setters
 * and are used without null checks, so setActivity, setSmileyPanel and setBottomLayout must run
 * before initListener wires the clicks and touches. Each click is routed through onClick by view
 * id; sending trims the text, cuts it to 1000 characters and HTML-escapes it before handing it to
 * the OnMessageSendListener.
 */
package com.cydelix.tangmeeting.chat;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.cydelix.reference.skin.manager.loader.SkinManager;
import com.cydelix.tangmeeting.R;

public class ChatActionBar extends LinearLayout implements View.OnClickListener{

    private static final String TAG = "ChatActionBar";
    /**
     * Checked wherever smileyBtn is made visible again, so after showSmileyBtn(false) no reset or
     * panel switch brings the button back.
     */
    private boolean showSmiley = true; //是否显示 表情按钮
    private boolean showVoice = true; //是否显示 语音直播按钮
    private boolean showSwitchInput = true; //是否显示 文本切换右边按钮（textSwitchBtn）
    private Context context;
    private Activity mActivity;

    /**
     * Not part of the inflated layout; it is supplied through setBottomLayout and shown only while
     * the smiley panel is open.
     */
    View bottomLayout;
    SmileyPanel smileyPanel;
    View chatTextArea;
    Button smileyBtn;
    Button sendMsgBtn;

    Button textSwitchBtn;  //语音和文本相互切换的 按钮（未改变输入方式之前的）
    Button textSwitchLeftBtn;//语音和文本相互切换的 按钮（改变了输入方式之后的）
    Button textSwitchLeftLeftBtn;
    private EditText chatMsgTV; //聊天文本框

    private OnMessageSendListener msgSender;

    public ChatActionBar(Context context) {
        this(context, null);
    }

    public ChatActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Attaching to this LinearLayout is what lets init find the buttons with findViewById, so
        // init must follow the inflate.
        LayoutInflater.from(context).inflate(R.layout.gnet_chat_footer, this, true);
        init();
    }

    public ChatActionBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    private void init() {
        textSwitchBtn = (Button) findViewById(R.id.chat_keyboard_btn);
        textSwitchLeftBtn = (Button) findViewById(R.id.chat_keyboard_btn_left);
        textSwitchLeftLeftBtn = (Button) findViewById(R.id.chat_keyboard_btn_left_left);
        sendMsgBtn = (Button) findViewById(R.id.common_send_btn);
        smileyBtn = (Button) findViewById(R.id.chat_smiley_btn);
        chatTextArea = findViewById(R.id.chat_text_area);
        chatMsgTV = (EditText) findViewById(R.id.chat_text_tv);
    }

    /**
     * Registers this bar as the click handler of the five buttons and adds the text watcher to
     * chatMsgTV; msgSender may be null, in which case send clicks do nothing.
     */
    public void initListener(OnMessageSendListener listener) {
        msgSender = listener;
        sendMsgBtn.setOnClickListener(this);
        textSwitchBtn.setOnClickListener(this);
        textSwitchLeftBtn.setOnClickListener(this);
        textSwitchLeftLeftBtn.setOnClickListener(this);
        smileyBtn.setOnClickListener(this);
        chatMsgTV.addTextChangedListener(msgWatcher);

        // Fires for every touch event on the text field, down and up alike, collapsing the smiley
        // panel and restoring the keyboard-mode buttons.
        chatMsgTV.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideBottomLayout();
                resetBtn();
                v.requestFocusFromTouch();
                updateVoipSwitchView();
                textSwitchBtn.setVisibility(View.GONE);
                textSwitchLeftBtn.setVisibility(View.GONE);
                if (showSmiley) {
                    smileyBtn.setVisibility(View.VISIBLE);
                }
                // Returning false leaves the event to the EditText itself, so cursor placement and
                // its normal focus handling still happen.
                return false;
            }
        });
    }

    public SmileyPanel getSmileyPanel() {
        return smileyPanel;
    }

    /**
     * Must be set before any keyboard show or hide, since both read the window and the current
     * focus from this activity.
     */
    public void setActivity(Activity acitity) {
        mActivity = acitity;
    }

    public void setSmileyPanel(SmileyPanel smileyPanel) {
        this.smileyPanel = smileyPanel;
        // Hands the panel this bar's own text field; the panel argument must not be null.
        this.smileyPanel.setChatMsgTV(chatMsgTV);
    }

    public View getBottomLayout() {
        return bottomLayout;
    }

    public void setBottomLayout(View bottomLayout) {
        this.bottomLayout = bottomLayout;
    }

    /**
     * 输入法管理器
     */
    private InputMethodManager imm;

    @Override
    public void onClick(View v) {
        int id = v.getId();
        /**
         * 点击发送按钮，发送文字消息
         */
        if (id == R.id.common_send_btn) {//点击发送消息
            String vtContent = chatMsgTV.getText().toString();//消息需要做HTML转义
            // Whitespace-only input sends nothing; the field is not cleared here in either case.
            if (!TextUtils.isEmpty(vtContent.trim())) {
                // The cut happens before trimming, so leading spaces count: five spaces followed
                // by 1200 letters keep 1000 characters, and trimming then leaves 995.
                if (vtContent.length() > 1000){
                    vtContent = vtContent.substring(0,1000);
                }

                String sendMessage = StringEscapeUtil.escapeHtml(vtContent.trim());
                if (msgSender != null) {
                    msgSender.onMessageSend(sendMessage);
                }
            }
        }
        /**
         * 点击文本框之后，键盘弹出
         */
        else if (id == R.id.chat_text_tv) {
            hideBottomLayout();
            if (showSmiley) {
                smileyBtn.setVisibility(View.VISIBLE);
            }
            textSwitchBtn.setVisibility(View.GONE);
            textSwitchLeftBtn.setVisibility(View.GONE);

        } 
        /**
         * 点击键盘之后，弹出键盘
         */
        else if (id == R.id.chat_keyboard_btn) {
            // Returns from smiley mode to typing: shows the text area, raises the keyboard, then
            // hides textSwitchBtn again if the field already holds text.
            showChatTextArea();
            showInputMethodPanel();
            updateVoipSwitchView();

        } 
        else if (id == R.id.chat_keyboard_btn_left) {
            showChatTextArea();
            showInputMethodPanel();
            if (showSmiley) {
                smileyBtn.setVisibility(View.VISIBLE);
            }

        } 
        else if (id == R.id.chat_keyboard_btn_left_left) {
            showChatTextArea();
            showInputMethodPanel();

        }
        /**
         * 点击表情按钮
         */
        else if (id == R.id.chat_smiley_btn) {//弹表情面板
            showSmileyPanel();
        }
    }

    /**
     * 强制收起键盘
     */
    public void hideInputMethodPanel() {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Nothing happens when no view in the activity has focus, because there is then no window
        // token to hide the keyboard from.
        if (imm != null && mActivity.getCurrentFocus() != null){
            imm.hideSoftInputFromWindow(mActivity.getCurrentFocus().getWindowToken(), 0);
        }
    }


    /**
     * 弹出键盘
     */
    private void showInputMethodPanel() {
        // Runs once: on first use it also makes the keyboard stay visible and the window resize
        // around it; later calls only refocus and show.
        if (imm == null) {
            imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            // 键盘始终可见，并调整窗口大小
            mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
                    | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            chatMsgTV.setFocusableInTouchMode(true);
        }
        // 获取焦点唤起键盘
        chatMsgTV.requestFocus();
        // SHOW_IMPLICIT is a request the system may ignore; focus is taken first so the keyboard
        // has a target view.
        imm.showSoftInput(chatMsgTV, InputMethodManager.SHOW_IMPLICIT);
    }


    /**
     * 隐藏下方面板和表情面板
     */
    private void hideBottomLayout() {
        bottomLayout.setVisibility(View.GONE);
        smileyPanel.hidden();
        // Called after hidden() so the button background is chosen from the panel's new
        // visibility.
        updateSmileyBtnBg();
    }
    
    public void showSmileyBtn(boolean show) {
        smileyBtn.setVisibility(show ? View.VISIBLE : View.GONE);
        showSmiley = show;
    }

    public void showVoiceBtn(boolean show){
        showVoice = show;

    }

    public void showSwitchInputBtn(boolean show) {
        textSwitchBtn.setVisibility(show ? View.VISIBLE : View.GONE);
        showSwitchInput = show;
    }

    public void showSwitchLeftBtn(boolean show) {
        textSwitchLeftBtn.setVisibility(show ? View.VISIBLE : View.GONE);
        textSwitchLeftLeftBtn.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * 显示聊天框
     */
    public void showChatTextArea() {
        // Leaves the keyboard alone; the onClick branches call showInputMethodPanel right after
        // it.
        chatTextArea.setVisibility(View.VISIBLE);
        textSwitchBtn.setVisibility(View.GONE);
        textSwitchLeftBtn.setVisibility(View.GONE);
        textSwitchLeftLeftBtn.setVisibility(View.GONE);
        if (showSmiley) {
            smileyBtn.setVisibility(View.VISIBLE);
        }
        smileyPanel.hidden();
        bottomLayout.setVisibility(View.GONE);
    }


    /**
     * Gives the same button state as showChatTextArea, but without touching the text area, smiley
     * panel or bottom layout.
     */
    public void resetBtn() {
        textSwitchBtn.setVisibility(View.GONE);
        textSwitchLeftBtn.setVisibility(View.GONE);
        textSwitchLeftLeftBtn.setVisibility(View.GONE);

        if (showSmiley) {
            smileyBtn.setVisibility(View.VISIBLE);
        }
        //键盘上方左右两边按钮的显示逻辑
        updateVoipSwitchView();
    }

    /**
     * 展开表情面板
     */
    private void showSmileyPanel() {
        // The keyboard is hidden before the panel opens; textSwitchLeftBtn is the one visible
        // switch, and clicking it goes back through showChatTextArea and the keyboard.
        hideInputMethodPanel();
        bottomLayout.setVisibility(View.VISIBLE);
        smileyPanel.show();
        chatTextArea.setVisibility(View.VISIBLE);
        updateVoipSwitchView();
        textSwitchBtn.setVisibility(View.GONE);
        textSwitchLeftBtn.setVisibility(View.VISIBLE);
        textSwitchLeftLeftBtn.setVisibility(View.GONE);
        smileyBtn.setVisibility(View.GONE);
        updateSmileyBtnBg();
    }

    private void updateSmileyBtnBg() {
        if (smileyPanel.getVisibility() == View.VISIBLE) {
            // setBackground exists only from API 16; older devices take the raw resource directly,
            // so the skin manager's drawable is not used there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                smileyBtn.setBackground(SkinManager.getInstance().getDrawable(R.drawable.gnet_chatting_setmode_smiley_btn_pressed));
            } else {
                smileyBtn.setBackgroundResource(R.drawable.gnet_chatting_setmode_smiley_btn_pressed);
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                smileyBtn.setBackground(SkinManager.getInstance().getDrawable(R.drawable.gnet_chatting_setmode_smiley_btn_normal));
            } else {
                smileyBtn.setBackgroundResource(R.drawable.gnet_chatting_setmode_smiley_btn_normal);
            }
        }
    }


    /**
     * 输入框内容不为空时，隐藏文本切换按钮
     */
    private void updateVoipSwitchView() {
        // Only ever hides textSwitchBtn; emptying the field does not show it again from here.
        String content = chatMsgTV.getEditableText().toString();
        if(!TextUtils.isEmpty(content.trim()))
        {
            textSwitchBtn.setVisibility(View.GONE);
        }
    }

    // 当输入框内容不为空时，隐藏右侧的切换键盘按钮
    private TextWatcher msgWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }


        // Field initializers run before the constructor body, so this watcher already exists when
        // initListener attaches it.
        @Override
        public void afterTextChanged(Editable s) {
            updateVoipSwitchView();
        }

    };

    public EditText getChatMsgTV() {
        return chatMsgTV;
    }
}
