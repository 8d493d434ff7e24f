/*
 * Shows the lesson plans of the class chosen in the host course detail activity, with play and
 * video download controls for each row, plus an address panel, a download bar and a class picker.
 * loadPlans copies the selected class's plan list from the activity. updateList then either shows
 * the empty state or hands the list to the RecyclerView adapter, and updateSignView picks the
 * visible panels by the class's isSign value and course type. A download starts from a row's
 * status icon or the batch button and passes a permission check with request code 110, then
 * startDownload's mobile-data confirmation, then a download URL request. The response handlers
 * store the returned URLs as records through addDownloadTask. A content observer registered on the
 * download provider is given handler, which re-binds the list so row icons follow the stored
 * download state, and the static fields carry state between these asynchronous steps for every
 * instance of the fragment.
 */
package com.teldeto.tianyi.fragment;

import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.loopj.android.http.TextHttpResponseHandler;
import com.teldeto.tianyi.AppContext;
import com.teldeto.tianyi.DownloadVideoManager;
import com.teldeto.tianyi.R;
import com.teldeto.tianyi.UserManager;
import com.teldeto.tianyi.api.remote.GN100Api;
import com.teldeto.tianyi.base.CommonAdapter;
import com.teldeto.tianyi.base.CommonFragment;
import com.teldeto.tianyi.base.CommonViewHolder;
import com.teldeto.tianyi.bean.CourseDetailResult;
import com.teldeto.tianyi.bean.DownLoadVideoInfo;
import com.teldeto.tianyi.bean.DownloadUrBatchlResult;
import com.teldeto.tianyi.bean.DownloadUrlResult;
import com.teldeto.tianyi.db.DownLoadVideoDBManger;
import com.teldeto.tianyi.provider.DownloadVideoProvider;
import com.teldeto.tianyi.ui.CourseDetailActivity;
import com.teldeto.tianyi.util.DialogUtil;
import com.teldeto.tianyi.util.StringUtil;
import com.teldeto.tianyi.util.TDevice;
import com.teldeto.tianyi.util.ToastUtil;
import com.teldeto.tianyi.util.UIHelper;
import com.teldeto.tianyi.widget.CourseDetailEmptyLayout;
import com.teldeto.tianyi.widget.EmptyLayout;
import com.teldeto.tianyi.widget.PieProgress;

import java.util.Formatter;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;

public class CourseDetailDirectoryFragment extends CommonFragment implements View.OnClickListener {
    private static final String CLASS_TAG = CourseDetailDirectoryFragment.class.getCanonicalName();
    @Bind(R.id.course_detail_directory_recyclerview)
    RecyclerView mRecyclerView;
    /**
     * The plan whose single download URL was last requested. requestDownloadUrl sets it and
     * downloadUrlHandler reads it when the reply arrives. Because it is static, only the latest
     * request's plan is kept.
     */
    private static CourseDetailResult.ResultEntity.ClassEntity.PlanEntity selectedPlan;

    @Bind(R.id.course_detail_directory_nested_scrollview)
    NestedScrollView nestedScrollView;

    @Bind(R.id.course_detail_directory_empty_layout)
    CourseDetailEmptyLayout emptyLayout;

    @Bind(R.id.ll_download)
    LinearLayout llDownload;

    @Bind(R.id.tv_download_center)
    TextView tvDownloadCenter;

    @Bind(R.id.tv_batch_download)
    TextView tvBatch;

    @Bind(R.id.rl_select_class)
    RelativeLayout rlSelectClass;
    @Bind(R.id.tv_class_name)
    TextView tvClassName;
    @Bind(R.id.tv_class_count)
    TextView tvClassCount;

    @Bind(R.id.ll_address)
    LinearLayout llAddress;
    @Bind(R.id.tv_address)
    TextView tvAddress;

    @Bind(R.id.lv_class)
    ListView lvClass;
    /**
     * Built once by setupClassList over the activity's class list; later calls only refresh its
     * data.
     */
    private CommonAdapter<CourseDetailResult.ResultEntity.ClassEntity> classAdapter;

