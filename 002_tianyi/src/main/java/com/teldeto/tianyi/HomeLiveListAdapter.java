/*
 * Shows live course entries in a RecyclerView, one row per CourseEntity. onCreateViewHolder and
 * onBindViewHolder simply delegate to createHolder and bindHolder. createHolder inflates the row
 * and stores the parent's Context, which bindHolder's click handler later uses to open screens, so
 * binding relies on a holder having been created first. bindHolder sets every view's visibility on
 * each call, because a recycled holder still carries the previous row's state.
 */
package com.teldeto.tianyi;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.teldeto.tianyi.api.remote.GN100Image;
import com.teldeto.tianyi.bean.HomeResult;
import com.teldeto.tianyi.util.TDevice;
import com.teldeto.tianyi.util.UIHelper;

import java.util.List;

public class HomeLiveListAdapter extends RecyclerView.Adapter<HomeLiveListAdapter.ViewHolder> {

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    /**
     * Replaces the whole list and redraws every row; getItemCount reads courses.size(), so the
     * list must not be null.
     */
    public void setCourses(List<HomeResult.CourseEntity> courses) {
        this.courses = courses;
        notifyDataSetChanged();
    }

    private List<HomeResult.CourseEntity> courses;
    private Context context;

    public HomeLiveListAdapter(List<HomeResult.CourseEntity> courses) {
        this.courses = courses;
    }

    public ViewHolder createHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.recycler_item_live_list, parent, false);
        return new ViewHolder(view);
    }

    public void bindHolder(ViewHolder holder, int position) {
        final HomeResult.CourseEntity course = courses.get(position);
        // Timeline connectors: the line above is hidden for the first row only, and the right-hand
        // line is shown for the last row only.
        holder.firstLine.setVisibility(position == 0 ? View.INVISIBLE : View.VISIBLE);
        holder.rightLine.setVisibility(position == getItemCount() - 1 ? View.VISIBLE : View.GONE);
        holder.ivTrySee.setVisibility("1".equals(String.valueOf(course.trySee)) ? View.VISIBLE : View.GONE);

        // With no list tag the date label becomes INVISIBLE rather than GONE, so its space is
        // kept, and the second connector line is shown in its place.
        if (TextUtils.isEmpty(course.listTag)) {
            holder.tvStartDate.setVisibility(View.INVISIBLE);
            holder.secondLine.setVisibility(View.VISIBLE);
        } else {
            holder.tvStartDate.setVisibility(View.VISIBLE);
            holder.secondLine.setVisibility(View.GONE);
            holder.tvStartDate.setText(course.listTag);
        }

        holder.tvCourseName.setText(course.courseName);
        holder.tvStartTime.setText(course.stime);
        holder.tvSectionName.setText(course.sectionName);


        // 按屏幕宽度计算课程图片尺寸
        final int margin = (int) TDevice.dpToPixel(15.0F);
        final int space = (int) TDevice.dpToPixel(0.0F);

        // Fits about 2.3 pictures across the screen after three margins, at a 227:154 aspect. E.g.
        // on a 1080px screen where 15dp is 45px: (1080 - 135 - 0) / 2.3 truncates to 410, and the
        // height is 410 * 154 / 227 = 278.
        int width = (int) ((TDevice.getScreenWidth() - 3 * margin - space) / 2.3);
        int height = width * 154 / 227;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        holder.ivCoursePicture.setLayoutParams(params);

        // The course name gets the picture's width, so its text wraps under the image instead of
        // widening the row.
        LinearLayout.LayoutParams nameParams = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
        holder.tvCourseName.setLayoutParams(nameParams);


        GN100Image.loadImage(course.courseImage, holder.ivCoursePicture);
        //课程状态

        String status = String.valueOf(course.status);

        // Status is compared in its String form: "2" shows an animated badge, "3" a static one,
        // and any other value hides the badge.
        switch (status) {
            case "1"://正常情况显示今天的课程
                holder.ivCourseStatus.setVisibility(View.GONE);
                break;
            case "2"://直播中
                holder.ivCourseStatus.setVisibility(View.VISIBLE);
                holder.ivCourseStatus.setBackgroundResource(R.drawable.student_play_gif);
                // The cast needs student_play_gif to be an animation-list drawable; the animation
                // is restarted on every bind of a live row.
                AnimationDrawable animation = (AnimationDrawable) holder.ivCourseStatus.getBackground();
                animation.start();
                break;

            case "3"://回放中
                holder.ivCourseStatus.setVisibility(View.VISIBLE);
                holder.ivCourseStatus.setBackgroundResource(R.drawable.student_class_play);
                break;

            default:
                holder.ivCourseStatus.setVisibility(View.GONE);
                break;
        }

        // A new listener is set on every bind so a recycled row opens its current course.
        // Depending on course.status and course.isSign, it opens either the plan video (by planId
        // and section name) or the course detail (by courseId).
        holder.ivCoursePicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!"1".equals(course.status) && ("1".equals(course.isSign) || "1".equals(course.status))) {
                    UIHelper.showPlanVideo(context, course.planId, course.sectionName);
                } else {
                    UIHelper.showCourseDetail(context, String.valueOf(course.courseId));
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return courses.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.tv_start_date)
        TextView tvStartDate;
        @Bind(R.id.iv_course_picture)
        ImageView ivCoursePicture;
        @Bind(R.id.iv_course_status)
        ImageView ivCourseStatus;
        @Bind(R.id.iv_try_see)
        ImageView ivTrySee;
        @Bind(R.id.tv_start_time)
        TextView tvStartTime;
        @Bind(R.id.tv_section_name)
        TextView tvSectionName;
        @Bind(R.id.tv_course_name)
        TextView tvCourseName;
        @Bind(R.id.first_line)
        View firstLine;
        @Bind(R.id.second_line)
        View secondLine;
        @Bind(R.id.v_line_right)
        View rightLine;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
}
