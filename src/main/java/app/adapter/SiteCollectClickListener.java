/*
 * Toggles a site on the shelf. A selected button means the site is already collected, so it is
 * removed; otherwise it is added. Rebinding the row afterwards makes SiteCollectStateUpdater
 * redraw the button from the listener's new state.
 */
package app.adapter;

import android.view.View;

import com.dramelor.sdk.entry.Site;

/*
@see app.adapter.SiteCollectClickListener
参数-viewHolder
描述: 将站点加入或移出书架
*/
public class SiteCollectClickListener implements View.OnClickListener {
    private final SiteAdapter2 adapter;
    private final SiteAdapter2.SiteViewHolder holder;
    private final Site site;
    private final int position;

    public SiteCollectClickListener(SiteAdapter2 adapter, SiteAdapter2.SiteViewHolder holder, Site site, int position) {
        this.adapter = adapter;
        this.holder = holder;
        this.site = site;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        if (holder.collectButton.isSelected()) {
            adapter.siteListener.onDelectSite(site);
        } else {
            adapter.siteListener.onAddSite(site);
        }
        adapter.notifyItemChanged(position);
    }
}
