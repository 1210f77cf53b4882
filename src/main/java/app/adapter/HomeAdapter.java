/*
 * Drives the home screen RecyclerView from a list of Itemtype rows, whose reported type selects
 * one of seven custom views. Recommendation rows (type 3) and content rows (type 6) are bound with
 * text, an image and click listeners; the other types use self-contained views. Type 5 is a single
 * tab pager built in the constructor, and its TabPagerListener rewrites the tail of the list from
 * the two tab content lists held here. Recommendations without a resolved Content are looked up by
 * the numeric id at the end of their URL.
 */
package app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import com.dramelor.sdk.R;
import com.dramelor.sdk.admin.DramelorManager;
import com.dramelor.sdk.admin.DramelorSDK;
import com.dramelor.sdk.entry.Content;
import com.dramelor.sdk.entry.Itemtype;
import com.dramelor.sdk.entry.Recommend;
import com.dramelor.sdk.view.View_Item_Home_Type1;
import com.dramelor.sdk.view.View_Item_Home_Type2;
import com.dramelor.sdk.view.View_Item_Home_Type3;
import com.dramelor.sdk.view.View_Item_Home_Type4;
import com.dramelor.sdk.view.View_Item_Home_Type5;
import com.dramelor.sdk.view.View_Item_Home_Type6;

import java.util.List;

import common.util.DensityUtil;
import app.image.display.BaseDisplayer;
import app.image.core.ImageLoader;
import app.image.core.ImageOptions;

public class HomeAdapter extends RecyclerView.Adapter {

    /**
     * Rows for the first and second pager tab. The owner sets them here, and TabPagerListener
     * copies them into list when that tab is chosen.
     */
    public List<Content> firstTabContents;
    public List<Content> secondTabContents;
    /**
     * Has to be set through setList before the adapter is queried, because getItemCount reads it
     * without a null check; TabPagerListener edits it in place.
     */
    public List<Itemtype> list;
    /**
     * Built during field initialisation from DramelorManager's context, so that context has to be
     * available before any HomeAdapter is constructed; the displayer receives 5 dp converted to
     * pixels.
     */
    public ImageOptions imageOptions = new ImageOptions.Builder().displayer(new BaseDisplayer(DensityUtil.dipToPx(DramelorManager.getContext(), 5.0F))).build();
    public Context mContext;
    /**
     * One pager view serves the whole adapter. Every type-5 holder wraps this same instance, so
     * its tab state and listener persist across rebinding.
     */
    public View_Item_Home_Type5 pagerView;

    public HomeAdapter(Context mContext) {
        this.mContext = mContext;
        this.pagerView = new View_Item_Home_Type5(this.mContext);
        this.pagerView.setOnChangePager(new TabPagerListener(this));
    }

    /**
     * Static accessors that TabPagerListener and the click and load callbacks use to reach this
     * adapter's fields.
     */
    public static List getList(HomeAdapter adapter) {
        return adapter.list;
    }

    public static List getFirstTabContents(HomeAdapter adapter) {
        return adapter.firstTabContents;
    }

    public static List getSecondTabContents(HomeAdapter adapter) {
        return adapter.secondTabContents;
    }

    public static Context getContext(HomeAdapter adapter) {
        return adapter.mContext;
    }

    public void setFirstTabContents(List<Content> list) {
        this.firstTabContents = list;
    }

    public void setSecondTabContents(List<Content> list) {
        this.secondTabContents = list;
    }

    @Override
    public int getItemCount() {
        return this.list.size();
    }

    @Override
    public int getItemViewType(int position) {
        return ((Itemtype) this.list.get(position)).getItemType();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        if (holder instanceof RecommendViewHolder) {
            RecommendViewHolder recommendHolder = (RecommendViewHolder) holder;
            Recommend recommend = (Recommend) this.list.get(position);
            recommendHolder.titleView.setText(recommend.getTitle());
            // The journal name is wrapped in Chinese title brackets, so a journal named X shows as
            // 《X》.
            recommendHolder.siteNameView.setText("《" + recommend.getJournal_cn() + "》");
            ImageLoader.getInstance().display(recommend.getImageurl(), recommendHolder.imageView, this.imageOptions);

            // The click opens the cached Content if there is one; otherwise it triggers
            // fetchRecommendContent.
            recommendHolder.itemView.setOnClickListener(new RecommendClickListener(this, recommend));
        } else if (holder instanceof ContentViewHolder) {
            ContentViewHolder contentHolder = (ContentViewHolder) holder;
            Content content = (Content) this.list.get(position);
            contentHolder.titleView.setText(content.getTitle());
            // Citation format is the journal in brackets, three spaces, then year,vol(issue), four
            // spaces and the page range. For example, year 2020, vol 5, issue 3 and pages 10 to 20
            // give 《X》   2020,5(3)    10--20.
            StringBuffer buffer = (new StringBuffer("《")).append(content.getJournal_cn()).append("》   ").append(content.getYear() + "," + content.getVol() + "(" + content.getIssue() + ")    " + content.getArt_start_page() + "--" + content.getArt_end_page());
            contentHolder.siteTimeView.setText(buffer.toString());
            contentHolder.itemView.setOnClickListener(new ContentClickListener(this, content));
        }
    }

