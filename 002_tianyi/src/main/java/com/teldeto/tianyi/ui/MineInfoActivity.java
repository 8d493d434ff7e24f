/*
 * Shows and edits the logged-in student's profile: nickname, real name, gender, school, grade,
 * phone and portrait. Cached values live as string properties on AppContext under "UserInfo.*"
 * keys. The screen paints them at once when they belong to the current user, then always fetches
 * the profile from the server, saves it back to those properties and repaints. Edits arrive
 * through onActivityResult, the school broadcast receiver or the gender dialog, and each writes
 * its property before showUserInfo runs, because showUserInfo reads only properties. A new
 * portrait passes from camera or gallery to a crop step that writes to cropImagePath, and is then
 * uploaded as Base64.
 */
package com.teldeto.tianyi.ui;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;
import com.teldeto.tianyi.AppContext;
import com.teldeto.tianyi.R;
import com.teldeto.tianyi.UserManager;
import com.teldeto.tianyi.api.remote.GN100Api;
import com.teldeto.tianyi.api.remote.GN100Image;
import com.teldeto.tianyi.base.BaseFragmentActivity;
import com.teldeto.tianyi.bean.Result;
import com.teldeto.tianyi.bean.SetStudnetParams;
import com.teldeto.tianyi.bean.SetUserHead;
import com.teldeto.tianyi.bean.User;
import com.teldeto.tianyi.bean.UserInfo;
import com.teldeto.tianyi.util.DateTimeUtil;
import com.teldeto.tianyi.util.DialogUtil;
import com.teldeto.tianyi.util.FileUtil;
import com.teldeto.tianyi.util.ImageUtils;
import com.teldeto.tianyi.util.StringUtil;
import com.teldeto.tianyi.util.TLog;
import com.teldeto.tianyi.util.ToastUtil;
import com.teldeto.tianyi.util.UIHelper;
import com.teldeto.tianyi.widget.CircleImageView;
import com.teldeto.tianyi.widget.EmptyLayout;
import com.teldeto.tianyi.widget.dialog.PictureSelectionDialog;
import com.teldeto.tianyi.widget.dialog.SingleSelectionDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Executors;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 我的页面
 */
public class MineInfoActivity extends BaseFragmentActivity {
    @Bind(R.id.go_back)
    RelativeLayout go_back;

    @Bind(R.id.phone_number)
    TextView phone_number;

    @Bind(R.id.tv_school)
    TextView tv_school;

    @Bind(R.id.bt_reset)
    Button bt_reset;

    @Bind(R.id.tv_grade)
    TextView tv_grade;

    @Bind(R.id.tv_nickname)
    TextView tv_nickname;

    @Bind(R.id.tv_name)
    TextView tv_name;

    @Bind(R.id.tv_gender)
    TextView tv_gender;

    @Bind(R.id.head_img)
    CircleImageView head_img;

    /**
     * Overlay that shows the loading or network-error state over the profile; userInfoHandler
     * installs its retry click.
     */
    @Bind(R.id.empty_layout)
    EmptyLayout empty;


    private final String logTag = MineInfoActivity.class.getCanonicalName();

