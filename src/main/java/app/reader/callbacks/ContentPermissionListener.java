/*
 * Handles the SDK's permission check for a download. A non-negative type sets the content's type,
 * shows its label in tvGoingTo and starts the download with a ContentDownloadListener chained back
 * to this object. A negative type shows msg and closes the activity.
 */
package app.reader.callbacks;

import com.dramelor.sdk.activity.ZhContentDownLoadActivity;
import com.dramelor.sdk.admin.PermissionListener;
import com.dramelor.sdk.admin.DramelorManager;
import com.dramelor.sdk.admin.DramelorSDK;

import common.util.ToastUtil;

/**
 * 下载权限检查回调
 *
 * 语义：onCheckPermission(type, msg)，持有外层Activity，完成：
 *   - type>=0：记录content的type，更新tvGoingTo显示的类型文本，
 *             再以新的ContentDownloadListener调用setOnDownLoadListen(content, listener)开始下载；
 *   - 否则：提示msg并 finish() 关闭下载界面
 */
public class ContentPermissionListener implements PermissionListener {
    public final ZhContentDownLoadActivity activity;

    public ContentPermissionListener(ZhContentDownLoadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckPermission(int type, String msg) {
        DramelorSDK.Log("type:" + type);
        if (type >= 0) {
            // The type is stored on the content before the download call, so setOnDownLoadListen
            // receives content that already carries it.
            ZhContentDownLoadActivity.getContent(activity).setType(type);
            activity.tvGoingTo.setText(ZhContentDownLoadActivity.getTypeTextFor(activity, type));
            // Passing this lets the download listener and its tasks reach the activity through
            // permissionListener.activity.
            DramelorSDK.getDramelorApiInstance().setOnDownLoadListen(ZhContentDownLoadActivity.getContent(activity), new ContentDownloadListener(this));
        } else {
            ToastUtil.show(DramelorManager.getContext(), msg);
            activity.finish();
        }
    }
}
