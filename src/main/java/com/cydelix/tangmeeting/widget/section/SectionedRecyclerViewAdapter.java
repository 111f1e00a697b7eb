/*
 * Flattens the sections into one RecyclerView list. setupIndices walks the sections once and fills
 * three parallel arrays indexed by flat position: section number, index within the section, and
 * row type. getItemViewType and onBindViewHolder then read those arrays by position. The arrays
 * are built on first use and rebuilt only through onChanged. So after any data change that alters
 * the section or item counts, notifyDataSetChanged is the call that keeps the arrays in step.
 */
package com.cydelix.tangmeeting.widget.section;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * 分组列表的 RecyclerView 适配器：每组依次是组头 H、getItemCountForSection 个条目 VH、可选的组尾 F。
 * 子类只按组号/组内序号提供和绑定视图，扁平位置与(组, 序号)的换算在这里完成。
 */
public abstract class SectionedRecyclerViewAdapter<H extends RecyclerView.ViewHolder,
        VH extends RecyclerView.ViewHolder, F extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * These negative values are the view types RecyclerView sees; onCreateViewHolder dispatches on
     * them.
     */
    protected static final int TYPE_SECTION_HEADER = -1;
    protected static final int TYPE_SECTION_FOOTER = -2;
    protected static final int TYPE_ITEM = -3;

    /** 扁平位置 → 组号 */
    private int[] sectionForPosition;
    /** 扁平位置 → 组内序号(组头、组尾为 -1) */
    private int[] positionWithinSection;
    /**
     * Row type for each flat position: TYPE_SECTION_HEADER, TYPE_ITEM or TYPE_SECTION_FOOTER.
     */
    private int[] typeForPosition;
    /**
     * Total row count; always equals the length of the three arrays.
     */
    private int count;

    public SectionedRecyclerViewAdapter() {
        registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                // Registered in the constructor, so every notifyDataSetChanged rebuilds all three
                // arrays from the subclass's current counts.
                setupIndices();
            }
        });
    }

    private void setupIndices() {
        int total = 0;
        int sections = getSectionCount();
        for (int s = 0; s < sections; s++) {
            // The first pass only sizes the arrays. For example, two sections with 3 and 0 items,
            // where only the first has a footer, give (1+3+1) + (1+0+0) = 6 rows.
            total += 1 + getItemCountForSection(s) + (hasFooterInSection(s) ? 1 : 0);
        }
        count = total;
        sectionForPosition = new int[total];
        positionWithinSection = new int[total];
        typeForPosition = new int[total];
        int index = 0;
        // Rows are filled as header, items, footer. With the example above, positions 0 to 5 map
        // to sections 0,0,0,0,0,1 and to in-section indices -1,0,1,2,-1,-1.
        for (int s = 0; s < sections; s++) {
            set(index++, s, -1, TYPE_SECTION_HEADER);
            // getItemCountForSection is called a second time, so it must return the same value as
            // in the sizing pass; a larger value makes set() write past the end of the arrays.
            int items = getItemCountForSection(s);
            for (int i = 0; i < items; i++) {
                set(index++, s, i, TYPE_ITEM);
            }
            if (hasFooterInSection(s)) {
                set(index++, s, -1, TYPE_SECTION_FOOTER);
            }
        }
    }

    private void set(int index, int section, int position, int type) {
        sectionForPosition[index] = section;
        positionWithinSection[index] = position;
        typeForPosition[index] = type;
    }

    @Override
    public int getItemCount() {
        // The arrays are built here rather than in the constructor, because abstract calls made
        // from a superclass constructor would see the subclass's fields still uninitialized.
        if (sectionForPosition == null) {
            setupIndices();
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        if (sectionForPosition == null) {
            setupIndices();
        }
        return typeForPosition[position];
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_SECTION_HEADER) {
            return onCreateSectionHeaderViewHolder(parent, viewType);
        } else if (viewType == TYPE_SECTION_FOOTER) {
            return onCreateSectionFooterViewHolder(parent, viewType);
        }
        // Any type other than header or footer, including TYPE_ITEM, gets an item holder.
        return onCreateItemViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // No lazy build here; this relies on getItemCount having already built the arrays before
        // any binding.
        int section = sectionForPosition[position];
        int type = typeForPosition[position];
        if (type == TYPE_SECTION_HEADER) {
            // These casts are unchecked. Each create method must return the holder type its
            // matching bind method expects, otherwise the mismatch shows up as a
            // ClassCastException here.
            onBindSectionHeaderViewHolder((H) holder, section);
        } else if (type == TYPE_SECTION_FOOTER) {
            onBindSectionFooterViewHolder((F) holder, section);
        } else {
            // Only item rows pass on their in-section index; the -1 stored for header and footer
            // rows is never passed to a bind method.
            onBindItemViewHolder((VH) holder, section, positionWithinSection[position]);
        }
    }

    protected abstract int getSectionCount();

    protected abstract int getItemCountForSection(int section);

    protected abstract boolean hasFooterInSection(int section);

    protected abstract H onCreateSectionHeaderViewHolder(ViewGroup parent, int viewType);

    protected abstract F onCreateSectionFooterViewHolder(ViewGroup parent, int viewType);

    protected abstract VH onCreateItemViewHolder(ViewGroup parent, int viewType);

    protected abstract void onBindSectionHeaderViewHolder(H holder, int section);

    protected abstract void onBindSectionFooterViewHolder(F holder, int section);

    protected abstract void onBindItemViewHolder(VH holder, int section, int position);
}
