/*
 * Gets image file paths from a camera capture or from a gallery picker activity, can pass one
 * image through a crop activity, and reports the result to the AlbumHelper singleton through
 * success or cancel. The mode extra picks the start: 1 opens the gallery at once, 2 opens the
 * camera at once, and any other value shows a chooser dialog whose buttons call the same two
 * methods. Each route asks for runtime permissions first and then starts a child activity for a
 * result, which onActivityResult sends to a handler by request code. The camera output file lives
 * in a field that is saved across recreation.
 */
package com.taobao.alijk.album.controller;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.briretec.ahpermission.AhPermissionUtil;
import com.briretec.client.album.R;
import com.taobao.alijk.album.crop.ImageCropActivity;
import com.taobao.selvodor.album.helper.AlbumHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class AlbumSwitchAcitivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * These request codes tell the three child activities apart in onActivityResult, so their
     * values must stay distinct.
     */
    public final static int  REQUEST_CODE_CROP_IMAGE    = 151;
    public final static int  REQUEST_CODE_PICK_IMAGE    = 152;
    public final static int  REQUEST_CODE_CAPTURE_CAMEIA= 153;
    /**
     * Set just before the camera is launched and read back when the capture returns, because the
     * photo is written to this file and is not returned in the result intent.
     */
    private File             mCameraOutputFile;
    private final static String SAVED_KEY_CAMERA_OUTPUT = "camera_output_file";

    /**
     * When this extra is absent it reads as 0, which shows the chooser dialog.
     */
    public final static String INTENT_BUNDLE_KEY_MODE = "INTENT_BUNDLE_KEY_MODE";
    public final static int    INTENT_MODE_ONLY_CHOOSE_PIC = 1; // 只从图库选择图片
    public final static int    INTENT_MODE_ONLY_CAMERA     = 2; // 只从相机拍照

    @Override
    public void onCreate(Bundle savedInstanceBundle) {
        super.onCreate(savedInstanceBundle);
        // Restores the path so that, after recreation while the camera app is in front,
        // handleCaptureCamera can still find the file it asked the camera to fill.
        if (savedInstanceBundle != null) {
            String cameraOutputPath = savedInstanceBundle.getString(SAVED_KEY_CAMERA_OUTPUT);
            if (cameraOutputPath != null) {
                mCameraOutputFile = new File(cameraOutputPath);
            }
        }

        // 只进行相册选择图片
        int mode = getIntent().getIntExtra(INTENT_BUNDLE_KEY_MODE, 0);
        if (mode == INTENT_MODE_ONLY_CHOOSE_PIC) {
            // Starts only on first creation; on recreation the child activity is already running
            // and its result will still arrive, so starting again would open a second one.
            if (savedInstanceBundle == null) {
                choosePic();
            }
        } else if (mode == INTENT_MODE_ONLY_CAMERA) {
            // 只进行相机拍照
            if (savedInstanceBundle == null) {
                takeCamera();
            }
        } else {
            // Any other mode, including the default 0, shows the chooser layout.
            setContentView(R.layout.ahui_album_switch_dialog);
            initView();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A config change keeps the caller's callback for the recreated activity.
        if (!isChangingConfigurations()) {
            AlbumHelper.getInstance().onDestroy();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stays null until a camera launch has been granted, so nothing is saved in the other
        // cases.
        if (mCameraOutputFile != null) {
            outState.putString(SAVED_KEY_CAMERA_OUTPUT, mCameraOutputFile.getAbsolutePath());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // In modes 1 and 2 a cancelled child leaves nothing on screen, so the caller is told
        // cancel and the activity closes. In dialog mode the result falls through, each handler
        // ignores non-OK results, and the dialog stays up for another choice.
        if(resultCode == RESULT_CANCELED && getIntent().getIntExtra(INTENT_BUNDLE_KEY_MODE, 0) != 0){
            AlbumHelper.getInstance().cancel();
            exit();
            return;
        }
        // Unknown request codes are ignored.
        switch (requestCode) {
            case  REQUEST_CODE_CROP_IMAGE:
                handleCropImage(requestCode, resultCode, data);
                break;
            case  REQUEST_CODE_PICK_IMAGE:
                handlePickImage(requestCode, resultCode, data);
                break;
            case  REQUEST_CODE_CAPTURE_CAMEIA:
                handleCaptureCamera(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Taps on the cancel button or the background layout reach the else branch, which finishes
        // without calling success or cancel.
        if (v.getId() == R.id.camera_btn) {
            // 拍照
            takeCamera();
        } else if (v.getId() == R.id.choose_pic_btn) {
            // 从图库中选择
            choosePic();
        } else {
            exit();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back behaves like the cancel button and consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void initView() {
        int defaultThemeColor = getResources().getColor(R.color.ah_color_base_primary);
        int themeColor = getIntent().getIntExtra("theme_color", defaultThemeColor);

        TextView cameraBtn = (TextView)findViewById(R.id.camera_btn);
        cameraBtn.setOnClickListener(this);
        cameraBtn.setTextColor(getResources().getColor(R.color.ahui_color_c2));

        TextView choosePicBtn = (TextView)findViewById(R.id.choose_pic_btn);
        choosePicBtn.setOnClickListener(this);
        choosePicBtn.setTextColor(getResources().getColor(R.color.ahui_color_c2));


        View cancelBtn = findViewById(R.id.cancel_btn);
        cancelBtn.setOnClickListener(this);

        // Registering the whole layout makes a tap outside the buttons close the dialog through
        // onClick.
        View view = findViewById(R.id.album_switch_layout);
        view.setOnClickListener(this);
    }

    private void takeCamera() {
        AhPermissionUtil.buildPermissionTask(AlbumSwitchAcitivity.this, new String[]{Manifest.permission.CAMERA})
            .setTaskOnPermissionGranted(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // The file must exist as a field before getUriForFile runs, because the
                    // content URI handed to the camera is built from it.
                    resetCameraOutputUri();
                    intent.putExtra(MediaStore.EXTRA_OUTPUT,
                            FileProvider.getUriForFile(AlbumSwitchAcitivity.this, getApplicationContext().getPackageName() + ".provider", mCameraOutputFile));
                    startActivityForResult(intent, REQUEST_CODE_CAPTURE_CAMEIA);
                }
            })
            .setTaskOnPermissionDenied(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(AlbumSwitchAcitivity.this,"请到设置中开启" + getAppName() + "的相机权限", Toast.LENGTH_SHORT).show();
                    // On denial the activity closes without notifying AlbumHelper.
                    exit();
                }
            })
            .execute();
    }

    /**
     * Looks up the application label through labelRes. If the label is not a resource (labelRes 0)
     * or the lookup fails in any way, the exception is caught and the fixed fallback name is
     * returned.
     */
    private String getAppName() {
        try {
            PackageManager packageManager = getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
            int labelRes = packageInfo.applicationInfo.labelRes;
            return getResources().getString(labelRes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "示例应用";
    }

    private void resetCameraOutputUri() {
        // The pattern gives names like yyyyMMdd_HHmmss.jpg at one-second resolution, so two
        // captures in the same second map to the same file.
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA);
        String date = sDateFormat.format(new java.util.Date());
        File cameraDir = AlbumHelper.getInstance().getCameraCacheDir(this);
        // The cache directory is created on demand before the file inside it is named.
        if(cameraDir.exists() == false) {
            cameraDir.mkdirs();
        }
        mCameraOutputFile = new File(cameraDir, date + ".jpg");
    }

    private void choosePic() {
        // Both storage permissions must be granted before the picker is started.
        AhPermissionUtil.buildPermissionTask(AlbumSwitchAcitivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE})
                .setTaskOnPermissionGranted(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent();
                        intent.setClass(AlbumSwitchAcitivity.this, CameraAlbumActivity.class);
                        // Forwards every caller extra, such as mode and NEED_CROP, to the picker.
                        intent.putExtras(getIntent());
                        startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE);
                    }
                })
                .setTaskOnPermissionDenied(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(AlbumSwitchAcitivity.this,"请到设置中开启" + getAppName() + "的存储权限", Toast.LENGTH_SHORT).show();
                        exit();
                    }
                })
                .execute();
    }

    private void exit() {
        finish();
        // Passing 0 for both animations turns off the close transition.
        overridePendingTransition(0, 0);
    }

    private void handleCaptureCamera(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            try {
                String fileName =  mCameraOutputFile.getAbsolutePath().replace("file://", "");
                // NEED_CROP defaults to false, so without it the raw capture path is returned.
                boolean needCrop = getIntent().getBooleanExtra("NEED_CROP", false);
                if(needCrop == false) { // 直接返回结果
                    String[] resultArray = new String[]{fileName};
                    AlbumHelper.getInstance().success(resultArray);
                    exit();
                } else { // 还需要裁剪
                    Intent intent = new Intent();
                    // The cropper receives the caller's options plus the path of the image to
                    // crop.
                    intent.putExtras(getIntent().getExtras());
                    intent.putExtra("imagePath", fileName);
                    intent.setClass(this, ImageCropActivity.class);
                    startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
                }
            } catch (Exception e) {
                Toast.makeText(this, "拍照失败", Toast.LENGTH_SHORT).show();
                if (getIntent().getIntExtra(INTENT_BUNDLE_KEY_MODE, 0) != 0) {
                    AlbumHelper.getInstance().cancel();
                    exit();
                }
            }
        }
    }

    private void handleCropImage(int requestCode, int resultCode, Intent imageReturnedIntent) {
        if (resultCode == Activity.RESULT_OK) {
            // The crop activity returns the single cropped path under the "result" extra.
            String imagePath = imageReturnedIntent.getStringExtra("result");
            String[] resultArray = new String[]{imagePath};
            AlbumHelper.getInstance().success(resultArray);
            exit();
        }
    }

    private void handlePickImage(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            String[] imageFileArray = (String[])data.getStringArrayExtra("resultArray");
            // A null or empty selection shows a toast and returns without calling AlbumHelper,
            // leaving the activity open.
            if(imageFileArray == null || imageFileArray.length <= 0) {
                Toast.makeText(this, "选择图片失败", Toast.LENGTH_SHORT).show();
                return;
            }
            boolean needCrop = getIntent().getBooleanExtra("NEED_CROP", false);
            if(needCrop == false) { // 直接返回结果
                AlbumHelper.getInstance().success(imageFileArray);
                exit();
            } else { // 还需要裁剪
                Intent intent = new Intent();
                intent.putExtras(getIntent().getExtras());
                // When cropping is on, only the first picked image is cropped and the other
                // selections are not passed on.
                intent.putExtra("imagePath", imageFileArray[0]);
                intent.setClass(this, ImageCropActivity.class);
                startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
            }
        }
    }
}
