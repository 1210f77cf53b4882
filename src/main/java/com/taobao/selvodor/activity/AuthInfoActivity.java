/*
 * Shows a detail page for one runtime permission group, picked by an integer type code in the
 * launching intent, and offers to request that permission when it is not yet granted. onCreate
 * reads the type and grant status from the intent in initData. initView then fills the action bar
 * title and two text views with strings for that type. If the status is false, initView also shows
 * a dialog whose confirm button requests the matching permissions. Two links on the page open the
 * service terms and the system app-details settings screen.
 */
package com.taobao.selvodor.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.briretec.ahpermission.AhPermissionUtil;
import com.briretec.client.uitils.MessageUtils;
import com.briretec.llm.assistant.main.R;
import com.briretec.router.core.AHRouter;
import com.taobao.selvodor.GlobalConfig;
import com.taobao.selvodor.view.InspectionCustomDialog;
import com.taobao.diandian.util.AHLog;

public class AuthInfoActivity extends BaseTrackActivity implements View.OnClickListener {

    /**
     * Intent extra key for the int type code: 1 camera, 2 location, 3 storage, 4 microphone.
     */
    public static final String PERMISSION_TYPE = "permission_type";
    /**
     * Intent extra key for a boolean that is true when the permission group is already granted.
     */
    public static final String PERMISSION_STATUS = "permission_status";

    /**
     * Type code read from the intent; 0 means the extra was missing, which initData treats as an
     * invalid request.
     */
    private int permissionType;
    /**
     * Grant state at launch; false, which is also the default when the extra is missing, makes
     * initView show the request dialog.
     */
    private boolean permissionStatus;
    /**
     * Question and answer text views, reused for whichever permission type was passed.
     */
    private TextView mTvPermissionLoc;
    private TextView mTvPermissionLocInfo;