    /**
     * Registered in initView and unregistered in onDestroy against the same activity.
     */
    private DownLoadVideoDBManger.DownloadContentObserver contentObserver;
    /**
     * Null until updateList first sees a non-empty plan list, and reused after that. handler
     * checks for null before re-binding.
     */
    public CourseDetailDirectoryAdapter adapter;
    /**
     * The selected class's plans as of the last loadPlans; handler re-binds the adapter from this
     * list.
     */
    private List<CourseDetailResult.ResultEntity.ClassEntity.PlanEntity> planList;
    public CourseDetailActivity activity;
    /**
     * Set when loadPlans runs before the fragment is added, so onVisible loads later. Nothing
     * resets it, so once set, each later onVisible calls loadPlans again.
     */
    private boolean plansPending = false;
    /**
     * The content observer registered in registerContentObserver is given this handler. A message
     * with what 8 re-binds the adapter with the current planList so download icons and progress
     * refresh. Other codes are ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 8:
                    if (adapter != null) {
                        adapter.setData(planList);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Names the download to run once permission 110 is granted. It holds a plan for a row's icon
     * and null for the batch button, which onRequestPermissionsResult reads as a batch request.
     * Because it is static, the last tap wins.
     */
    private static CourseDetailResult.ResultEntity.ClassEntity.PlanEntity pendingDownloadPlan;
    /**
     * Cached copy of the moveInternetDownloadUpload preference. It is re-read on each onVisible
     * and set to true when the user accepts showDownloadConfirm, and startDownload consults it
     * only when Wi-Fi is off.
     */
    private static boolean mobileDownloadAllowed;

    @Override
    protected int getLayoutId() {
        // The layout must contain every id that the fragment's view binder requires, or binding
        // fails.
        return R.layout.fragment_course_detail_directory;
    }

