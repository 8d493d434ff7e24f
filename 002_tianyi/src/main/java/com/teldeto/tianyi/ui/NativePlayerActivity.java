/*
 * Plays a video whose local path comes from the download record for a plan, using an IjkVideoView.
 * At start the activity reads the plan id and section name from the launching intent, looks up the
 * record through DownloadVideoManager and starts the view. Player callbacks (prepared, info,
 * completion, error) then move an integer playState and switch between the overlays for first
 * loading, buffering, load failure, error and finished. One Handler acts as a timer for three
 * messages: hiding the bars, animating them out, and polling the position once a second to drive a
 * seek bar ranged 0 to 1000. Taps on the video area, the lock button and seek-bar drags change
 * controlsShown, locked and playState, which the other methods read to decide what to show.
 */
package com.teldeto.tianyi.ui;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Bind;

import com.teldeto.tianyi.DownloadVideoManager;
import com.teldeto.tianyi.R;
import com.teldeto.tianyi.Settings;
import com.teldeto.tianyi.base.BaseActivity;
import com.teldeto.tianyi.bean.DownLoadVideoInfo;
import com.teldeto.tianyi.interf.IMediaPlayerListener;
import com.teldeto.tianyi.util.DialogUtil;
import com.teldeto.tianyi.util.StringUtil;
import com.teldeto.tianyi.util.TLog;
import com.teldeto.tianyi.widget.media.IjkVideoView;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * One instance listens both to its own views (clicks and touches) and to the player through
 * IMediaPlayerListener; initView2 registers it for all of them.
 */
public class NativePlayerActivity extends BaseActivity implements View.OnTouchListener, IMediaPlayerListener {

    /**
     * The views below are assigned from these ids by the view binder, so every id must exist in
     * activity_native_player or binding fails.
     */
    @Bind(R.id.view_play_video_error)
    ViewGroup view_play_video_error;
    @Bind(R.id.tv_play_video_error_status)
    TextView tv_play_video_error_status;
    @Bind(R.id.iv_play_video_error_status)
    ImageView iv_play_video_error_status;

    @Bind(R.id.view_play_video_finish)
    ViewGroup viewFinishClass;
    @Bind(R.id.tv_finish_text)
    TextView tvFinishText;
    @Bind(R.id.ib_finish_replay)
    ImageButton tvFinishReplay;

    @Bind(R.id.view_play_video_first_loading)
    ViewGroup viewFirstLoading;
    @Bind(R.id.iv_first_loading)
    ImageView ivFirstLoading;
    @Bind(R.id.tv_first_loading_content)
    TextView tvFirstLoaingContent;

    @Bind(R.id.view_play_video_loading)
    ViewGroup viewLoading;

    @Bind(R.id.view_play_video_loading_failed)
    ViewGroup viewLoadingFailed;
    @Bind(R.id.btn_loading_failed_reload)
    ImageButton btnLoadingFailedReload;

    @Bind(R.id.rl_topbar)
    RelativeLayout rlTopbar;
    @Bind(R.id.go_back)
    ImageButton goBack;

    @Bind(R.id.rl_play_video)
    RelativeLayout rlVideo;
    @Bind(R.id.rl_bottombar)
    RelativeLayout rlBottombar;
    @Bind(R.id.video_view)
    IjkVideoView mVideoView;
    @Bind(R.id.seekbar_video)
    SeekBar seekbarVideo;
    @Bind(R.id.iv_play)
    ImageView ivPlay;
    @Bind(R.id.tv_video_current_time)
    TextView tvVideoCurrentTime;
    @Bind(R.id.tv_video_duration)
    TextView tvVideoDuration;
    @Bind(R.id.iv_lock)
    ImageView ivLock;


    /**
     * Handler message: hide the controls.
     */
    private final int MSG_HIDE_CONTROLS = 1;

    /**
     * Handler message: animate the bars out.
     */
    private final int MSG_HIDE_BARS = 2;

    /**
     * Handler message: update the playback progress.
     */
    private final int MSG_UPDATE_PROGRESS = 3;

    /**
     * Current play state.
     */
    private int playState = 0;
    private int stateBeforeDrag; // playState when a seek-bar drag began

