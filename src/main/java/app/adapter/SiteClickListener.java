/*
 * Row tap handler for SiteAdapter. Outside selection mode it opens ZhDetialSiteActivity with the
 * Site under the "intent_site" extra; in selection mode the same tap toggles the row's selection,
 * just as the marker does.
 */
package app.adapter;

import android.content.Intent;
import android.view.View;

import com.dramelor.sdk.activity.ZhDetialSiteActivity;
import com.dramelor.sdk.entry.Site;

public class SiteClickListener implements View.OnClickListener {

    public final SiteAdapter adapter;
    public final int position;
    public final Site site;

    public SiteClickListener(SiteAdapter adapter, Site site, int i) {
        this.adapter = adapter;
        this.site = site;
        this.position = i;
    }

    @Override
    public void onClick(View view) {
        if (!adapter.selectionMode) {
            Intent intent = new Intent(adapter.mContext, ZhDetialSiteActivity.class);
            intent.putExtra("intent_site", site);
            adapter.mContext.startActivity(intent);
        } else {
            adapter.toggleSelection(position);
        }
    }
}
