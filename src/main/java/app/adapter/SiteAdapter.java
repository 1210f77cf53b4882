/*
 * Shows Site entries in the selectable list, each row giving a journal name and an image from the
 * zh_item_swipelike layout. Deletion goes through SdkApiImpl.delectLike for each selected site. A
 * row tap is handled by SiteClickListener, which either opens the site or toggles its selection,
 * depending on the mode.
 */
package app.adapter;

import app.sdk.impl.SdkApiImpl;

import app.image.core.ImageLoader;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dramelor.sdk.R;
import com.dramelor.sdk.entry.Site;

import java.util.List;

public class SiteAdapter extends SelectableAdapter<Site, SiteAdapter.SiteViewHolder> {
    public LayoutInflater mInflater;

    public SiteAdapter(Context context, List<Site> list) {
        super(context, list);
        this.mInflater = LayoutInflater.from(context);
    }

    @Override
    public void deleteItem(Site site) {
        // Called by deleteSelected once for each selected site. It only asks the SDK to act on the
        // site and does not change items or refresh the list.
        SdkApiImpl.getInstance().delectLike(site);
    }

    @Override
    @NonNull
    public SiteViewHolder onCreateViewHolder(@NonNull ViewGroup group, int viewType) {
        View view = this.mInflater.inflate(R.layout.zh_item_swipelike, group, false);
        SiteAdapter.SiteViewHolder holder = new SiteAdapter.SiteViewHolder(view);
        return holder;
    }

    @Override
    public void bindItem(SiteAdapter.SiteViewHolder holder, Site site, int position) {
        // Reads the row from items by position, which is the same item the base class passed in.
        Site item = (Site) this.items.get(position);
        SiteAdapter.SiteViewHolder.getTitleView(holder).setText(item.getJournal_cn());
        ImageLoader.getInstance().display(item.getImage_url(), SiteAdapter.SiteViewHolder.getImageView(holder));
        // The listener keeps both the Site, used for opening the detail screen, and the position,
        // used for toggling.
        holder.itemView.setOnClickListener(new SiteClickListener(this, item, position));
    }

    public class SiteViewHolder extends SelectableAdapter.SelectableViewHolder {

        public ImageView imageView;
        public TextView title;

        public SiteViewHolder(View view) {
            super(view);
            this.imageView = (ImageView) view.findViewById(R.id.img_url);
            this.title = (TextView) view.findViewById(R.id.tv_title);
        }

        public static TextView getTitleView(SiteAdapter.SiteViewHolder holder) {
            return holder.title;
        }

        public static ImageView getImageView(SiteViewHolder holder) {
            return holder.imageView;
        }
    }
}
