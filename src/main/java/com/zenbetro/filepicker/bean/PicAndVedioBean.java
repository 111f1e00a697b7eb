/*
 * Section list entry that is either a header row carrying a title and a more flag, or a content
 * row wrapping an EssFile with a selection flag.
 */
package com.zenbetro.filepicker.bean;

import com.chad.library.adapter.base.entity.SectionEntity;
import com.zenbetro.filepicker.model.EssFile;

public class PicAndVedioBean extends SectionEntity<EssFile> {

    public PicAndVedioBean(EssFile file, boolean isSelect, int time) {
        super(file);
        this.isSelect = isSelect;
    }

    /**
     * Header rows keep isSelect false, because only the content constructor sets it.
     */
    public PicAndVedioBean(boolean isHeader, String header, boolean isMroe) {
        super(isHeader, header);
        this.isMore = isMroe;
    }

    private boolean isSelect = false;

    private boolean isMore;

    private int dateSize = 0;

    public boolean isMore() {
        return isMore;
    }

    public void setMore(boolean more) {
        isMore = more;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

}
