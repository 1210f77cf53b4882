/*
 * Acts as a transparent go-between that asks Android for runtime permissions and hands the outcome
 * back through AhPermissionUtil. onCreate reads the permission list and options from the launching
 * Intent. It then snapshots each permission's status, fires the system request and fills the
 * security description view. When a permission was already blocked before the request and is still
 * blocked after it, a dialog can send the user to the app settings page. On return from settings,
 * onActivityResult asks again. A lone overlay permission skips all this and goes straight to the
 * overlay settings screen.
 */
package com.briretec.ahpermission;

import static com.briretec.ahpermission.PermissionConstants.PERMISSION_STATUS_DENIED;
import static com.briretec.ahpermission.PermissionConstants.PERMISSION_STATUS_GRANTED;
import static com.briretec.ahpermission.PermissionConstants.PERMISSION_STATUS_NEVER_ASK_AGAIN;
import static com.briretec.ahpermission.PermissionConstants.PERMISSION_STATUS_NOT_DETERMINED;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.briretec.ahpermission.security.view.AhPermissionSecurityDescView;

import java.io.Serializable;
import java.util.HashMap;

/**
 * 权限请求辅助Activity
 */
public class AhPermissionActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback {

    public static final String TAG = "PermissionActivity";
    private static final int PERMISSION_REQUEST = 0;
    /**
     * Request codes let onActivityResult tell the overlay settings screen apart from the app
     * details settings screen.
     */
    private static final int OVERLAY_PERMISSION_REQ_CODE = 123;
    private static final int SETTING_REQ_CODE = 100;

    private String[] needRequestedPermissions;
    /**
     * Status of each requested permission taken before the system request; it serves as the
     * fallback result and as the "before" side of the never-ask-again check.
     */
    private HashMap<String, Integer> latestPermissionStatus = new HashMap<>();
    private AhPermissionSecurityDescView mSecurityDescView;

