// Stand-in for Agoo's vendor-channel callback (outside push gateway): one method per phone maker's push service.
package org.android.agoo.assist;

import android.content.Context;

public abstract class AssistCallback {
    public abstract void onRegisterXiaomi(Context context, String appid, String appkey);

    public abstract void onRegisterHuawei(Context context, String appid);

    public abstract void onRegisterFlyme(Context context, String appid, String appkey);

    public abstract void onRegisterOppo(Context context, String appid, String appkey);

    public abstract void onRegisterVivo(Context context);

    public abstract void onRegisterHonor(Context context);
}
