/*
 * Supplies one grid cell per course from a list that setData can replace as a whole, which
 * refreshes the grid. Each cell gets the course image through GN100Image with the course
 * placeholders, plus the course name.
 */
package com.teldeto.tianyi.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.teldeto.tianyi.R;
import com.teldeto.tianyi.api.remote.GN100Image;
import com.teldeto.tianyi.bean.HomeResult;

import java.util.List;

/**
 * The course grid of one home list row: image and name per course; the item id is the course id.
 */
public class HomeHotCourseAdapter extends BaseAdapter {

    private List<HomeResult.CourseEntity> courses;

    public HomeHotCourseAdapter(List<HomeResult.CourseEntity> courses) {
        this.courses = courses;
    }

    public void setData(List<HomeResult.CourseEntity> courses) {
        this.courses = courses;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the grid shows nothing instead of failing. getItem and
        // getItemId have no such check and rely on being asked only for positions below this
        // count.
        return courses == null ? 0 : courses.size();
    }

    @Override
    public Object getItem(int position) {
        return courses.get(position);
    }

    @Override
    public long getItemId(int position) {
        return courses.get(position).courseId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A recycled cell is reused as is, and both of its views are overwritten below, so
            // nothing from the previous course stays.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_home_hot_course, parent, false);
        }
        HomeResult.CourseEntity course = courses.get(position);
        GN100Image.loadCourseImage(course.courseImage, (ImageView) convertView.findViewById(R.id.iv_course));
        ((TextView) convertView.findViewById(R.id.tv_course_name)).setText(course.courseName);
        return convertView;
    }
}
