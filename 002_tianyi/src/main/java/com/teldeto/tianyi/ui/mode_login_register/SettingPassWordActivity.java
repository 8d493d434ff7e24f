/*
 * Lets a user set a name, a password and an avatar; in the registration flow it submits them to
 * register and then log in. initData reads the launch extras that choose the mode. The two text
 * watchers keep name and password current and enable the complete button only when both are
 * non-empty. submit runs validateInput and then registerAction, whose success starts loginAction
 * and opens the main screen. An avatar goes through onActivityResult: a picked or captured image
 * is cropped into a file named by createCropOutputUri, the crop result is uploaded, and
 * uploadHandler updates the stored user and the UI.
 */
package com.teldeto.tianyi.ui.mode_login_register;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.RelativeLayout;

import butterknife.Bind;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.loopj.android.http.TextHttpResponseHandler;
import com.teldeto.tianyi.AppContext;
import com.teldeto.tianyi.R;
import com.teldeto.tianyi.UserManager;
import com.teldeto.tianyi.api.remote.GN100Api;
import com.teldeto.tianyi.api.remote.GN100Image;
import com.teldeto.tianyi.base.BaseFragmentActivity;
import com.teldeto.tianyi.bean.LoginResult;
import com.teldeto.tianyi.bean.SetUserHead;
import com.teldeto.tianyi.bean.User;
import com.teldeto.tianyi.ui.mode_login_register.http_action.RegisterHttpAciton;
import com.teldeto.tianyi.ui.mode_login_register.http_action.UserLoginHttpAction;
import com.teldeto.tianyi.util.DateTimeUtil;
import com.teldeto.tianyi.util.DialogUtil;
import com.teldeto.tianyi.util.FileUtil;
import com.teldeto.tianyi.util.ImageUtils;
import com.teldeto.tianyi.util.SimpleTextWatcher;
import com.teldeto.tianyi.util.StringUtil;
import com.teldeto.tianyi.util.TDevice;
import com.teldeto.tianyi.util.TLog;
import com.teldeto.tianyi.util.ToastUtil;
import com.teldeto.tianyi.util.UIHelper;
import com.teldeto.tianyi.widget.CircleImageView;
import com.teldeto.tianyi.widget.dialog.PictureSelectionDialog;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.Header;

/**
 * 设置用户名和密码的activity
 */
