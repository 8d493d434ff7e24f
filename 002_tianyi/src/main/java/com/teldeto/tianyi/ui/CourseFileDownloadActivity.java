/*
 * Lists a class's course files, downloads a tapped file to external storage and opens it, either
 * in an in-page zoomable image overlay or through another app. initData reads the course and class
 * ids and requests the list, and fileHandler fills the ListView or the empty layout. A tap builds
 * a local path from the class id and the download URL. An existing file opens at once; otherwise a
 * DownloadThread streams it to a .temp file, renames it when complete and posts the result to
 * messageHandler on the main thread.
 */
package com.teldeto.tianyi.ui;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import butterknife.Bind;

import com.loopj.android.http.TextHttpResponseHandler;
import com.teldeto.tianyi.R;
import com.teldeto.tianyi.UserManager;
import com.teldeto.tianyi.api.remote.GN100Api;
import com.teldeto.tianyi.base.BaseActivity;
import com.teldeto.tianyi.base.CommonAdapter;
import com.teldeto.tianyi.base.CommonViewHolder;
import com.teldeto.tianyi.bean.CourseFileResult;
import com.teldeto.tianyi.util.DialogUtil;
import com.teldeto.tianyi.util.StringUtil;
import com.teldeto.tianyi.util.TLog;
import com.teldeto.tianyi.util.ToastUtil;
import com.teldeto.tianyi.widget.EmptyLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

import uk.co.senab.photoview.PhotoView;

public class CourseFileDownloadActivity extends BaseActivity {
    /**
     * Root for downloaded files; each class gets a subfolder named by classId.
     */
    private final static String baseDir = Environment.getExternalStorageDirectory().getPath() + "/tianyi/file/";
    @Bind(R.id.go_back)
    RelativeLayout goBack;
    @Bind(R.id.lv_course_file)
    ListView lvCourseFile;
    @Bind(R.id.el_empty)
    EmptyLayout emptyLayout;
    @Bind(R.id.ziv_image)
    PhotoView photoView;
    @Bind(R.id.iv_exit)
    ImageView ivExit;
    @Bind(R.id.rl_image)
    RelativeLayout rlImage;

