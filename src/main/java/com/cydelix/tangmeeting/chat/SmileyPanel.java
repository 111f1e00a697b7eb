/*
 * Shows a paged grid of emojis below a chat edit box and edits that box when a cell is tapped.
 * init asks EmojiManager for the emoji count, creates one GridView and one indicator dot per page,
 * and hands the grids to a ViewPager. A grid's adapter is built only the first time showPage
 * visits that page. Taps either insert the emoji's SpannableString at the cursor or delete
 * backwards, whole emoji spans at once. The panel starts hidden and is toggled with show and
 * hidden; setChatMsgTV must be called before any tap is handled.
 */
package com.cydelix.tangmeeting.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cydelix.tangmeeting.R;
import com.cydelix.tangmeeting.chat.emoji.EmojiManager;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 表情输入控件
 */
public class SmileyPanel extends LinearLayout {
    final public static String tag = "SmileyPanel";

    private Context context;

    private ViewPager viewPager;
    private LinearLayout pageSelect;
    /**
     * Both click handlers read this box without a null check, so it must be set through
     * setChatMsgTV first.
     */
    private EditText chatMsgTV;
    private List<GridView> grids;
    private List<ImageView> pages;
    private int pageNum;

    private LayoutInflater inflater;

    final int smileyCountPerRow = 7;//表情平铺列数
    final int rowNumPerPage = 3; //行数
    /**
     * Each page has 7 x 3 = 21 cells: 20 hold emojis and the last is the delete button, so a cell
     * maps to emoji index page*20+position in EmojiManager's list.
     */
    final int smileyCountPerPage = smileyCountPerRow * rowNumPerPage -1; // 每张界面的表情个数，留一个位置显示删除按钮
    final int imageCountPerPage = smileyCountPerRow * rowNumPerPage;
    /**
     * 实际有效表情数量
     */
    private int emojiCount = 0;

    public SmileyPanel(Context context) {
        this(context, null);
    }

    /**
     * Only this constructor, and the one-argument form that delegates to it, inflates the layout
     * and builds the pages.
     */
    public SmileyPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LayoutInflater.from(context).inflate(R.layout.gnet_chat_smiley_panel, this, true);

        pageSelect = (LinearLayout) findViewById(R.id.common_page_dots);

        viewPager = (ViewPager) findViewById(R.id.common_view_pager);

        setVisibility(View.GONE);

