/*
 * Lists completed video downloads grouped by course and lets the user open or delete them.
 * updateList reads every download record through DownLoadVideoDBManger and folds records that
 * share a courseId into one CourseVideoIndexBean; MyAdapter renders the sorted beans.
 * downloadInfos and courseIndexes are shared by the adapter, the click handlers and the delete
 * dialogs. A content observer on DownloadVideoProvider.CONTENT_URI hands messages to the handler,
 * whose code 8 rebuilds the list, and onDestroy unregisters it. Tapping a course opens its
 * sections and marks it seen; the delete button and each row's delete icon remove database records
 * and the folders holding the files.
 */
package com.teldeto.tianyi.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teldeto.tianyi.R;
import com.teldeto.tianyi.api.remote.GN100Image;
import com.teldeto.tianyi.bean.CourseVideoIndexBean;
import com.teldeto.tianyi.bean.CourseVideoSectionBean;
import com.teldeto.tianyi.bean.DownLoadVideoInfo;
import com.teldeto.tianyi.db.DownLoadVideoDBManger;
import com.teldeto.tianyi.provider.DownloadVideoProvider;
import com.teldeto.tianyi.ui.MyDownloadCenterActivity;
import com.teldeto.tianyi.util.DialogUtil;
import com.teldeto.tianyi.util.FileUtil;
import com.teldeto.tianyi.util.TLog;
import com.teldeto.tianyi.util.UIHelper;
import com.teldeto.tianyi.widget.EmptyLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DownloadSuccessFragment extends Fragment implements View.OnClickListener {

    private MyAdapter adapter;

    private ListView listView;// 下载的ListView

    private EmptyLayout emptyLayout; // 空布局

    private Button deleteButton; // 删除Button

    private Button startButton;  // 开始按钮

    private Button pauseButton;   // 暂停按钮

    /**
     * Cast from getActivity() in initViews. Used for the content resolver, for edit-mode updates
     * and for opening screens.
     */
    private MyDownloadCenterActivity activity; // 下载管理Activity(中心)

    private DownLoadVideoDBManger dbManager; // 数据库管理

    // 课程下载信息
    private List<CourseVideoIndexBean> courseIndexes = new ArrayList<CourseVideoIndexBean>();

    // 当前课程的章节信息
    private List<CourseVideoSectionBean> sectionBeans = new ArrayList<CourseVideoSectionBean>();

    /**
     * Distinct course ids of the current records. A HashSet iterates in no fixed order, which is
     * why updateList sorts the resulting beans.
     */
    private Set<String> courseIds = new HashSet<String>();// 课程Id

    /**
     * Null until the first updateList, then replaced by each queryAll. The click handler and the
     * delete dialogs index into whichever list was read last.
     */
    private List<DownLoadVideoInfo> downloadInfos; // 所有下载对象

    private CourseVideoSectionBean sectionBean; // 下载章节信息

    private DownLoadVideoDBManger.DownloadContentObserver observer; // 下载数据库的监听器

    /**
     * Holds the "flag" extra of the last result that arrived with request code 1.
     */
    private String resultFlag; // 返回的标志

    /**
     * Record count seen by the previous updateList, starting at 0. updateEditMode is called only
     * when the count changes: going from 0 to 3 records calls it, while 3 to 3 does not.
     */
    private int lastDataCount;  // 数据库存储的数据条数

    // 下载数据库变化时返回的消息
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only message code 8 is acted on, and it rebuilds the list from the database; other
            // codes are ignored.
            switch (msg.what) {
                case 8:
                    updateList();
                    break;
            }
        }
    };

    /**
     * 创建Fragment的视图，其实就获取布局文件即可
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        TLog.log("FRAGMENT_INFO", "onCreateView");
        // 获取Fragment所填充的View
        View view = View.inflate(getActivity(),
                R.layout.fragment_downloading_list, null);
        // Order matters here: initViews sets activity and dbManager, which registerObserver and
        // the updateList run by setItemClickListener both use.
        initViews(view);
        registerObserver();
        setItemClickListener();//设置监听事件
        return view;
    }

    /**
     * 刷新当前Fragment对应的adapter
     */
    private void refreshList() {
        updateList();
    }

    /**
     * 监听事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_delete: // 删除按钮
                // With courses listed, the confirm dialog opens. showDialog returns at once, so
                // updateEditMode and updateList run before the user answers, and deletion happens
                // only in the dialog callback. With no courses the button is disabled until
                // updateList finds records again.
                if (courseIndexes.size() > 0) {
                    deleteButton.setEnabled(true);
                    showConfirmDialog("确定删除该课程的全部下载内容吗？", "确定", "取消");
                    activity.updateEditMode();
                    updateList();
                } else {
                    deleteButton.setEnabled(false);
                }
                break;
        }
    }

    /**
     * 初始化View
     *
     * @param view
     */
    private void initViews(View view) {
        listView = (ListView) view.findViewById(R.id.lv_download);
        emptyLayout = (EmptyLayout) view.findViewById(R.id.empty_layout);
        deleteButton = (Button) view.findViewById(R.id.btn_delete);
        startButton = (Button) view.findViewById(R.id.btn_start);
        pauseButton = (Button) view.findViewById(R.id.btn_pause);

        // 设置删除按钮可见
        deleteButton.setOnClickListener(this);
        deleteButton.setVisibility(View.VISIBLE);
        // 设置开始、暂停按钮不可见
        startButton.setVisibility(View.GONE);
        pauseButton.setVisibility(View.GONE);

        activity = (MyDownloadCenterActivity) getActivity();// 下载中心
        dbManager = new DownLoadVideoDBManger(activity);
    }

    /**
     * 注册下载数据库的监听器
     */
    private void registerObserver() {
        Uri uri = DownloadVideoProvider.CONTENT_URI;
        observer = new DownLoadVideoDBManger.DownloadContentObserver(getActivity(),
                handler);
        // ContentResolver数据监听器
        activity.getContentResolver().registerContentObserver(uri, false,
                observer);
    }

    /**
     * 显示是否删除的提示框
     *
     * @param message  提示内容
     * @param okText   点击OK文本
     * @param cancelText 取消文本
     */
    private void showConfirmDialog(String message,
                                   String okText, String cancelText) {

        DialogUtil.showDialog(true,
                getActivity(), null, message, okText,
                cancelText, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        // The deletion loop runs on the click thread between showing and
                        // dismissing this progress dialog.
                        DialogUtil.showProgressDialog(getActivity(),
                                R.string.progress_delete, false);
                        // 数据库中删除该课程的视频信息
                        for (int i = 0; i < downloadInfos.size(); i++) {
                            // Each record's row is removed by planId. Its folder is taken as
                            // downloadPath up to the last '/': for x/y/file that is x/y, so
                            // x/y/ts/ and then x/y are deleted.
                            dbManager.deleteByPlanId(downloadInfos.get(i).planId);// 删除对应课程视频信息
                            // 获取sdCard中下载文件
                            String fileDir = downloadInfos.get(i).downloadPath
                                    .substring(
                                            0,
                                            downloadInfos
                                                    .get(i).downloadPath
                                                    .lastIndexOf("/"));
                            // 删除缓存文件
                            FileUtil.deleteDir(fileDir + "/ts/");// 删除对应SD卡文件
                            // 删除文件夹
                            FileUtil.deleteDir(fileDir);// 删除对应SD卡文件
                        }

                        // The list is not rebuilt here; it changes when updateList next runs.
                        DialogUtil.dismissProgressDialog();
                    }
                }, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        return;
                    }
                });
    }


    /**
     * 更新数据
     */
    private void updateList() {
        // Rebuilds courseIndexes and courseIds from the database on every call, so the shown list
        // follows the stored records.
        courseIndexes.clear();
        courseIds.clear();
        downloadInfos = dbManager.queryAll();

        // 存储课程号
        for (int i = 0; i < downloadInfos.size(); i++) {
            courseIds.add(downloadInfos.get(i).courseId);
        }

        for (String courseId : courseIds) {
            CourseVideoIndexBean indexBean = new CourseVideoIndexBean();
            int sectionNum = 0;
            long sectionSize = 0;
            String courseName = "";
            String courseImage = "";
            int isSee = 0;

            // Folds every record of this course into one bean. Count and size are summed, while
            // name, image and seen flag come from the last matching record. Example: records of
            // sizes 100 and 50 give sectionNum "2" and formatSize(150).
            for (int i = 0; i < downloadInfos.size(); i++) {
                if (courseId
                        .equals(downloadInfos.get(i).courseId)) {
                    sectionNum++;
                    sectionSize += downloadInfos.get(i).size;
                    courseName = downloadInfos.get(i).courseName;
                    courseImage = downloadInfos.get(i).image;
                    isSee = downloadInfos.get(i).is_see;
                }
            }

            indexBean.courseName = courseName;
            indexBean.sectionNum = sectionNum + "";
            indexBean.courseImage = courseImage;
            indexBean.sectionSize = DownLoadVideoInfo
                    .formatSize(sectionSize);
            indexBean.courseId = courseId;
            indexBean.seeStatus = isSee;

            courseIndexes.add(indexBean);
        }

        // Collections.sort uses CourseVideoIndexBean's own ordering, giving a fixed display order
        // despite the HashSet.
        Collections.sort(courseIndexes);

        emptyLayout.dismiss();
        // 控制编辑按钮的显示和隐藏
        if (lastDataCount != downloadInfos.size()) {
            // Record count changed since the last call, so the activity refreshes its edit mode.
            lastDataCount = downloadInfos.size();
            // 控制当前的可编辑模式
            activity.updateEditMode();
        }

        // 显示被删除按钮的文本颜色和背景
        if (downloadInfos.size() <= 0) {// 提示暂无下载记录
            // No records: the no-data message appears and the delete text turns grey. Otherwise
            // the active color is used and the empty layout is hidden.
            emptyLayout.setNoDataContent("这里空空如也噢，亲");
            emptyLayout
                    .setErrorType(EmptyLayout.NO_DATA);
            deleteButton
                    .setTextColor(getResources().getColor(
                            R.color.btn_not_click));
            deleteButton.setBackgroundColor(Color.WHITE);
        } else {
            deleteButton
                    .setTextColor(getResources().getColor(
                            R.color.line_bg_primary_color));
            deleteButton.setBackgroundColor(Color.WHITE);
            deleteButton.setEnabled(true); // a tap on the empty list disabled it
            emptyLayout.dismiss();
        }

        // The adapter is created and attached on the first call. Later calls only notify it, since
        // it reads courseIndexes directly.
        if (adapter == null) { // adapter
            adapter = new MyAdapter();
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 设置ListView的item点击事件
     */
    private void setItemClickListener() {
        // This first updateList fills the list and creates the adapter before the click listener
        // is attached.
        updateList(); // 更新UI
        // 添加监听事件
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Collects the clicked course's sections from downloadInfos in query order, each
                // as a new CourseVideoSectionBean. It then opens the section screen with them and
                // marks the course seen in the database. position indexes courseIndexes, the same
                // list the adapter shows.
                sectionBeans.clear();

                // 获取对应的教程id对应的视频信息
                for (int i = 0; i < downloadInfos.size(); i++) {
                    if (courseIndexes.get(position).courseId
                            .equals(downloadInfos.get(i).courseId)) {
                        sectionBean = new CourseVideoSectionBean();
                        sectionBean.setSectionName(downloadInfos
                                .get(i).sectionName);
                        sectionBean.setSectionSize(downloadInfos
                                .get(i).formatSize());
                        sectionBean.setSectionId(downloadInfos
                                .get(i).planId);
                        sectionBean
                                .setDownloadPath(downloadInfos.get(i).downloadPath);
                        sectionBean.setSectionDesc(downloadInfos.get(i).sectionDesc);
                        sectionBeans.add(sectionBean);
                    }
                }

                UIHelper.showDownloadedSections(activity,
                        sectionBeans);
                // 更新课程对象的识别位为已查看
                dbManager.updateSeeStatus(courseIndexes.get(position).courseId);
            }
        });
    }

    /**
     * 处理Activity的返回结果
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 with RESULT_OK and flag "1" in the result data triggers a rebuild.
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            resultFlag = data.getStringExtra("flag");
            if (resultFlag.equals("1")) {
                // 更新数据
                refreshList();
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters the observer registered in onCreateView, so database changes stop reaching
        // this fragment's handler.
        super.onDestroy();
        // 取消注册下载数据库的监听器
        activity.getContentResolver().unregisterContentObserver(observer);
    }

    /**
     * 用于封装Adapter的View控件
     *
     */
    public class MyHolder {

        /**
         * Views of one row, found once and kept as the row's tag so recycled rows skip
         * findViewById.
         */
        RelativeLayout edLayout; // 已下载列表布局

        RelativeLayout ingLayout; // 正在下载列表布局

        TextView sectionNumView; // 课时数控件

        TextView sectionSizeView; // 课程大小

        TextView courseNameView; // 课程名称

        ImageView courseImageView; // 课程图片

        ImageView newTipIcon; // 小圆点图标

        ImageView deleteIcon;  // 删除图标

    }

    /**
     * 下载Listview的适配器
     *
     */
    public class MyAdapter extends BaseAdapter {

        @Override
        public int getCount()  {
            // Rows are course groups, not single downloads, and an item's id is just its position.
            return courseIndexes.size();
        }

        @Override
        public Object getItem(int position) {
            return courseIndexes.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView,
                            final ViewGroup parent) {
            MyHolder holder = null;
            // A fresh row gets its views looked up and stored in a holder; a recycled row reuses
            // the holder from its tag.
            if (convertView == null) {
                holder = new MyHolder();
                convertView = LayoutInflater.from(getContext()).inflate(
                        R.layout.list_item_download, null);
                holder.courseImageView = (ImageView) convertView
                        .findViewById(R.id.iv_course_picture);
                holder.courseNameView = (TextView) convertView
                        .findViewById(R.id.tv_course_name_ed);
                holder.newTipIcon = (ImageView) convertView
                        .findViewById(R.id.iv_new_tip);
                holder.sectionNumView = (TextView) convertView
                        .findViewById(R.id.tv_section_num_ed);
                holder.sectionSizeView = (TextView) convertView
                        .findViewById(R.id.tv_section_size_ed);
                holder.deleteIcon = (ImageView) convertView
                        .findViewById(R.id.iv_delete_ed);
                holder.edLayout = (RelativeLayout) convertView
                        .findViewById(R.id.rl_download_ed);
                holder.ingLayout = (RelativeLayout) convertView
                        .findViewById(R.id.rl_download_ing);

                convertView.setTag(holder);
            } else {
                holder = (MyHolder) convertView.getTag();
            }
            // courseIndex is final so the delete listener below can use it.
            final CourseVideoIndexBean courseIndex = courseIndexes.get(position);
            // downLoadStatus 1 shows the downloading layout and binds nothing else. Any other
            // value shows and fills the downloaded layout.
            if (courseIndex.downLoadStatus == 1) {
                holder.ingLayout.setVisibility(View.VISIBLE); // 显示下载中的布局
                holder.edLayout.setVisibility(View.GONE); // 隐藏已下载的布局
            } else {
                holder.ingLayout.setVisibility(View.GONE); // 隐藏下载中的布局
                holder.edLayout.setVisibility(View.VISIBLE); // 显示已下载的布局

                // 未查看的课程显示小圆点
                if (Integer.parseInt(courseIndex.sectionNum) > 0) {
                    // updateList only makes beans for ids found in records, so sectionNum is at
                    // least 1 here. seeStatus 1 hides the new-content dot, and any other value
                    // shows it.
                    if (courseIndex.seeStatus == 1) {
                        holder.newTipIcon.setVisibility(View.GONE);
                    } else {
                        holder.newTipIcon.setVisibility(View.VISIBLE);
                    }
                }

                // 设置对应名称
                holder.courseNameView.setText(courseIndex.courseName);

                // 设置课程图片
                GN100Image.loadImage(courseIndex.courseImage,
                        holder.courseImageView);

                // 设置课时数量
                holder.sectionNumView.setText(courseIndex.sectionNum + "课时");

                // 设置课程大小
                holder.sectionSizeView.setText(courseIndexes.get(position).sectionSize);
                // 删除该课程的视频信息
                holder.deleteIcon.setOnClickListener(new View.OnClickListener() {

                    // A new listener is set on each bind and captures this row's courseIndex, so a
                    // recycled row deletes the course it currently shows.
                    @Override
                    public void onClick(View v) {

                        DialogUtil.showDialog(true,
                                getActivity(), null, "确定删除该课程的下载内容吗？", "确定",
                                "取消", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {

                                        // 删除课程下所有视频
                                        for (int i = 0; i < downloadInfos.size(); i++) {
                                            // Each matching record calls deleteByCourseId for the
                                            // whole course and removes its own folder and ts
                                            // subfolder, derived as in showConfirmDialog.
                                            if (courseIndex.courseId.equals(downloadInfos.get(i).courseId)) {
                                                // 删除数据库中对应的视频信息
                                                dbManager.deleteByCourseId(downloadInfos.get(i).courseId);

                                                // 获取sdCard中下载文件
                                                String fileDir = downloadInfos.get(i).downloadPath
                                                        .substring(
                                                                0,
                                                                downloadInfos
                                                                        .get(i).downloadPath
                                                                        .lastIndexOf("/"));

                                                // 删除缓存文件
                                                FileUtil.deleteDir(fileDir + "/ts/");// 删除对应SD卡文件
                                                // 删除文件夹
                                                FileUtil.deleteDir(fileDir);// 删除对应SD卡文件
                                            }
                                        }

                                        // 删除课程
                                        courseIndexes.remove(parent);
                                        // 更新数据
                                        updateList();
                                    }
                                },
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        return;
                                    }
                                });
                        // Runs right after the dialog opens, before the user answers. updateList
                        // in the OK callback rebuilds the data after deletion.
                        notifyDataSetChanged();
                    }
                });
                // 控制当前的可编辑模式
                activity.updateEditMode();
            }
            return convertView;

        }

    }
}