    /**
     * Kept so the anonymous dialog listener can hand a Context to the permission request.
     */
    private Context mContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.selvodor_inspection_auth_info);

        // Empty title at first; initView replaces it with the per-type title once the type is
        // known.
        showActionBar("");
        mContext = this;
        // initData must run first because initView branches on the fields it sets.
        initData();
        initView();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the static activity reference held in GlobalConfig when this page is destroyed.
        GlobalConfig.activity = null;
    }

    @Override
    public void onRefreshBtnClicked(View view) {
    }

    @Override
    public String getPageName() {
        return "Page_DianDian_权限详情";
    }

    private void initData() {
        Intent intent = getIntent();
        permissionType = intent.getIntExtra(PERMISSION_TYPE, 0);
        permissionStatus = intent.getBooleanExtra(PERMISSION_STATUS, false);
        // finish only marks the activity to close, so onCreate still goes on to initView. There a
        // type of 0 matches no branch, and the texts stay as the layout sets them.
        if (permissionType == 0) {
            //非法请求
            finish();
        }
    }

    private void initView() {
        mTvPermissionLoc = findViewById(R.id.tv_permission_loc);
        mTvPermissionLocInfo = findViewById(R.id.tv_permission_loc_info);
        findViewById(R.id.tv_privacy).setOnClickListener(this);
        findViewById(R.id.tv_permission_status).setOnClickListener(this);

        // Stay empty unless one of the four type branches fills them; they feed the request dialog
        // below.
        String dailogTitle = "";
        String dailogContent = "";

        // Each branch sets the action bar title, the question and answer texts, and the dialog
        // title and body for one type code.
        if (permissionType == 2) {
            //LocCode
            showActionBar(getString(R.string.selvodor_in_auth_info_title_loc));
            mTvPermissionLoc.setText(getResources().getString(R.string.selvodor_in_auth_info_loc_que1_title));
            mTvPermissionLocInfo.setText(getResources().getString(R.string.selvodor_in_auth_info_loc_que1_content));
            dailogTitle = getString(R.string.selvodor_in_auth_info_title_loc);
            dailogContent = getString(R.string.selvodor_in_auth_info_dialog_local_content);
        } else if (permissionType == 1) {
            //cameraCode
            showActionBar(getString(R.string.selvodor_in_auth_info_title_photo));
            mTvPermissionLoc.setText(getResources().getString(R.string.selvodor_in_auth_info_photo_que1_title));
            mTvPermissionLocInfo.setText(getResources().getString(R.string.selvodor_in_auth_info_photo_que1_content));
            dailogTitle = getString(R.string.selvodor_in_auth_info_title_photo);
            dailogContent = getString(R.string.selvodor_in_auth_info_dialog_photo_content);
        } else if (permissionType == 3) {
            //readCode
            showActionBar(getString(R.string.selvodor_in_auth_info_title_read));
            mTvPermissionLoc.setText(getResources().getString(R.string.selvodor_in_auth_info_read_que1_title));
            mTvPermissionLocInfo.setText(getResources().getString(R.string.selvodor_in_auth_info_read_que1_content));
            dailogTitle = getString(R.string.selvodor_in_auth_info_title_read);
            dailogContent = getString(R.string.selvodor_in_auth_info_dialog_read_content);
        } else if (permissionType == 4) {
            //audioCode
            showActionBar(getString(R.string.selvodor_in_auth_info_title_audio));
            mTvPermissionLoc.setText(getResources().getString(R.string.selvodor_in_auth_info_audio_que1_title));
            mTvPermissionLocInfo.setText(getResources().getString(R.string.selvodor_in_auth_info_audio_que1_content));
            dailogTitle = getString(R.string.selvodor_in_auth_info_title_audio);
            dailogContent = getString(R.string.selvodor_in_auth_info_dialog_microphone_content);
        }

        //未授权时弹窗
        if (!permissionStatus) {
            // Built only when the permission was not granted at launch. Its title is the shared
            // dialog template formatted with the per-type title. Confirm requests the permissions
            // for the current type; cancel only closes the dialog.
            InspectionCustomDialog mailDialog = new InspectionCustomDialog.Builder(this)
                    .setTitle(String.format(getString(R.string.selvodor_in_auth_info_dialog), dailogTitle))
                    .setMessage(dailogContent)
                    .setRightButton(R.string.selvodor_in_auth_info_dialog_sure,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Builds a request for the current type's permissions and
                                    // executes it. Only a denied callback is set, and it shows a
                                    // toast telling the user to enable the permission in settings.
                                    if (permissionType == 2) {
                                        AhPermissionUtil.buildPermissionTask(mContext, new String[] {Manifest.permission.ACCESS_COARSE_LOCATION})
                                                .setTaskOnPermissionDenied(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        MessageUtils.showToast("请到设置中开启氢离子的位置信息权限");
                                                    }
                                                })
                                                .execute();
                                    } else if (permissionType == 1) {
                                        AhPermissionUtil.buildPermissionTask(mContext, new String[] {Manifest.permission.CAMERA})
                                                .setTaskOnPermissionDenied(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        AHLog.Logw("ParserHelper", "Manifest.permission.CAMERA denied");
                                                        MessageUtils.showToast("请到设置中开启氢离子的摄像头权限");
                                                    }
                                                })
                                                .execute();
                                    } else if (permissionType == 3) {
                                        // The storage type asks for write and read external
                                        // storage together in one task.
                                        AhPermissionUtil.buildPermissionTask(mContext, new String[] {
                                                        "android.permission.WRITE_EXTERNAL_STORAGE",
                                                        "android.permission.READ_EXTERNAL_STORAGE"})
                                                .setTaskOnPermissionDenied(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        AHLog.Logw("ParserHelper", "Manifest.permission.CAMERA denied");
                                                        MessageUtils.showToast("请到设置中开启氢离子的相册和文件权限");
                                                    }
                                                })
                                                .execute();
                                    } else if (permissionType == 4) {
                                        AhPermissionUtil.buildPermissionTask(mContext, new String[] {Manifest.permission.RECORD_AUDIO})
                                                .setTaskOnPermissionDenied(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        AHLog.Logw("ParserHelper", "Manifest.permission.RECORD_AUDIO denied");
                                                        MessageUtils.showToast("请到设置中开启氢离子的麦克风权限");
                                                    }
                                                })
                                                .execute();
                                    }

                                    // Dismissed as soon as execute returns, whatever the user
                                    // later answers to the request.
                                    if (dialog != null) {
                                        dialog.dismiss();
                                    }
                                }
                            }).setLeftButton(R.string.selvodor_in_auth_info_dialog_cancel,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).create();

            mailDialog.show();
        }
    }

    /**
     * Handles the two page links; clicks from any other view id do nothing.
     */
    @Override
    public void onClick(View v) {
        //隐私条款
        if (v.getId() == R.id.tv_privacy) {
            GlobalConfig.APP_ENVIRONMENT.equals(GlobalConfig.AppEnvironment.PREVIEW);
            // Opens the service terms page through the app router.
            AHRouter.open(this, "https://terms.example/legal-agreement/terms/platform_service_agreement.html?hideNaviBarRightItem=1");
            //权限管理
        } else if (v.getId() == R.id.tv_permission_status) {
            // Opens the system details page for this app's package, where the user can change its
            // permissions even after denying or dismissing the request here.
            final Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", AuthInfoActivity.this.getPackageName(), null));
            AuthInfoActivity.this.startActivity(intent);
        }
    }

}
