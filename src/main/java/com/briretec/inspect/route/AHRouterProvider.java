/*
 * Maps router requests onto concrete activities. getIntent sends any URI as ACTION_VIEW data to a
 * fixed entry activity in the application's package. getPortalIntent targets the main home
 * activity. openUrl hands off to AHRouter with the bundle flattened to a string map.
 */
package com.briretec.inspect.route;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.briretec.client.config.provider.IRouterProvider;
import com.briretec.router.core.AHRouter;
import com.briretec.router.core.util.RouteUtil;
import com.taobao.selvodor.GlobalConfig;

public class AHRouterProvider implements IRouterProvider {

    @Override
    public Intent getIntent(Context context, String uri, boolean ignoreComp) {
        String router = uri;
        String pkg = GlobalConfig.getApplication().getPackageName();
        Intent intent = new Intent();
        intent.setClassName(pkg, "com.briretec.llm.assistant.main.DrEntryActivity");
        intent.setAction(Intent.ACTION_VIEW);
        // Uri.parse does not validate its input, so a malformed string still produces an intent,
        // and the entry activity is left to interpret it.
        intent.setData(Uri.parse(router));
        return intent;
    }

    @Override
    public Intent getPortalIntent(Context context) {
        Intent intent=new Intent();
        // This overload takes the package name from the given context.
        intent.setClassName(context, "com.briretec.llm.assistant.main.home.MainActivity");
        return intent;
    }

    @Override
    public void openUrl(Context context, String uriStr, Bundle bundle, boolean finish, boolean transparent) {

        AHRouter.open(context, uriStr, RouteUtil.bundleToStringMap(bundle));
    }
}