    @Override
    @NonNull
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup group, int viewType) {
        Object holder = null;
        // Types 1 to 7 map to fixed views; getItemViewType passes each row's getItemType through
        // unchanged.
        if (viewType == 1) {
            holder = new Home1ViewHolder(new View_Item_Home_Type1(this.mContext));
        } else if (viewType == 2) {
            holder = new Home2ViewHolder(new View_Item_Home_Type2(this.mContext));
        } else if (viewType == 3) {
            holder = new RecommendViewHolder(new View_Item_Home_Type3(this.mContext));
        } else if (viewType == 4) {
            holder = new Home4ViewHolder(new View_Item_Home_Type4(this.mContext));
        } else if (viewType == 5) {
            holder = new PagerViewHolder(this.pagerView);
        } else if (viewType == 6) {
            holder = new ContentViewHolder(new View_Item_Home_Type6(this.mContext));
        } else if (viewType == 7) {
            // Only the placeholder is inflated from XML; it takes the parent's layout params but
            // is not attached to the parent.
            holder = new PlaceholderViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_home_type7, group, false));
        }

        return (ViewHolder) holder;
    }

    public void setList(List<Itemtype> list) {
        this.list = list;
        this.notifyDataSetChanged();
    }

    public static void openRecommend(HomeAdapter homeAdapter, Recommend recommend) {
        homeAdapter.fetchRecommendContent(recommend);
    }

    /**
     * 找到关联文献
     */
    public final void fetchRecommendContent(final Recommend recommend) {
        // Nothing happens for an empty URL, an empty last segment, or an id that does not parse to
        // a positive number, and no message is shown in those cases.
        if (!TextUtils.isEmpty(recommend.getUrl())) {
            String[] parts = recommend.getUrl().split("/");

            String lastPart;
            if (!TextUtils.isEmpty(lastPart = parts[parts.length - 1])) {
                int contentId = 0;

                String idText;
                // ".html" is stripped before ".htm", because the reverse order would turn
                // 12345.html into 12345l, which does not parse. For example, .../12345.html gives
                // 12345.
                idText = lastPart.replace(".html", "").replace(".htm", "");

                try {
                    contentId = Integer.parseInt(idText);
                } catch (NumberFormatException e) {
                    // A non-numeric segment leaves contentId at 0, so the check below skips the
                    // request.
                    e.printStackTrace();
                }

                if (contentId > 0) {
                    // The callback stores the first result on the Recommend and opens it, so later
                    // clicks on the same row skip this lookup.
                    DramelorSDK.getDramelorApiInstance().getContentById(new ContentLoadCallback(this, recommend), "" + contentId);
                }
            }
        }
    }

    public static class ContentViewHolder extends ViewHolder {

        public TextView siteTimeView;
        public TextView titleView;

        public ContentViewHolder(@NonNull View view) {
            super(view);
            this.titleView = (TextView) view.findViewById(R.id.tv_title);
            this.siteTimeView = (TextView) view.findViewById(R.id.tv_site_time);
        }
    }

    public static class Home1ViewHolder extends ViewHolder {

        public Home1ViewHolder(@NonNull View view) {
            super(view);
        }
    }

    public static class Home2ViewHolder extends ViewHolder {

        public Home2ViewHolder(@NonNull View view) {
            super(view);
        }
    }

    public static class Home4ViewHolder extends ViewHolder {

        public Home4ViewHolder(@NonNull View view) {
            super(view);
        }
    }

    public static class PagerViewHolder extends ViewHolder {

        public PagerViewHolder(@NonNull View view) {
            super(view);
        }
    }

    public static class PlaceholderViewHolder extends ViewHolder {

        public PlaceholderViewHolder(@NonNull View view) {
            super(view);
        }
    }

    public static class RecommendViewHolder extends ViewHolder {

        public ImageView imageView;
        public TextView siteNameView;
        public TextView titleView;

        public RecommendViewHolder(@NonNull View view) {
            super(view);
            this.titleView = (TextView) view.findViewById(R.id.tv_title);
            this.siteNameView = (TextView) view.findViewById(R.id.tv_site_name);
            this.imageView = (ImageView) view.findViewById(R.id.imageurl);
        }
    }
}
