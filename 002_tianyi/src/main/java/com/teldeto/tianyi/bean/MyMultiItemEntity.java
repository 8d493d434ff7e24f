/*
 * Wraps any object with an int type for a multi-type adapter; date is untyped, so readers must
 * cast it back according to getItemType.
 */
package com.teldeto.tianyi.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * One row of the home page list: its data object and the item type that picks its layout.
 */
public class MyMultiItemEntity implements MultiItemEntity {
    public Object date;
    private int itemType;

    public MyMultiItemEntity(Object date, int itemType) {
        this.date = date;
        this.itemType = itemType;
    }

    @Override
    public int getItemType() {
        return itemType;
    }
}
