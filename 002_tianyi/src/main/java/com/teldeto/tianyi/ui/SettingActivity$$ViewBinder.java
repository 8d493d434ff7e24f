/*
 * Copies eleven views of a SettingActivity from its layout into the activity's fields, and clears
 * them again. bind looks up each id through the ButterKnife finder. The finder requires the view
 * to exist and casts it to the type declared for the field, so a missing view or a view of the
 * wrong type fails during bind, naming the field in its message. unbind sets the same eleven
 * fields back to null. SettingActivity's @Bind annotations list the same ids, so a view added to
 * the activity needs a matching line in both methods here.
 */
package com.teldeto.tianyi.ui;


import butterknife.ButterKnife;

import com.teldeto.tianyi.R;

public class SettingActivity$$ViewBinder<T extends com.teldeto.tianyi.ui.SettingActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    target.btnLogout = finder.castView(finder.findRequiredView(source, R.id.btn_logout, "field 'btnLogout'"), R.id.btn_logout, "field 'btnLogout'");
    target.goBack = finder.castView(finder.findRequiredView(source, R.id.go_back, "field 'goBack'"), R.id.go_back, "field 'goBack'");
    target.rlClearCache = finder.castView(finder.findRequiredView(source, R.id.rl_clear_cache, "field 'rlClearCache'"), R.id.rl_clear_cache, "field 'rlClearCache'");
    target.rlServiceTel = finder.castView(finder.findRequiredView(source, R.id.rl_service_tel, "field 'rlServiceTel'"), R.id.rl_service_tel, "field 'rlServiceTel'");
    target.tvTelephone = finder.castView(finder.findRequiredView(source, R.id.tv_telephone, "field 'tvTelephone'"), R.id.tv_telephone, "field 'tvTelephone'");
    target.rlAboutUs = finder.castView(finder.findRequiredView(source, R.id.rl_about_us, "field 'rlAboutUs'"), R.id.rl_about_us, "field 'rlAboutUs'");
    target.tvCacheSize = finder.castView(finder.findRequiredView(source, R.id.tv_cache_size, "field 'tvCacheSize'"), R.id.tv_cache_size, "field 'tvCacheSize'");
    // The field name and the id differ: the field ivMoveInternetPlaySwitch takes the view with id
    // iv_update_version_internet_load_switch. That is also the id SettingActivity's onClick
    // switches on to toggle moveInternetPlay.
    target.ivMoveInternetPlaySwitch = finder.castView(finder.findRequiredView(source, R.id.iv_update_version_internet_load_switch, "field 'ivMoveInternetPlaySwitch'"), R.id.iv_update_version_internet_load_switch, "field 'ivMoveInternetPlaySwitch'");
    // This field keeps its underscore name, which matches its id; the message strings quote it
    // exactly as written.
    target.iv_move_internet_download_switch = finder.castView(finder.findRequiredView(source, R.id.iv_move_internet_download_switch, "field 'iv_move_internet_download_switch'"), R.id.iv_move_internet_download_switch, "field 'iv_move_internet_download_switch'");
    target.tvVideoDefinitionPrimary = finder.castView(finder.findRequiredView(source, R.id.tv_video_definition_primary, "field 'tvVideoDefinitionPrimary'"), R.id.tv_video_definition_primary, "field 'tvVideoDefinitionPrimary'");
    target.tvVideoDefinitionFluency = finder.castView(finder.findRequiredView(source, R.id.tv_video_definition_fluency, "field 'tvVideoDefinitionFluency'"), R.id.tv_video_definition_fluency, "field 'tvVideoDefinitionFluency'");
  }

  @Override
  public void unbind(T target) {
    // Every field set in bind is cleared here; a field added to one method must be added to the
    // other.
    target.btnLogout = null;
    target.goBack = null;
    target.rlClearCache = null;
    target.rlServiceTel = null;
    target.tvTelephone = null;
    target.rlAboutUs = null;
    target.tvCacheSize = null;
    target.ivMoveInternetPlaySwitch = null;
    target.iv_move_internet_download_switch = null;
    target.tvVideoDefinitionPrimary = null;
    target.tvVideoDefinitionFluency = null;
  }
}
