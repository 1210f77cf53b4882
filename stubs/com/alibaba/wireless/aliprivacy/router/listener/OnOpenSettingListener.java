// Stand-in for the AliPrivacy SDK's settings-page callback (outside privacy SDK).
package com.alibaba.wireless.aliprivacy.router.listener;

import android.content.Intent;

public interface OnOpenSettingListener {
    void onOpenFailed(Exception ex, Intent intent);

    void onOpenSuccess(Intent intent);
}
