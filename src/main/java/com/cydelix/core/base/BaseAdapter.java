/*
 * Keeps the very list it was given, so changes made through getList() show up in getCount() and
 * getItem(). Subclasses supply getView(), can build rows with inflate(), and getItemId() is just
 * the row's position.
 */
package com.cydelix.core.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * List adapter over a list of items that the subclass draws in getView().
 */
public abstract class BaseAdapter<T> extends android.widget.BaseAdapter {
    private final Context context;
    private final List<T> list;

    public BaseAdapter(Context context, List<T> list) {
        this.context = context;
        this.list = list;
    }

    public List<T> getList() {
        return list;
    }

    /** Appends the items and redraws. */
    public void addAll(List<T> items) {
        if (items != null) {
            list.addAll(items);
        }
        // Redraws even when items is null, so a null call still refreshes the list view.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return list == null ? 0 : list.size();
    }

    @Override
    public T getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so an item's id changes when items before it are added or
        // removed.
        return position;
    }

    protected View inflate(int layoutId, ViewGroup root) {
        // With a non-null root the new view is attached to it and the root is returned. Pass null
        // to get a detached row.
        return LayoutInflater.from(context).inflate(layoutId, root);
    }
}
