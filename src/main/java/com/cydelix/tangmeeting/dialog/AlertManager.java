/*
 * Singleton that shows meeting dialogs one at a time from a first-in-first-out queue, plus one
 * replaceable toast. show() displays a dialog, records it as current, and watches its window's
 * decor view. When that view detaches, current is cleared and check() is posted to show the next
 * queued entry. A positive duration schedules an auto-dismiss on the same handler, so clear() can
 * drop pending timers and queued checks in one call.
 */
package com.cydelix.tangmeeting.dialog;

import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import com.cydelix.TangSdkApp;
import com.cydelix.tangmeeting.components.QsToast;

import java.util.LinkedList;

/**
 * 会议里的弹框排队：同一时间只显示一个，关掉后自动显示队列里的下一个；
 * duration 大于 0 时到时自动关闭，-1 表示一直显示到用户关掉。
 */
public class AlertManager {

    private static final AlertManager INSTANCE = new AlertManager();

    /**
     * Main-looper handler for both the delayed dismisses and the follow-up check() posts; clear()
     * empties it all at once.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final LinkedList<Entry> queue = new LinkedList<>();
    /**
     * The dialog last shown successfully; set to null when its window detaches (if still current)
     * or when clear() runs.
     */
    private Dialog current;
    /**
     * The toast from showToast; a new one cancels it first.
     */
    private Toast toast;

    private static class Entry {
        final Dialog dialog;
        final long duration;

        Entry(Dialog dialog, long duration) {
            this.dialog = dialog;
            this.duration = duration;
        }
    }

    private AlertManager() {
    }

    public static AlertManager getInstance() {
        return INSTANCE;
    }

    /**
     * 只加入队列，等 check() 或前一个关闭时再显示
     */
    public void addDialog(Dialog dialog, long duration) {
        if (dialog != null) {
            queue.add(new Entry(dialog, duration));
        }
    }

    /**
     * 没有弹框在显示时立即显示，否则排队
     */
    public void showDialog(Dialog dialog, long duration) {
        if (dialog == null) {
            return;
        }
        // While current is showing, this entry goes to the back of the queue, after anything added
        // through addDialog.
        if (isShowing()) {
            queue.add(new Entry(dialog, duration));
        } else {
            show(new Entry(dialog, duration));
        }
    }

    /**
     * 不排队，立即显示
     */
    public void showDialogImmediately(Dialog dialog, long duration) {
        // Does not close current; both windows end up on screen and current becomes this one. When
        // the earlier one closes, its listener leaves current alone and posts check(), which shows
        // nothing while this one is up.
        if (dialog != null) {
            show(new Entry(dialog, duration));
        }
    }

    /**
     * 当前没有弹框在显示时，显示队列里的下一个
     */
    public void check() {
        // A loop, not one poll: if show() fails, current is unchanged and still not showing, so
        // the next entry is tried.
        while (!isShowing() && !queue.isEmpty()) {
            show(queue.poll());
        }
    }

    /**
     * 关掉正在显示的弹框，清空队列和提示条
     */
    public void clear() {
        // Drops pending auto-dismisses and check() posts first. Any check() posted by the detach
        // that the dismiss below causes finds the queue already empty.
        handler.removeCallbacksAndMessages(null);
        queue.clear();
        // current is cleared before dismissing, so the detach listener's identity check finds
        // nothing to reset.
        Dialog dialog = current;
        current = null;
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (RuntimeException e) {
                // 所属页面已经销毁
            }
        }
        clearToast();
    }

    public void showToast(String message) {
        showToast(message, Toast.LENGTH_LONG);
    }

    public void showToastShort(String message) {
        showToast(message, Toast.LENGTH_SHORT);
    }

    private void showToast(String message, int length) {
        clearToast();
        QsToast.cancel();
        // Uses the application context, so the toast needs no Activity from the caller.
        toast = Toast.makeText(TangSdkApp.getAppContext(), message, length);
        toast.show();
    }

    public void clearToast() {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }

    private boolean isShowing() {
        return current != null && current.isShowing();
    }

    private void show(Entry entry) {
        final Dialog dialog = entry.dialog;
        try {
            // If show() throws, for instance because the owning Activity has finished, the entry
            // is dropped and current keeps its previous value.
            dialog.show();
        } catch (RuntimeException e) {
            // 所属页面已经销毁，跳过这个
            return;
        }
        current = dialog;
        // 不占用调用方的 OnDismissListener：窗口移除时再显示下一个
        if (dialog.getWindow() != null) {
            dialog.getWindow().getDecorView().addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    // Removed after it fires once, so showing the same Dialog again later
                    // registers a single fresh listener.
                    v.removeOnAttachStateChangeListener(this);
                    // Clears current only if it still points at this dialog; showDialogImmediately
                    // may have replaced it.
                    if (current == dialog) {
                        current = null;
                    }
                    // check() is posted rather than called, so the next dialog opens after the
                    // detach has finished.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            check();
                        }
                    });
                }
            });
        }
        // Zero or negative values (such as -1) set no timer. With 3000, the dialog is dismissed
        // after 3 s, which detaches the window and brings up the next entry.
        if (entry.duration > 0) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Skipped if the dialog is already closed.
                    if (dialog.isShowing()) {
                        try {
                            dialog.dismiss();
                        } catch (RuntimeException e) {
                            // 所属页面已经销毁
                        }
                    }
                }
            }, entry.duration);
        }
    }
}