    @Override
    public void initView(View view) {
        super.initView(view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(linearLayoutManager);
        // The host must be a CourseDetailActivity, or this cast throws. It is assigned before
        // registerContentObserver, which uses it.
        activity = (CourseDetailActivity) getActivity();
        // The fragment is the one listener for the empty layout, both download links and the class
        // count; onClick tells them apart by view id.
        emptyLayout.setOnLayoutClickListener(this);
        tvDownloadCenter.setOnClickListener(this);
        tvBatch.setOnClickListener(this);
        tvClassCount.setOnClickListener(this);
        registerContentObserver();
    }

    @Override
    public void onVisible() {
        super.onVisible();
        // Re-read each time the page becomes visible, so a preference changed elsewhere applies to
        // the next download.
        mobileDownloadAllowed = AppContext.getBoolean("moveInternetDownloadUpload", false);
        // Plans that loadPlans could not show because the fragment was not yet added are loaded
        // here.
        if (plansPending) {
            loadPlans();
        }
    }

    private void registerContentObserver() {
        // handler uses the default Handler constructor, so its messages run on the thread that
        // created the fragment. Passing false to registerContentObserver means only changes
        // reported for CONTENT_URI itself reach the observer, not changes to descendant URIs.
        contentObserver = new DownLoadVideoDBManger.DownloadContentObserver(activity, handler);
        activity.getContentResolver().registerContentObserver(DownloadVideoProvider.CONTENT_URI, false, contentObserver);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_reload:
                // Asks the activity to fetch the course again.
                activity.refreshCourse();
                break;
            case R.id.tv_download_center:
                UIHelper.showDownloadCenter(getActivity());
                break;
            case R.id.tv_batch_download:
                // 110 is the request code that onRequestPermissionsResult matches. If the check
                // passes, the batch goes through startDownload's Wi-Fi check. Otherwise
                // pendingDownloadPlan is set to null so that a later grant starts a batch.
                if (TDevice.checkPermission(activity, 110)) {
                    startDownload(null, true);
                } else
                    pendingDownloadPlan = null;
                break;
            case R.id.tv_class_count:
                // Toggles the class dropdown; choosing an item in setupClassList hides it again.
                lvClass.setVisibility(lvClass.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 110) {//下载所需的权限请求
            // Each entry of grantResults is handled separately. A request covering several
            // permissions therefore acts once for each granted one and toasts once for each denied
            // one.
            for (int i : grantResults) {
                if (i == PackageManager.PERMISSION_GRANTED) {
                    // A batch download starts directly, without startDownload's Wi-Fi
                    // confirmation; a new single download asks through handleDownloadAction.
                    if (pendingDownloadPlan == null)
                        startBatchDownload();
                    else
                        adapter.handleDownloadAction(pendingDownloadPlan);
                } else {
                    ToastUtil.showToast("权限被拒绝，无法使用下载功能");
                }
            }
        }
    }

    private void startBatchDownload() {
        // The wait dialog stays up until batchDownloadUrlHandler hides it, on success or on
        // failure.
        DialogUtil.showWaitDialog(activity, "请稍候...", true);
        requestBatchDownloadUrl(activity.courseId);//批量下载
    }

    private void updateList() {
        // A null or empty list shows the empty state. The sign view is still updated when the
        // activity has a class list, because updateSignView reads courseEntity.classList, so the
        // class picker stays usable with no lessons.
        if (planList == null || planList.isEmpty()) {
            if (activity != null && activity.courseEntity != null && activity.courseEntity.classList != null) {
                updateSignView();
            }
            showEmptyState();
        } else {
            mRecyclerView.setVisibility(View.VISIBLE);
            // setAdapter runs only once; later calls keep the same adapter and only swap its list
            // through setData.
            if (adapter == null) {
                adapter = new CourseDetailDirectoryAdapter(activity, planList);
                mRecyclerView.setAdapter(adapter);
            }
            adapter.setData(planList);
            updateSignView();
        }
    }

    private void updateSignView() {
        // The table works as follows. When isSign is "1", the class picker is hidden and course
        // type 3 shows the address instead of the download bar. Any other type hides the address
        // and shows the download bar only when plans exist. When isSign is not "1", the download
        // bar is hidden, the address shows only for type 3, and the picker shows only with more
        // than one class.
        if ("1".equals(activity.selectedClass.isSign)) {
            if (activity.selectedClass.courseType == 3) {
                llAddress.setVisibility(View.VISIBLE);
                llDownload.setVisibility(View.GONE);
                tvAddress.setText(activity.selectedClass.address);
            } else {
                llAddress.setVisibility(View.GONE);
                llDownload.setVisibility(planList == null || planList.isEmpty() ? View.GONE : View.VISIBLE);
            }
            rlSelectClass.setVisibility(View.GONE);
        } else {
            if (activity.selectedClass.courseType == 3) {
                llAddress.setVisibility(View.VISIBLE);
                tvAddress.setText(activity.selectedClass.address);
            } else {
                llAddress.setVisibility(View.GONE);
            }
            llDownload.setVisibility(View.GONE);
            // With three classes the count reads 共3个班 and the picker is shown. With one class
            // there is nothing to switch to, so it stays hidden.
            if (activity.courseEntity.classList.size() > 1) {
                rlSelectClass.setVisibility(View.VISIBLE);
                tvClassName.setText(activity.selectedClass.name);
                tvClassCount.setText("共" + activity.courseEntity.classList.size() + "个班");
                setupClassList();
            } else {
                rlSelectClass.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The adapter is built once and later calls only refresh its data. The item listener is set
     * again on every call and replaces the previous one.
     */
    private void setupClassList() {
        if (classAdapter == null) {
            classAdapter = new CommonAdapter<CourseDetailResult.ResultEntity.ClassEntity>(activity, activity.courseEntity.classList, R.layout.list_item_class_info) {
                @Override
                public void convert(CommonViewHolder holder, CourseDetailResult.ResultEntity.ClassEntity classEntity, int position) {
                    // The row at activity.selectedClassIndex draws both the class name and the
                    // teacher in the highlight colour, and other rows use the normal colours.
                    holder.setTextColor(R.id.tv_class_name, getResources().getColor(position == activity.selectedClassIndex ? R.color.text_1e82d2 : R.color.text_5c6273));
                    holder.setTextColor(R.id.tv_teacher_name, getResources().getColor(position == activity.selectedClassIndex ? R.color.text_1e82d2 : R.color.text_gray));
                    holder.setText(R.id.tv_class_name, classEntity.name);
                    holder.setText(R.id.tv_teacher_name, classEntity.teacherName);
                    TextView tvSignStatus = (TextView) holder.getView(R.id.tv_sign_status);
                    tvSignStatus.setVisibility(View.VISIBLE);
                    // isFill "2" shows 课程完结 (course finished) and "0" shows 已报满 (full); any other
                    // value hides the label. isFill must not be null, since a switch on a null
                    // String throws NullPointerException.
                    switch (classEntity.isFill) {
                        case "2":
                            tvSignStatus.setText("课程完结");
                            break;
                        case "0":
                            tvSignStatus.setText("已报满");
                            break;
                        default:
                            tvSignStatus.setVisibility(View.GONE);
                    }
                }
            };
            lvClass.setAdapter(classAdapter);
            classAdapter.updateData(activity.courseEntity.classList);
        } else {
            classAdapter.updateData(activity.courseEntity.classList);
        }

        lvClass.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked position indexes activity.courseEntity.classList, because the
                // adapter was built on that same list.
                activity.selectClass(position);
                lvClass.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Public entry point for showing the selected class's plans. Before the fragment is added, it
     * only sets plansPending and the work waits for onVisible. Otherwise activity.selectedClass
     * must be non-null, since its planList replaces the fragment's list.
     */
    public void loadPlans() {
        if (isAdded()) {
            hideEmptyState();
            planList = activity.selectedClass.planList;
            updateList();
        } else
            plansPending = true;
    }

    /**
     * Switches to the no-data state and hides the list. loadPlans always calls hideEmptyState
     * before updateList, which shows the list again when plans exist.
     */
    private void showEmptyState() {
        if (emptyLayout != null) {
            emptyLayout.setErrorType(EmptyLayout.NO_DATA);
            nestedScrollView.setVisibility(View.VISIBLE);
        }
        mRecyclerView.setVisibility(View.GONE);
    }

    private void hideEmptyState() {
        if (emptyLayout != null) {
            emptyLayout.dismiss();
            nestedScrollView.setVisibility(View.GONE);
        }
    }

    /**
     * Row adapter over a plan list. Its own planList and activity fields shadow the fragment's
     * fields of the same names inside this class, so code here that needs the fragment's field
     * writes CourseDetailDirectoryFragment.this.activity.
     */
    class CourseDetailDirectoryAdapter extends RecyclerView.Adapter {
        private List<CourseDetailResult.ResultEntity.ClassEntity.PlanEntity> planList;
        private CourseDetailActivity activity;
        private DownloadVideoManager downloadManager;
        /**
         * The intrinsic width of the waiting icon. updateDownloadStatus uses it as both width and
         * height of the pie progress, so the downloading state fills the same square as the icon
         * states.
         */
        private int drawableWidth;

        public CourseDetailDirectoryAdapter(CourseDetailActivity activity,
                                            List<CourseDetailResult.ResultEntity.ClassEntity.PlanEntity> planList) {
            this.planList = planList;
            this.activity = activity;
            downloadManager = DownloadVideoManager.getInstance(activity);
            Drawable d = activity.getResources().getDrawable(R.drawable.download_waiting);
            drawableWidth = d.getIntrinsicWidth();
        }

        /**
         * Swaps the list reference and redraws every row, without computing a diff.
         */
        public void setData(List<CourseDetailResult.ResultEntity.ClassEntity.PlanEntity> planList) {
            this.planList = planList;
            notifyDataSetChanged();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            @Bind(R.id.rl_course_detail_item)
            RelativeLayout rlCourseDetailItem;
            @Bind(R.id.iv_course_detail_progress_first)
            ImageView ivCourseDetailProgressFirst;
            @Bind(R.id.tv_main_title)
            TextView tvMainTitle;
            @Bind(R.id.tv_sub_title)
            TextView tvSubTitle;

            @Bind(R.id.v_line_first)
            View vLineFirst;
            @Bind(R.id.v_line_second)
            View vLineSecond;
            @Bind(R.id.h_line)
            View hLine;

            @Bind(R.id.tv_status)
            TextView tvStatus;

            @Bind(R.id.rl_download_status)
            RelativeLayout rlDownloadStatus;
            @Bind(R.id.iv_status)
            ImageView ivStatus;
            @Bind(R.id.pp_progress)
            PieProgress ppProgress;
            @Bind(R.id.ll_progress)
            LinearLayout llProgress;
            @Bind(R.id.iv_is_start_course)
            ImageView ivIsStart;

            public ViewHolder(View view) {
                super(view);
                ButterKnife.bind(this, view);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateViewHolder(parent, viewType);
        }

        public ViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView attaches the row itself; parent only
            // supplies the layout parameters.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_course_detail_directory, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because onCreateViewHolder only creates ViewHolder.
            bindItem((ViewHolder) holder, position);
        }

        /**
         * Rows are recycled, so every view state that any branch changes must be set again on each
         * bind. That is why the progress layout and the live marker are reset first.
         */
        public void bindItem(ViewHolder holder, int position) {
            //先显示进度条布局，隐藏正在直播标识
            holder.llProgress.setVisibility(View.VISIBLE);
            holder.ivIsStart.setVisibility(View.GONE);
            if (activity.selectedClass.courseType == 3) {
                holder.llProgress.setVisibility(View.GONE);
            }
            // Draws the timeline connectors. With three rows, row 0 hides the upper line and shows
            // the lower one, row 1 shows both, and row 2 shows only the upper line and hides
            // hLine. A single row hides both vertical lines but keeps hLine.
            if (position == 0) {
                if (getItemCount() > 1) {
                    holder.vLineFirst.setVisibility(View.INVISIBLE);
                    holder.vLineSecond.setVisibility(View.VISIBLE);
                } else {
                    holder.vLineFirst.setVisibility(View.INVISIBLE);
                    holder.vLineSecond.setVisibility(View.INVISIBLE);
                }
                holder.hLine.setVisibility(View.VISIBLE);
            } else if (position == planList.size() - 1) {
                holder.vLineFirst.setVisibility(View.VISIBLE);
                holder.vLineSecond.setVisibility(View.INVISIBLE);
                holder.hLine.setVisibility(View.GONE);
            } else {
                holder.vLineFirst.setVisibility(View.VISIBLE);
                holder.vLineSecond.setVisibility(View.VISIBLE);
                holder.hLine.setVisibility(View.VISIBLE);
            }
            CourseDetailResult.ResultEntity.ClassEntity.PlanEntity plan = planList.get(position);

            // Any value other than "0", including null, marks the lesson as watched.
            if ("0".equals(plan.isStudy)) {//未看
                holder.ivCourseDetailProgressFirst.setSelected(false);
            } else {
                holder.ivCourseDetailProgressFirst.setSelected(true);
            }

            // A signed class ("1") hides the trial label and binds the download control. An
            // unsigned class with trySee "1" shows the trial label and no download control. An
            // unsigned class without trial shows neither.
            if ("1".equals(activity.selectedClass.isSign) || !"1".equals(plan.trySee)) {
                holder.tvStatus.setVisibility(View.GONE);
                if ("1".equals(activity.selectedClass.isSign)) {
                    updateDownloadStatus(plan, holder);
                    bindDownloadClick(holder.rlDownloadStatus, plan);
                } else {
                    holder.rlDownloadStatus.setVisibility(View.GONE);
                }
            } else {
                holder.tvStatus.setVisibility(View.VISIBLE);
                holder.rlDownloadStatus.setVisibility(View.GONE);
            }


            holder.tvMainTitle.setText(plan.name + " " + plan.desc);
            StringBuilder sFormatBuilder = new StringBuilder();
            Formatter formatter = new Formatter(sFormatBuilder, Locale.getDefault());
            // totalTime is whole seconds, and null or empty counts as 0, but a non-numeric value
            // throws NumberFormatException. For example, 125 gives 2 minutes 5 seconds, shown as
            // 02分05秒. 45 gives 45秒, and 0 gives 暂无视频 (no video yet).
            int totalSeconds = TextUtils.isEmpty(plan.totalTime) ? 0 : Integer.parseInt(plan.totalTime);
            int seconds = totalSeconds % 60;
            int minutes = totalSeconds / 60;
            sFormatBuilder.setLength(0);
            String stringOtherInfo = totalSeconds == 0 ? "暂无视频" : minutes > 0 ? formatter.format("%02d分%02d秒", minutes, seconds).toString() :
                    formatter.format("%02d秒", seconds).toString();
            String time = plan.startTime + " - " + plan.endTime;
            // Recorded lessons without a video are greyed out. hideVideo 1 replaces the duration
            // text with 视频未公开 (video not public).
            if (activity.selectedClass.courseType == 2) { // 录播
                holder.tvSubTitle.setTextColor(activity.getResources().getColor("暂无视频".equals(stringOtherInfo) ? R.color.text_6c : R.color.text_gray));
                holder.tvMainTitle.setTextColor(activity.getResources().getColor(!"暂无视频".equals(stringOtherInfo) ? R.color.text_5c6273 : R.color.text_6c));
                holder.tvSubTitle.setText(plan.hideVideo == 1 ? "视频未公开" : stringOtherInfo);
            } else if (activity.selectedClass.courseType == 3) { // 线下课
                // An offline lesson with status 3 is greyed out, and the subtitle always shows the
                // start and end time.
                holder.tvSubTitle.setTextColor(activity.getResources().getColor(plan.status == 3 ? R.color.text_6c : R.color.text_gray));
                holder.tvMainTitle.setTextColor(activity.getResources().getColor(plan.status == 3 ? R.color.text_6c : R.color.text_5c6273));
                holder.tvSubTitle.setText(time);
            } else if (activity.selectedClass.courseType == 1) { // 直播课
                // Live lessons work by status. Status 1 shows the time in grey text. Status 2
                // shows 正在直播 (live now) and starts the marker animation, and the marker's drawable
                // must be an AnimationDrawable or the cast throws. Any other status shows
                // duration, or 视频未公开 when hideVideo is 1.
                if (plan.status == 1) {
                    holder.tvSubTitle.setText(time);
                    holder.tvSubTitle.setTextColor(activity.getResources().getColor(R.color.text_6c));
                    holder.tvMainTitle.setTextColor(activity.getResources().getColor(R.color.text_6c));
                } else if (plan.status == 2) { // 直播中
                    holder.tvSubTitle.setTextColor(activity.getResources().getColor(R.color.text_gray));
                    holder.tvMainTitle.setTextColor(activity.getResources().getColor(R.color.text_5c6273));
                    holder.ivIsStart.setVisibility(View.VISIBLE);
                    holder.tvSubTitle.setText("正在直播");
                    ((AnimationDrawable) holder.ivIsStart.getDrawable()).start();
                } else {
                    holder.tvSubTitle.setTextColor(activity.getResources().getColor(R.color.text_gray));
                    holder.tvMainTitle.setTextColor(activity.getResources().getColor(R.color.text_5c6273));
                    holder.tvSubTitle.setText(plan.hideVideo == 1 ? "视频未公开" : plan.duration);
                }
            }


            // Checks run in order. An offline course toasts, a recorded lesson with videoId 0
            // toasts, and a lesson that is neither trial nor in a signed class toasts. Otherwise,
            // with no video info from downloadManager, the lesson plays online unless
            // getNetworkType returns 5, which toasts 暂无网络 (no network). With video info present,
            // playback goes through UIHelper.playLocalVideo.
            holder.rlCourseDetailItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (activity.selectedClass.courseType == 3) {
                        ToastUtil.showToast("课程为线下课");
                    } else if (2 == activity.selectedClass.courseType && plan.videoId == 0) {
                        ToastUtil.showToast(R.string.tip_course_detail_no_playId);
                    } else if (!("1".equals(plan.trySee) || "1".equals(activity.selectedClass.isSign))) {
                        ToastUtil.showToast(R.string.tip_course_detail_no_join);
                    } else {
                        if (downloadManager.getVideoInfo(plan.planId) == null) {
                            if (TDevice.getNetworkType() == 5)
                                ToastUtil.showToast("暂无网络");
                            else {
                                try {
                                    // Any exception from playPlan is only printed.
                                    activity.playPlan(plan.planId, plan.desc, plan.playTime);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            UIHelper.playLocalVideo(activity, plan.planId, plan.desc);
                        }
                    }
                }
            });
        }

        /**
         * The listener is bound again on every bindItem, so it always holds the row's current
         * plan. Without permission 110, the plan is parked in pendingDownloadPlan for
         * onRequestPermissionsResult.
         */
        private void bindDownloadClick(RelativeLayout rlDownloadStatus, CourseDetailResult.ResultEntity.ClassEntity.PlanEntity plan) {
            rlDownloadStatus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (TDevice.checkPermission(activity, 110))
                        handleDownloadAction(plan);
                    else
                        pendingDownloadPlan = plan;
                }
            });
        }

        /**
         * Toggles download state by the stored status. Waiting (0) is stopped, downloading (1)
         * pauses, stopped (2) or failed (4) resumes, and done (3) only toasts. planId must parse
         * as an int. With no record yet, startDownload asks first when not on Wi-Fi, then requests a URL.
         */
        private void handleDownloadAction(CourseDetailResult.ResultEntity.ClassEntity.PlanEntity plan) {
            DownLoadVideoInfo info = downloadManager.findVideoInfo(plan.planId);
            if (info == null) {
                startDownload(plan, false);
            } else {
                switch (info.downLoadStatus) {
                    case 0:
                        downloadManager.stopVideoDownload(Integer.parseInt(plan.planId));
                        break;
                    case 1:
                        downloadManager.pauseDownloads();
                        break;
                    case 2:
                        downloadManager.resumeDownload(Integer.parseInt(plan.planId));
                        break;
                    case 3:
                        ToastUtil.showToast("已下载");
                        break;
                    case 4:
                        downloadManager.resumeDownload(Integer.parseInt(plan.planId));
                        break;
                }
                // Rows are redrawn at once to show the new state, and handler may redraw again
                // when the provider reports the change.
                notifyDataSetChanged();
            }
        }

        /**
         * It starts from the icon shown and the pie hidden, then adjusts. With no record, the
         * not-added icon shows only when totalTime is non-empty and not "0", and otherwise the
         * whole control is hidden. With a record, status 1 swaps the icon for a pie, while the
         * other statuses pick an icon. A status outside 0 to 4 leaves whatever image the recycled
         * view last had.
         */
        private void updateDownloadStatus(CourseDetailResult.ResultEntity.ClassEntity.PlanEntity plan, ViewHolder holder) {
            holder.rlDownloadStatus.setVisibility(View.VISIBLE);
            holder.ivStatus.setVisibility(View.VISIBLE);
            holder.ppProgress.setVisibility(View.GONE);
            DownLoadVideoInfo info = downloadManager.findVideoInfo(plan.planId);
            if (info == null) {//还没有添加
                // totalTime of "0", "" or null hides the control, while "125" shows the not-added
                // icon.
                if (plan.totalTime != null && plan.totalTime.length() > 0 && !plan.totalTime.equalsIgnoreCase("0")) {//有视频时长
                    holder.ivStatus.setImageResource(R.drawable.download_not_add);
                } else {//无视频时长，隐藏下载状态
                    holder.rlDownloadStatus.setVisibility(View.GONE);
                    holder.ppProgress.setVisibility(View.GONE);
                    holder.ivStatus.setVisibility(View.GONE);
                }
            } else {
                switch (info.downLoadStatus) {
                    case 0://等待
                        holder.ivStatus.setImageResource(R.drawable.download_waiting);
                        break;
                    case 1://下载中
                        holder.ivStatus.setVisibility(View.GONE);
                        holder.ppProgress.setVisibility(View.VISIBLE);
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.ppProgress.getLayoutParams();
                        // Both sides take the waiting icon's width so the pie is square.
                        // setLayoutParams applies the change after the colours, max and progress
                        // are set.
                        params.height = drawableWidth;
                        params.width = drawableWidth;
                        holder.ppProgress.setForegroundColor(CourseDetailDirectoryFragment.this.activity.getResources().getColor(R.color.main_50b2f8));
                        holder.ppProgress.setBackgroundColor(CourseDetailDirectoryFragment.this.activity.getResources().getColor(R.color.main_50b2f8));
                        // The pie fills videoCurrentLength out of videoLength; addDownloadTask
                        // stores videoLength as 0 when it creates a record.
                        holder.ppProgress.setMax(info.videoLength);
                        holder.ppProgress.setProgress(info.videoCurrentLength);
                        holder.ppProgress.setLayoutParams(params);
                        break;
                    case 2://停止下载
                        holder.ivStatus.setImageResource(R.drawable.download_stop);
                        break;
                    case 3://下载完成
                        holder.ivStatus.setImageResource(R.drawable.download_success);
                        break;
                    case 4://下载失败
                        holder.ivStatus.setImageResource(R.drawable.download_failed);
                        break;
                }
            }
        }

        @Override
        public int getItemCount() {
            // Counts the list last passed to the constructor or to setData.
            return planList.size();
        }
    }

    /**
     * Handles the reply to requestDownloadUrl, and both paths hide the wait dialog first. Success
     * requires a parsed result with OK() true and at least one URL entry, and those entries become
     * a record named from selectedPlan. Any other outcome, including a parse exception, shows the
     * same failure toast.
     */
    private TextHttpResponseHandler downloadUrlHandler = new TextHttpResponseHandler() {

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            DialogUtil.hideWaitDialog();
            ToastUtil.showToast("获取下载信息失败!");
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            DialogUtil.hideWaitDialog();
            try {
                DownloadUrlResult downloadUrlResult = StringUtil.jsonToObject(responseString, DownloadUrlResult.class);
                if (downloadUrlResult != null && downloadUrlResult.OK() && downloadUrlResult.result != null && downloadUrlResult.result.size() > 0) {
                    addDownloadTask(activity, downloadUrlResult.result, selectedPlan.planId, selectedPlan.name, selectedPlan.desc, selectedPlan.duration);
                    adapter.notifyDataSetChanged();
                } else {
                    ToastUtil.showToast("获取下载信息失败!");
                }
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtil.showToast("获取下载信息失败!");
            }
        }
    };
    /**
     * Handles the reply to requestBatchDownloadUrl. Each non-null entry becomes a record with its
     * own plan id, name, description and duration, and len counts the ones addVideoInfo accepted.
     * For example, four entries with none accepted toast 没有课程可下载 (no lessons to download), while
     * one accepted gives only its own success toast.
     */
    private TextHttpResponseHandler batchDownloadUrlHandler = new TextHttpResponseHandler() {

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            DialogUtil.hideWaitDialog();
            ToastUtil.showToast("获取下载信息失败!");
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            DialogUtil.hideWaitDialog();
            try {
                DownloadUrBatchlResult downloadUrBatchlResult = StringUtil.jsonToObject(responseString, DownloadUrBatchlResult.class);
                if (downloadUrBatchlResult != null && downloadUrBatchlResult.OK() && downloadUrBatchlResult.result != null && downloadUrBatchlResult.result.size() > 0) {
                    int len = 0;
                    for (int i = 0; i < downloadUrBatchlResult.result.size(); i++) {
                        if (downloadUrBatchlResult.result.get(i) != null && downloadUrBatchlResult.result.size() > 0) {
                            if (addDownloadTask(activity, downloadUrBatchlResult.result.get(i).downUrl, downloadUrBatchlResult.result.get(i).planId, downloadUrBatchlResult.result.get(i).planName, downloadUrBatchlResult.result.get(i).planDesc, downloadUrBatchlResult.result.get(i).duration)) {
                                len++;
                            }
                        }
                    }
                    if (len == 0)
                        ToastUtil.showToast("没有课程可下载");
                    adapter.notifyDataSetChanged();
                } else {
                    ToastUtil.showToast("获取下载信息失败!");
                }
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtil.showToast("获取下载信息失败!");
            }
        }
    };

    /**
     * Builds a record in waiting status 0 with length 0 and the current time, and takes the course
     * fields from activity. With two or more URL entries it picks index 0 when
     * videoDefinitionPrimary is true (the default) and index 1 otherwise. With entries [A, B] and
     * the preference false, B is stored. downloadUrl must be non-empty and planId must parse as an
     * int. It returns false only when addVideoInfo refuses the record, and toasts success once for
     * each added record.
     */
    private static boolean addDownloadTask(CourseDetailActivity activity, List<DownloadUrlResult.ResultBean> downloadUrl, String planId, String name, String desc, String duration) {
        boolean success = true;
        DownLoadVideoInfo downLoadVideoInfo = new DownLoadVideoInfo();
        if (downloadUrl.size() > 1) {
            boolean videoDefinitionPrimary = AppContext.getBoolean("videoDefinitionPrimary", true);
            downLoadVideoInfo.downLoadUrl = downloadUrl.get(videoDefinitionPrimary ? 0 : 1).url;
            downLoadVideoInfo.definition = downloadUrl.get(videoDefinitionPrimary ? 0 : 1).clear;
        } else {
            downLoadVideoInfo.downLoadUrl = downloadUrl.get(0).url;
            downLoadVideoInfo.definition = downloadUrl.get(0).clear;
        }
        downLoadVideoInfo.time = System.currentTimeMillis();
        downLoadVideoInfo.planId = Integer.parseInt(planId);
        downLoadVideoInfo.sectionName = name;
        downLoadVideoInfo.classId = "" + activity.selectedClass.classId;
        downLoadVideoInfo.courseId = activity.courseId;
        downLoadVideoInfo.courseName = activity.courseEntity.courseName;
        downLoadVideoInfo.videoLength = 0;
        downLoadVideoInfo.sectionDesc = desc;
        downLoadVideoInfo.image = activity.courseEntity.imgurl;
        downLoadVideoInfo.uid = UserManager.getInstance().getUid() + "";
        downLoadVideoInfo.downLoadStatus = 0;
        downLoadVideoInfo.duration = duration;
        // The HLS base host in use at this moment is saved with the record.
        downLoadVideoInfo.videoHost = com.teldeto.tianyi.api.ApiHttpClient.getHlsBase();
        if (DownloadVideoManager.getInstance(activity).addVideoInfo(downLoadVideoInfo))
            ToastUtil.showToast(activity.getString(R.string.download_add_success));
        else
            success = false;
        return success;
    }

    /**
     * Confirm saves the preference and the static flag, then calls startDownload again, which now
     * passes the mobile-data check. Cancel does nothing, so no URL is requested.
     */
    private void showDownloadConfirm(CourseDetailResult.ResultEntity.ClassEntity.PlanEntity plan, boolean isBatch) {
        DialogUtil.showConfirmDialog(false, activity, "", activity.getString(R.string.tip_confirm_open_switch_move_internet_download), "继续下载", activity.getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppContext.putBoolean("moveInternetDownloadUpload", true);
                        mobileDownloadAllowed = true;
                        startDownload(plan, isBatch);
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
    }

    /**
     * plan is null for a batch. With Wi-Fi open, or mobile data already allowed, it goes straight
     * to handleDownload; otherwise the user is asked first.
     */
    public void startDownload(CourseDetailResult.ResultEntity.ClassEntity.PlanEntity plan, boolean isBatch) {
        if (TDevice.isWifiOpen()) {
            handleDownload(plan, isBatch);
        } else {
            if (!mobileDownloadAllowed) {
                showDownloadConfirm(plan, isBatch);
            } else {
                handleDownload(plan, isBatch);
            }
        }
    }

    private void handleDownload(CourseDetailResult.ResultEntity.ClassEntity.PlanEntity plan, boolean isBatch) {
        // plan is ignored for a batch, which uses activity.courseId instead.
        if (isBatch)
            startBatchDownload();
        else
            requestDownloadUrl(plan);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The observer stays registered until this point, so it keeps reaching handler while the
        // fragment exists.
        if (contentObserver != null) {
            activity.getContentResolver().unregisterContentObserver(contentObserver);
        }
    }

    private void requestDownloadUrl(CourseDetailResult.ResultEntity.ClassEntity.PlanEntity plan) {
        DialogUtil.showWaitDialog(activity, "请稍候…", true);
        // Set before the request so downloadUrlHandler can name the record. A second request
        // before the first reply overwrites it.
        selectedPlan = plan;
        GN100Api.getDownloadUrl(selectedPlan.planId, "", downloadUrlHandler);
    }

    private void requestBatchDownloadUrl(String courseId) {
        DialogUtil.showWaitDialog(activity, "请稍候…", true);
        // A batch request passes an empty plan id and the course id, the reverse of
        // requestDownloadUrl's arguments.
        GN100Api.getDownloadUrl("", courseId, batchDownloadUrlHandler);
    }
}