    /**
     * Reused for every gender update. Only sex and uid are ever set here, so any other fields keep
     * whatever values they already had.
     */
    private SetStudnetParams.Params updateParams = new SetStudnetParams.Params();
    /**
     * Decoded crop result, kept so that the upload success handler can show the same picture
     * without reading the file again.
     */
    private Bitmap headBitmap;
    /**
     * Held so a camera result can read the photoUri this dialog chose, and so the dialog's state
     * can be saved with the activity.
     */
    private PictureSelectionDialog pictureDialog;
    private AppContext appContext;
    /**
     * Working copies of the profile, filled by parseUserInfo and by edits. The text views display
     * the AppContext properties, not these fields.
     */
    private String nickName, addressId, realName, schoolName, schoolId;
    private String gradeId, grade, sex, mobile, imageUrl, schoolType;
    private User user;
    private UserInfo userInfo;
    /**
     * Where the crop app is told to write. getCropOutputUri sets it, and uploadCroppedPortrait
     * reads it when the crop result arrives.
     */
    private String cropImagePath;
    private File cropImageFile;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main_info;
    }

    @Override
    public void init() {
        appContext = AppContext.getInstance();
        user = UserManager.getInstance().readUser();
        // The cached profile is shown only when the stored uid matches the logged-in user. A
        // missing uid, another account, or the "0" written after a portrait upload all fall back
        // to the loading overlay. Example: a stored "0" with user.uid 1234 fails the match, so the
        // overlay shows.
        if ((appContext.getProperty("UserInfo.uid") == null)
                || (user.uid != Integer.parseInt(appContext.getProperty("UserInfo.uid")))) {
            showLoadingState();
        } else {
            GN100Image.loadImage(appContext.getProperty("UserInfo.imgUrl"), head_img);
            TLog.log(logTag, appContext.getProperty("UserInfo.imgUrl") + " : img");
            showUserInfo();
        }
        // Runs in both branches, so cached values are always replaced by the server copy once it
        // arrives.
        loadUserInfo();
        // Every listed view routes its click to onClick, which dispatches on the view id.
        go_back.setOnClickListener(this);
        phone_number.setOnClickListener(this);
        tv_nickname.setOnClickListener(this);
        tv_name.setOnClickListener(this);
        tv_gender.setOnClickListener(this);
        head_img.setOnClickListener(this);
        bt_reset.setOnClickListener(this);
        tv_school.setOnClickListener(this);
        tv_grade.setOnClickListener(this);
    }

    /**
     * Takes the school picker's result from an application-wide broadcast. city and school_name
     * are written only when present, while address_id and school_type are written as received.
     */
    private BroadcastReceiver addressReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("get_address_school")){
                String city = intent.getStringExtra("city");
                if(city !=null) {
                    appContext.setProperty("UserInfo.address", city);
                }
                addressId = intent.getStringExtra("address_id");
                appContext.setProperty("UserInfo.addressId", addressId);
                schoolType = intent.getStringExtra("school_type");
                appContext.setProperty("User.school.type",schoolType);
                String schooleName = intent.getStringExtra("school_name");
                schoolName = schooleName;
                // A newly chosen school clears the grade, both on screen and in its property,
                // because the old grade belongs to the previous school. This also makes the next
                // grade tap fall back to the school type.
                if(schooleName!=null){
                    tv_school.setText(schooleName);
                    appContext.setProperty("UserInfo.school",schoolName);
                    tv_grade.setText("");
                    appContext.setProperty("UserInfo.grade","");
                }

            }

        }
    };

    @Override
    public void registerEvents() {
        // The receiver is registered here and unregistered in onDestroy.
        registerAddressReceiver();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.go_back:
                finish();
                break;

            // Grade depends on school, so with no school text the school picker opens instead.
            // Otherwise the grade picker gets the stored grade, or the school type when no grade
            // is stored, for example right after the receiver cleared it.
            case R.id.tv_grade:
                if(!TextUtils.isEmpty(tv_school.getText().toString())) {
                    if(!TextUtils.isEmpty(appContext.getProperty("UserInfo.grade"))) {
                        UIHelper.showGradeSelect(this,appContext.getProperty("UserInfo.grade"));
                    }else{
                        UIHelper.showGradeSelect(this,appContext.getProperty("User.school.type"));
                    }
                }else {
                    UIHelper.showSchoolSelect(this,appContext.getProperty("UserInfo.address"));

                }
                break;
            case R.id.head_img:
                showPictureDialog();
                break;
            case R.id.tv_nickname:
                // For the nickname editor, null is replaced by an empty string; the real-name
                // editor gets the raw property.
                UIHelper.showEditNickName(this, appContext.getProperty("UserInfo.nickName") != null ? appContext.getProperty("UserInfo.nickName") : "");
                break;
            case R.id.tv_name:
                UIHelper.showEditRealName(this, appContext.getProperty("UserInfo.realName"));
                break;
            case R.id.tv_gender:
                showGenderDialog();
                break;
            case R.id.tv_school:
                UIHelper.showSchoolSelect(this,appContext.getProperty("UserInfo.address"));
                break;
            case R.id.bt_reset:
                // Uses the cached phone number, which only saveUserInfoToPrefs writes.
                UIHelper.showResetPassword(this, appContext.getProperty("UserInfo.phoneNumber"),"重置密码");
                break;
        }
    }

    /**
     * 展示图片上传弹出框
     */
    private void showPictureDialog() {
        // Each tap builds a fresh dialog and replaces the previous reference, so a later camera
        // result reads the photoUri of the last dialog shown.
        pictureDialog = new PictureSelectionDialog(this);
        pictureDialog.setCancelable(true);
        pictureDialog.setCanceledOnTouchOutside(true);
        pictureDialog.setOwnerActivity(this);
        pictureDialog.show();
    }

    /**
     * 修改头像成功后发送广播更新头像
     */
    public void sendHeadPortraitBroadcast(){
        // The intent carries no extras, so a receiver learns only that the portrait changed, not
        // its new URL.
        Intent intent = new Intent();
        intent.setAction("com.gn100.action.EDIT_HEAD_PORTRAIT");
        sendBroadcast(intent);
    }

    /**
     * 缓存需要的用户头像
     */
    private void cacheUserImages() {
        // Each call starts a new single-thread executor, which keeps the three preloads off the UI
        // thread. The user is reread inside the task so it sees the large URL saved just before
        // the call.
        Executors.newSingleThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                User user = UserManager.getInstance().readUser();
                GN100Image.preloadImage(user.small);
                GN100Image.preloadImage(user.medium);
                GN100Image.preloadImage(user.large);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent returnedIntent) {
        // Cancelled or failed results are ignored for every request code, so a cancelled crop
        // leaves the current portrait unchanged.
        if (resultCode != RESULT_OK) {
            return;
        }
        // The codes fall into two groups. Portrait flow: 1 (camera) and 2 (gallery) lead to the
        // crop, whose code 0 leads to the upload. Editor screens: 10, 12 and 14 return the new
        // value in an extra.
        switch (requestCode) {
            // 裁剪完成，上传头像
            case 0:
                uploadCroppedPortrait();
                break;
            // 选择了拍照
            case 1:
                // The camera wrote its picture to the uri held by pictureDialog, which
                // onRestoreInstanceState rebuilds if the activity was recreated in between.
                startCrop(pictureDialog.photoUri);
                break;
            // 选择了相册
            case 2:
                startCrop(returnedIntent.getData());
                break;
            case 10:
                // Editor results are written to the property and the view directly; no server call
                // is made here.
                nickName = returnedIntent.getStringExtra("nick_name_key");
                appContext.setProperty("UserInfo.nickName", nickName);
                tv_nickname.setText(nickName);
                break;
            case 12:
                realName = returnedIntent.getStringExtra("real_name_key");
                appContext.setProperty("UserInfo.realName",realName);
                tv_name.setText(realName);
                break;
            case 14:
                grade = returnedIntent.getStringExtra("selete_grade");
                appContext.setProperty("UserInfo.grade",grade);
                tv_grade.setText(grade);
                break;


        }
    }

    /**
     * 将所选图像进行裁剪
     *
     * @param srcUri 要进行裁剪的图像的Uri
     */
    private void startCrop(Uri srcUri) {
        // Asks a crop activity for a square 128 by 128 result, written to the file chosen by
        // getCropOutputUri. Request code 0 routes the result back to uploadCroppedPortrait.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(srcUri, "image/*");

        // 设置裁切后的图像的输出
        intent.putExtra("output", getCropOutputUri(srcUri));

        intent.putExtra("crop", true);
        // 宽高比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // 宽高大小
        intent.putExtra("outputX", 128);
        intent.putExtra("outputY", 128);

        // These flags ask the crop app to resize, enlarging sources smaller than 128 pixels if
        // needed.
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);

        startActivityForResult(intent, 0);
    }

    /**
     * 获取裁剪后的图像的输出Uri
     *
     * @param srcUri 裁剪前的图像的Uri
     * @return 裁剪后的图像的输出Uri
     */
    private Uri getCropOutputUri(Uri srcUri) {
        // 裁剪操作的对象是文件，所以判断该路径是否可用
        String outputDir = "";
        // Output goes to a folder on external storage, created on first use; when storage is not
        // mounted the directory stays empty.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            outputDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/gn100/portrait/";
            File dir = new File(outputDir);
            if (!dir.exists()) {
                dir.mkdirs();
            }
        }
        // 若无可用路径则提示用户
        if (TextUtils.isEmpty(outputDir)) {
            ToastUtil.showErrorToast("无法保存上传的头像，请检查SD卡是否挂载");
            return null;
        }
        // The name joins a 14-digit timestamp with the source's extension, falling back to jpg.
        // Example: a source path ending in .png gives a name ending in .png, while a uri with no
        // resolvable extension gives .jpg.
        String outputTime = DateTimeUtil.getCurrentTime("yyyyMMddHHmmss");
        // The direct path lookup runs first, then a content query for uris that don't map straight
        // to a path.
        String outputPath = ImageUtils.getImagePath(srcUri);
        if (TextUtils.isEmpty(outputPath)) {
            outputPath = ImageUtils.queryImagePath(this, srcUri);
        }
        String outputExt = FileUtil.getFileExtension(outputPath);
        String outputFile = "gn100_crop_" + outputTime + "." + (TextUtils.isEmpty(outputExt) ? "jpg" : outputExt);
        // Both fields are set before the crop starts, so the result handler knows which file to
        // read.
        cropImagePath = outputDir + outputFile;
        cropImageFile = new File(cropImagePath);
        return Uri.fromFile(cropImageFile);
    }

    /**
     * 上传裁剪后的图像作为用户头像
     */
    private void uploadCroppedPortrait() {
        // The file is decoded at the crop size only when the crop actually produced it. The Base64
        // encoding below reads the same file again.
        if (!TextUtils.isEmpty(cropImagePath)
                && cropImageFile.exists()) {
            headBitmap = ImageUtils.loadScaledBitmap(cropImagePath, 128, 128);
        } else {
            ToastUtil.showErrorToast("图像不存在，上传失败");
        }
        if (headBitmap != null) {
            DialogUtil.showProgressDialog(this, R.string.uploading, true);
            String base64Image = ImageUtils.encodeBase64(cropImagePath);

            TLog.log(logTag, base64Image);
            TLog.log(logTag, base64Image.length() + "");
            TLog.log(logTag, cropImagePath);
            System.out.println(base64Image);
            // The uid is sent as a string. uploadHeadHandler handles the reply and closes the
            // progress dialog shown above.
            GN100Api.uploadUserHead(user.uid + "", base64Image, uploadHeadHandler);
        }
    }

    /**
     * Handles the portrait upload reply, decoding the body as UTF-8 text.
     */
    private TextHttpResponseHandler uploadHeadHandler = new TextHttpResponseHandler("UTF-8") {

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            DialogUtil.dismissProgressDialog();
            ToastUtil.showErrorToast("更换失败");
            // After the general failure toast, a status of -1 gets the connection toast and any
            // other status gets the request-failed toast.
            switch (statusCode) {
                case -1:
                    ToastUtil.showConnectionError();
                    break;
                default:
                    ToastUtil.showRequestFailed();
                    break;
            }
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            DialogUtil.dismissProgressDialog();
            try {
                TLog.log(logTag, responseString);
                SetUserHead setUserHead = new Gson().fromJson(responseString, SetUserHead.class);
                // Code 0 means the server accepted the portrait.
                if (setUserHead.code == 0) {
                    // Writing "0" as the cached uid marks the cached profile stale, so the next
                    // init shows the loading overlay instead of the old portrait URL.
                    appContext.setProperty("UserInfo.uid", "0");
                    ToastUtil.showToast("更换成功");
                    // The returned URL becomes the saved user's large portrait. Without a result
                    // the saved user keeps its old URL, but the screen still shows the uploaded
                    // bitmap.
                    if (setUserHead.result != null) {
                        user.large = setUserHead.result.url;
                        UserManager.getInstance().saveUser(user);
                    }
                    sendHeadPortraitBroadcast();
                    head_img.setImageBitmap(headBitmap);
                    cacheUserImages();
                } else {
                    ToastUtil.showErrorToast("更换失败");

                }
            } catch (JsonSyntaxException e) {
                // Malformed JSON is reported the same way as a refused upload.
                ToastUtil.showErrorToast("更换失败");
            }
        }
    };

    /**
     * Reads only AppContext properties, never the fields, so callers must write the properties
     * first.
     */
    private void showUserInfo() {
        tv_nickname.setText(appContext.getProperty("UserInfo.nickName"));
        tv_name.setText(appContext.getProperty("UserInfo.realName"));
        phone_number.setText(appContext.getProperty("UserInfo.phoneNumber"));
        tv_gender.setText(appContext.getProperty("UserInfo.sex"));
        tv_school.setText(appContext.getProperty("UserInfo.school"));
        tv_grade.setText(appContext.getProperty("UserInfo.grade"));
    }


    /**
     * 加载用户信息
     */
    public void loadUserInfo() {
        // The reply goes to userInfoHandler, whose failure path installs a retry that calls this
        // method again.
        GN100Api.getUserInfo(user.uid, userInfoHandler);

    }

    private JsonHttpResponseHandler userInfoHandler = new JsonHttpResponseHandler("UTF-8") {
        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            try {
                hideEmptyState();
                // Any exception from parsing, such as a reply without a result object, is passed
                // to onFailure. The user then gets the retry overlay instead of a half-filled
                // screen.
                parseUserInfo(response.toString());
            } catch (Exception e) {
                e.printStackTrace();
                onFailure(statusCode, headers, e, response);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            showNetworkError();
            // The retry listener shows the loading overlay and fetches again; it is installed on
            // every failure.
            empty.setOnLayoutClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showLoadingState();
                    loadUserInfo();
                }
            });
        }
    };

    /**
     * 解析用户信息
     */
    private void parseUserInfo(String result) {

        // Expects the reply to hold a result object. If it is missing, the access below throws,
        // and userInfoHandler turns that into the network error state.
        userInfo = new Gson().fromJson(result, UserInfo.class);
        addressId = userInfo.result.addressId;
        nickName = userInfo.result.nickName;
        schoolName = userInfo.result.school;
        schoolId = userInfo.result.schoolId;
        schoolType = userInfo.result.schoolType;
        grade = userInfo.result.grade;
        gradeId = userInfo.result.gradeId;
        realName = userInfo.result.realName;
        sex = userInfo.result.sex;
        mobile = userInfo.result.mobile;
        imageUrl = userInfo.result.image;
        // Order matters here. Properties are saved before showUserInfo because it reads them, and
        // the user is saved before cacheUserImages because that task rereads it.
        saveUserInfoToPrefs();
        showUserInfo();
        loadHeadImage();

        user.large = imageUrl;
        UserManager.getInstance().saveUser(user);
        cacheUserImages();

    }

    public void saveUserInfoToPrefs() {
        // Storing the uid lets init later tell whether this cache belongs to the logged-in user.
        appContext.setProperty("UserInfo.addressId", addressId);
        appContext.setProperty("UserInfo.uid", user.uid + "");
        appContext.setProperty("UserInfo.nickName", nickName);
        appContext.setProperty("UserInfo.realName", realName);
        appContext.setProperty("UserInfo.school", schoolName);
        appContext.setProperty("UserInfo.schoolId", schoolId);
        appContext.setProperty("UserInfo.gradeId", gradeId);
        appContext.setProperty("UserInfo.grade", grade);
        // The school type is kept under "User.school.type", the same key the receiver writes and
        // the grade click reads.
        appContext.setProperty("User.school.type",schoolType);
        appContext.setProperty("UserInfo.sex", sex);
        appContext.setProperty("UserInfo.phoneNumber", mobile);
        appContext.setProperty("UserInfo.imgUrl", imageUrl);

    }

    /**
     * Reads the parsed reply directly, so it must run after parseUserInfo has set userInfo.
     */
    private void loadHeadImage() {
        GN100Image.loadImage(userInfo.result.image, head_img);
    }

    /**
     * Offers two labels keyed 1 and 2. The preselected entry is the position of the stored sex
     * label among the map's values, or -1 when it matches neither.
     */
    public void showGenderDialog() {
        HashMap<Integer, String> items = new HashMap<>();
        items.put(1, "男");
        items.put(2, "女");
        SingleSelectionDialog sexDialog = new SingleSelectionDialog(
                MineInfoActivity.this, items);
        sexDialog.selectedIndex = new ArrayList<>(items.values()).indexOf(appContext.getProperty("UserInfo.sex"));

        sexDialog.setOnConfirmListener(new SingleSelectionDialog.OnConfirmListener() {
            @Override
            public void onConfirm(Dialog dialog, int sex, String name) {
                // The numeric key goes to the server while the label is kept in the sex field. The
                // label reaches the property and the screen only when saveInfoHandler sees
                // success.
                updateParams.sex = String.valueOf(sex);
                updateParams.uid = String.valueOf(user.uid);
                // The progress dialog can't be cancelled; saveInfoHandler closes it on both
                // success and failure.
                DialogUtil.showProgressMessage(MineInfoActivity.this, "正在更新", false);
                updateStudentInfo(updateParams);
                MineInfoActivity.this.sex=name;
            }
        });

        sexDialog.show();

    }


    public void updateStudentInfo(SetStudnetParams.Params params) {
        GN100Api.setStudentInfo(params, saveInfoHandler);
    }

    private TextHttpResponseHandler saveInfoHandler = new TextHttpResponseHandler("UTF-8") {
        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            DialogUtil.dismissProgressDialog();
            // The specific connection or request toast is followed by the general save-failed
            // toast.
            switch (statusCode) {
                case -1:
                    ToastUtil.showConnectionError();
                    break;
                default:
                    ToastUtil.showRequestFailed();
                    break;
            }
            ToastUtil.showErrorToast("保存失败");
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            DialogUtil.dismissProgressDialog();
            TLog.log(logTag, responseString + " ; onSuccess");
            Result result = StringUtil.parseJson(responseString, Result.class);
            try {
                // On success, the label kept by the gender dialog is written before repainting,
                // because showUserInfo reads the property.
                if (result.OK()) {
                    ToastUtil.showToast("保存成功");
                    if(sex!=null){
                        appContext.setProperty("UserInfo.sex", sex);
                    }
                    showUserInfo();

                } else {
                    ToastUtil.showErrorToast("保存失败");
                }
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtil.showErrorToast("保存失败");
            }
        }
    };

    /**
     * These switch the overlay between loading, network error and hidden; init and userInfoHandler
     * drive the changes.
     */
    public void showLoadingState() {
        empty.setErrorType(EmptyLayout.LOADING);
    }

    public void showNetworkError() {
        empty.setErrorType(EmptyLayout.NETWORK_ERROR);
    }

    public void hideEmptyState() {
        empty.dismiss();
    }

    /**
     * Registered on the application context rather than the activity, so only the matching
     * unregister in onDestroy stops it receiving.
     */
    private void registerAddressReceiver(){
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("get_address_school");
        getApplication().registerReceiver(addressReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Mirrors registerAddressReceiver on the same application context. Without it the
        // receiver, and the activity it references, would stay registered.
        getApplication().unregisterReceiver(addressReceiver);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The camera or crop app may outlive this screen: keep where they write the picture.
        PictureSelectionDialog.saveState(pictureDialog, outState);
        // Only the path is saved; the File is rebuilt from it on restore.
        outState.putString("crop_path", cropImagePath);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        pictureDialog = PictureSelectionDialog.restoreState(this, savedInstanceState);
        cropImagePath = savedInstanceState.getString("crop_path");
        // Rebuilding the File keeps the exists check in uploadCroppedPortrait working after
        // recreation. With no saved path, both fields stay unset.
        if (cropImagePath != null) {
            cropImageFile = new File(cropImagePath);
        }
    }
}
