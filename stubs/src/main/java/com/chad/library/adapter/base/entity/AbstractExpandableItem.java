// Stands in for BaseRecyclerViewAdapterHelper's (com.chad.library, 2.x) AbstractExpandableItem.
package com.chad.library.adapter.base.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * An item that holds sub items of type T, shown under it by an expandable adapter.
 */
public abstract class AbstractExpandableItem<T> {

    private final List<T> subItems = new ArrayList<>();

    public void addSubItem(T subItem) {
        subItems.add(subItem);
    }

    /**
     * Never null here, unlike the library's before addSubItem.
     */
    public List<T> getSubItems() {
        return subItems;
    }
}
