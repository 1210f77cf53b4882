/*
 * Lists four permission groups (location, camera, storage, microphone), each with a status label,
 * and opens AuthInfoActivity for the row the user taps. A click on any of the four rows checks the
 * current grant state for that group. It then packs the type code and that state into a Bundle
 * under AuthInfoActivity's extra keys and switches to the detail page. onResume re-checks all four
 * groups each time the page comes to the front, so the labels show changes made on the detail page
 * or in system settings.
 */
package com.taobao.selvodor.activity;

import android.Manifest;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.briretec.llm.assistant.main.R;
import com.taobao.selvodor.GlobalConfig;
import com.taobao.selvodor.utils.PermissionUtils;
import com.taobao.selvodor.utils.RoutUtils;

/**
 * Registered under this ARouter path so other modules can open the page by path.
 */
@Route(path = "/permission/auto_manage")
public class AuthManageActivity extends BaseTrackActivity implements View.OnClickListener {

    /**
     * Status labels, one per group, rewritten on every onResume.
     */
    private TextView mTvPerssionLocStatus;
    private TextView mTvPerssionPhotoStatus;
    private TextView mTvPerssionReadStatus;
    private TextView mTvPermissionAudioStatus;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.selvodor_inspection_auth_manage);

        showActionBar(getString(R.string.selvodor_in_portal_permission_manage));
        initView();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        GlobalConfig.activity = null;
    }

    private void initView() {
        mTvPerssionLocStatus = findViewById(R.id.tv_permission_loc_status);
        mTvPerssionPhotoStatus = findViewById(R.id.tv_permission_photo_status);
        mTvPerssionReadStatus = findViewById(R.id.tv_permission_read_status);
        mTvPermissionAudioStatus = findViewById(R.id.tv_permission_audio_status);

        // Whole rows are clickable; onClick tells them apart by view id.
        findViewById(R.id.rl_permission_loc).setOnClickListener(this);
        findViewById(R.id.rl_permission_photo).setOnClickListener(this);
        findViewById(R.id.rl_permission_read).setOnClickListener(this);
        findViewById(R.id.rl_permission_audio).setOnClickListener(this);
    }

    @Override
    public String getPageName() {
        return "Page_ShouQuan_授权";
    }

    @Override
    public void onClick(View v) {
        // Example: tapping the location row while the permission is granted sends type 2 with
        // status true, so the detail page opens without the request dialog.
        if (v.getId() == R.id.rl_permission_loc) {
            final Bundle args = new Bundle();
            args.putInt(AuthInfoActivity.PERMISSION_TYPE, 2);
            //1相机授权 2地理位置授权 3相册和文件授权 4麦克风授权
            boolean checkPermission = PermissionUtils.checkPermission(getActivity(), new String[] {Manifest.permission.ACCESS_COARSE_LOCATION});
            args.putBoolean(AuthInfoActivity.PERMISSION_STATUS, checkPermission);
            RoutUtils.switchPanel(this, AuthInfoActivity.class, args);

        } else if (v.getId() == R.id.rl_permission_photo) {
            final Bundle args = new Bundle();
            args.putInt(AuthInfoActivity.PERMISSION_TYPE, 1);
            boolean checkPermission = PermissionUtils.checkPermission(getActivity(), new String[] {Manifest.permission.CAMERA});
            args.putBoolean(AuthInfoActivity.PERMISSION_STATUS, checkPermission);
            RoutUtils.switchPanel(this, AuthInfoActivity.class, args);
        } else if (v.getId() == R.id.rl_permission_read) {
            final Bundle args = new Bundle();
            args.putInt(AuthInfoActivity.PERMISSION_TYPE, 3);
            // The storage group checks write and read external storage together, the same pair the
            // detail page requests.
            boolean checkPermission = PermissionUtils.checkPermission(getActivity(), new String[] {
                    "android.permission.WRITE_EXTERNAL_STORAGE",
                    "android.permission.READ_EXTERNAL_STORAGE"});
            args.putBoolean(AuthInfoActivity.PERMISSION_STATUS, checkPermission);
            RoutUtils.switchPanel(this, AuthInfoActivity.class, args);
        } else if (v.getId() == R.id.rl_permission_audio) {
            final Bundle args = new Bundle();
            args.putInt(AuthInfoActivity.PERMISSION_TYPE, 4);
            boolean checkPermission = PermissionUtils.checkPermission(getActivity(), new String[] {Manifest.permission.RECORD_AUDIO});
            args.putBoolean(AuthInfoActivity.PERMISSION_STATUS, checkPermission);
            RoutUtils.switchPanel(this, AuthInfoActivity.class, args);
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        // Granted groups get the ok text in gray; groups not granted get the prompt text in blue.
        if (PermissionUtils.checkPermission(getActivity(), new String[] {Manifest.permission.CAMERA})) {
            mTvPerssionPhotoStatus.setText(getResources().getString(R.string.selvodor_in_auth_manage_status_ok));
            mTvPerssionPhotoStatus.setTextColor(getResources().getColor(R.color.selvodor_ui_color_gray_666666));

        } else {
            mTvPerssionPhotoStatus.setText(getResources().getString(R.string.selvodor_in_auth_manage_status));
            mTvPerssionPhotoStatus.setTextColor(getResources().getColor(R.color.selvodor_in_blue_20aade));
        }

        if (PermissionUtils.checkPermission(getActivity(), new String[] {Manifest.permission.ACCESS_COARSE_LOCATION})) {
            mTvPerssionLocStatus.setText(getResources().getString(R.string.selvodor_in_auth_manage_status_ok));
            mTvPerssionLocStatus.setTextColor(getResources().getColor(R.color.selvodor_ui_color_gray_666666));
        } else {
            mTvPerssionLocStatus.setText(getResources().getString(R.string.selvodor_in_auth_manage_status));
            mTvPerssionLocStatus.setTextColor(getResources().getColor(R.color.selvodor_in_blue_20aade));
        }

        if (PermissionUtils.checkPermission(getActivity(), new String[] {
                "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_EXTERNAL_STORAGE"})) {
            mTvPerssionReadStatus.setText(getResources().getString(R.string.selvodor_in_auth_manage_status_ok));
            mTvPerssionReadStatus.setTextColor(getResources().getColor(R.color.selvodor_ui_color_gray_666666));
        } else {
            mTvPerssionReadStatus.setText(getResources().getString(R.string.selvodor_in_auth_manage_status));
            mTvPerssionReadStatus.setTextColor(getResources().getColor(R.color.selvodor_in_blue_20aade));
        }

        if (PermissionUtils.checkPermission(getActivity(), new String[] {Manifest.permission.RECORD_AUDIO})) {
            mTvPermissionAudioStatus.setText(getResources().getString(R.string.selvodor_in_auth_manage_status_ok));
            mTvPermissionAudioStatus.setTextColor(getResources().getColor(R.color.selvodor_ui_color_gray_666666));
        } else {
            mTvPermissionAudioStatus.setText(getResources().getString(R.string.selvodor_in_auth_manage_status));
            mTvPermissionAudioStatus.setTextColor(getResources().getColor(R.color.selvodor_in_blue_20aade));
        }
    }
}