        init();
    }

    /**
     * This constructor neither inflates the layout nor calls init, so viewPager, pageSelect, grids
     * and pages stay null.
     */
    public SmileyPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void init() {
        emojiCount = EmojiManager.getInstance().getEmojiCount();
        // pageNum is the ceiling of emojiCount / 20. For example, 45 emojis give 45/20 = 2 with
        // remainder 5, so 3 pages; 40 give exactly 2; 0 give no pages.
        pageNum = ((emojiCount % smileyCountPerPage) > 0 ? (emojiCount / smileyCountPerPage + 1): (emojiCount / smileyCountPerPage));

        grids = new ArrayList<GridView>(pageNum);
        pages = new ArrayList<ImageView>(pageNum);

        for(int i=0; i<pageNum; i++) {
            // Grids are only inflated here; showPage attaches their adapters lazily.
            GridView grid = (GridView) inflater.inflate(R.layout.gnet_chat_smiley_page, null);
            grid.setNumColumns(smileyCountPerRow);
            grid.setGravity(Gravity.CENTER);
            grids.add(grid);

            ImageView v = new ImageView(context);
            // One 7 by 7 pixel dot with 11-pixel margins is added per page, in page order, so dot
            // i matches grid i.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(7, 7);
            params.setMargins(11, 11, 11, 11);
            v.setLayoutParams(params);
            v.setScaleType(ImageView.ScaleType.MATRIX);
            v.setBackgroundResource(R.drawable.gnet_page_indicator_bg);
            pages.add(v);
            pageSelect.addView(v);
        }
        // pagerAdapter and listener are field initializers, which run before the constructor body,
        // so they are already set when init uses them here.
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(listener);
    }

    public void show() {
        setVisibility(View.VISIBLE);
        // hidden also hides the pager and dot row separately, so they must be made visible again
        // here as well as the panel.
        viewPager.setVisibility(View.VISIBLE); //需要重新设置为VISIBLE
        if(pageNum > 1) {
            pageSelect.setVisibility(View.VISIBLE);
        } else {
            pageSelect.setVisibility(View.GONE);
        }
        // Page 0 is prepared directly because the page change listener fires only when the
        // selected page changes.
        showPage(0);
    }

    public void hidden() {
        viewPager.setVisibility(View.GONE);
        pageSelect.setVisibility(View.GONE);
        setVisibility(View.GONE);
    }

    ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int page) {
            showPage(page);
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {}

        @Override
        public void onPageScrollStateChanged(int arg0) {}
    };

    void showPage(final int page) {
        // Out-of-range pages are ignored, which covers every page when pageNum is 0.
        if(page < 0 || page >= pageNum) {
            return;
        }

        for (int i = 0; i < pages.size(); i++) {
            if (i == page) {
                pages.get(i).setEnabled(true);
            } else {
                pages.get(i).setEnabled(false);
            }
        }

        GridView g = grids.get(page);
        // The adapter is built once per page. For example, page 2 asks EmojiManager for 20 bitmaps
        // starting at index 40; later visits reuse that adapter and only redraw.
        if(g.getAdapter()==null) {
            List<Bitmap> emojis = EmojiManager.getInstance().getEmojiBitmapList(context, page * smileyCountPerPage, smileyCountPerPage);
            GridEmojiAdapter adapter = new GridEmojiAdapter(rowNumPerPage, smileyCountPerRow, emojis);
            g.setAdapter(adapter);
            g.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                    // Cell 20 is the delete button; any other cell maps to its overall emoji
                    // index, for example cell 3 on page 1 gives 1*20+3 = 23.
                    if (isDeleteButtonPosition(position)) {
                        onDelBtnClick();
                    } else {
                        int totalPosition = page * smileyCountPerPage + position;
                        onEmojiBtnClick(totalPosition);
                    }
                }
            });
        }
        g.invalidateViews();
    }

    public void setChatMsgTV(EditText chatMsgTV) {
        this.chatMsgTV = chatMsgTV;
    }

    /**
     * Serves the prebuilt grids: instantiateItem adds grid i to the pager and returns the grid
     * itself as the page key, which is why isViewFromObject compares by identity.
     */
    PagerAdapter pagerAdapter = new PagerAdapter() {

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public int getCount() {
            return pageNum;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(grids.get(position));
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(grids.get(position));
            return grids.get(position);
        }
    };

    private boolean isDeleteButtonPosition(int position) {
        return position == smileyCountPerPage;
    }

    /**
     * 表情点击回调处理
     * @param totalPosition
     */
    private void onEmojiBtnClick(int totalPosition) {
        SpannableString sstr = EmojiManager.getInstance().getEmojiSpannableString(context, totalPosition);
        if (sstr != null){
            // look up current cursor position
            int index = chatMsgTV.getSelectionStart();
            // getSelectionStart is -1 when the box has no cursor, and the emoji is then appended
            // at the end.
            if(index >= 0) {
                chatMsgTV.getEditableText().insert(index, sstr);
            } else {
                chatMsgTV.append(sstr);
            }
        }
    }

    /**
     * 删除按钮点击回调
     */
    private void onDelBtnClick() {
        // look up current cursor position
        int index = chatMsgTV.getSelectionStart();
        // With no cursor the delete acts at the end of the text. At position 0 there is nothing
        // before it, so nothing happens.
        if(index < 0) {
            index = chatMsgTV.length();
        }

        if(index > 0) {
            ImageSpan[] spans = chatMsgTV.getEditableText().getSpans(0, index, ImageSpan.class);
            if(spans != null && spans.length > 0) {
                // Prefers the span ending exactly at the cursor; it is deleted whole only when it
                // ends exactly at the cursor.
                ImageSpan delSpan = spans[spans.length-1];
                for (ImageSpan s : spans) {
                    if (chatMsgTV.getEditableText().getSpanEnd(s) == index) {
                        delSpan = s;
                    }
                }
                int startIndex = chatMsgTV.getEditableText().getSpanStart(delSpan);
                int endIndex = chatMsgTV.getEditableText().getSpanEnd(delSpan);
                // For example, with text "hi" and an emoji span over 2..6, a cursor at 6 deletes
                // all four characters 2..6 at once. A cursor at 4, inside the span, deletes only
                // the character at 3.
                if(endIndex == index) {// 删除图片Span
                    chatMsgTV.getEditableText().delete(startIndex, endIndex);
                    chatMsgTV.getEditableText().removeSpan(delSpan);
                } else { // delete the character before the cursor
                    chatMsgTV.getEditableText().delete(index-1, index);
                }
            } else { // no image span: delete the character before the cursor
                chatMsgTV.getEditableText().delete(index-1, index);
            }
        }
    }

    /**
     * Grid adapter
     */
    class GridEmojiAdapter extends BaseAdapter {
        private List<Bitmap> emojiList = new LinkedList<Bitmap>();
        private int mRowCount = 0;
        private int mColCount = 0;

        public GridEmojiAdapter(int rowCnt, int colCnt, List<Bitmap> subList) {
            mRowCount = rowCnt;
            mColCount = colCnt;
            emojiList.clear();
            emojiList.addAll(subList);
        }

        @Override
        public int getCount() {
            // The grid always has 21 cells, however many bitmaps the page received, so a short
            // last page is padded.
            return mRowCount * mColCount;
        }

        @Override
        public Object getItem(int position) {
            // Cells past the bitmaps return a drawable ID: the last cell gets the delete selector
            // and the rest the blank background. Positions outside 0..20 return null.
            if (position >= 0 && position < getCount()) {
                int size = emojiList.size();
                if (position < size) {
                    return emojiList.get(position);
                } else {
                    if (position == getCount() - 1) {
                        return new Integer(R.drawable.gnet_btn_expression_del_selector);
                    } else {
                        return new Integer(R.drawable.gnet_blank_background);
                    }
                }
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder vh = null;
            // Rows are recycled through the ViewHolder stored as the view's tag, so every branch
            // below sets visibility again to undo a recycled row's earlier state.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.gnet_chat_smiley_item, parent, false);
                vh = new ViewHolder();
                vh.imageView = (ImageView) convertView.findViewById(R.id.emoji_icon);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }

            Object data = getItem(position);
            if (data == null) {
                vh.imageView.setVisibility(View.INVISIBLE);
            } else if (data instanceof Bitmap) {
                Bitmap bmp = (Bitmap) data;
                vh.imageView.setVisibility(View.VISIBLE);
                vh.imageView.setImageBitmap(bmp);
            } else {
                int resId = ((Integer) data).intValue();
                // Among cells holding a resource ID, only the last one, the delete button, is
                // drawn. Padding cells are set GONE, so the blank background ID is never
                // displayed.
                if (position == getCount() - 1) {
                    vh.imageView.setVisibility(View.VISIBLE);
                    vh.imageView.setImageResource(resId);
                } else {
                    vh.imageView.setVisibility(View.GONE);
                }
            }

            return convertView;
        }

        class ViewHolder {
            public ImageView imageView;
        }
    }

    public static interface onDelBtnClickListener {
        public void onClick();
    }

    /**
     * not used.
     */
    class SmileyAdapter extends ArrayAdapter<Integer>
    {
        private Integer[] smileyArray;

        public SmileyAdapter(Context context, int textViewResourceId, Integer[] smileyArray) {
            super(context, textViewResourceId);
            this.smileyArray = smileyArray;
        }

        @Override
        public int getCount() {
            return smileyArray.length;
        }

        @Override
        public Integer getItem(int position) {
            return smileyArray[position];
        }

        @Override
        public int getPosition(Integer obj) {
            int length = getCount();
            for(int i = 0; i < length; i++) {
                if(smileyArray[i] == null ? obj == null : smileyArray[i].equals(obj)) {
                    return i;
                }
            }
            return -1;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int resId = getItem(position);

            ImageView itemView = (ImageView) convertView;
            if(itemView == null) {
                itemView = new ImageView(context);
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                        (int) getResources().getDimension(R.dimen.gnet_emojiPanelIconSize),
                        (int) getResources().getDimension(R.dimen.gnet_emojiPanelIconSize));
                itemView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                itemView.setPadding(10, 10, 10 ,10); //int left, int top, int right, int bottom
                itemView.setLayoutParams(params);
                itemView.setBackgroundResource(R.drawable.gnet_emoji_icon_bg); // set icon selector frame
            }

            if(resId > 0) {
                itemView.setImageResource(resId);
                itemView.setAdjustViewBounds(true);
            } else {
                itemView.setVisibility(View.INVISIBLE);
            }

            return itemView;
        }
    }
}
