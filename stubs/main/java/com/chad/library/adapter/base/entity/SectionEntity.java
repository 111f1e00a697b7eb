// Stand-in for BaseRecyclerViewAdapterHelper (com.chad.library.adapter.base), which no registry the
// build uses serves: the members the app calls, on the support library RecyclerView.
package com.chad.library.adapter.base.entity;

/** Either a section header (isHeader, header) or one item t. */
public abstract class SectionEntity<T> {
    public boolean isHeader;
    public T t;
    public String header;

    public SectionEntity(boolean isHeader, String header) {
        this.isHeader = isHeader;
        this.header = header;
        this.t = null;
    }

    public SectionEntity(T t) {
        this.isHeader = false;
        this.header = null;
        this.t = t;
    }
}
