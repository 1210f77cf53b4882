/*
 * Sets a site row's collect button from the SDK listener's answer on whether the site is in the
 * store. When no listener is available, it hides the button instead.
 */
package app.adapter;

import android.graphics.Color;
import android.view.View;

import com.dramelor.sdk.R;
import com.dramelor.sdk.entry.Site;

/*
@see app.adapter.SiteCollectStateUpdater
参数-viewHolder
描述: 更新书架状态-已加入书架
*/
public class SiteCollectStateUpdater implements Runnable {
    private final SiteAdapter2 adapter;
    private final Site site;
    private final SiteAdapter2.SiteViewHolder holder;

    public SiteCollectStateUpdater(SiteAdapter2 adapter, Site site, SiteAdapter2.SiteViewHolder holder) {
        this.adapter = adapter;
        this.site = site;
        this.holder = holder;
    }

    @Override
    public void run() {
        if (adapter.siteListener != null) {
            boolean isCollect = adapter.siteListener.isInSiteStore(site);
            // SiteCollectClickListener reads this selected flag to choose between removing and
            // adding, so it must match the label shown.
            holder.collectButton.setSelected(isCollect);
            if (isCollect) {
                // Text, background and color are all set in both branches, so a recycled button
                // never keeps the other state's styling.
                holder.collectButton.setText("已加入书架");
                holder.collectButton.setBackground(adapter.mContext.getResources().getDrawable(R.drawable.bt_site_unselect));
                holder.collectButton.setTextColor(Color.parseColor("#ff32a0ff"));
            } else {
                holder.collectButton.setText("加入书架");
                holder.collectButton.setBackground(adapter.mContext.getResources().getDrawable(R.drawable.bt_site_select));
                holder.collectButton.setTextColor(Color.WHITE);
            }
        } else {
            // INVISIBLE keeps the button's space, so the row layout stays the same whether or not
            // the listener exists.
            holder.collectButton.setVisibility(View.INVISIBLE);
        }
    }
}
