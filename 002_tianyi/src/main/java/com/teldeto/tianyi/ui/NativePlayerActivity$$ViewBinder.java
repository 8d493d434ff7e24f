/*
 * Looks up each view that NativePlayerActivity uses by its resource id and stores it in the
 * matching field of the target activity, then clears those same fields on unbind. ButterKnife
 * calls bind with a Finder that knows how to search the source, and each field is filled by a find
 * step followed by a cast step. The ids here must stay in step with the @Bind annotations and the
 * layout. bind and unbind touch the same twenty-two fields.
 */
package com.teldeto.tianyi.ui;

import android.view.View;

import butterknife.ButterKnife;

import com.teldeto.tianyi.R;

/**
 * The bound T is any NativePlayerActivity, so subclasses get these bindings too. The activity's
 * fields have no access modifier, which is why this class sits in the same package.
 */
public class NativePlayerActivity$$ViewBinder<T extends NativePlayerActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each pair first calls findRequiredView, which fails with the quoted field description when the
   * id is not found under source. It then calls castView, which converts the found View to the
   * field's declared type (ViewGroup, TextView, ImageView, ImageButton, RelativeLayout,
   * IjkVideoView or SeekBar). The single local view is reused for every lookup. If a lookup
   * throws, the fields after it stay unassigned.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.view_play_video_error, "field 'view_play_video_error'");
    target.view_play_video_error = finder.castView(view, R.id.view_play_video_error, "field 'view_play_video_error'");
    view = finder.findRequiredView(source, R.id.tv_play_video_error_status, "field 'tv_play_video_error_status'");
    target.tv_play_video_error_status = finder.castView(view, R.id.tv_play_video_error_status, "field 'tv_play_video_error_status'");
    view = finder.findRequiredView(source, R.id.iv_play_video_error_status, "field 'iv_play_video_error_status'");
    target.iv_play_video_error_status = finder.castView(view, R.id.iv_play_video_error_status, "field 'iv_play_video_error_status'");
    view = finder.findRequiredView(source, R.id.view_play_video_finish, "field 'viewFinishClass'");
    target.viewFinishClass = finder.castView(view, R.id.view_play_video_finish, "field 'viewFinishClass'");
    view = finder.findRequiredView(source, R.id.tv_finish_text, "field 'tvFinishText'");
    target.tvFinishText = finder.castView(view, R.id.tv_finish_text, "field 'tvFinishText'");
    // The description names the field, not the id, so a failure here mentions tvFinishReplay
    // although the id is ib_finish_replay and the field holds an ImageButton.
    view = finder.findRequiredView(source, R.id.ib_finish_replay, "field 'tvFinishReplay'");
    target.tvFinishReplay = finder.castView(view, R.id.ib_finish_replay, "field 'tvFinishReplay'");
    view = finder.findRequiredView(source, R.id.view_play_video_first_loading, "field 'viewFirstLoading'");
    target.viewFirstLoading = finder.castView(view, R.id.view_play_video_first_loading, "field 'viewFirstLoading'");
    view = finder.findRequiredView(source, R.id.iv_first_loading, "field 'ivFirstLoading'");
    target.ivFirstLoading = finder.castView(view, R.id.iv_first_loading, "field 'ivFirstLoading'");
    view = finder.findRequiredView(source, R.id.tv_first_loading_content, "field 'tvFirstLoaingContent'");
    target.tvFirstLoaingContent = finder.castView(view, R.id.tv_first_loading_content, "field 'tvFirstLoaingContent'");
    view = finder.findRequiredView(source, R.id.view_play_video_loading, "field 'viewLoading'");
    target.viewLoading = finder.castView(view, R.id.view_play_video_loading, "field 'viewLoading'");
    view = finder.findRequiredView(source, R.id.view_play_video_loading_failed, "field 'viewLoadingFailed'");
    target.viewLoadingFailed = finder.castView(view, R.id.view_play_video_loading_failed, "field 'viewLoadingFailed'");
    view = finder.findRequiredView(source, R.id.btn_loading_failed_reload, "field 'btnLoadingFailedReload'");
    target.btnLoadingFailedReload = finder.castView(view, R.id.btn_loading_failed_reload, "field 'btnLoadingFailedReload'");
    view = finder.findRequiredView(source, R.id.rl_topbar, "field 'rlTopbar'");
    target.rlTopbar = finder.castView(view, R.id.rl_topbar, "field 'rlTopbar'");
    view = finder.findRequiredView(source, R.id.go_back, "field 'goBack'");
    target.goBack = finder.castView(view, R.id.go_back, "field 'goBack'");
    view = finder.findRequiredView(source, R.id.rl_play_video, "field 'rlVideo'");
    target.rlVideo = finder.castView(view, R.id.rl_play_video, "field 'rlVideo'");
    view = finder.findRequiredView(source, R.id.rl_bottombar, "field 'rlBottombar'");
    target.rlBottombar = finder.castView(view, R.id.rl_bottombar, "field 'rlBottombar'");
    // The video surface is cast to IjkVideoView. If the layout places another view class at this
    // id, castView fails here rather than later in the playback code.
    view = finder.findRequiredView(source, R.id.video_view, "field 'mVideoView'");
    target.mVideoView = finder.castView(view, R.id.video_view, "field 'mVideoView'");
    view = finder.findRequiredView(source, R.id.seekbar_video, "field 'seekbarVideo'");
    target.seekbarVideo = finder.castView(view, R.id.seekbar_video, "field 'seekbarVideo'");
    view = finder.findRequiredView(source, R.id.iv_play, "field 'ivPlay'");
    target.ivPlay = finder.castView(view, R.id.iv_play, "field 'ivPlay'");
    view = finder.findRequiredView(source, R.id.tv_video_current_time, "field 'tvVideoCurrentTime'");
    target.tvVideoCurrentTime = finder.castView(view, R.id.tv_video_current_time, "field 'tvVideoCurrentTime'");
    view = finder.findRequiredView(source, R.id.tv_video_duration, "field 'tvVideoDuration'");
    target.tvVideoDuration = finder.castView(view, R.id.tv_video_duration, "field 'tvVideoDuration'");
    view = finder.findRequiredView(source, R.id.iv_lock, "field 'ivLock'");
    target.ivLock = finder.castView(view, R.id.iv_lock, "field 'ivLock'");
  }

  /**
   * Sets every bound field back to null in the same order bind filled them, so the activity drops
   * its references to the views. Any activity code that runs afterwards sees null fields.
   */
  @Override public void unbind(T target) {
    target.view_play_video_error = null;
    target.tv_play_video_error_status = null;
    target.iv_play_video_error_status = null;
    target.viewFinishClass = null;
    target.tvFinishText = null;
    target.tvFinishReplay = null;
    target.viewFirstLoading = null;
    target.ivFirstLoading = null;
    target.tvFirstLoaingContent = null;
    target.viewLoading = null;
    target.viewLoadingFailed = null;
    target.btnLoadingFailedReload = null;
    target.rlTopbar = null;
    target.goBack = null;
    target.rlVideo = null;
    target.rlBottombar = null;
    target.mVideoView = null;
    target.seekbarVideo = null;
    target.ivPlay = null;
    target.tvVideoCurrentTime = null;
    target.tvVideoDuration = null;
    target.ivLock = null;
  }
}
