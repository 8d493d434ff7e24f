/*
 * Binds the video guide fragment's single confirm button from its layout and nulls it on unbind;
 * ButterKnife fails with the quoted field name if the id is missing.
 */
package com.teldeto.tianyi.fragment;

import android.view.View;
import android.widget.ImageButton;

import butterknife.ButterKnife;

import com.teldeto.tianyi.R;

public class PlayVideoGuidFragmen$$ViewBinder<T extends PlayVideoGuidFragmen> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.play_video_guid_ok_btn, "field 'play_video_guid_ok_btn'");
    target.play_video_guid_ok_btn = finder.<ImageButton>castView(view, R.id.play_video_guid_ok_btn, "field 'play_video_guid_ok_btn'");
  }

  @Override public void unbind(T target) {
    target.play_video_guid_ok_btn = null;
  }
}