    Dialog dialog;
    /**
     * Read from the "whenDeniedDialog" extra, default true; false lets a blocked permission be
     * reported without the settings dialog.
     */
    private boolean popAhPermissionDialogWhenDenied = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ah_permission_activity);

        mSecurityDescView = findViewById(R.id.ah_perm_security_desc_view);

        // Extras contract: "permissions" (String[]), "explain", "whenDeniedDialog", and
        // "securityDesc" (read in handleSecurityDesc).
        needRequestedPermissions = getIntent().getStringArrayExtra("permissions");

        String explain = getIntent().getStringExtra("explain");

        popAhPermissionDialogWhenDenied = getIntent().getBooleanExtra("whenDeniedDialog", true);

        // Only an array holding exactly SYSTEM_ALERT_WINDOW takes the settings route; if that
        // permission comes with others, it goes through the normal runtime request.
        if (needRequestedPermissions != null && needRequestedPermissions.length == 1
                && needRequestedPermissions[0].equals(Manifest.permission.SYSTEM_ALERT_WINDOW)) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + getPackageName()));
            startActivityForResult(intent, OVERLAY_PERMISSION_REQ_CODE);
            PermissionMonitorUtil.log("requesting alert window permission", "success", "open settings directly");
        } else if (needRequestedPermissions != null && needRequestedPermissions.length > 0) {
            // The snapshot must be taken before requestPermissions, because
            // onRequestPermissionsResult compares the new status against it.
            for (String permission : needRequestedPermissions) {
                latestPermissionStatus.put(permission, determinePermissionStatus(permission, getApplicationContext(), this));
            }

            // 发起权限请求
            requestCustomPermission(needRequestedPermissions, explain);

            // 解析安全描述，并刷新UI
            handleSecurityDesc(needRequestedPermissions);
        } else {
            // A null or empty list closes at once and reports nothing from here.
            finish();
        }
    }

    /**
     * A "securityDesc" extra that is not a HashMap is passed on as null. Any exception is only
     * logged, so a failure in the description view never stops the permission request.
     */
    private void handleSecurityDesc(String[] permissions) {
        try {
            Serializable serializable = getIntent().getSerializableExtra("securityDesc");
            HashMap securityDescs = null;
            if (serializable instanceof HashMap) {
                securityDescs = (HashMap) serializable;
            }
            mSecurityDescView.setPermissions(permissions).setPermissionSecurityDesc(securityDescs).show();
        } catch (Exception e) {
            e.printStackTrace();
            PermissionMonitorUtil.log("handlePermissionSecurityDesc", "exception", e.getMessage());
        }
    }

    /**
     * If requestPermissions throws, the caller still gets an answer: the pre-request snapshot. A
     * permission missing from it keeps the int default 0, which equals PERMISSION_STATUS_DENIED.
     */
    private void requestCustomPermission(String[] permissions, String explain) {
        try {
            // 请求权限
            ActivityCompat.requestPermissions(this, permissions, PERMISSION_REQUEST);
            PermissionMonitorUtil.log("request permission using activity compat", "success", "");
        } catch (Exception e) {
            e.printStackTrace();
            PermissionMonitorUtil.log("request permission using activity compat", "failed", e.getMessage());
            int []permissionStatus = new int[permissions.length];
            for (int i = 0; i < permissions.length; i++) {
                String permission = permissions[i];
                if (latestPermissionStatus.containsKey(permission)) {
                    permissionStatus[i] = latestPermissionStatus.get(permission);
                }
            }

            AhPermissionUtil.onRequestPermissionsResult(permissions, permissionStatus);
            finish();
        }
    }

    /**
     * Returns true as soon as any one permission needs a rationale; an empty array gives false.
     */
    private boolean shouldShowRequestPermissionRationale(String []permissions) {
        boolean shouldShow = false;
        for (String perm : permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, perm)) {
                shouldShow = true;
                break;
            }
        }
        return shouldShow;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == PERMISSION_REQUEST) {
            // If the arrays differ in length, per-permission handling is skipped, but the raw
            // results are still reported and the activity finishes.
            if (permissions != null && grantResults != null && permissions.length == grantResults.length) {
                for (int k = 0; k < permissions.length; k++) {
                    String permission = permissions[k];
                    int status = AhPermissionUtil.toPermissionStatus(this, permission, grantResults[k]);
                    //记录单个权限请求结果
                    PermissionMonitorUtil.log("current permission requesting: " + permission, "status: " + status, null);

                    // A permission counts as blocked without being asked only if it was
                    // NEVER_ASK_AGAIN both before and after the request. For example, a snapshot
                    // of 4 and a new status of 4 opens the dialog, while a snapshot of 3 (not
                    // determined) and a new status of 4 just reports.
                    if (status == PERMISSION_STATUS_NEVER_ASK_AGAIN && latestPermissionStatus.containsKey(permission)
                            && latestPermissionStatus.get(permission) == PERMISSION_STATUS_NEVER_ASK_AGAIN && popAhPermissionDialogWhenDenied) {
                        //请求权限并拒绝
                        final int finalRequestCode = requestCode;
                        // If the factory returns null, this permission is recorded and the loop
                        // goes on as if no dialog were wanted.
                        dialog = AhPermissionUtil.createPermissionDialog(this, permission, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The activity stays open so onActivityResult can request again
                                // when the user returns from settings. Any other button reports
                                // the result and closes.
                                if (which == IPermissionDialogFactory.DIALOG_BTH_RIGHT) {
                                    //let user to go to setting open permissions
                                    try {
                                        AhPermissionActivity.openAppSettings(AhPermissionActivity.this);
                                    } catch (Exception e) {
                                        // If settings cannot be opened, report the original
                                        // results rather than leave the caller waiting.
                                        AhPermissionUtil.onRequestPermissionsResult(finalRequestCode, permissions, grantResults);
                                        AhPermissionActivity.this.finish();
                                    }
                                    dialog.dismiss();
                                } else {
                                    AhPermissionUtil.onRequestPermissionsResult(finalRequestCode, permissions, grantResults);
                                    AhPermissionActivity.this.finish();
                                }
                            }
                        });

                        if (dialog != null) {
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    AhPermissionUtil.onRequestPermissionsResult(finalRequestCode, permissions, grantResults);
                                    AhPermissionActivity.this.finish();
                                }
                            });

                            // Showing a dialog on a finishing activity would fail its window, so
                            // it is skipped; the return still happens.
                            if (!AhPermissionActivity.this.isFinishing()) {
                                dialog.show();
                            }
                            // Only the first blocked permission gets a dialog. The remaining ones
                            // go unrecorded, and reporting and finishing are left to the dialog
                            // callbacks.
                            return;
                        }
                    }
                    //记录单个权限的状态
                    AhPermissionUtil.setRequestedPermission(this, permissions[k]);
                }
            }

            AhPermissionUtil.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes every key, including Back, so the user leaves only through the
        // request or dialog flow.
        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return true;
    }

    /**
     * Determines the current status of a single permission.
     * @return one of the PermissionConstants status values
     */
    private int determinePermissionStatus(String permission, Context context, Activity activity) {
        // if the target SDK is below 23, no need to request permission
        boolean needRequest = context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M ;
        // Targets below API 23 grant permissions at install time, so the status defaults to
        // granted.
        int status = PERMISSION_STATUS_GRANTED;
        if (needRequest) {
            int selfPermission = ContextCompat.checkSelfPermission(context, permission);

            if (selfPermission == PackageManager.PERMISSION_GRANTED) {
                status = PERMISSION_STATUS_GRANTED;
            } else if (selfPermission == PackageManager.PERMISSION_DENIED) {
                // A denial is split by history: a permission never requested before gives
                // NOT_DETERMINED (3). A previously requested one with never-ask-again gives
                // NEVER_ASK_AGAIN (4). Otherwise it stays DENIED (0).
                status = PERMISSION_STATUS_DENIED;
                //check if it first request
                if (!AhPermissionUtil.getRequestedPermissionBefore(context, permission)) {
                    status = PERMISSION_STATUS_NOT_DETERMINED;
                } else if (AhPermissionUtil.isNeverAskAgainSelected(activity, permission)) {
                    status = PERMISSION_STATUS_NEVER_ASK_AGAIN;
                }
            } else {
                status = PERMISSION_STATUS_DENIED;
            }
        }

        return status;
    }

    /**
     * launch app settings
     */
    private static void openAppSettings(Activity activity) {
        try {
            Intent i = new Intent();
            i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            i.addCategory(Intent.CATEGORY_DEFAULT);
            i.setData(Uri.parse("package:" + activity.getPackageName()));
            // Started for a result so that returning from settings reaches onActivityResult with
            // SETTING_REQ_CODE.
            activity.startActivityForResult(i, SETTING_REQ_CODE);
        } catch (Exception e) {
            e.printStackTrace();
            // Rethrown so the dialog's click handler can report the results and finish.
            throw e;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == OVERLAY_PERMISSION_REQ_CODE) {
            AhPermissionUtil.onActivityResult(requestCode, resultCode, data);
            finish();
        } else if (requestCode == SETTING_REQ_CODE) {
            // Asks again with the snapshot from onCreate unchanged. A permission still blocked
            // therefore brings the settings dialog back.
            requestCustomPermission(needRequestedPermissions, "");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissed here so the dialog does not outlive the activity window.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Zero animation resources make the close instant, with no exit transition.
        overridePendingTransition(0, 0);
    }
}
