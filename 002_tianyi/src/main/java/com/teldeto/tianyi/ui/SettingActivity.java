/*
 * Settings screen with two switch images, a two-way video-definition choice, a cache size with a
 * clear action, a dial prompt for the service number, an about page and logout. The switches and
 * the definition choice mirror booleans stored through AppContext. initView wires every clickable
 * view to onClick and restores the selected states from those booleans. initData then shows the
 * logout button only for a logged-in user and fills in the cache size. A receiver registered in
 * initView and unregistered in onDestroy hides logout and closes the screen when the logout action
 * is broadcast.
 */
package com.teldeto.tianyi.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;

import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.teldeto.tianyi.AppContext;
import com.teldeto.tianyi.DownloadVideoManager;
import com.teldeto.tianyi.R;
import com.teldeto.tianyi.UserManager;
import com.teldeto.tianyi.base.BaseFragmentActivity;
import com.teldeto.tianyi.util.DialogUtil;
import com.teldeto.tianyi.util.FileUtil;
import com.teldeto.tianyi.util.TDevice;
import com.teldeto.tianyi.util.ToastUtil;
import com.teldeto.tianyi.util.UIHelper;

/**
 * 设置主页
 */
public class SettingActivity extends BaseFragmentActivity {

    @Bind(R.id.rl_clear_cache)
    RelativeLayout rlClearCache;

    @Bind(R.id.rl_service_tel)
    RelativeLayout rlServiceTel;

    @Bind(R.id.tv_telephone)
    TextView tvTelephone;

    @Bind(R.id.rl_about_us)
    RelativeLayout rlAboutUs;

    @Bind(R.id.iv_update_version_internet_load_switch)
    ImageView ivMoveInternetPlaySwitch;

    @Bind(R.id.iv_move_internet_download_switch)
    ImageView iv_move_internet_download_switch;

    @Bind(R.id.btn_logout)
    Button btnLogout;

    @Bind(R.id.tv_cache_size)
    TextView tvCacheSize;

    @Bind(R.id.go_back)
    ViewGroup goBack;

    @Bind(R.id.tv_video_definition_primary)
    TextView tvVideoDefinitionPrimary;

    @Bind(R.id.tv_video_definition_fluency)
    TextView tvVideoDefinitionFluency;

