/*
 * List entry for a multi-type adapter, whose getItemType returns the type fixed at construction.
 * Group rows take a name, a child list of further MultipleItem entries and an all flag. Payload
 * rows wrap an arbitrary object. The check flag holds per-row selection state.
 */
package com.zenbetro.filepicker.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.ArrayList;
import java.util.List;

public class MultipleItem implements MultiItemEntity {
    /**
     * Item type values; group rows and payload rows are told apart only by the int passed to the
     * constructors.
     */
    public static final int WX = 1;
    public static final int QQ = 2;
    public static final int CHILE_ITEM = 3;

    public static final int PERMISSION_ITEM = 4;

    private int itemType;
    private String name;
    private boolean isCheck = false;
    private boolean isAll;
    private List<MultipleItem> list = new ArrayList<>();
    private Object object;

    public MultipleItem(int type, String name, List<MultipleItem> list, boolean all) {
        super();
        this.name = name;
        this.itemType = type;
        this.list = list;
        this.isAll = all;
    }



    /**
     * This constructor leaves name unset and keeps the field's initial empty list, so getName
     * yields an empty string.
     */
    public MultipleItem(int type, boolean check, Object o) {
        super();
        this.itemType = type;
        this.object = o;
    }

    public boolean isAll() {
        return isAll;
    }

    public void setAll(boolean all) {
        isAll = all;
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    public List<MultipleItem> getList() {
        // Never returns null. If the list was set to null, a fresh empty list comes back, so
        // anything added to it is not kept.
        return list == null ? new ArrayList<>() : list;
    }

    public void setList(List<MultipleItem> list) {
        this.list = list;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public String getName() {
        return name == null ? "" : name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }
}
