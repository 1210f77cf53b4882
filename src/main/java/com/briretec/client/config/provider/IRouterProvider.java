/*
 * Navigation contract: open a URI with extras, optionally finishing the current screen or using a
 * transparent one, and build intents for the portal or a URL.
 */
package com.briretec.client.config.provider;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public interface IRouterProvider {

    /**
     * 路由跳转到一个Activity
     * @param context
     * @param uri
     * @param finish
     */
    void openUrl(Context context, String uri, Bundle bundle, boolean finish, boolean transparent);

    Intent getPortalIntent(Context context);

    Intent getIntent(Context context, String url, boolean finish);

}