    /**
     * Runs for any broadcast of the action registered in initView, wherever it is sent from.
     */
    private BroadcastReceiver logoutReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            btnLogout.setVisibility(View.GONE);
            finish();
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    public void initView() {
        super.initView();
        rlClearCache.setOnClickListener(this);
        rlServiceTel.setOnClickListener(this);
        rlAboutUs.setOnClickListener(this);
        btnLogout.setOnClickListener(this);
        goBack.setOnClickListener(this);
        ivMoveInternetPlaySwitch.setOnClickListener(this);
        iv_move_internet_download_switch.setOnClickListener(this);
        tvVideoDefinitionFluency.setOnClickListener(this);
        tvVideoDefinitionPrimary.setOnClickListener(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.gn100.action.LOGOUT");
        // Paired with unregisterReceiver in onDestroy. Unregistering a receiver that was never
        // registered throws, so the two calls must stay matched.
        registerReceiver(logoutReceiver, intentFilter);

        //视频清晰度
        if (AppContext.getBoolean("videoDefinitionPrimary", true)) {
            tvVideoDefinitionFluency.setSelected(true);
            tvVideoDefinitionPrimary.setSelected(false);
        } else {
            tvVideoDefinitionFluency.setSelected(false);
            tvVideoDefinitionPrimary.setSelected(true);
        }

        // Both switches start off when nothing is stored yet.
        ivMoveInternetPlaySwitch.setSelected(AppContext.getBoolean("moveInternetPlay", false));
        iv_move_internet_download_switch.setSelected(AppContext.getBoolean("moveInternetDownloadUpload", false));
    }

    @Override
    public void initData() {
        super.initData();
        // Runs after initView, so the logout button and cache label are set on views that are
        // already bound.
        refreshViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(logoutReceiver);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.go_back:
                finish();
                break;
            case R.id.iv_update_version_internet_load_switch:
                // Toggles on the view's selected state, which initView copied from the stored
                // value, then writes the new state back.
                if (ivMoveInternetPlaySwitch.isSelected()) {
                    ivMoveInternetPlaySwitch.setSelected(false);
                    AppContext.putBoolean("moveInternetPlay", false);
                } else {
                    ivMoveInternetPlaySwitch.setSelected(true);
                    AppContext.putBoolean("moveInternetPlay", true);
                }
                break;
            case R.id.tv_video_definition_primary:
                // Acts only while the fluency view is selected: it stores false, which selects
                // primary. A second tap on primary changes nothing.
                if (AppContext.getBoolean("videoDefinitionPrimary", true)) {
                    tvVideoDefinitionFluency.setSelected(false);
                    tvVideoDefinitionPrimary.setSelected(true);
                    AppContext.putBoolean("videoDefinitionPrimary", false);
                }
                break;
            case R.id.tv_video_definition_fluency:
                // This read defaults to false, so with no stored value the branch runs and writes
                // true. The views stay as initView set them.
                if (!AppContext.getBoolean("videoDefinitionPrimary", false)) {
                    tvVideoDefinitionFluency.setSelected(true);
                    tvVideoDefinitionPrimary.setSelected(false);
                    AppContext.putBoolean("videoDefinitionPrimary", true);
                }
                break;
            case R.id.iv_move_internet_download_switch:
                if (iv_move_internet_download_switch.isSelected()) {
                    iv_move_internet_download_switch.setSelected(false);
                    AppContext.putBoolean("moveInternetDownloadUpload", false);
                } else {
                    iv_move_internet_download_switch.setSelected(true);
                    AppContext.putBoolean("moveInternetDownloadUpload", true);
                }
                break;
            case R.id.rl_clear_cache:
                showClearCacheDialog();
                break;
            case R.id.rl_service_tel:

                // The return leaves onClick without showing the dialog.
                if (!TDevice.hasSimCard(context)) {
                    ToastUtil.showWarning("无SIM卡，无法拨打电话");
                    return;
                }
                DialogUtil.showConfirmDialog(true, this, null, getString(R.string.tip_confirm_call_me),
                        getString(R.string.make_sure), getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // ACTION_DIAL opens the dialer with the displayed number filled
                                // in. The user still places the call, so no call permission is
                                // needed.
                                Intent intent = new Intent(Intent.ACTION_DIAL,
                                        Uri.parse("tel:" + tvTelephone.getText().toString()));
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                break;
            case R.id.rl_about_us:
                UIHelper.showAboutUs(this);
                break;
            case R.id.btn_logout:
                confirmLogout();
                break;
        }
    }

    private void refreshViews() {
        if (UserManager.getInstance().isLoggedIn()) {
            btnLogout.setVisibility(View.VISIBLE);
        } else {
            btnLogout.setVisibility(View.GONE);
        }
        // A size of zero or less shows the cache_size string, the same text the clear dialog sets
        // after clearing.
        tvCacheSize.setText(
                AppContext.getInstance().getCacheSize() > 0 ? FileUtil.formatFileSize(
                        AppContext.getInstance().getCacheSize()) : getString(
                        R.string.cache_size));

    }

    private void showClearCacheDialog() {
        DialogUtil.showConfirmDialog(true, this, null, getString(R.string.tip_confirm_clean_cache),
                getString(R.string.make_sure),
                getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // After clearing, the label is set to the placeholder directly rather than
                        // measured again.
                        UIHelper.clearAppCache(SettingActivity.this);
                        tvCacheSize.setText(R.string.cache_size);
                        dialog.dismiss();
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }
        );
    }

    /**
     * All three parameters are string resource ids, resolved with getString.
     */
    private void showLogoutDialog(int titleId, int positiveTextId, int negativeTextId) {
        DialogUtil.showConfirmDialog(true, this, null, getString(titleId),
                getString(positiveTextId), getString(negativeTextId),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Removes the push alias keyed by the user's uid; the uid is read here,
                        // before logout() on the line below runs. The callback's result is not
                        // acted on.
                        PushAgent.getInstance(SettingActivity.this).removeAlias(
                                String.valueOf(UserManager.getInstance().getUid()),
                                "tianyi_push_alias_key", new UTrack.ICallBack() {
                                    @Override
                                    public void onMessage(boolean isSuccess, String message) {

                                    }
                                }
                        );
                        UserManager.getInstance().logout();

                        DownloadVideoManager.getInstance(SettingActivity.this.getApplication()).getUnfinishedVideos();

                        ToastUtil.show(getString(R.string.tip_logout_success));
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
    }

    /**
     * The confirm button reads logout, and the cancel button reads stay_here.
     */
    private void confirmLogout() {
        showLogoutDialog(R.string.tip_confirm_logout_info, R.string.logout, R.string.stay_here);
    }
}