    /**
     * The Activity's handler.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // MSG_UPDATE_PROGRESS is dropped unless playState is 3. A poll still queued while the
            // video is paused, being dragged or finished therefore does not move the seek bar.
            switch (msg.what) {
                case MSG_HIDE_CONTROLS:
                    onHideControlsTimeout();
                    break;
                case MSG_HIDE_BARS:
                    onHideBarsTimeout();
                    break;
                case MSG_UPDATE_PROGRESS:
                    if (playState == 3) {
                        updateProgress();
                    }
                    break;
            }
        }
    };

    /**
     * Whether or not the controls are displayed.
     */
    private boolean controlsShown = true;

    /**
     * Whether or not the controls are locked.
     */
    private boolean locked = false;

    /**
     * Set by startPlayback from the download manager; its downloadPath is what the player opens.
     */
    private DownLoadVideoInfo videoInfo;
    /**
     * The total length from the player, read each time rendering starts. It stays 0 until then,
     * and updateProgress treats 0 as not ready.
     */
    private int duration;
    /**
     * Shared by the poll and the seek-bar drag. updateProgress writes the current position, a user
     * drag overwrites it, and onStopTrackingTouch seeks to whatever it holds.
     */
    private int position;
    private Settings settings;
    private AnimationDrawable loadingAnimation;
    private DownloadVideoManager downloadManager;
    public String planId; // 播放计划ID
    public String sectionName; // 播放计划章节名字

    /**
     * Wires every listener to this activity. It sets the seek bar's range to 0–1000, so progress
     * is a per-mille fraction of duration rather than a time. It then shows the first-loading
     * overlay, which also hides the bars and lock without animation.
     */
    @Override
    public void initView2() {
        super.initView2();
        TLog.log("PLAYER_NATIVE", "initView()");

        seekbarVideo.setMax(1000); // 1000份
        seekbarVideo.setOnSeekBarChangeListener(seekBarListener);
        mVideoView.setOnPreparedListener(this);
        mVideoView.setOnInfoListener(this);
        mVideoView.setOnCompletionListener(this);
        mVideoView.setOnErrorListener(this);
        rlVideo.setOnClickListener(this);
        rlVideo.setOnTouchListener(this);
        ivPlay.setOnClickListener(this);
        ivLock.setOnClickListener(this);
        goBack.setOnClickListener(this);
        tvFinishReplay.setOnClickListener(this);
        btnLoadingFailedReload.setOnClickListener(this);

        showFirstLoading();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_native_player;
    }

    /**
     * The intent must carry extras. planId selects the video record, and sectionName is only
     * display text. initPlayer must run before startPlayback because it creates settings, which
     * startPlayback writes to.
     */
    @Override
    public void initData2() {
        super.initData2();
        TLog.log("PLAYER_NATIVE", "initData()");

        planId = getIntent().getExtras().getString("EXTRA_KEY_PLAN_ID");
        sectionName = getIntent().getExtras().getString("EXTRA_KEY_SECTION_NAME");

        // 初始化下载管理
        downloadManager = DownloadVideoManager.getInstance(this);
        // 初始化播放器
        initPlayer();
        // 开始播放
        startPlayback();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        TLog.log("PLAYER_NATIVE", "onRestart()");
    }

    @Override
    public void onResume() {
        super.onResume();
        TLog.log("PLAYER_NATIVE", "onResume()");
    }

    /**
     * Together with onStop this leaves playState at 4 whatever it was before. When the user comes
     * back the play button offers resume, and playback does not restart by itself because onResume
     * only logs.
     */
    @Override
    public void onPause() {
        super.onPause();
        TLog.log("PLAYER_NATIVE", "onPause()");

        // 暂停播放
        pausePlayback();
    }

    @Override
    protected void onStop() {
        super.onStop();
        TLog.log("PLAYER_NATIVE", "onStop()");

        // 暂停播放
        pausePlayback();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        TLog.log("PLAYER_NATIVE", "onDestroy()");
        System.gc();
    }

    /**
     * Does not call super, so Back never closes the activity directly; only confirming the dialog
     * does, through exitPlayer.
     */
    @Override
    public void onBackPressed() {
        TLog.log("PLAYER_NATIVE", "onBackPressed()");
        showExitDialog();
    }

