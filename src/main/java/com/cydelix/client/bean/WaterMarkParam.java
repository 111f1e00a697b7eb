/*
 * Holds the settings for drawing a text watermark: its text, size, color, rotation angle, and
 * column and row spacing. The no-argument and one-argument constructors fill in defaults from the
 * application context and resources. The six-argument constructor takes every value as given and
 * touches no context. Setters can then change any field, and they do not check the values.
 */
package com.cydelix.client.bean;

import android.support.v4.content.ContextCompat;
import android.util.TypedValue;

import com.cydelix.TangSdkApp;
import com.cydelix.tangmeeting.R;

public class WaterMarkParam {
    private String mark;
    private float textSize;
    private long textColor;
    private float angle;
    private float colSpace;
    private float rowSpace;

    public WaterMarkParam() {
        this.mark = "";
        // The default size is 14sp, scaled by the device's font settings.
        this.textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14.0f, TangSdkApp.getAppContext().getResources().getDisplayMetrics());
        // getColor returns an int ARGB color, which is widened to long with sign extension, so an
        // opaque color such as 0xFF000000 is stored as -16777216.
        this.textColor = ContextCompat.getColor(TangSdkApp.getAppContext(), R.color.gnet_water_mark_text_color);
        this.angle = -30.0f;
        this.colSpace = 96.0f;
        this.rowSpace = 48.0f;
    }

    public WaterMarkParam(String mark) {
        // Runs the default constructor first, so this one also needs the app context and only
        // replaces the empty default mark.
        this();
        this.mark = mark;
    }

    public WaterMarkParam(String mark, float textSize, long textColor, float angle, float colSpace, float rowSpace) {
        this.mark = mark;
        this.textSize = textSize;
        this.textColor = textColor;
        this.angle = angle;
        this.colSpace = colSpace;
        this.rowSpace = rowSpace;
    }

    public String getMark() {
        return this.mark;
    }

    public void setMark(String mark) {
        this.mark = mark;
    }

    public float getTextSize() {
        return this.textSize;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public long getTextColor() {
        return this.textColor;
    }

    public void setTextColor(long textColor) {
        this.textColor = textColor;
    }

    public float getAngle() {
        return this.angle;
    }

    public void setAngle(float angle) {
        this.angle = angle;
    }

    public float getColSpace() {
        return this.colSpace;
    }

    public void setColSpace(float colSpace) {
        this.colSpace = colSpace;
    }

    public float getRowSpace() {
        return this.rowSpace;
    }

    public void setRowSpace(float rowSpace) {
        this.rowSpace = rowSpace;
    }

    @Override
    public String toString() {
        return "WaterMarkParam{mark='" + this.mark + '\'' + ", textSize=" + this.textSize + ", textColor=" + this.textColor + ", angle=" + this.angle + ", colSpace=" + this.colSpace + ", rowSpace=" + this.rowSpace + '}';
    }
}