public class SettingPassWordActivity extends BaseFragmentActivity {
    private String tag = SettingPassWordActivity.class.getSimpleName();
    @Bind(R.id.circle_image)
    CircleImageView circleImage;
    @Bind(R.id.setting_picture)
    RelativeLayout settingPicture;
    @Bind(R.id.et_password)
    AutoCompleteTextView etPassword;
    @Bind(R.id.et_name)
    AutoCompleteTextView etName;
    @Bind(R.id.btn_complete)
    Button btnComplete;
    @Bind(R.id.go_back)
    RelativeLayout goBack;
    private User user;
    private PictureSelectionDialog pictureDialog;// 选择图片对话框
    /**
     * Set by createCropOutputUri, saved and restored across recreation, and read by
     * uploadPortrait; imageFile is always rebuilt from it.
     */
    private String imagePath; // 图片文件路径
    private File imageFile;
    /**
     * A 128x128 decode of the cropped file, shown in circleImage only after the upload succeeds;
     * while null, uploadPortrait sends nothing.
     */
    private Bitmap portraitBitmap;
    private int settingType;//修改资料时等于0，注册进入来设置密码名字时等于1
    private String smsCode;//注册用验证码
    private String phone;//注册用手机号
    /**
     * Holds NETWORK_NONE, so in validateInput an equal current network type means there is no
     * connection.
     */
    private int networkType = TDevice.NETWORK_NONE;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting_passwrod;
    }

    /**
     * Both callbacks first dismiss the progress dialog opened in uploadPortrait.
     */
    private TextHttpResponseHandler uploadHandler = new TextHttpResponseHandler("UTF-8") {
        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            DialogUtil.dismissProgressDialog();
            ToastUtil.showToast("\u66f4\u6362\u5931\u8d25");
            // Status -1 gets the network-error text and any other status, such as 500, gets the
            // loading-failed text, each following the generic toast above.
            switch (statusCode) {
                case -1:
                    ToastUtil.showToast(getString(R.string.network_error));
                    break;
                default:
                    ToastUtil.showToast(getString(R.string.loading_failed));
                    break;
            }
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            DialogUtil.dismissProgressDialog();
            try {
                Gson gson = new Gson();
                SetUserHead userHead = gson.fromJson(responseString, SetUserHead.class);
                // Code 0 is success; any other code, or a body Gson cannot parse, shows
                // change_picture_error and leaves the stored user unchanged.
                if (userHead.code == 0) {
                    AppContext.getInstance().setConfig("UserInfo.uid", "0");
                    ToastUtil.showToast(getString(R.string.change_picture_succeed));
                    // 设置头像
                    if (userHead.result != null) {
                        AppContext.getInstance();
                        // 更新用户信息的头像地址
                        User user = UserManager.getInstance().readUser();
                        // Only the large URL is replaced with the server's URL; small and medium
                        // keep their stored values and are re-cached below.
                        user.large = userHead.result.url;

                        UserManager.getInstance().updateUser(user);
                    }
                    // 用于通知更换头像
                    sendEditHeadBroadcast();
                    // 设置显示图片
                    circleImage.setImageBitmap(portraitBitmap);
                    // 缓存用户图片
                    cacheUserImages();

                } else {
                    ToastUtil.showToast(getString(R.string.change_picture_error));
                }
            } catch (JsonSyntaxException e) {
                ToastUtil.showToast(getString(R.string.change_picture_error));
            }
        }
    };

    @Override
    public void initData() {
        super.initData();
        // Defaults to 1, so an Intent without this extra is handled as registration.
        settingType = getIntent().getIntExtra("SETTING_PASS_WORD_TYPE", 1);
        if (settingType == 0) {
            //修改资料时进入该页面
            user = UserManager.getInstance().readUser();
        } else {
            //注册时进入设置密码的页面
            smsCode = getIntent().getStringExtra("SMS_CODE");
            // phone and smsCode are passed to register later, and phone is also the login account.
            phone = getIntent().getStringExtra("REGISTER_PHONE");
        }

    }

    /**
     * 用于通知更换头像
     */
    public void sendEditHeadBroadcast() {
        Intent intent = new Intent();
        // Receivers registered for this action are notified after each successful avatar upload.
        intent.setAction("com.gn100.action.EDIT_HEAD_PORTRAIT");
        sendBroadcast(intent);
    }

    /**
     * 缓存用户图片
     */
    private void cacheUserImages() {
        // Each call makes a new single-thread executor, so the caching runs off the UI thread.
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                // Reads the user again on the worker thread, after updateUser has saved the new
                // large URL.
                User user = UserManager.getInstance().readUser();
                // 缓存小图
                GN100Image.cacheImage(user.small);
                // 缓存中图
                GN100Image.cacheImage(user.medium);
                // 缓存大图
                GN100Image.cacheImage(user.large);
            }
        });
    }


    /**
     * 初始化监听器
     */
    @Override
    public void initListeners() {
        super.initListeners();
        etName.addTextChangedListener(nameWatcher);//设置监听
        etPassword.addTextChangedListener(passwordWatcher);
        btnComplete.setOnClickListener(this);
        settingPicture.setOnClickListener(this);
        // Starts disabled; only refreshCompleteButton turns it on, once both watchers have
        // recorded text.
        btnComplete.setEnabled(false);
        goBack.setOnClickListener(this);
    }

    /**
     * 刷新完成按钮状态
     */
    private void refreshCompleteButton() {
        // name and password start as null, and TextUtils.isEmpty treats null as empty, so the
        // button stays off until both fields have text.
        if (TextUtils.isEmpty(password) || TextUtils.isEmpty(name)) {
            btnComplete.setEnabled(false);
        } else
            btnComplete.setEnabled(true);
    }

    //监听名称的输入
    private final TextWatcher nameWatcher = new SimpleTextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            super.onTextChanged(s, start, before, count);
            // Any Chinese character limits the field to 10 characters; otherwise the limit is 50.
            // The filter is replaced on every change.
            if (StringUtil.containsChinese(s.toString())) {
                etName.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
            } else
                etName.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
            //判断输入的值是否有空格，有则过滤掉
            String mAppText = etName.getText().toString();
            // Removes spaces, so "a b" becomes "ab". setText re-enters this watcher, which then
            // finds no space and does not call setText again.
            String newAppText = mAppText.replace(" ", "");
            if (!mAppText.equals(newAppText)) {
                etName.setText(newAppText);
            }
            // Moves the cursor back to the end, since replacing the text would otherwise move it.
            etName.setSelection(etName.length());
            name = etName.getText().toString();
            refreshCompleteButton();
        }
    };

    private String name;
    private String password;
    //密码的监听
    private final TextWatcher passwordWatcher = new SimpleTextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            super.onTextChanged(s, start, before, count);
            password = etPassword.getText().toString();
            refreshCompleteButton();
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.go_back://返回
                finish();
                break;
            case R.id.setting_picture://上传头像
                showPictureSelectionDialog();
                break;
            case R.id.btn_complete://完成
                submit();
                break;

        }
    }


    RegisterHttpAciton registerAction = new RegisterHttpAciton() {
        @Override
        public void onRegisterSuccess() {
            // After registration, a progress dialog is shown and login uses the phone and the
            // password stored by validateInput.
            DialogUtil.showProgressDialog(SettingPassWordActivity.this, R.string.register_login, false);
            loginAction.login(phone, password);
        }
    };

    UserLoginHttpAction loginAction = new UserLoginHttpAction() {
        @Override
        protected void onLoginSuccess(LoginResult result) {
            // Announces the user change, then opens the main activity with two empty strings.
            sendUserChangeBroadcast();
            UIHelper.showMainActivity(getApplicationContext(), "", "");
        }
    };

    /**
     * 提交注册
     */
    private void submit() {
        // 验证输入
        if (validateInput()) {
            final String userName = etName.getText().toString();
            final String passWord = etPassword.getText().toString();
            // Only registration mode (type other than 0) sends a request, showing a
            // non-cancellable progress dialog first.
            if (settingType != 0) {
                //弹出进度条
                DialogUtil.showProgressDialog(this, R.string.progress_check_verification_code, false);
                registerAction.register(phone, smsCode, passWord, userName);
            }
        }
    }

    private boolean validateInput() {
        // 用户名密码都不能为空
        String userName = etName.getText().toString();
        password = etPassword.getText().toString();
        // Checks run in order: network, empty name, a space in the password, then a password of at
        // least 6 characters. "abc 12" fails on the space, and "abc12" fails on length (5 < 6).
        if (TDevice.getNetworkType() == networkType) {
            ToastUtil.showToast(getString(R.string.net_error));
            return false;
        } else if (TextUtils.isEmpty(userName)) {
            ToastUtil.showToast(getString(R.string.input_name_error));
            return false;
        } else if (password.contains(" ")) {
            //密码不能有空格
            ToastUtil.showToast(getString(R.string.input_pass_error2));
            return false;
        } else if (TextUtils.isEmpty(password) || password.length() < 6) {
            ToastUtil.showToast(getString(R.string.input_pass_error));
            return false;
        }
        return true;
    }

    private void showPictureSelectionDialog() {
        // Makes a new dialog on each tap; onActivityResult later reads its photoUri for request
        // code 1.
        pictureDialog = new PictureSelectionDialog(this);
        pictureDialog.setCancelable(true);
        pictureDialog.setCanceledOnTouchOutside(true);
        pictureDialog.setOwnerActivity(this);
        pictureDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        TLog.log(tag, "\u56de\u4f20\u6570\u636e:" + requestCode);
        // Cancelled or failed results are ignored, whatever their request code.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            // Request code 0 is the result of the crop started in cropImage.
            case 0:
                // 上传头像
                uploadPortrait();
                break;
            case 1:
                // 裁剪图片
                cropImage(pictureDialog.photoUri);
                break;
            case 2:
                // 图片数据体赋值给uri
                Uri uri = data.getData();
                // 裁剪图片
                cropImage(uri);
                break;

            default:
                break;
        }
    }

    private void uploadPortrait() {
        // 1. 图像处理
        if (!TextUtils.isEmpty(imagePath) && imageFile.exists()) {
            // Decodes at 128x128, the same size the crop asks for.
            portraitBitmap = ImageUtils.loadBitmap(imagePath, 128, 128);
        } else {
            ToastUtil.showToast("\u56fe\u50cf\u4e0d\u5b58\u5728\uff0c\u4e0a\u4f20\u5931\u8d25");
        }
        // 2. 上传头像
        if (portraitBitmap != null) {
            DialogUtil.showProgressDialog(this, R.string.uploading, true);
            // Encodes the file at imagePath, not the decoded bitmap, as the upload body.
            String base64 = ImageUtils.imageToBase64(imagePath);
            // 用户id (the session's; while registering there is none yet and the server refuses)
            GN100Api.uploadUserHead(String.valueOf(UserManager.getInstance().getUid()), base64, uploadHandler);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The camera or crop app may outlive this screen: keep where they write the picture.
        PictureSelectionDialog.saveState(pictureDialog, outState);
        // The "crop_path" key must match the one read in onRestoreInstanceState.
        outState.putString("crop_path", imagePath);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        pictureDialog = PictureSelectionDialog.restoreState(this, savedInstanceState);
        imagePath = savedInstanceState.getString("crop_path");
        // Rebuilds imageFile so that uploadPortrait's exists() check works after the activity is
        // recreated.
        if (imagePath != null) {
            imageFile = new File(imagePath);
        }
    }

    private void cropImage(Uri uri) {
        // Asks a crop activity for a square 128x128 result written to the file from
        // createCropOutputUri. The result returns with request code 0, which triggers the upload.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, createCropOutputUri(uri));
        intent.putExtra("crop", true);
        // aspectX aspectY 是宽高的比例-----这里设置裁剪框为正方形
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX outputY 是裁剪图片宽高----返回数据的大小
        intent.putExtra("outputX", 128);
        intent.putExtra("outputY", 128);
        // Asks the crop app to scale images smaller than 128 pixels up to the output size.
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);

        startActivityForResult(intent, 0);
    }

    /**
     * 创建裁剪后图片输出Uri
     *
     * @param origin 原始图片Uri
     * @return 裁剪后图片的Uri
     */
    private Uri createCropOutputUri(Uri origin) {
        String path = "";
        // Uses gn100/portrait under external storage and creates the directory when it is missing.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            // SD卡已挂载
            path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/gn100/portrait/";
            File destDir = new File(path);
            if (!destDir.exists()) {
                destDir.mkdirs();
            }
        }

        // path stays empty only when storage is not mounted; the method then returns null without
        // setting imagePath.
        if (TextUtils.isEmpty(path)) {
            ToastUtil.showToast("\u65e0\u6cd5\u4fdd\u5b58\u4e0a\u4f20\u7684\u5934\u50cf\uff0c\u8bf7\u68c0\u67e5SD\u5361\u662f\u5426\u6302\u8f7d");
            return null;
        }

        String time = DateTimeUtil.getCurrentTime("yyyyMMddHHmmss");
        String originPath = ImageUtils.getPathFromUri(origin);
        if (TextUtils.isEmpty(originPath)) {
            // Falls back to a content query when the URI gives no direct path.
            originPath = ImageUtils.queryPathFromUri(this, origin);
        }
        String extension = FileUtil.getFileExtension(originPath);// 图片后缀
        // For an original like a.png, the name is gn100_crop_<yyyyMMddHHmmss>.png; an original
        // with no extension gives .jpg.
        String fileName = "gn100_crop_" + time + "." + (TextUtils.isEmpty(extension) ? "jpg" : extension);// 保存图片名字
        // Sets imagePath and imageFile as a side effect, which uploadPortrait reads when the crop
        // returns.
        imagePath = path + fileName;
        imageFile = new File(imagePath);
        return Uri.fromFile(imageFile);
    }


    /**
     * 发送个人信息修改广播
     */
    private void sendUserChangeBroadcast() {
        Intent intent = new Intent();
        intent.putExtra("EXTRA_KEY_REQUEST_CODE", 0);
        // Receivers of com.gn100.action.USER_CHANGE are notified once login after registration
        // succeeds.
        sendBroadcast(new Intent("com.gn100.action.USER_CHANGE"));
    }

}
