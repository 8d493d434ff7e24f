/*
 * Shows a flat list in which a duration row may be followed by its plans. Expanding puts the row's
 * sub items into the adapter data right after the row, and collapsing cuts the same number back
 * out. The expanded set records which rows currently have their plans in the list. A click on a
 * plan hands its member id, days and object type to UIHelper.
 */
package com.teldeto.tianyi.adapter;

import android.app.Activity;
import android.view.View;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.teldeto.tianyi.R;
import com.teldeto.tianyi.bean.Level0Item;
import com.teldeto.tianyi.bean.VipCenterBean;
import com.teldeto.tianyi.util.UIHelper;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Membership plans grouped by duration: a tap on a duration row shows or hides its plans, a tap on
 * a plan opens the order for it.
 */
public class ExpandableItemAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {

    private final Activity activity;
    /**
     * Holds exactly the duration rows whose plans currently sit directly below them in getData();
     * toggle relies on this to choose between inserting and removing.
     */
    private final Set<Level0Item> expanded = new HashSet<>();

    public ExpandableItemAdapter(List<MultiItemEntity> data, Activity activity) {
        super(data);
        this.activity = activity;
        addItemType(0, R.layout.list_item_vip_level0);
        addItemType(1, R.layout.list_item_vip_plan);
    }

    @Override
    protected void convert(final BaseViewHolder helper, MultiItemEntity item) {
        switch (item.getItemType()) {
            case 0:
                final Level0Item level0 = (Level0Item) item;
                helper.setText(R.id.tv_day, level0.day + "天");
                helper.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The holder's adapter position counts header views and the data list does
                        // not: with one header, a row at adapter position 3 is data index 2.
                        toggle(level0, helper.getAdapterPosition() - getHeaderLayoutCount());
                    }
                });
                break;
            case 1:
                final VipCenterBean.ResultBean.MemberListBean.ListBean plan = (VipCenterBean.ResultBean.MemberListBean.ListBean) item;
                helper.setText(R.id.tv_plan_name, plan.getMemberName());
                helper.setText(R.id.tv_plan_price, "￥" + plan.getPrice());
                helper.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UIHelper.showVipPurchase(activity, plan.getMemberId(), plan.getMemberDay(), plan.getObjectType());
                    }
                });
                break;
        }
    }

    /**
     * Inserts the duration's plans right below it, or takes them out again.
     */
    private void toggle(Level0Item level0, int index) {
        if (expanded.remove(level0)) {
            // Removes as many items as the row has plans, starting just below the row. With the
            // row at index 2 and 3 plans, indices 3 to 5 go. This assumes the row's plan list has
            // not changed since it was inserted.
            getData().subList(index + 1, index + 1 + level0.getSubItems().size()).clear();
        } else {
            expanded.add(level0);
            getData().addAll(index + 1, level0.getSubItems());
        }
        notifyDataSetChanged();
    }
}
