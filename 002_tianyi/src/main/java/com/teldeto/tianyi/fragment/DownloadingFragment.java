/*
 * Shows the downloads that are not yet finished, each with its progress and status, plus buttons
 * to start or pause all of them. onStart reloads the list from the download database, registers a
 * content observer once, and schedules a one-second timer that measures received bytes. The timer
 * thread and the observer both report through the handler, so list and speed updates are applied
 * on the handler's thread. Row clicks, the start and pause buttons and the delete dialog act
 * through the download service, the download manager and the database, then redraw the rows and
 * the button pair. Status codes follow the row texts: 0 waiting, 1 downloading, 2 paused, 4
 * failed.
 */
package com.teldeto.tianyi.fragment;

import android.content.DialogInterface;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teldeto.tianyi.DownloadVideoManager;
import com.teldeto.tianyi.R;
import com.teldeto.tianyi.bean.DownLoadVideoInfo;
import com.teldeto.tianyi.db.DownLoadVideoDBManger;
import com.teldeto.tianyi.provider.DownloadVideoProvider;
import com.teldeto.tianyi.service.DownLoadVideoService;
import com.teldeto.tianyi.ui.MyDownloadCenterActivity;
import com.teldeto.tianyi.util.DialogUtil;
import com.teldeto.tianyi.util.FileUtil;
import com.teldeto.tianyi.util.TLog;
import com.teldeto.tianyi.util.UIHelper;
import com.teldeto.tianyi.widget.EmptyLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 缓存中心/下载中
 */
