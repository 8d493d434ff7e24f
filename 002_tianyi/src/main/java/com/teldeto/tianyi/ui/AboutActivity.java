/*
 * Shows the about screen: the app version, a marker when a newer version has been flagged, and a
 * toggle for downloading updates over the network. The view binder fills the fields before
 * initViews and initData use them. The activity itself is the click listener for the back button,
 * the update row and the toggle, and onClick dispatches on the view id. The toggle's selected
 * state mirrors the boolean config key app_config_version_update_internet_download, which is read
 * at start and written on every tap.
 */
package com.teldeto.tianyi.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;

import com.teldeto.tianyi.AppContext;
import com.teldeto.tianyi.R;
import com.teldeto.tianyi.UpdateManager;
import com.teldeto.tianyi.base.BaseFragmentActivity;
import com.teldeto.tianyi.util.TDevice;

public class AboutActivity extends BaseFragmentActivity {

    @Bind(R.id.go_back)        ViewGroup goBack;
    @Bind(R.id.iv_about)       ImageView ivAbout;
    @Bind(R.id.new_version)    ImageView new_version;
    @Bind(R.id.tv_app_name)    TextView  tvAppName;
    @Bind(R.id.tv_app_version) TextView  tvAppVersion;
    @Bind(R.id.tv_update_version) TextView tv_update_version;

    @Bind(R.id.rl_update_version) RelativeLayout rlUpdateVersion;

    @Bind(R.id.iv_update_version_internet_load_switch)
    ImageView ivupdateInternetDownloadSwitch;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_about;
    }

    @Override
    public void initViews() {
        goBack.setOnClickListener(this);
        rlUpdateVersion.setOnClickListener(this);
        ivupdateInternetDownloadSwitch.setOnClickListener(this);

        // Defaults to false when the key was never saved, so the toggle starts unselected.
        boolean enable = AppContext.getBooleanConfig("app_config_version_update_internet_download", false);
        ivupdateInternetDownloadSwitch.setSelected(enable);
    }

    @Override
    public void initData() {
        // The current_version string is a format pattern, and the version name fills its
        // placeholder.
        tvAppVersion.setText(String.format(getString(R.string.current_version), TDevice.getAppVersionName()));
        updateVersionView();
    }


    private void updateVersionView() {
        // The flag is stored as a string, and parseBoolean gives false for null or any text other
        // than "true" (ignoring case), so a missing key shows the no-update state.
        boolean hasNewVersion = Boolean.parseBoolean(AppContext.getInstance()
                .getConfig("app_config_has_new_version"));
        if (hasNewVersion) {
            this.tv_update_version.setText("版本");
            new_version.setVisibility(View.VISIBLE);

        } else {
            this.tv_update_version.setText("检查更新");
            new_version.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.go_back:
                finish();
                break;

            case R.id.rl_update_version:
                // Records when the check was requested, as epoch milliseconds in text form, before
                // the check starts.
                AppContext.saveConfig("versionUpdateTime",
                        String.valueOf(System.currentTimeMillis()));
                UpdateManager umanager = new UpdateManager(this, true, false);
                umanager.checkVersion();
                break;
            case R.id.iv_update_version_internet_load_switch:
                // Flips the toggle and saves the new value in the same step, so the view and the
                // config stay equal.
                if(ivupdateInternetDownloadSwitch.isSelected()){
                    ivupdateInternetDownloadSwitch.setSelected(false);
                    AppContext.setBooleanConfig("app_config_version_update_internet_download",false);

                }else{
                    ivupdateInternetDownloadSwitch.setSelected(true);
                    AppContext.setBooleanConfig("app_config_version_update_internet_download",true);
                }
                break;

            default:
                break;
        }
    }
}