    private String courseId, classId, userId;
    private List<CourseFileResult.ResultBean> fileList = new ArrayList<CourseFileResult.ResultBean>();
    /**
     * Only the most recently started download is kept, so onDestroy can ask it to stop.
     */
    private DownloadThread downloadThread;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_course_file_download;
    }

    @Override
    public void initData() {
        super.initData();
        courseId = getIntent().getStringExtra("course_id_key");
        classId = getIntent().getStringExtra("class_id_key");
        // Concatenating with an empty string turns the uid into the string the API call takes.
        userId = "" + UserManager.getInstance().getUid();
        requestFileList();
    }

    /**
     * 获取课件列表
     */
    private void requestFileList() {
        emptyLayout.setErrorType(EmptyLayout.LOADING);
        GN100Api.getCourseFiles(userId, courseId, classId, fileHandler);
    }

    private TextHttpResponseHandler fileHandler = new TextHttpResponseHandler() {
        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            // Tapping the error layout repeats the request, which resets it to the loading state.
            emptyLayout.setErrorType(EmptyLayout.NETWORK_ERROR);
            emptyLayout.setOnLayoutClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    requestFileList();
                }
            });
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            emptyLayout.setVisibility(View.GONE);
            showFileList(responseString);
        }
    };

    /**
     * 显示课件列表
     */
    private void showFileList(String result) {
        final CourseFileResult fileResult = StringUtil.jsonToObject(result, CourseFileResult.class);
        // A response that fails to parse, is not OK or carries no files all end in the same
        // no-data message.
        if (fileResult == null || !fileResult.OK() || fileResult.result == null || fileResult.result.size() == 0) {
            emptyLayout.setNoDataContent("未上传课件");
            emptyLayout.setErrorType(EmptyLayout.NO_DATA);
            return;
        }
        fileList = fileResult.result;
        lvCourseFile.setAdapter(new CommonAdapter<CourseFileResult.ResultBean>(this, fileResult.result, R.layout.list_item_course_file) {
            @Override
            public void convert(CommonViewHolder holder, CourseFileResult.ResultBean result, int i) {
                ImageView ivFormat = (ImageView) holder.getView(R.id.iv_file_format);
                // attachType picks the icon: 3 and 4 share one, 5 and 6 share one, 8 and 9 share
                // one, and unlisted values get the unknown icon.
                switch (result.attachType) {
                    case 1:
                        ivFormat.setImageResource(R.drawable.course_file_text);
                        break;
                    case 7:
                        ivFormat.setImageResource(R.drawable.course_file_img);
                        break;
                    case 3:
                    case 4:
                        ivFormat.setImageResource(R.drawable.course_file_word);
                        break;
                    case 2:
                        ivFormat.setImageResource(R.drawable.course_file_pdf);
                        break;
                    case 5:
                    case 6:
                        ivFormat.setImageResource(R.drawable.course_file_ppt);
                        break;
                    case 8:
                    case 9:
                        ivFormat.setImageResource(R.drawable.course_file_excel);
                        break;
                    default:
                        ivFormat.setImageResource(R.drawable.course_file_unknown);
                        break;
                }
                holder.setText(R.id.tv_file_name, result.attachName);
                holder.setText(R.id.tv_file_size, result.fileSize);
            }
        });
        lvCourseFile.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long l) {
                CourseFileResult.ResultBean bean = fileResult.result.get(i);
                // Example: a downUrl ending in /abc123, classId 42 and fileFormat pdf give baseDir
                // + 42/abc123.pdf, with temp file baseDir + 42/abc123.temp, the names
                // DownloadThread writes.
                String path = baseDir + classId + substringFrom("/", bean.downUrl) + "." + bean.fileFormat;
                final File file = new File(path);
                File temp = new File(baseDir + classId + substringFrom("/", bean.downUrl) + ".temp");
                // Canonical paths are compared, so a class id or URL part whose .. leads out of
                // baseDir makes the tap fail with a toast.
                if (!isInsideBaseDir(file) || !isInsideBaseDir(temp)) {
                    ToastUtil.showToast("加载文件失败");
                    return;
                }
                // Only a finished download has the final extension, since the thread renames the
                // .temp file after the whole stream is written.
                if (file.exists()) {
                    // The match is exact and case-sensitive: only a lowercase .jpg opens in the
                    // overlay.
                    if (".jpg".equals(substringFrom(".", path))) {
                        showImage(path);
                    } else {
                        openFile(file);
                    }
                } else {
                    // The dialog cannot be cancelled and is dismissed in messageHandler whichever
                    // result the thread posts.
                    DialogUtil.showLoadingDialog(CourseFileDownloadActivity.this, "正在加载文件", false);
                    startDownload(bean.downUrl, bean.attachName, "." + bean.fileFormat);
                }
            }
        });
    }

    /**
     * 打开文件
     */
    private void openFile(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // A file: URI may not leave the app (targetSdk 24+), so the file is shared through the
        // app's FileProvider, with the type its extension names.
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
        // substringFrom keeps the dot, so substring(1) drops it: report.pdf gives .pdf, then pdf
        // for the MIME lookup.
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(substringFrom(".", file.getName()).substring(1));
        intent.setDataAndType(uri, type);
        startActivity(intent);
    }

    /**
     * 开始下载
     */
    private void startDownload(String url, String fileName, String fileExtension) {
        downloadThread = new DownloadThread(url, fileName, fileExtension);
        downloadThread.start();
    }

    class DownloadThread extends Thread {
        private String url, localPath, fileName, fileExtension;
        private boolean running;

        public DownloadThread(String url, String fileName, String fileExtension) {
            this.url = url;
            this.fileName = fileName;
            this.fileExtension = fileExtension;
            localPath = baseDir + classId + substringFrom("/", url);
        }

        @Override
        public void run() {
            // stopDownload clears this flag, and the loop checks it once per buffer read.
            running = true;
            HttpURLConnection connection;
            InputStream is = null;
            OutputStream os = null;
            try {
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(10000);
                is = connection.getInputStream();
                File file = new File(baseDir + classId);
                if (!file.exists()) {
                    file.mkdirs();
                }
                File cache = new File(localPath + ".temp");
                os = new FileOutputStream(cache);
                connection.getContentLength();
                byte[] buffer = new byte[1024];
                int len;
                // read returns -1 only at end of stream; each chunk of up to 1024 bytes is written
                // only while running stays true.
                while ((len = is.read(buffer)) >= 0) {
                    if (running) {
                        os.write(buffer, 0, len);
                    } else {
                        // A stopped download reports failure, which makes messageHandler delete
                        // the partial .temp file.
                        is.close();
                        os.close();
                        notifyResult(273);
                        return;
                    }
                }
                // 文件下载完成
                TLog.log("CourseFileDownloadActivity", "下载完成...");
                is.close();
                os.close();
                // Renaming only after the streams close keeps a partial file from carrying the
                // final name the click handler checks.
                cache.renameTo(new File(localPath + fileExtension));
                notifyResult(272);
            } catch (Exception e) {
                e.printStackTrace();
                notifyResult(273);
            }
        }

        /**
         * 272 marks success and 273 failure; obj carries the final path on success and the .temp
         * path on failure, which the handler opens or deletes.
         */
        private void notifyResult(int what) {
            Message msg = Message.obtain();
            msg.what = what;
            msg.obj = localPath + (what == 272 ? fileExtension : ".temp");
            messageHandler.sendMessage(msg);
        }

        public void stopDownload() {
            this.running = false;
        }
    }

    /**
     * Built with the no-argument constructor while the activity is created, so it runs on the main
     * thread and may touch views and dialogs.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            DialogUtil.dismissLoadingDialog();
            String path = (String) msg.obj;
            switch (msg.what) {
                case 272:
                    if (".jpg".equals(substringFrom(".", path))) {
                        showImage(path);
                    } else {
                        openFile(new File(path));
                    }
                    break;
                case 273:
                    File file = new File(path);
                    if (file.exists()) {
                        file.delete();
                    }
                    ToastUtil.showToast("加载文件失败");
                    break;
            }
        }
    };

    /**
     * 显示图片
     */
    private void showImage(String path) {
        photoView.setImageBitmap(BitmapFactory.decodeFile(path));
        rlImage.setVisibility(View.VISIBLE);
        // Grows from zero to full size over 300 ms, anchored at the overlay's bottom-left corner.
        ScaleAnimation animation = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.f, Animation.RELATIVE_TO_SELF, 1f);
        animation.setDuration(300);
        rlImage.startAnimation(animation);
    }

    private boolean hiding;

    /**
     * 隐藏图片
     */
    private void hideImage() {
        // hiding blocks a second hide while one runs; it is set when the animation starts and
        // cleared at its end.
        if (!hiding) {
            ScaleAnimation animation = new ScaleAnimation(1, 0, 1, 0, Animation.RELATIVE_TO_SELF, 0.f, Animation.RELATIVE_TO_SELF, 1f);
            animation.setDuration(300);
            animation.setFillBefore(false);
            rlImage.startAnimation(animation);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    hiding = true;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The overlay is set GONE only after the shrink ends, so it stays visible
                    // while scaling down.
                    rlImage.setVisibility(View.GONE);
                    hiding = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
    }

    private boolean isInsideBaseDir(File file) {
        try {
            // The separator is appended so a sibling folder whose name merely starts with file is
            // not taken as inside; an IOException counts as outside.
            String base = new File(baseDir).getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    private String substringFrom(String key, String target) {
        // Returns the text from the last occurrence of key to the end, key included:
        // substringFrom("/", "a/b/c.jpg") is "/c.jpg".
        return target.substring(target.lastIndexOf(key), target.length());
    }

    @Override
    public void initViews() {
        super.initViews();
        ivExit.setOnClickListener(this);
        goBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.go_back) {
            finish();
        } else if (v.getId() == R.id.iv_exit && rlImage.getVisibility() == View.VISIBLE) {
            hideImage();
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an open image first and leaves the activity only when none is shown.
        if (rlImage.getVisibility() == View.VISIBLE) {
            hideImage();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The thread sees the flag at its next buffer read, then reports failure and its partial
        // file is deleted.
        if (downloadThread != null) {
            downloadThread.stopDownload();
        }
    }
}
