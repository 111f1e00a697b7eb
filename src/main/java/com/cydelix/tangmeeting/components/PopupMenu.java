/*
 * A bottom sheet menu with a title, up to three item rows and a cancel row over a mask, all
 * inflated into this RelativeLayout. Item texts and colours come from XML attributes or are set
 * later, and at init any item with empty or null text is hidden along with its divider. Item
 * clicks go to the listener without closing the menu. The cancel row and any touch-down on the
 * mask close it first and then report onCancelClicked. show slides the container up from below,
 * while hide simply sets the view gone.
 */
package com.cydelix.tangmeeting.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydelix.tangmeeting.R;

public class PopupMenu extends RelativeLayout implements View.OnClickListener {


    private TextView menuTitle;
    private TextView menuItem1;
    private TextView menuItem2;
    private TextView menuItem3;
    private TextView menuCancel;
    private RelativeLayout menuCtn;
    private View maskView;
    private Context mContext;
    private OnPopupMenuClickedListener onPopupMenuClickedListener;
    private int menuItem1Color;
    private int menuItem2Color;
    private int menuItem3Color;
    private String menuTitleText = "";
    private String menuItem1Text = "";
    private String menuItem2Text = "";
    private String menuItem3Text = "";

    /**
     * 回调接口
     */
    public interface OnPopupMenuClickedListener {
        void onFirstItemClicked(View v);

        void onSecondItemClicked(View v);

        void onThirdItemClicked(View v);

        void onCancelClicked(View v);
    }

    public PopupMenu(Context context) {
        super(context);
        mContext = context;
        menuItem1Color = menuItem2Color = menuItem3Color = ContextCompat.getColor(context, R.color.gnet_fontDarkGray);
        init();
    }

