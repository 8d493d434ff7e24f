/*
 * Builds the rows of the home list, where each course entity becomes either a grid of courses or a
 * single promotional banner. getRealView reuses or inflates a row and keeps one
 * HomeHotCourseAdapter per inflated row in a map, keyed by a counter that is stored as the tag of
 * tvHotCourse. It then branches on listType. bindHotCourses and bindSpecial read the shared
 * holder, hotCourseAdapter and context fields that getRealView sets, so they must run right after
 * it for the same row. The grid's height is set by hand from one measured item and a row count.
 */
package com.teldeto.tianyi.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.teldeto.tianyi.R;
import com.teldeto.tianyi.api.remote.GN100Image;
import com.teldeto.tianyi.base.CommonListAdapter;
import com.teldeto.tianyi.bean.HomeResult;
import com.teldeto.tianyi.util.CommonUtil;
import com.teldeto.tianyi.util.TDevice;
import com.teldeto.tianyi.util.TLog;
import com.teldeto.tianyi.util.UIHelper;

import java.util.HashMap;
import java.util.Map;

public class HomeListAdapter extends CommonListAdapter<HomeResult.CourseEntity> {

    private final static String logTag = HomeListAdapter.class.getCanonicalName();

    private Context context;

    /**
     * Holder of the row currently being bound; overwritten on every getRealView call and read by
     * both bind methods.
     */
    private ViewHolder holder;

    /**
     * Grid adapter of the row currently being bound, either newly created or looked up in
     * hotCourseAdapters.
     */
    private HomeHotCourseAdapter hotCourseAdapter;
    /**
     * Gives each inflated row its own grid adapter, so a recycled row keeps the adapter created
     * with it; keys come from hotCourseKeyCounter, which only grows.
     */
    private Map<Integer, HomeHotCourseAdapter> hotCourseAdapters = new HashMap<>();
    private int hotCourseKeyCounter = 0;

    private DisplayImageOptions options;


