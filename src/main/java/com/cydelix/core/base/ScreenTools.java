/*
 * Static helpers the base activity and fragment call with their activity. A fragment may pass null
 * while detached, and then the keyboard helpers do nothing and showDialog() hands the dialog back
 * untouched. The caller keeps the dialog that showDialog() returns and passes it back on the next
 * call, so one dialog is reused.
 */
package com.cydelix.core.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.cydelix.tangmeeting.R;

/**
 * What the base screens share: the soft keyboard for the focused view, and the "please wait"
 * dialog shown while a request runs.
 */
final class ScreenTools {
    private ScreenTools() {
    }

    static void showInputMethodPanel(Activity activity) {
        // The keyboard opens only for the view that has focus; with none, nothing is shown.
        final View focus = activity == null ? null : activity.getCurrentFocus();
        if (focus == null) {
            return;
        }
        // Posting runs the request on the focused view's next message-loop turn rather than at
        // once.
        focus.post(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) focus.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(focus, InputMethodManager.SHOW_IMPLICIT);
            }
        });
    }

    static void hideInputMethodPanel(Activity activity) {
        View focus = activity == null ? null : activity.getCurrentFocus();
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /** Shows the wait dialog (the one given when it is still there). */
    static ProgressDialog showDialog(Activity activity, ProgressDialog dialog) {
        // A finishing or missing activity gets no new dialog; the given one, possibly null, comes
        // back unchanged.
        if (activity == null || activity.isFinishing()) {
            return dialog;
        }
        if (dialog == null) {
            dialog = new ProgressDialog(activity);
            dialog.setMessage(activity.getString(R.string.gnet_base_loading));
            dialog.setCancelable(false);
        }
        // A second call while it is showing neither duplicates nor re-shows it.
        if (!dialog.isShowing()) {
            dialog.show();
        }
        return dialog;
    }

    static void cancelDialog(ProgressDialog dialog) {
        // Only dismissed, not cleared, so the next showDialog() reuses the same dialog.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
