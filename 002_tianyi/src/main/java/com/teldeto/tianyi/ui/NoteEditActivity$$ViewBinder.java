/*
 * Binds the back button, the note text field and the save button of NoteEditActivity by id,
 * casting each to its field type; unbind clears all three fields.
 */
package com.teldeto.tianyi.ui;

import android.view.View;

import butterknife.ButterKnife;

import com.teldeto.tianyi.R;

public class NoteEditActivity$$ViewBinder<T extends com.teldeto.tianyi.ui.NoteEditActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup fails with the quoted field name if the layout has no view with that id.
    view = finder.findRequiredView(source, R.id.rl_back, "field 'rl_back'");
    target.rl_back = finder.castView(view, R.id.rl_back, "field 'rl_back'");
    view = finder.findRequiredView(source, R.id.et_put_homework, "field 'et_put_homework'");
    target.et_put_homework = finder.castView(view, R.id.et_put_homework, "field 'et_put_homework'");
    view = finder.findRequiredView(source, R.id.rl_save, "field 'rl_save'");
    target.rl_save = finder.castView(view, R.id.rl_save, "field 'rl_save'");
  }

  @Override public void unbind(T target) {
    target.rl_back = null;
    target.et_put_homework = null;
    target.rl_save = null;
  }
}