    public HomeListAdapter() {
        // 初始化图片显示处理类
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_special_icon)
                .showImageOnFail(R.drawable.default_special_icon)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }


    @Override
    public long getItemId(int position) {
        // Returns 0 for a position past the end of dataList instead of throwing.
        return dataList.size() > position ? dataList.get(position).courseId : 0;
    }

    @Override
    protected boolean isLoadMoreEnabled() {
        return false;
    }

    @Override
    public View getRealView(int position, View convertView, ViewGroup parent) {
        final HomeResult.CourseEntity entity = dataList.get(position);

        // Kept so the click listeners set in the bind methods have a Context to open screens with.
        context = parent.getContext();
        holder = null;
        // A recycled view whose tag is not a ViewHolder is not reused; a fresh row is inflated
        // instead.
        if (convertView == null ||
                convertView.getTag() == null ||
                !(convertView.getTag() instanceof ViewHolder)) {
            convertView = getLayoutInflater(parent.getContext()).inflate(R.layout.list_item_home, null);
            holder = new ViewHolder(convertView);
            HomeHotCourseAdapter adapter = new HomeHotCourseAdapter(entity.listData);
            hotCourseAdapters.put(hotCourseKeyCounter, adapter);
            // The key is stored on tvHotCourse so the else branch can find this row's adapter when
            // the view comes back for reuse.
            holder.tvHotCourse.setTag(new Integer(hotCourseKeyCounter));
            convertView.setTag(holder);
            hotCourseKeyCounter++;
            hotCourseAdapter = adapter;
        } else {
            holder = (ViewHolder) convertView.getTag();
            // The lookup matches because the tag is a boxed Integer, equal to the map's Integer
            // key.
            hotCourseAdapter = hotCourseAdapters.get(holder.tvHotCourse.getTag());
            // The reused adapter is pointed at the new entity's courses before it is bound again.
            hotCourseAdapter.setData(entity.listData);
        }

        // Types 0 and 1 show the course grid, and type 2 shows the banner; any other value leaves
        // both sections at whatever visibility the recycled view already had.
        switch (entity.listType){
            case 0:
            case 1:
                holder.llHotCourse.setVisibility(View.VISIBLE);
                holder.llSpecial.setVisibility(View.GONE);
                bindHotCourses(entity);
                break;
            case 2:
                // 显示专题活动
                holder.llHotCourse.setVisibility(View.GONE);
                holder.llSpecial.setVisibility(View.VISIBLE);
                bindSpecial(entity);
                break;
        }
        return convertView;
    }

    /**
     * 处理并显示课程列表
     */
    private void bindHotCourses(final HomeResult.CourseEntity entity) {
        int numColumns = 2;// 列数
        int rows = 1;// 行数
        if (entity.listData != null && !entity.listData.isEmpty()){
            final int hotCourseCount = entity.listData.size();

            // For example, 1 course gives 1 column and 1 row, 2–3 give 2x1, 4–5 give 2x2, 6–7 give
            // 2x3, and 8 or more give 2x2 again.
            if (hotCourseCount < 2) {
                // 1行1列
                numColumns = 1;
            }
            else if (hotCourseCount < 4) {
                // 1行2列
                rows = 1;
            }
            else if (hotCourseCount < 6) {
                // 2行2列
                rows = 2;
            }
            else if (hotCourseCount < 8) {
                // 3行2列
                rows = 3;
            }
            else {
                numColumns = 2;
                rows = 2;
            }

            // Only the column count is set on the GridView; rows only affect the height computed
            // below.
            holder.gridviewHotCourse.setNumColumns(numColumns);
            if (!TextUtils.isEmpty(entity.listTag)) {
                holder.tvHotCourse.setText(entity.listTag);
            }

            // The "more" link appears only for type 0 and opens a course list whose id is built as
            // "listPId,listId" with an empty category.
            if (entity.listType==0){
                holder.tvHotCourseMore.setVisibility(View.VISIBLE);
                holder.tvHotCourseMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String id = entity.listPId + "," + entity.listId;
                        String category = "";
                        String title = entity.listTag;
                        UIHelper.showCourseList(context, id, category, title);
                    }
                });
            }else {
                holder.tvHotCourseMore.setVisibility(View.GONE);
            }

            // The id given to onItemClick is the grid adapter's item id for the clicked cell,
            // passed on as the course id.
            holder.gridviewHotCourse.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    String courseId = String.valueOf(id);
                    UIHelper.showCourseDetail(context, courseId);
                }
            });

            // 设置新适配器
            holder.gridviewHotCourse.setAdapter(hotCourseAdapter);

            // A throwaway view for position 0 is built only to measure a cell; the list is known
            // to be non-empty in this branch.
            View viewItem = hotCourseAdapter.getView(0, null, holder.gridviewHotCourse);
            // 计算GridView item view的高度并设置GridView的LayoutParam
            try {
                // 计算item height
                viewItem.measure(0, 0);
                // With a measured cell height of 200 px, rows = 3 and 11 dp converting to 33 px,
                // the grid height is 200*3 + 33*2 = 666 px.
                int mHotCourseItemViewHeight = viewItem.getMeasuredHeight();
                int verticalSpacing = (int) TDevice.dpToPixel(11);
                LinearLayout.LayoutParams hotCourseItemLp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        (mHotCourseItemViewHeight * rows) + (verticalSpacing * (rows - 1)));
                holder.gridviewHotCourse.setLayoutParams(hotCourseItemLp);
            }catch (Exception e) {
                TLog.log(logTag, "mHotCourseItemViewHeight Exception");
            }
        }else {
            // An entity with no courses hides the whole course section.
            holder.llHotCourse.setVisibility(View.GONE);
        }
    }

    /**
     * 处理并显示专题活动
     */
    private void bindSpecial(final HomeResult.CourseEntity entity) {
        if (entity != null){

            // 处理图片的大小，按照特定的宽高比显示
            int marginLeft = (int) TDevice.dpToPixel(15);
            int marginRight = (int) TDevice.dpToPixel(15);
            // The banner fills the screen width minus 15 dp on each side.
            int imageWidth = (int) (TDevice.getScreenWidth() - marginLeft - marginRight);

            // 原始图片像素
            final int originalWidth = 664;
            final int originalHeight = 180;
            // Keeps the 664:180 ratio; with an image width of 1035 px, the height is 180*1035/664
            // = 280 px, because integer division truncates.
            int imageHeight = originalHeight * imageWidth / originalWidth;
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(imageWidth, imageHeight);
            holder.ivSpecial.setLayoutParams(lp);

            holder.tvSpecial.setText(entity.specialName);
            // 显示图片
            GN100Image.displayImage(entity.specialImage, holder.ivSpecial, options);

            // Tapping the banner opens the entity's specialUrl.
            holder.ivSpecial.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 点击了活动，打开活动URL页面
                    CommonUtil.openUrl(context, entity.specialUrl);
                }
            });
        }else {
            holder.llSpecial.setVisibility(View.GONE);
        }
    }


    /**
     * Every row layout contains both the course section and the banner section; getRealView
     * chooses which one is visible.
     */
    static class ViewHolder {
        @Bind(R.id.ll_hot_course) LinearLayout llHotCourse;
        @Bind(R.id.tv_hot_course) TextView tvHotCourse;
        @Bind(R.id.tv_hot_course_more) TextView tvHotCourseMore;
        @Bind(R.id.gridview_hot_course) GridView gridviewHotCourse;

        @Bind(R.id.ll_special) LinearLayout llSpecial;
        @Bind(R.id.tv_special) TextView tvSpecial;
        @Bind(R.id.tv_special_more) TextView tvSpecialMore;
        @Bind(R.id.iv_special) ImageView ivSpecial;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
