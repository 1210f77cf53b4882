/*
 * Shares the current site. It reads the private onShareListener field from the SDK api instance by
 * reflection and, when a listener is set, passes it the site's journal_cn title, an http URL built
 * from the domain, and the context.
 */
package app.reader.callbacks;

import android.view.View;

import com.dramelor.sdk.activity.ZhDetialSiteActivity;
import com.dramelor.sdk.admin.OnShareListener;
import com.dramelor.sdk.admin.DramelorApi;
import com.dramelor.sdk.admin.DramelorSDK;

import java.lang.reflect.Field;

/**
 * 刊种分享 按钮点击事件（反射调用OnShareListener）
 */
public class SiteShareClickListener implements View.OnClickListener {

    public final ZhDetialSiteActivity activity;

    public SiteShareClickListener(ZhDetialSiteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        DramelorApi dramelorApi = DramelorSDK.getDramelorApiInstance();
        Class<? extends DramelorApi> aClass = dramelorApi.getClass();
        try {
            // getDeclaredField looks only at the runtime class itself. A missing or inaccessible
            // field is printed, and the click then does nothing.
            Field field = aClass.getDeclaredField("onShareListener");
            field.setAccessible(true);
            OnShareListener onShareListener = (OnShareListener) field.get(dramelorApi);
            if (onShareListener != null) {
                String domain = activity.site.getDomain();
                // The URL is the http scheme prefixed to the domain exactly as stored.
                onShareListener.onShareSite(activity.site.getJournal_cn(), "http://" + domain, activity.mContext);
            }
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }
}