    public PopupMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // Each unset colour falls back to dark gray, and each unset text attribute reads as null,
        // which init treats like empty and so hides that item.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.GnetPopupMenu);
        menuItem1Color = ta.getColor(R.styleable.GnetPopupMenu_gnet_menuItemColor1, ContextCompat.getColor(context, R.color.gnet_fontDarkGray));
        menuItem2Color = ta.getColor(R.styleable.GnetPopupMenu_gnet_menuItemColor2, ContextCompat.getColor(context, R.color.gnet_fontDarkGray));
        menuItem3Color = ta.getColor(R.styleable.GnetPopupMenu_gnet_menuItemColor3, ContextCompat.getColor(context, R.color.gnet_fontDarkGray));
        menuTitleText = ta.getString(R.styleable.GnetPopupMenu_gnet_menuTitle);
        menuItem1Text = ta.getString(R.styleable.GnetPopupMenu_gnet_menuItem1);
        menuItem2Text = ta.getString(R.styleable.GnetPopupMenu_gnet_menuItem2);
        menuItem3Text = ta.getString(R.styleable.GnetPopupMenu_gnet_menuItem3);
        // Every value is read before the TypedArray is recycled, since it must not be used
        // afterwards.
        ta.recycle();
        init();
    }

    /**
     * 设置回调
     *
     * @param onPopupMenuClickedListener 回调接口
     */
    public void setOnPopupMenuClickedListener(OnPopupMenuClickedListener onPopupMenuClickedListener) {
        this.onPopupMenuClickedListener = onPopupMenuClickedListener;
    }

    /**
     * 初始化
     */
    public void init() {
        LayoutInflater.from(mContext).inflate(R.layout.gnet_layout_popup_menu, this);
        menuItem1 = (TextView) findViewById(R.id.menu_item_1);
        menuItem2 = (TextView) findViewById(R.id.menu_item_2);
        menuItem3 = (TextView) findViewById(R.id.menu_item_3);
        menuCancel = (TextView) findViewById(R.id.menu_cancel);
        menuCtn = (RelativeLayout) findViewById(R.id.menu_ctn);
        maskView = findViewById(R.id.menu_mask);
        menuTitle = (TextView) findViewById(R.id.menu_title);
        if (menuItem1Color != R.color.gnet_fontDarkGray) {
            menuItem1.setTextColor(menuItem1Color);
        }
        if (menuItem2Color != R.color.gnet_fontDarkGray) {
            menuItem2.setTextColor(menuItem2Color);
        }
        if (menuItem3Color != R.color.gnet_fontDarkGray) {
            menuItem3.setTextColor(menuItem3Color);
        }
        // With the one-argument constructor all three texts stay "", so every item starts hidden
        // until the caller shows it.
        if ("".equals(menuItem1Text) || menuItem1Text == null)
            hideMenuFirstItem();
        else
            menuItem1.setText(menuItem1Text);

        if ("".equals(menuItem2Text) || menuItem2Text == null) {
            hideMenuSecondItem();
        } else
            menuItem2.setText(menuItem2Text);

        if ("".equals(menuItem3Text) || menuItem3Text == null) {
            hideMenuThirdItem();
        } else
            menuItem3.setText(menuItem3Text);

        menuTitle.setText(menuTitleText);
        menuItem1.setOnClickListener(this);
        menuItem2.setOnClickListener(this);
        menuItem3.setOnClickListener(this);
        menuCancel.setOnClickListener(this);
        // Returning true for every action keeps touches from reaching views under the mask, and
        // only ACTION_DOWN closes the menu, so one gesture reports one cancel.
        maskView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    setVisibility(GONE);
                    if (onPopupMenuClickedListener != null) {
                        onPopupMenuClickedListener.onCancelClicked(v);
                    }
                }
                return true;
            }
        });
        // The menu starts hidden; show makes it visible.
        setVisibility(GONE);
    }

    /**
     * 根据id设置点击事件
     *
     * @param v view
     */
    public void onClick(View v) {
        // Items one to three leave the menu open, so the caller decides whether to hide it; only
        // cancel closes it here.
        int id = v.getId();
        if (id == R.id.menu_item_1) {
            if (onPopupMenuClickedListener != null)
                onPopupMenuClickedListener.onFirstItemClicked(v);
        } else if (id == R.id.menu_item_2) {
            if (onPopupMenuClickedListener != null)
                onPopupMenuClickedListener.onSecondItemClicked(v);
        } else if (id == R.id.menu_item_3) {
            if (onPopupMenuClickedListener != null)
                onPopupMenuClickedListener.onThirdItemClicked(v);
        } else if (id == R.id.menu_cancel) {
            setVisibility(GONE);
            if (onPopupMenuClickedListener != null)
                onPopupMenuClickedListener.onCancelClicked(v);
        }
    }

    /**
     * 显示
     */
    public void show() {
        setVisibility(VISIBLE);
        // A container 300 px tall is moved 300 px down and then animated to 0 over 200 ms, so it
        // rises from the bottom. Before the first layout its height is 0, so it appears without
        // sliding.
        menuCtn.setTranslationY(menuCtn.getHeight());
        menuCtn.setVisibility(VISIBLE);
        menuCtn.animate()
                .translationY(0)
                .setDuration(200)
                .setInterpolator(new DecelerateInterpolator(2));
    }

    /**
     * 隐藏
     * TODO 缺少动画
     */
    public void hide() {
        // Unlike the cancel paths, this does not notify the listener.
        setVisibility(GONE);
    }

    /**
     * 设置标题文字
     *
     * @param text 文字
     */
    public void setMenuTitleText(String text) {
        this.menuTitleText = text;
        menuTitle.setText(text);
    }

    /**
     * 隐藏菜单第一项
     */
    public void hideMenuFirstItem() {
        menuItem1.setVisibility(GONE);
        // The divider goes with the item so no stray line is left.
        findViewById(R.id.menu_split_1).setVisibility(GONE);
    }

    /**
     * 隐藏菜单第二项
     */
    public void hideMenuSecondItem() {
        menuItem2.setVisibility(GONE);
        findViewById(R.id.menu_split_2).setVisibility(GONE);
    }

    /**
     * 显示菜单第一项
     */
    public void showMenuFirstItem() {
        menuItem1.setVisibility(VISIBLE);
        findViewById(R.id.menu_split_1).setVisibility(VISIBLE);
    }

    /**
     * 显示菜单第二项
     */
    public void showMenuSecondtem() {
        menuItem2.setVisibility(VISIBLE);
        findViewById(R.id.menu_split_2).setVisibility(VISIBLE);
    }

    /**
     * 显示菜单第三项
     */
    public void showMenuThirdItem() {
        menuItem3.setVisibility(VISIBLE);
        findViewById(R.id.menu_split_2).setVisibility(VISIBLE);
    }

    /**
     * 隐藏菜单第三项
     */
    public void hideMenuThirdItem() {
        menuItem3.setVisibility(GONE);
        findViewById(R.id.menu_split_2).setVisibility(GONE);
    }

    /**
     * 更改菜单第一项文字
     *
     * @param text 文字
     */
    public void setMenuItem1Text(String text) {
        this.menuItem1Text = text;
        menuItem1.setText(text);
    }

    /**
     * 更改菜单第二项文字，当第一项隐藏，第二项字体应该为第一项相同颜色
     * @param text 文字
     */
    public void setMenuItem2Text(String text) {
        this.menuItem2Text = text;
        // The colour is read at call time, so if item one is hidden later, item two keeps
        // menuItem2Color until this method runs again.
        if(menuItem1.getVisibility() == GONE){
            menuItem2.setTextColor(menuItem1.getCurrentTextColor());
        }else{
            menuItem2.setTextColor(menuItem2Color);
        }
        menuItem2.setText(text);
    }

    /**
     * 更改菜单第三项文字
     *
     * @param text 文字
     */
    public void setMenuItem3Text(String text) {
        this.menuItem3Text = text;
        menuItem3.setText(text);
    }

    /**
     * 隐藏标题等（同时隐藏）
     */
    public void hideTitle() {
        menuTitle.setVisibility(GONE);
        findViewById(R.id.menu_title_split).setVisibility(GONE);
    }

    /**
     * 返回菜单目前是否显示
     *
     * @return boolean 显示状态
     */
    public boolean isVisible() {
        // This reflects the whole view; INVISIBLE also counts as not shown.
        return getVisibility() == VISIBLE;
    }
}