    /**
     * Returns false so the touch is not consumed, and rlVideo still receives the click that
     * toggles the controls.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        TLog.log("PLAYER_NATIVE", "onTouch");
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.go_back: // 退出
                exitPlayer();
                break;
            case R.id.rl_play_video: // 显示操作栏
                // While locked, hideControls and showControls only slide the lock icon, so a tap
                // on the video toggles just the lock button.
                if (controlsShown) {
                    hideControls();
                } else {
                    showControls();
                }
                break;
            case R.id.iv_lock: // 锁定、解锁
                // Order matters here. Unlocking clears locked before showControls so the bars come
                // back. Locking calls hideControls before setting locked so the bars are still
                // scheduled to hide.
                if (locked) {
                    locked = false;
                    ivLock.setImageResource(R.drawable.video_play_unlock);
                    showControls();
                } else {
                    ivLock.setImageResource(R.drawable.video_play_lock);
                    hideControls();
                    locked = true;
                }
                break;
            case R.id.iv_play: // 暂停、播放
                onPlayClick();
                break;
            case R.id.ib_finish_replay: // 重播
                replayVideo();
                break;
            case R.id.btn_loading_failed_reload: // 重新加载
                // Reload resets the overlays and repeats the record lookup and player start.
                // Another failure shows the failed overlay again.
                showFirstLoading();
                startPlayback();
                break;
        }
    }

    @Override
    public void onPrepared(IMediaPlayer mp) {
        TLog.log("PLAYER_NATIVE", "onPrepared()");
        // onPlayClick ignores state 2, so the play button does nothing until rendering start sets
        // 3.
        playState = 2;
        showControls();
    }

    @Override
    public void onCompletion(IMediaPlayer mp) {
        TLog.log("PLAYER_NATIVE", "onCompletion()");
        // Setting 5 first makes updatePlayIcon show the play image and lets onPlayClick treat the
        // next press as a replay.
        playState = 5;
        mVideoView.pause();
        cancelProgressUpdate();
        updatePlayIcon();

        if (controlsShown) {
            hideControls();
        }

        showFinished();
    }

    @Override
    public boolean onError(IMediaPlayer mp, int what, int extra) {
        TLog.log("PLAYER_NATIVE", "onError()");
        playState = -1;

        showError(getString(R.string.play_video_status_no_find_course), R.drawable.play_video_status_no_find_course);

        // showError calls showControls, which sets controlsShown to true, so this check always
        // passes. The lock icon slides away and, unless locked, the bars are scheduled to hide,
        // leaving the error overlay.
        if (controlsShown) {
            hideControls();
        }

        return false;
    }

    @Override
    public boolean onInfo(IMediaPlayer mp, int what, int extra) {
        TLog.log("PLAYER_NATIVE", "onInfo()");
        // Rendering start, not onPrepared, puts the player into state 3 and starts progress
        // polling. Buffering start and end only toggle the loading overlay. Other info codes are
        // ignored but still reported as handled by returning true.
        switch (what) {
            case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                TLog.log("PLAYER_NATIVE", "MEDIA_INFO_VIDEO_RENDERING_START");

                onVideoRenderingStart();
                break;
            case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                TLog.log("PLAYER_NATIVE", "MEDIA_INFO_BUFFERING_START");
                showBuffering();
                break;
            case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                TLog.log("PLAYER_NATIVE", "MEDIA_INFO_BUFFERING_END");
                hideBuffering();
                break;
        }
        return true;
    }

    ///////////////////////////////////////////////////////////////////////

    private void onVideoRenderingStart() {
        // Also runs after a replay, when rendering starts again, so duration is read fresh each
        // time. The duration label gets a leading slash to follow the current time. A delay of 0
        // runs the first poll as soon as the handler reaches it.
        hideFirstLoading();
        playState = 3;
        duration = mVideoView.getDuration();
        tvVideoDuration.setText("/" + StringUtil.formatTime(duration));
        scheduleProgressUpdate(0);

        updatePlayIcon();
    }

    /**
     * 初始化播放器
     */
    private void initPlayer() {
        // State 1 marks the player as set up but not yet prepared. The profiling begun here is
        // ended in exitPlayer.
        playState = 1;

        settings = new Settings(context);

        IjkMediaPlayer.loadLibrariesOnce(null);
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");
    }

