/*
 * Header row for an expandable list: it stores the day count and collects MemberListBean.ListBean
 * children through AbstractExpandableItem.
 */
package com.teldeto.tianyi.bean;

import com.chad.library.adapter.base.entity.AbstractExpandableItem;
import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * The expandable header of the membership plans lasting one number of days.
 */
public class Level0Item extends AbstractExpandableItem<VipCenterBean.ResultBean.MemberListBean.ListBean>
        implements MultiItemEntity {
    public int day;

    public Level0Item(int day) {
        this.day = day;
    }

    @Override
    public int getItemType() {
        // Every header reports type 0, whatever its day value.
        return 0;
    }
}
