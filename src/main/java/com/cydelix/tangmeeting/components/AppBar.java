/*
 * Provides a toolbar header with a back icon and back text, a title, and a right slot that holds
 * either text or an icon, each with its own red dot. init inflates the layout, copies the styled
 * attributes into the child views and removes the bar's elevation. The up button calls
 * AppBarActionListener when one is set and otherwise finishes the hosting Activity. The
 * showRightIcon flag is read once from the attributes and decides which right-side views the later
 * setters and red-dot methods use.
 */
package com.cydelix.tangmeeting.components;

import android.animation.ObjectAnimator;
import android.animation.StateListAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydelix.reference.skin.manager.utils.SkinResourcesUtils;
import com.cydelix.tangmeeting.R;

public class AppBar extends AppBarLayout {
    private Toolbar mToolbar;
    private ImageView backIv;
    private TextView backTv;
    private TextView titleTv;
    private TextView rightTv;
    private ImageView rightIv;
    private boolean showRightIcon = false;
    /**
     * Used for inflation and for finishing the screen. When no listener is set, the up button
     * casts it to Activity, so the bar must then be created with an Activity context.
     */
    private Context mContext;
    private AppBarActionListener appBarActionListener;

    public interface AppBarActionListener {
        void onUpButtonClicked();
    }

    /**
     * Passing null to init means every attribute takes its default value.
     */
    public AppBar(Context context) {
        super(context);
        mContext = context;
        init(null);
    }

    public AppBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init(attrs);
    }

    public void setAppBarActionListener(AppBarActionListener appBarActionListener) {
        this.appBarActionListener = appBarActionListener;
    }

    private void init(AttributeSet attrs) {
        LayoutInflater.from(mContext).inflate(R.layout.gnet_layout_appbar, this);
        mToolbar = findViewById(R.id.toolbar);
        backIv = findViewById(R.id.id_layout_appbar_iv);
        backTv = findViewById(R.id.appbar_up_btn);
        titleTv = findViewById(R.id.appbar_title);
        rightTv = findViewById(R.id.id_title_bar_right_tv);
        rightIv = findViewById(R.id.id_title_bar_right_iv);


        TypedArray ta = mContext.obtainStyledAttributes(attrs, R.styleable.GnetAppBar);
        // Attribute values are not applied in the layout editor preview; the TypedArray is still
        // recycled below in both cases.
        if (!this.isInEditMode()) {
            String mTitleText = ta.getString(R.styleable.GnetAppBar_gnet_appBarTitleText);
            titleTv.setText(mTitleText);

            boolean showBacIv = ta.getBoolean(R.styleable.GnetAppBar_gnet_needBackIv, true);
            backIv.setVisibility(showBacIv ? VISIBLE : GONE);
            if (showBacIv) {
                // The icon is loaded through SkinResourcesUtils and defaults to gnet_ic_arrow_big
                // when no resource is given.
                backIv.setImageDrawable(SkinResourcesUtils.getDrawable(ta.getResourceId(R.styleable.GnetAppBar_gnet_backIv, R.drawable.gnet_ic_arrow_big)));
            }
            String backText = ta.getString(R.styleable.GnetAppBar_gnet_appBarBackText);
            // An empty or missing back text falls back to the gnet_back string.
            backTv.setText(TextUtils.isEmpty(backText) ? mContext.getString(R.string.gnet_back) : backText);

            boolean showBackTv = ta.getBoolean(R.styleable.GnetAppBar_gnet_needBackTv, true);
            titleTv.setVisibility(showBackTv ? VISIBLE : GONE);

            String rightText = ta.getString(R.styleable.GnetAppBar_gnet_rightText);
            // The right text is shown only when it is non-empty.
            rightTv.setVisibility(TextUtils.isEmpty(rightText) ? GONE : VISIBLE);
            rightTv.setText(rightText);

            int rightTextColor = ta.getColor(R.styleable.GnetAppBar_gnet_rightTextColor, SkinResourcesUtils.getColor(R.color.gnet_main_text_color));
            rightTv.setTextColor(rightTextColor);

            // Read once here; the later methods use it to choose between the icon and text
            // variants of the right slot.
            showRightIcon = ta.getBoolean(R.styleable.GnetAppBar_gnet_showRightIcon, false);
            if (showRightIcon) {
                findViewById(R.id.id_title_bar_right_iv_ll).setVisibility(VISIBLE);
                rightIv.setImageDrawable(SkinResourcesUtils.getDrawable(ta.getResourceId(R.styleable.GnetAppBar_gnet_rightIcon, R.drawable.gnet_ic_info)));
            }
        }

        ta.recycle();

        // Clears the Toolbar's own title and content insets, leaving the custom views in charge of
        // the content.
        mToolbar.setTitle("");
        mToolbar.setContentInsetsAbsolute(0, 0);

        // On API 21 and up, a state animator with a single catch-all state (an empty state set)
        // holds elevation at 0 in every state.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            StateListAnimator stateListAnimator = new StateListAnimator();
            stateListAnimator.addState(new int[0], ObjectAnimator.ofFloat(this, "elevation", 0));
            setStateListAnimator(stateListAnimator);
        }

        findViewById(R.id.toolbar_up_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (appBarActionListener != null) {
                    appBarActionListener.onUpButtonClicked();
                } else {
                    ((Activity) mContext).finish();
                }
            }
        });

    }


    public Toolbar getToolbar() {
        return mToolbar;
    }

    /**
     * The same listener goes to the right text and, when the icon variant is enabled, also to the
     * right icon.
     */
    public void setRightBtnClickListener(OnClickListener clickListener) {
        if (rightTv != null) {
            rightTv.setOnClickListener(clickListener);
        }
        if (showRightIcon)
            rightIv.setOnClickListener(clickListener);

    }

    public void setRightTvTextColor(int color) {
        if (rightTv != null) {
            rightTv.setTextColor(color);
        }
    }

    public void setTitle(String text) {
        titleTv.setText(text);
    }

    public void setLeftIv(int res) {
        backIv.setImageResource(res);
    }

    /**
     * Shows the dot beside whichever right variant was chosen at construction.
     */
    public void showRightRedDot() {
        if (showRightIcon) {
            findViewById(R.id.id_title_bar_iv_red_dot).setVisibility(VISIBLE);
        } else {
            findViewById(R.id.id_title_bar_tv_red_dot).setVisibility(VISIBLE);
        }
    }

    public void hideRightRedDot() {
        if (showRightIcon) {
            findViewById(R.id.id_title_bar_iv_red_dot).setVisibility(GONE);
        } else {
            findViewById(R.id.id_title_bar_tv_red_dot).setVisibility(GONE);
        }
    }

    /**
     * Has no effect when the bar was built without the right icon.
     */
    public void hideRightIcon() {
        if (showRightIcon) {
            findViewById(R.id.id_title_bar_right_iv_ll).setVisibility(GONE);
        }
    }

    public void showRightIcon() {
        if (showRightIcon) {
            findViewById(R.id.id_title_bar_right_iv_ll).setVisibility(VISIBLE);
        }
    }

    /**
     * Shows the right text even if the attribute left it hidden.
     */
    public void showRightText(String text) {
        rightTv.setVisibility(VISIBLE);
        rightTv.setText(text);
    }

}