    /**
     * 开始播放
     */
    private void startPlayback() {
        // Any exception thrown while looking up the record or starting the view is logged and
        // shows the load-failed overlay with its reload button.
        try {
            videoInfo = downloadManager.getVideoInfo(planId);

            settings.setPlayer(2);
            mVideoView.setVideoPath(videoInfo.downloadPath);
            mVideoView.start();
        } catch (Exception e) {
            TLog.error("PLAYER_NATIVE", e.getLocalizedMessage());
            showLoadingFailed();
        }
    }

    private void exitPlayer() {
        // playState 0 comes first so any poll still queued is ignored by the handler. The native
        // profiling begun in initPlayer is closed before finish.
        playState = 0;
        mVideoView.stopPlayback();
        mVideoView.release(true);
        mVideoView.stopBackgroundPlay();

        IjkMediaPlayer.native_profileEnd();

        finish();
    }

    ///////////////////////////////////////////////////////////////////////

    private void showControls() {
        // The lock icon always slides in. Showing the bars, their slide-in, cancelling any pending
        // hide and restarting polling happen only when unlocked. Nothing here schedules an
        // automatic hide, so the bars stay until the next tap or hideControls call.
        setLockVisible(true);
        controlsShown = true;
        if (!locked) {
            setBarsVisible(true);
            animateBars(true);
            cancelHideTasks();
            scheduleProgressUpdate(0);
        }
    }

    private void hideControls() {
        // When unlocked, the bars animate out at once (delay 0) and are set GONE after 300, the
        // same length as the hide animation, so they vanish as the slide ends.
        setLockVisible(false);
        controlsShown = false;
        if (!locked) {
            scheduleHideControls(300, 0);
        }
    }

    @SuppressLint("InlinedApi")
    private void scheduleHideControls(int controlsTimeout, int barsTimeout) {
        // Cancelling first keeps at most one pending hide of each kind. The translucent-status
        // flag is added only while controlsShown is true.
        cancelHideTasks();
        if (controlsShown)
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        handler.sendEmptyMessageDelayed(MSG_HIDE_CONTROLS, controlsTimeout);
        handler.sendEmptyMessageDelayed(MSG_HIDE_BARS, barsTimeout);
        scheduleProgressUpdate(0);
    }

    private void cancelHideTasks() {
        handler.removeMessages(MSG_HIDE_CONTROLS);
        handler.removeMessages(MSG_HIDE_BARS);
    }

    /**
     * Hides the bars and lock instantly with no animation. It runs at the end of a scheduled hide
     * and is also called directly by the loading screens.
     */
    private void onHideControlsTimeout() {
        setBarsVisible(false);
        controlsShown = false;
        setLockVisible(false);
    }

    private void onHideBarsTimeout() {
        animateBars(false);
    }

    private void setBarsVisible(boolean visible) {
        if (visible) {
            rlTopbar.setVisibility(View.VISIBLE);
            rlBottombar.setVisibility(View.VISIBLE);
        } else {
            rlTopbar.setVisibility(View.GONE);
            rlBottombar.setVisibility(View.GONE);
        }
    }

    private void animateBars(boolean show) {
        // The offsets are the bars' current heights, so before layout (height 0) the animations
        // move nothing. Showing slides a 120-high top bar from -120 to 0, and the bottom bar up
        // from below, over 200. Hiding slides both back out over 300. Visibility is not changed
        // here.
        int topHeight = rlTopbar.getHeight();
        if (show) {
            TranslateAnimation toptAnimation = new TranslateAnimation(0, 0, -topHeight, 0);
            toptAnimation.setDuration(200);
            rlTopbar.startAnimation(toptAnimation);

            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            int barHeight = rlBottombar.getHeight();

            TranslateAnimation barAnimation = new TranslateAnimation(0, 0, barHeight, 0);
            barAnimation.setDuration(200);
            rlBottombar.startAnimation(barAnimation);

        } else {
            TranslateAnimation animation = new TranslateAnimation(0, 0, 0, -topHeight);
            animation.setDuration(300);
            rlTopbar.startAnimation(animation);

            int barHeight = rlBottombar.getHeight();
            TranslateAnimation barAnimation = new TranslateAnimation(0, 0, 0, barHeight);
            barAnimation.setDuration(300);
            rlBottombar.startAnimation(barAnimation);
        }
    }

