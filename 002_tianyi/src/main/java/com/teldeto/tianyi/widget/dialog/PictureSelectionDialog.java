/*
 * Bottom dialog with three buttons built in code: camera, gallery, and a third that only closes
 * it. The camera button makes a timestamped file under external storage and keeps its file uri in
 * photoUri. It then starts the camera with request code 1, handing it a FileProvider uri with
 * write permission. The gallery button starts an image picker with request code 2. Both results
 * come back to the owner activity, not to the dialog. saveState and restoreState carry photoUri
 * across the activity being recreated while the camera runs.
 */
package com.teldeto.tianyi.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.teldeto.tianyi.R;
import com.teldeto.tianyi.util.DateTimeUtil;

import java.io.File;

/**
 * Bottom dialog to take a photo or pick one from the gallery for the portrait. The camera writes
 * the file photoUri names, through the app's FileProvider, and answers the owner activity with
 * request code 1; the gallery answers with 2 and the picked image's uri as data.
 */
public class PictureSelectionDialog extends Dialog implements View.OnClickListener {
    private final Activity activity;
    private final Button cameraButton;
    private final Button galleryButton;
    /**
     * Public so the owner can find the photo when the camera result arrives. It holds a file uri,
     * not the content uri given to the camera.
     */
    public Uri photoUri;

    public PictureSelectionDialog(Activity activity) {
        super(activity, R.style.picture_selection_dialog);
        this.activity = activity;
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);
        cameraButton = addButton(content, "拍照");
        galleryButton = addButton(content, "从相册选择");
        // This button has no branch in onClick, so tapping it only dismisses the dialog.
        addButton(content, "取消");
        setContentView(content);
    }

    private Button addButton(LinearLayout content, String text) {
        Button button = new Button(getContext());
        button.setText(text);
        button.setOnClickListener(this);
        content.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return button;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate, once the window exists: the dialog sits at the bottom and spans the
        // full width.
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onClick(View v) {
        if (v == cameraButton) {
            File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/gn100/portrait/");
            dir.mkdirs();
            // The name carries the time to the second, so photos taken in different seconds get
            // different files.
            File photo = new File(dir, "gn100_photo_" + DateTimeUtil.getCurrentTime("yyyyMMddHHmmss") + ".jpg");
            photoUri = Uri.fromFile(photo);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The authority is the package name plus ".fileprovider"; getUriForFile throws if no
            // provider with that authority is declared.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", photo));
            // The write grant lets the camera app write into the file through that content uri.
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            activity.startActivityForResult(intent, 1);
        } else if (v == galleryButton) {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            activity.startActivityForResult(intent, 2);
        }
        // Every button, the third included, closes the dialog, after starting its activity where
        // it has one.
        dismiss();
    }

    /** Keeps where the camera writes the photo: the camera app may outlive the owner activity. */
    public static void saveState(PictureSelectionDialog dialog, Bundle outState) {
        // A null dialog stores a null uri, which restoreState reads as no photo.
        outState.putParcelable("photo_uri", dialog != null ? dialog.photoUri : null);
    }

    /** The dialog to read the camera's photo from in a recreated activity; null if none was taken. */
    public static PictureSelectionDialog restoreState(Activity activity, Bundle savedInstanceState) {
        Uri photoUri = savedInstanceState.getParcelable("photo_uri");
        if (photoUri == null) {
            return null;
        }
        // The new dialog is not shown; it only carries photoUri so the camera result can be read.
        PictureSelectionDialog dialog = new PictureSelectionDialog(activity);
        dialog.photoUri = photoUri;
        return dialog;
    }
}
