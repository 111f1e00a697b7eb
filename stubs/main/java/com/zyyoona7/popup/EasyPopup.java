// Stand-in for the EasyPopup library (com.zyyoona7.popup), which no registry serves: the members the
// app calls, on android.widget.PopupWindow.
package com.zyyoona7.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * Collects settings through chained setters; apply() then inflates and measures the layout, wraps
 * it in a PopupWindow and hands the view to the listener. showAtAnchorView() calls apply() first
 * if no window exists yet and turns the gravity values into drop-down offsets from the measured
 * size. When dimming is on and the context is an Activity, it lowers the window alpha until
 * dismissal sets it back to 1.
 */
public class EasyPopup {
    private Context context;
    private int layoutId;
    private boolean focusAndOutside;
    private boolean dimEnable;
    private float dimValue = 0.7f;
    private OnViewListener onViewListener;
    private PopupWindow popupWindow;
    private View contentView;

    public interface OnViewListener {
        void initViews(View view, EasyPopup popup);
    }

    public static EasyPopup create() {
        return new EasyPopup();
    }

    public EasyPopup setContext(Context context) {
        this.context = context;
        return this;
    }

    public EasyPopup setContentView(int layoutId) {
        this.layoutId = layoutId;
        return this;
    }

    public EasyPopup setFocusAndOutsideEnable(boolean enable) {
        this.focusAndOutside = enable;
        return this;
    }

    public EasyPopup setBackgroundDimEnable(boolean enable) {
        this.dimEnable = enable;
        return this;
    }

    public EasyPopup setDimValue(float value) {
        this.dimValue = value;
        return this;
    }

    public EasyPopup setOnViewListener(OnViewListener listener) {
        this.onViewListener = listener;
        return this;
    }

    /** Inflates the content and builds the popup window. */
    public EasyPopup apply() {
        contentView = LayoutInflater.from(context).inflate(layoutId, null, false);
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(focusAndOutside);
        popupWindow.setOutsideTouchable(focusAndOutside);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setDim(1f);
            }
        });
        if (onViewListener != null) {
            onViewListener.initViews(contentView, this);
        }
        return this;
    }

    private void setDim(float alpha) {
        if (dimEnable && context instanceof Activity) {
            WindowManager.LayoutParams params = ((Activity) context).getWindow().getAttributes();
            params.alpha = alpha;
            ((Activity) context).getWindow().setAttributes(params);
        }
    }

    /** Shows the popup beside the anchor, placed by the YGravity and XGravity values, plus the offsets. */
    public void showAtAnchorView(View anchor, int yGravity, int xGravity, int x, int y) {
        if (popupWindow == null) {
            apply();
        }
        int width = contentView.getMeasuredWidth();
        int height = contentView.getMeasuredHeight();
        switch (xGravity) {
            case XGravity.ALIGN_RIGHT:
                x -= width - anchor.getWidth();
                break;
            case XGravity.LEFT:
                x -= width;
                break;
            case XGravity.RIGHT:
                x += anchor.getWidth();
                break;
            case XGravity.CENTER:
                x += (anchor.getWidth() - width) / 2;
                break;
            default:
                break;
        }
        switch (yGravity) {
            case YGravity.ABOVE:
                y -= height + anchor.getHeight();
                break;
            case YGravity.ALIGN_TOP:
                y -= anchor.getHeight();
                break;
            case YGravity.ALIGN_BOTTOM:
                y -= height;
                break;
            case YGravity.CENTER:
                y -= (anchor.getHeight() + height) / 2;
                break;
            default:
                break;
        }
        setDim(dimValue);
        popupWindow.showAsDropDown(anchor, x, y);
    }

    public void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }
}
