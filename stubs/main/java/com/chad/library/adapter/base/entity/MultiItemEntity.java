// Stand-in for BaseRecyclerViewAdapterHelper (com.chad.library.adapter.base), which no registry the
// build uses serves: the members the app calls, on the support library RecyclerView.
package com.chad.library.adapter.base.entity;

public interface MultiItemEntity {
    int getItemType();
}
