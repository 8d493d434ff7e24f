/*
 * Feeds a list or grid with course type entries, each row showing the type's image and name.
 * getView inflates list_item_homepage_type_more only when it gets no recycled view, and caches the
 * two child views in a ViewHodler tag. It then fills them for the position. The list passed to the
 * constructor is kept as is, so changes to it show once the adapter is notified.
 */
package com.teldeto.tianyi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.teldeto.tianyi.R;
import com.teldeto.tianyi.api.remote.GN100Image;
import com.teldeto.tianyi.bean.HomePageCourseListBean;

import java.util.List;

public class HomePageTypeMoreAdapter extends BaseAdapter {
    private List<HomePageCourseListBean.ResultBean.TypesBean> types;
    private Context context;
    public HomePageTypeMoreAdapter( List<HomePageCourseListBean.ResultBean.TypesBean> types, Context context) {
        this.types = types;
        this.context = context;
    }

    @Override
    public int getCount() {
        return types.size();
    }

    @Override
    public Object getItem(int position) {
        return types.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Item ids are just positions, so they do not stay with an entry if the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHodler hodler;
        if (convertView == null) {
            hodler = new ViewHodler();
            convertView =  LayoutInflater.from(context).inflate(R.layout.list_item_homepage_type_more,null);
            hodler.image = (ImageView) convertView.findViewById(R.id.type_img);
            hodler.text = (TextView) convertView.findViewById(R.id.type_text);
            convertView.setTag(hodler);
        }else {
            // A recycled view always carries a ViewHodler, since only this method creates the
            // rows.
            hodler =(ViewHodler) convertView.getTag();
        }
        GN100Image.showImage(types.get(position).getImg(),hodler.image);
        hodler.text.setText(types.get(position).getName());
        return convertView;
    }
    class ViewHodler{
        ImageView image;
        TextView text;
    }
}