    /**
     * 显示第一次加载界面
     */
    private void showFirstLoading() {
        // hide
        onHideControlsTimeout();
        hideBuffering();
        hideLoadingFailed();
        hideError();
        hideFinished();

        // show first loading
        viewFirstLoading.setVisibility(View.VISIBLE);
        // With no section name the generic loading text is shown; otherwise the first-loading text
        // is followed by a space and the name.
        tvFirstLoaingContent.setText(TextUtils.isEmpty(sectionName) ? getString(R.string.loading) : getString(R.string.video_first_loading) + " " +
                sectionName);
        // The image's drawable must be an AnimationDrawable or the cast throws; hideFirstLoading
        // stops this same drawable.
        loadingAnimation = (AnimationDrawable) ivFirstLoading.getDrawable();
        loadingAnimation.start();
    }

    /**
     * 隐藏第一次加载界面
     */
    private void hideFirstLoading() {
        viewFirstLoading.setVisibility(View.GONE);
        // Called from buffering, load failure and rendering start whether or not the overlay is
        // up.
        loadingAnimation = (AnimationDrawable) ivFirstLoading.getDrawable();
        loadingAnimation.stop();
    }

    /**
     * 显示loading
     */
    private void showBuffering() {
        // hide
        hideLoadingFailed();
        // Buffering can start mid-play, so every other overlay is cleared while the bars and lock
        // are left as they are.
        hideFinished();
        hideFirstLoading();
        hideError();

        // show buffering
        viewLoading.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏loading
     */
    private void hideBuffering() {
        viewLoading.setVisibility(View.GONE);
    }

    /**
     * 显示加载失败界面
     */
    private void showLoadingFailed() {
        // hide
        onHideControlsTimeout();
        // Unlike showFirstLoading, this leaves the finished overlay alone. The bars and lock
        // disappear instantly.
        hideBuffering();
        hideFirstLoading();
        hideError();

        // show loading failed
        viewLoadingFailed.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏加载失败界面
     */
    private void hideLoadingFailed() {
        viewLoadingFailed.setVisibility(View.GONE);
    }

    /**
     * 显示错误界面
     */
    private void showError(String text, int imageResId) {
        showControls();
        view_play_video_error.setVisibility(View.VISIBLE);
        tv_play_video_error_status.setText(text);
        iv_play_video_error_status.setImageResource(imageResId);
    }

    /**
     * 隐藏错误界面
     */
    private void hideError() {
        view_play_video_error.setVisibility(View.GONE);
    }

    /**
     * 显示播放完毕界面
     */
    private void showFinished() {
        tvFinishText.setText(sectionName + "播放完毕");
        viewFinishClass.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏播放完毕界面
     */
    private void hideFinished() {
        viewFinishClass.setVisibility(View.GONE);
    }

    private void showExitDialog() {
        // Confirming exits through exitPlayer. The other button's listener does nothing, so
        // choosing to stay leaves the player as it is.
        DialogUtil.showDialog(false, context, "", getString(R.string.tip_confirm_exit_classroom),
                getString(R.string.video_exit), getString(R.string.video_stay_here), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        exitPlayer();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
    }

    private void setLockVisible(boolean visible) {
        if (visible) {
            // Acts only on a real visibility change, so repeated show or hide calls don't replay
            // the slide.
            if (ivLock.getVisibility() != View.VISIBLE) {
                ivLock.setVisibility(View.VISIBLE);
                slideView(true, ivLock);
            }
        } else {
            if (ivLock.getVisibility() == View.VISIBLE) {
                slideView(false, ivLock);
                ivLock.setVisibility(View.GONE);
            }
        }
    }

    private void slideView(boolean showing, View v) {
        // Slides horizontally by the view's own width over 200. For example, a 96-wide icon enters
        // from -96 to 0 and leaves from 0 to -96.
        int vWidth = v.getWidth();
        if (showing) {
            TranslateAnimation anim = new TranslateAnimation(-vWidth, 0, 0, 0);
            anim.setDuration(200);
            v.startAnimation(anim);
        } else {
            TranslateAnimation anim = new TranslateAnimation(0, -vWidth, 0, 0);
            anim.setDuration(200);
            v.startAnimation(anim);
        }
    }

    private final SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {
                // Float division keeps the fraction. Progress 250 with duration 120000 gives
                // 250/1000*120000 = 30000, where integer division would give 0. Only user moves
                // update position and the time label; the poll's own setProgress calls are
                // skipped.
                position = (int) (Float.valueOf(progress) / 1000 * duration);
                tvVideoCurrentTime.setText(StringUtil.formatTime(position));
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            TLog.log("PLAYER_NATIVE", "onStartTrackingTouch()");
            // State 6 makes the handler ignore any queued poll. The pending hides are cancelled so
            // the bars stay up during the drag.
            stateBeforeDrag = playState;
            playState = 6;
            cancelProgressUpdate();
            cancelHideTasks();
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            TLog.log("PLAYER_NATIVE", "onStopTrackingTouch()");
            // The state goes back to what it was before the drag (a paused video stays paused). If
            // the thumb never moved, position still holds the last polled value.
            playState = stateBeforeDrag;
            TLog.log("PLAYER_NATIVE", "seekTo mPosition = " + position);
            // If the restored state is 3, polling resumes from the new place. In state 4 the
            // handler skips the update, so the bar stays where it was dropped.
            mVideoView.seekTo(position);
            cancelHideTasks();
            scheduleProgressUpdate(0);
        }
    };

    private void onPlayClick() {
        // Only states 3, 4 and 5 react. A press in any other state, such as 2 after onPrepared or
        // -1 after an error, does nothing.
        switch (playState) {
            case 3: // 播放(VIDEO_RENDERING_START)
                pausePlayback();
                break;
            case 4: // 暂停(PAUSE)
                resumePlayback();
                break;
            case 5: // 播放完成(COMPLETION)
                replayVideo();
                break;
        }
    }

    private void pausePlayback() {
        // Used by the play button and by onPause and onStop. Polling stops, so the seek bar
        // freezes at the paused position.
        mVideoView.pause();
        playState = 4;
        cancelProgressUpdate();
        updatePlayIcon();
    }

    private void resumePlayback() {
        mVideoView.start();
        playState = 3;
        scheduleProgressUpdate(0);
        updatePlayIcon();
    }


    private void replayVideo() {
        // After release the view is asked to resume and start. State 0 and the first-loading
        // overlay hold until rendering start calls onVideoRenderingStart and sets 3.
        mVideoView.release(true);
        mVideoView.resume();
        mVideoView.start();

        playState = 0;
        showFirstLoading();
        updatePlayIcon();
    }

    private void updatePlayIcon() {
        // Any other state, including 0 after a replay, leaves the icon and its description
        // unchanged.
        switch (playState) {
            case 3: // 播放(VIDEO_RENDERING_START)
                ivPlay.setImageResource(R.drawable.video_play_suspend);
                ivPlay.setContentDescription("pause");
                break;
            case 4: // 暂停(PAUSE)
            case 5: // 播放完成(COMPLETION)
                ivPlay.setImageResource(R.drawable.video_play_play);
                ivPlay.setContentDescription("play");
                break;
        }
    }

    private void updateProgress() {
        // duration stays 0 until rendering starts, so this also keeps an early poll from dividing
        // by zero.
        if (duration == 0) {
            return;
        }

        position = mVideoView.getCurrentPosition();
        tvVideoCurrentTime.setText(StringUtil.formatTime(position));
        // For example, position 45000 of duration 90000 gives 0.5 × 1000 = 500. Polling repeats
        // every 1000 while progress is below 1000, so it stops by itself once position reaches
        // duration.
        int progress = (int) ((Float.valueOf(position) / Float.valueOf(duration)) * 1000);
        seekbarVideo.setProgress(progress);

        if (progress < 1000) { // 正在播放
            scheduleProgressUpdate(1000);
        }
    }

    private void scheduleProgressUpdate(int delay) {
        // Removing the pending message first keeps at most one poll queued, so calling this from
        // several places never speeds up the polling.
        cancelProgressUpdate();
        handler.sendEmptyMessageDelayed(MSG_UPDATE_PROGRESS, delay);
    }

    private void cancelProgressUpdate() {
        handler.removeMessages(MSG_UPDATE_PROGRESS);
    }
}
