/*
 * Holds the options for one dialog, set through chained setters that each return this, so a config
 * can be built in a single expression. It only stores values; whatever shows the dialog reads them
 * back through the getters. The message can be a plain String or a SpannableStringBuilder. Once
 * the spannable overload is called, usingSpannableString stays true even if a plain message is set
 * later.
 */
package com.cydelix.tangmeeting.components;

import android.content.DialogInterface;
import android.text.SpannableStringBuilder;

public class DialogConfig {
    private String title = "";
    private String message = "";
    /**
     * Button texts and listeners default to null, while the title and message start as empty
     * strings.
     */
    private String negtiveText;
    private String positiveText;
    private DialogInterface.OnClickListener onPositiveClickListener;
    private DialogInterface.OnClickListener onNegtiveClickListener;
    /**
     * Defaults: not cancelable, not queued, content centred, shown without delay.
     */
    private boolean cancelable = false;
    private boolean showInQueue = false;    //弹框是否进入排队
    private SpannableStringBuilder spannableText;
    private boolean usingSpannableString = false;
    private boolean contentAlignCenter = true;
    private boolean delayShow = false;  //弹框延后弹出

    public String getTitle() {
        return title;
    }

    public DialogConfig setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getMessage() {
        return message;
    }

    public DialogConfig setMessage(String message) {
        this.message = message;
        return this;
    }

    /**
     * Stores the styled text apart from message and sets the flag; the String overload never
     * clears it.
     */
    public DialogConfig setMessage(SpannableStringBuilder stringBuilder) {
        this.spannableText = stringBuilder;
        usingSpannableString = true;
        return this;
    }

    public boolean isUsingSpannableString() {
        return usingSpannableString;
    }

    public SpannableStringBuilder getSpannableText() {
        return spannableText;
    }

    public String getPositiveText() {
        return positiveText;
    }

    public DialogConfig setPositiveText(String positiveText) {
        this.positiveText = positiveText;
        return this;
    }

    public String getNegtiveText() {
        return negtiveText;
    }

    public DialogConfig setNegtiveText(String negtiveText) {
        this.negtiveText = negtiveText;
        return this;
    }

    public DialogInterface.OnClickListener getOnPositiveClickListener() {
        return onPositiveClickListener;
    }

    public DialogConfig setOnPositiveClickListener(DialogInterface.OnClickListener onPositiveClickListener) {
        this.onPositiveClickListener = onPositiveClickListener;
        return this;
    }

    public DialogInterface.OnClickListener getOnNegtiveClickListener() {
        return onNegtiveClickListener;
    }

    public DialogConfig setOnNegtiveClickListener(DialogInterface.OnClickListener onNegtiveClickListener) {
        this.onNegtiveClickListener = onNegtiveClickListener;
        return this;
    }

    public boolean isCancelable() {
        return cancelable;
    }

    public DialogConfig setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public boolean isShowInQueue() {
        return showInQueue;
    }

    public DialogConfig setShowInQueue(boolean showInQueue) {
        this.showInQueue = showInQueue;
        return this;
    }

    /**
     * 设置内容居中
     */
    public DialogConfig setContentAlignCenter(boolean contentAlignCenter) {
        this.contentAlignCenter = contentAlignCenter;
        return this;
    }

    public boolean isContentAlignCenter() {
        return contentAlignCenter;
    }

    public DialogConfig setDelayShow(boolean delayShow) {
        this.delayShow = delayShow;
        return this;
    }

    public boolean isDelayShow() {
        return delayShow;
    }

}
