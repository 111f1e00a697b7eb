/*
 * Builds a settings-style row from XML attributes: a left and right label, an optional arrow, an
 * optional switch and divider lines. The constructor reads every attribute into fields first, then
 * init inflates the row layout and applies them to the child views. The showSwitch flag fixes the
 * row's behaviour once, at construction. With a switch, touches on the container go to SwitchView
 * and are reported through OnActionItemTouchListener; without one, taps are reported through
 * OnActionItemClickListener. Setters called later update the child views directly.
 */
package com.cydelix.tangmeeting.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydelix.tangmeeting.R;

public class ActionItem extends LinearLayout {
    public static final int SWITCH_ON = 0;
    public static final int SWITCH_OFF = 1;
    private TextView mLeftLabel;
    private TextView mRightLabel;
    private ImageView mArrow;
    private View newVersionDotView;
    private SwitchView mSwitchView;
    private View mTopLine;
    private View mBottomLine;
    private LinearLayout container;
    /**
     * Only the listener that matches the mode chosen in init is ever called; setting the other one
     * has no effect.
     */
    private OnActionItemClickListener actionItemClickListener;
    private OnActionItemTouchListener actionItemTouchListener;

    /**
     * ta.getString returns null when an attribute is absent, so these can end up null despite the
     * empty-string defaults.
     */
    private String leftLabelText = "";
    private String rightLabelText = "";
    private boolean showArrow = false;
    private boolean showSwitch = false;
    private boolean showBottomLine = true;
    private boolean showTopLineMargin = false;


    /**
     * Falls back to the gnet_fontGray color resource when the attribute is not given.
     */
    private int rightLabelColor;


    public interface OnActionItemClickListener {
        void onItemClicked(View view);
    }

    public interface OnActionItemTouchListener {
        void onSwitchOn();

        void onSwitchOff();
    }

    public ActionItem(Context context) {
        this(context, null);
    }

    public ActionItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The TypedArray is recycled right after reading, before init, so no attribute can be read
        // from it later.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.GnetActionItem);
        leftLabelText = ta.getString(R.styleable.GnetActionItem_gnet_leftLabel);
        rightLabelText = ta.getString(R.styleable.GnetActionItem_gnet_rightLabel);
        showArrow = ta.getBoolean(R.styleable.GnetActionItem_gnet_showArrow, false);
        showSwitch = ta.getBoolean(R.styleable.GnetActionItem_gnet_showSwitch, false);
        showBottomLine = ta.getBoolean(R.styleable.GnetActionItem_gnet_showBottomLine, true);
        showTopLineMargin = ta.getBoolean(R.styleable.GnetActionItem_gnet_showTopLineMargin, false);
        rightLabelColor = ta.getColor(R.styleable.GnetActionItem_gnet_rightLabelColor, ContextCompat.getColor(context, R.color.gnet_fontGray));
        ta.recycle();

        init(context);
    }

    private void init(Context context) {
        // Inflates into this view itself, so the children looked up below are descendants of this
        // LinearLayout.
        LayoutInflater.from(context).inflate(R.layout.gnet_layout_action_item, this);
        mLeftLabel = findViewById(R.id.action_item_left_label);
        mRightLabel = findViewById(R.id.action_item_right_label);
        newVersionDotView = findViewById(R.id.id_new_version_dot_view);
        // The new-version dot starts hidden; only setVersionVisibility can show it.
        newVersionDotView.setVisibility(GONE);
        mArrow = findViewById(R.id.action_item_arrow);
        mSwitchView = findViewById(R.id.action_item_switch);
        mTopLine = findViewById(R.id.action_item_top_line);
        mBottomLine = findViewById(R.id.action_item_bottom_line);
        container = findViewById(R.id.action_item_ctn);

        //set values
        mLeftLabel.setText(leftLabelText);
        mRightLabel.setText(rightLabelText);
        mRightLabel.setTextColor(rightLabelColor);
        mArrow.setVisibility(showArrow ? VISIBLE : GONE);
        mSwitchView.setVisibility(showSwitch ? VISIBLE : GONE);
        mBottomLine.setVisibility(showBottomLine ? VISIBLE : GONE);

        // When no arrow is shown, the right label gets a right margin of gnet_app_margin. The cast
        // relies on the label's parent being a LinearLayout.
        if (!showArrow) {
            LayoutParams lp = (LayoutParams) mRightLabel.getLayoutParams();
            lp.setMargins(0, 0, (int) context.getResources().getDimension(R.dimen.gnet_app_margin), 0);
            mRightLabel.setLayoutParams(lp);
        }

        // Indents the top divider on the left by the same app margin.
        if (showTopLineMargin) {
            int marginLeft = (int) context.getResources().getDimension(R.dimen.gnet_app_margin);
            LayoutParams params = (LayoutParams) mTopLine.getLayoutParams();
            params.setMargins(marginLeft, 0, 0, 0);
        }

        if (showSwitch) {
            // Every touch on the container is consumed by returning true, so the row never
            // produces a click in switch mode. Only ACTION_UP is handed to SwitchView, and its
            // return value is passed back.
            container.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP)
                        return mSwitchView.onTouchEvent(event);
                    return true;
                }
            });

            // On each state change, the switch is first flipped visually and then the touch
            // listener, if set, is told.
            mSwitchView.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
                @Override
                public void toggleToOn(View view) {
                    mSwitchView.toggleSwitch(true);
                    if (actionItemTouchListener != null) {
                        actionItemTouchListener.onSwitchOn();
                    }
                }

                @Override
                public void toggleToOff(View view) {
                    mSwitchView.toggleSwitch(false);
                    if (actionItemTouchListener != null) {
                        actionItemTouchListener.onSwitchOff();
                    }
                }
            });
        } else {
            // Reports ActionItem.this rather than the inner container, so the listener receives
            // the whole row.
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (actionItemClickListener != null) {
                        actionItemClickListener.onItemClicked(ActionItem.this);
                    }
                }
            });
        }

    }


    public void setRightLabelText(String rightLabelText) {
        this.rightLabelText = rightLabelText;
        mRightLabel.setText(rightLabelText);
    }

    /**
     * Reads from the TextView, so it returns the displayed text rather than the cached
     * rightLabelText field.
     */
    public String getRightLabelText() {
        return mRightLabel.getText().toString();
    }

    /**
     * Changes only the view; the rightLabelColor field keeps the attribute value.
     */
    public void setRightLabelColor(int color) {
        mRightLabel.setTextColor(color);
    }

    public void setLeftLabelText(String leftLabelText) {
        this.leftLabelText = leftLabelText;
        mLeftLabel.setText(leftLabelText);
    }


    public void setActionItemClickListener(OnActionItemClickListener actionItemClickListener) {
        this.actionItemClickListener = actionItemClickListener;
    }

    public void setActionItemTouchListener(OnActionItemTouchListener actionItemTouchListener) {
        this.actionItemTouchListener = actionItemTouchListener;
    }

    /**
     * Any state other than SWITCH_ON closes the switch, including SWITCH_OFF or an unknown int
     * such as 5.
     */
    public void setSwitchState(int state) {
        if (state == SWITCH_ON) {
            mSwitchView.setOpened(true);
        } else {
            mSwitchView.setOpened(false);
        }
    }

    /**
     * Takes a View visibility constant such as VISIBLE or GONE.
     */
    public void setVersionVisibility(int visibility) {
        newVersionDotView.setVisibility(visibility);
    }
}