public class DownloadingFragment extends Fragment implements
        View.OnClickListener {
    private ListView listView;
    private Button startButton;
    private Button pauseButton;
    private Button deleteButton;
    private Button loginButton;
    private DownLoadVideoDBManger dbManager;
    /**
     * Replaced by loadDownloads and refreshList, never edited in place; row clicks and
     * updateButtons read it, while the adapter may hold a different list after a button press.
     */
    private List<DownLoadVideoInfo> downloadList;
    private MyAdapter adapter;
    /**
     * Read once when the fragment is created, so it is whatever the service's static instance
     * holds at that moment.
     */
    private DownLoadVideoService downloadService = DownLoadVideoService.instance;
    private MyDownloadCenterActivity activity;
    private DownLoadVideoDBManger.DownloadContentObserver contentObserver;
    /**
     * Starts at 0 and changes only in refreshList, so the first refresh that finds any rows also
     * updates the activity's count.
     */
    private int listSize;
    private EmptyLayout emptyLayout;

    /**
     * Text shown in every downloading row; the timer replaces it through message 100, and "0kb/s"
     * shows until the first tick.
     */
    private String speedText = "0kb/s";
    /**
     * Baselines for the next speed sample, set in onStart just before the timer starts and moved
     * forward on each tick.
     */
    private long lastSpeedTime = 0l;
    private long lastRxKb = 0l;
    /**
     * Runs on the Timer's background thread, so it only computes a value and posts it to the
     * handler. A TimerTask can be scheduled only once, which is why onStart schedules it behind
     * the observer check.
     */
    TimerTask speedTask = new TimerTask() {
        @Override
        public void run() {
            updateSpeed();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TLog.log("FRAGMENT_INFO_SUCCESS", "onCreate");
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = View.inflate(getActivity(),
                R.layout.fragment_downloading_list, null);
        initViews(view);
        return view;
    }

    /**
     * The delete button stays hidden and gets no listener. Which of start and pause shows is
     * decided later by loadDownloads and updateButtons.
     */
    private void initViews(final View view) {
        listView = (ListView) view.findViewById(R.id.lv_download);
        startButton = (Button) view.findViewById(R.id.btn_start);
        pauseButton = (Button) view.findViewById(R.id.btn_pause);
        deleteButton = (Button) view.findViewById(R.id.btn_delete);
        loginButton = (Button) view.findViewById(R.id.tv_to_login);
        emptyLayout = (EmptyLayout) view.findViewById(R.id.empty_layout);
        deleteButton.setVisibility(View.GONE);
        pauseButton.setVisibility(View.VISIBLE);
        pauseButton.setOnClickListener(this);
        startButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
    }

    /**
     * 装载下载列表
     */
    private void loadDownloads() {
        // Called from each onStart, so the activity, the database manager and the list are rebuilt
        // every time the fragment becomes visible again.
        activity = (MyDownloadCenterActivity) getActivity();
        dbManager = new DownLoadVideoDBManger(activity);
        downloadList = dbManager
                .getVideosByStatus(DownLoadVideoDBManger.STATUS_FINISHED);
        activity.updateCount();
        emptyLayout.showContent();

        // Same rule as updateButtons: start shows only when every row is paused (status 2). The
        // first row in any other state shows pause and ends the loop. Example: statuses 2,2 show
        // start; 2,1 show pause.
        if (downloadList.size() > 0) {
            pauseButton.setVisibility(View.VISIBLE);
            for (DownLoadVideoInfo videoInfo : downloadList) {
                if (videoInfo.downLoadStatus != 2) {
                    pauseButton.setVisibility(View.VISIBLE);
                    startButton.setVisibility(View.GONE);
                    break;
                } else {
                    startButton.setVisibility(View.VISIBLE);
                    pauseButton.setVisibility(View.GONE);

                }
            }

            emptyLayout.showContent();
        } else {
            pauseButton.setVisibility(View.GONE);
            startButton.setVisibility(View.GONE);
            emptyLayout.setNoDataContent(getString(R.string.my_download_not_data));
            emptyLayout.setErrorType(EmptyLayout.NO_DATA);
        }

        // 刷新
        if (adapter == null) {
            // The adapter is built once and shares the list object it is given; later calls only
            // notify it.
            adapter = new MyAdapter(downloadList);
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }

        // 下载中的点击事件
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {

                // Status 1 pauses the current download. Statuses 0, 2 and 4 select that row's plan
                // in the service, and other statuses do nothing here. The rows are still redrawn
                // afterwards.
                switch (downloadList.get(position).downLoadStatus) {
                    case 0:
                        downloadService.selectPlan(downloadList.get(position).planId);
                        break;
                    case 1:
                        // 下载中，点击暂停
                        downloadService.pauseDownload();
                        break;
                    case 2:
                        downloadService.selectPlan(downloadList.get(position).planId);
                        break;
                    case 4:
                        // 点击开始下载
                        downloadService.selectPlan(downloadList.get(position).planId);
                        break;
                }
                adapter.updateItems(downloadList);
                updateButtons();
            }
        });
    }

    /**
     * Listens only on the provider's base URI, since notifyForDescendants is false. The handler
     * goes to the observer so that changes are handled on the handler's thread.
     */
    private void registerObserver() {
        Uri uri = DownloadVideoProvider.CONTENT_URI;
        contentObserver = new DownLoadVideoDBManger.DownloadContentObserver(getActivity(), handler);
        activity.getContentResolver().registerContentObserver(uri, false, contentObserver);
    }

    /**
     * Returns 0 when per-uid stats are unsupported, otherwise device-wide received bytes divided
     * by 1024 with integer division.
     */
    private long getRxKb() {
        return TrafficStats.getUidRxBytes(activity.getApplicationInfo().uid) == TrafficStats.UNSUPPORTED ? 0 : TrafficStats.getTotalRxBytes() / 1024;
    }

    /**
     * Turns the change in received kilobytes since the last sample into a rate per second and
     * posts it as message 100.
     */
    private void updateSpeed() {
        long currentRxKb = getRxKb();
        long speed = 0;
        long currentTime = System.currentTimeMillis();
        // Two samples in the same millisecond would divide by zero. The baseline is left as it is,
        // so the next tick measures over the longer interval.
        if (currentTime - lastSpeedTime == 0) {
            return;
        }

        // Example: 2048 KB received over 1000 ms gives 2048 * 1000 / 1000 = 2048.
        speed = (currentRxKb - lastRxKb) * 1000 / (currentTime - lastSpeedTime);
        lastSpeedTime = currentTime;
        lastRxKb = currentRxKb;
        Message msg = handler.obtainMessage();
        msg.what = 100;
        // 2048 / 1024.0 = 2 > 1, so the text is 2048 / 1000 = "2M/s". At 1024 the quotient is
        // exactly 1, so the text is "1024kb/s".
        msg.obj = speed / 1024.0 > 1 ? speed / 1000 + "M/s" : speed+"kb/s";
        handler.sendMessage(msg);
    }

    /**
     * An empty list leaves hasPausedState false, so the pause button shows when there are no rows.
     */
    private void updateButtons() {
        boolean hasPausedState = false;
        for (DownLoadVideoInfo videoInfo : downloadList) {
            if (videoInfo.downLoadStatus != 2) {
                hasPausedState = false;
                break;
            } else {
                hasPausedState = true;
            }
        }

        if (hasPausedState) {
            startButton.setVisibility(View.VISIBLE);
            pauseButton.setVisibility(View.GONE);
        } else {
            startButton.setVisibility(View.GONE);
            pauseButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment,
     * which is where the messages from the timer and the observer are handled.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // The rows are redrawn so that each visible downloading row picks up the new
                // speedText.
                case 100:
                    speedText = (String) msg.obj;
                    adapter.updateItems(downloadList);
                    break;
                // Message 8 reloads the rows from the database.
                case 8:
                    refreshList();
                    break;
            }


        }
    };

    /**
     * Reloads only while the current list already has rows, so an empty list is not read again
     * here. updateButtons runs either way.
     */
    public void refreshList() {
        if (downloadList.size() > 0) {
            downloadList = dbManager
                    .getVideosByStatus(DownLoadVideoDBManger.STATUS_FINISHED);
            // The activity's count is updated only when the number of rows changes, but its tabs
            // are updated on every reload.
            if (listSize != downloadList.size()) {
                listSize = downloadList.size();
                activity.updateCount();
            }
            activity.updateTabs();
            if (downloadList.size() <= 0) {
                emptyLayout.setNoDataContent("这里空空如也啊，亲");
                emptyLayout.setErrorType(EmptyLayout.NO_DATA);
            } else {
                emptyLayout.showContent();
            }
            adapter.updateItems(downloadList);
        }
        updateButtons();
    }

    @Override
    public void onStart() {
        super.onStart();
        loadDownloads();
        // contentObserver is null only before the first onStart, so the observer, the speed
        // baseline and the timer are set up once per fragment instance.
        if (contentObserver == null) {
            registerObserver();
            lastRxKb = getRxKb();
            lastSpeedTime = System.currentTimeMillis();
            // First sample after 500 ms, then one every 1000 ms. The Timer thread is created here
            // and never kept in a field.
            new Timer().schedule(speedTask, 500, 1000);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling the task stops further speed posts. The observer is unregistered only if
        // onStart registered one.
        speedTask.cancel();
        if (contentObserver != null) {
            activity.getContentResolver().unregisterContentObserver(contentObserver);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The adapter is given the manager's returned list while downloadList is left as it
            // was, so updateButtons still judges by the older list until the next reload.
            case R.id.btn_start:
                adapter.updateItems(DownloadVideoManager.getInstance(getActivity()).resumeDownloads());
                updateButtons();
                break;
            case R.id.btn_pause:
                // Shows the manager's list of unfinished videos. As with start, downloadList is
                // not replaced.
                adapter.updateItems(DownloadVideoManager.getInstance(getActivity()).getUnfinishedVideos());
                updateButtons();
                break;
            case R.id.tv_to_login:
                UIHelper.openLogin(getActivity());
                break;

        }
    }

    /**
     * Shares its list by reference: updateItems swaps the reference and redraws, with no copy.
     */
    public class MyAdapter extends BaseAdapter {
        private List<DownLoadVideoInfo> items = new ArrayList<DownLoadVideoInfo>();

        public MyAdapter(List<DownLoadVideoInfo> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are plain positions, so they are not stable when rows are added or removed.
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            // Rows are recycled with a holder stored in the view tag, so each call must set every
            // visibility it depends on.
            MyHolder holder;
            if (view == null) {
                holder = new MyHolder();
                view = LayoutInflater.from(getActivity()).inflate(
                        R.layout.list_item_download, null);
                holder.finishedLayout = (RelativeLayout) view
                        .findViewById(R.id.rl_download_ed);
                holder.downloadingLayout = (RelativeLayout) view
                        .findViewById(R.id.rl_download_ing);
                holder.courseNameText = (TextView) view
                        .findViewById(R.id.tv_course_name_ing);
                holder.sectionNameText = (TextView) view
                        .findViewById(R.id.tv_section_name_ing);
                holder.speedTextView = (TextView) view
                        .findViewById(R.id.tv_download_speed_ing);
                holder.tipText = (TextView) view
                        .findViewById(R.id.tv_download_tip_ing);
                holder.lineText = (TextView) view
                        .findViewById(R.id.tv_download_line_ing);
                holder.deleteIcon = (ImageView) view
                        .findViewById(R.id.iv_delete_ing);
                holder.startProgress = (ProgressBar) view
                        .findViewById(R.id.pb_download_start);
                holder.stopProgress = (ProgressBar) view
                        .findViewById(R.id.pb_download_stop);
                holder.errorProgress = (ProgressBar) view
                        .findViewById(R.id.pb_download_error);
                view.setTag(holder);
            } else {
                holder = (MyHolder) view.getTag();
            }

            // Reset on every bind because a recycled row may last have shown a different status.
            holder.finishedLayout.setVisibility(View.GONE);
            holder.downloadingLayout.setVisibility(View.VISIBLE);
            holder.startProgress.setVisibility(View.VISIBLE);

            final DownLoadVideoInfo item = items.get(position);
            // Only status 1 shows the moving progress bar and the speed. The other handled
            // statuses show the still bar and a tip text, with red text only for 4. Unlisted
            // statuses keep whatever the recycled row last showed, apart from the three resets
            // above.
            switch (item.downLoadStatus) {
                case 0:
                    holder.startProgress.setVisibility(View.INVISIBLE);
                    holder.stopProgress.setVisibility(View.VISIBLE);
                    holder.errorProgress.setVisibility(View.GONE);
                    holder.speedTextView.setVisibility(View.GONE);
                    holder.tipText.setVisibility(View.VISIBLE);
                    holder.tipText.setTextColor(getResources().getColor(
                            R.color.gray_slate));
                    holder.tipText.setText("等待下载");
                    break;
                case 1:
                    holder.startProgress.setVisibility(View.VISIBLE);
                    holder.stopProgress.setVisibility(View.INVISIBLE);
                    holder.tipText.setVisibility(View.GONE);
                    holder.errorProgress.setVisibility(View.GONE);
                    holder.speedTextView.setVisibility(View.VISIBLE);
                    holder.speedTextView.setTextColor(getResources().getColor(
                            R.color.gray_slate));

                    break;
                case 2:
                    holder.startProgress.setVisibility(View.INVISIBLE);
                    holder.stopProgress.setVisibility(View.VISIBLE);
                    holder.errorProgress.setVisibility(View.GONE);
                    holder.speedTextView.setVisibility(View.GONE);
                    holder.tipText.setVisibility(View.VISIBLE);
                    holder.tipText.setTextColor(getResources().getColor(
                            R.color.gray_slate));
                    holder.tipText.setText("下载暂停");
                    break;
                case 4:
                    holder.startProgress.setVisibility(View.INVISIBLE);
                    holder.stopProgress.setVisibility(View.VISIBLE);
                    holder.errorProgress.setVisibility(View.GONE);
                    holder.speedTextView.setVisibility(View.GONE);
                    holder.tipText.setVisibility(View.VISIBLE);
                    holder.tipText
                            .setTextColor(getResources().getColor(R.color.text_red));
                    holder.tipText.setText("下载失败");
                    break;
            }

            // Both bars get the same max and progress, so switching status only changes which bar
            // is visible.
            holder.startProgress.setMax(item.videoLength);
            holder.startProgress.setProgress(item.videoCurrentLength);
            holder.stopProgress.setMax(item.videoLength);
            holder.stopProgress.setProgress(item.videoCurrentLength);
            holder.courseNameText.setText(item.courseName);
            holder.sectionNameText.setText(item.sectionName);
            // The same speed text goes into every row; it stays hidden unless the row is
            // downloading.
            holder.speedTextView.setText(speedText);
            holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Asks for confirmation first. The cancel button does nothing.
                    DialogUtil.showDialog(true, getActivity(), null, "确定删除该的下载内容吗？", "确定", "取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // item is the one this row was bound to, so a list reloaded while the
                            // dialog was open does not change which download is removed.
                            if (items.size() > 0) {
                                // The download is paused before its record is removed only if this
                                // row was downloading.
                                if (item.downLoadStatus == 1) {
                                    downloadService.pauseDownload();
                                }
                                // The database record is removed first, and then the item's
                                // download URL, if any, is passed to the manager.
                                dbManager.deleteVideo(item.planId);
                                if (!TextUtils.isEmpty(item.downLoadUrl)) {
                                    DownloadVideoManager.getInstance(getActivity()).getVideoInfo(item.downLoadUrl);
                                }
                                if (item.downloadPath != null) {
                                    String pathString = item.downloadPath;
                                    // Takes the folder holding the file: a path "/a/b/v.mp4" gives
                                    // "/a/b". The "ts" folder inside it is deleted first, then the
                                    // folder itself.
                                    String fileDir = pathString.substring(0, pathString.lastIndexOf("/"));
                                    FileUtil.deleteFile(fileDir + "/ts/");
                                    FileUtil.deleteFile(fileDir);
                                }
                                // Redraws with the same list object, so the removed row disappears
                                // only when that list is reloaded, for example through message 8.
                                adapter.updateItems(items);
                                updateButtons();
                            }
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                }
            });
            return view;
        }

        /**
         * Replaces the list and redraws; passing a list that is also held elsewhere shares it.
         */
        public void updateItems(List<DownLoadVideoInfo> items) {
            this.items = items;
            notifyDataSetChanged();
        }
    }

    /**
     * View references for one row, cached in the view tag by getView.
     */
    public class MyHolder {
        RelativeLayout finishedLayout;
        RelativeLayout downloadingLayout;
        TextView courseNameText;
        TextView sectionNameText;
        TextView speedTextView;
        TextView tipText;
        TextView lineText;
        ImageView deleteIcon;
        ProgressBar startProgress;
        ProgressBar stopProgress;
        ProgressBar errorProgress;
    }
}
