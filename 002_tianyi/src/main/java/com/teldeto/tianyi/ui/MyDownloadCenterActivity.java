/*
 * Hosts the finished and in-progress download lists as two fragments in one container and switches
 * between them by showing one and hiding the other. Both fragments are added once, so each keeps
 * its state while hidden. The two tab labels carry counts that the public update methods rewrite,
 * and a result for request code 1 is passed on to the finished list.
 */
package com.teldeto.tianyi.ui;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.teldeto.tianyi.DownloadVideoManager;
import com.teldeto.tianyi.R;
import com.teldeto.tianyi.base.BaseFragmentActivity;
import com.teldeto.tianyi.db.DownLoadVideoDBManger;
import com.teldeto.tianyi.fragment.DownloadSuccessFragment;
import com.teldeto.tianyi.fragment.DownloadingFragment;

/**
 * 下载中心: one tab of finished downloads and one of downloads in progress, each tab showing its
 * count.
 */
public class MyDownloadCenterActivity extends BaseFragmentActivity {

    private TextView tvDownloaded;
    private TextView tvDownloading;
    private DownloadSuccessFragment successFragment;
    private DownloadingFragment downloadingFragment;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_download_center;
    }

    @Override
    public void initView() {
        super.initView();
        tvDownloaded = (TextView) findViewById(R.id.tv_downloaded);
        tvDownloading = (TextView) findViewById(R.id.tv_downloading);
        findViewById(R.id.go_back).setOnClickListener(this);
        tvDownloaded.setOnClickListener(this);
        tvDownloading.setOnClickListener(this);

        successFragment = new DownloadSuccessFragment();
        downloadingFragment = new DownloadingFragment();
        // Both are added in one transaction queued ahead of the first showTab, so the first show
        // and hide find them already in the manager.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fl_content, successFragment)
                .add(R.id.fl_content, downloadingFragment)
                .commit();
        showTab(successFragment);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.go_back:
                finish();
                break;
            case R.id.tv_downloaded:
                showTab(successFragment);
                break;
            case R.id.tv_downloading:
                showTab(downloadingFragment);
                break;
        }
    }

    private void showTab(Fragment fragment) {
        // Any fragment other than successFragment counts as the in-progress tab.
        boolean downloaded = fragment == successFragment;
        // The label of the tab being shown takes the first colour, and the other label takes the
        // second.
        tvDownloaded.setTextColor(downloaded ? Color.parseColor("#1e82d2") : Color.parseColor("#5c6273"));
        tvDownloading.setTextColor(downloaded ? Color.parseColor("#5c6273") : Color.parseColor("#1e82d2"));
        // Hiding instead of replacing keeps both fragments and their lists alive across tab
        // switches.
        getSupportFragmentManager().beginTransaction()
                .show(fragment)
                .hide(downloaded ? downloadingFragment : successFragment)
                .commit();
    }

    /**
     * Shows the number of finished downloads on its tab.
     */
    public void updateEditMode() {
        tvDownloaded.setText("已下载(" + DownloadVideoManager.getInstance(this).getVideoCount() + ")");
    }

    /**
     * Shows the number of downloads not finished yet on its tab.
     */
    public void updateCount() {
        tvDownloading.setText("下载中(" + new DownLoadVideoDBManger(this).getVideosByStatus(DownLoadVideoDBManger.STATUS_FINISHED).size() + ")");
    }

    /**
     * Rewrites both tab labels, reading each count again from the download store every time.
     */
    public void updateTabs() {
        updateEditMode();
        updateCount();
    }

    /**
     * The section list is started from this activity, so its result is handed to the fragment
     * that asked for it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes go only to the base class.
        if (requestCode == 1) {
            successFragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
