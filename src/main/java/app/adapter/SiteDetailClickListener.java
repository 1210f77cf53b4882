/*
 * Opens ZhDetialSiteActivity for the tapped site from the adapter's context. The site captured at
 * bind time is passed under the intent_site extra.
 */
package app.adapter;

import android.content.Intent;
import android.view.View;

import com.dramelor.sdk.activity.ZhDetialSiteActivity;
import com.dramelor.sdk.entry.Site;

/*
@see app.adapter.SiteDetailClickListener
描述: 打开站点的详情页
*/
public class SiteDetailClickListener implements View.OnClickListener {
    private final SiteAdapter2 adapter;
    private final Site site;

    public SiteDetailClickListener(SiteAdapter2 adapter, Site site) {
        this.adapter = adapter;
        this.site = site;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(adapter.mContext, ZhDetialSiteActivity.class);
        intent.putExtra("intent_site", site);
        adapter.mContext.startActivity(intent);
    }
}
