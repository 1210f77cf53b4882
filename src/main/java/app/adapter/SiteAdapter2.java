/*
 * Binds sites to rows that show a cover image, name, update style, publication date and a collect
 * button. A SiteCollectStateUpdater posted to the button sets the button's state. Clicks go to
 * SiteCollectClickListener or SiteDetailClickListener, and all three read siteListener from this
 * adapter. During construction, siteListener is read by reflection from the onAddSiteListener
 * field of the SDK API instance, so it holds whatever listener was registered at that moment.
 */
package app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.image.core.ImageLoader;

import com.dramelor.sdk.R;
import com.dramelor.sdk.admin.OnAddSiteListener;
import com.dramelor.sdk.admin.DramelorApi;
import com.dramelor.sdk.admin.DramelorSDK;
import com.dramelor.sdk.entry.Site;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Content: 首页-站点的adapter
 */
public class SiteAdapter2 extends RecyclerView.Adapter<SiteAdapter2.SiteViewHolder> {
    public Context mContext;
    public List<Site> list = new ArrayList<>();


    /**
     * Stays null when the reflective lookup fails, and SiteCollectStateUpdater then hides the
     * collect button.
     */
    public OnAddSiteListener siteListener;

    public SiteAdapter2(Context mContext, List<Site> list) {
        this.mContext = mContext;
        this.list = list;
        bindSiteListener();
    }

    @Override
    public void onBindViewHolder(@NonNull SiteViewHolder holder, final int position) {
        final Site site = list.get(position);
        ImageLoader.getInstance().display(site.getImage_url(), holder.imageurl);
        holder.nameText.setText(site.getJournal_cn());
        // A null or empty update style shows as an empty string. In the same case the date line
        // keeps its label and appends an empty value.
        holder.modeText.setText(TextUtils.isEmpty(site.getUpdate_style()) ? "" : site.getUpdate_style());
        holder.dateText.setText("出版日期：" + (TextUtils.isEmpty(site.getUpdate_mode()) ? "" : site.getUpdate_mode()));
        // Posting delays the state check until after this bind returns; it then runs from the
        // button's message queue.
        holder.collectButton.post(new SiteCollectStateUpdater(this, site, holder));
        holder.collectButton.setOnClickListener(new SiteCollectClickListener(this, holder, site, position));
        holder.itemView.setOnClickListener(new SiteDetailClickListener(this, site));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @NonNull
    @Override
    public SiteViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.zh_item_sitelist, parent, false);
        return new SiteViewHolder(view);
    }

    public static class SiteViewHolder extends RecyclerView.ViewHolder {
        public TextView modeText;
        public TextView nameText;
        public TextView dateText;
        public Button collectButton;
        public ImageView imageurl;

        public SiteViewHolder(@NonNull View itemView) {
            super(itemView);
            modeText = itemView.findViewById(R.id.tv_site_mode);
            nameText = itemView.findViewById(R.id.tv_site_name);
            dateText = itemView.findViewById(R.id.tv_site_date);
            collectButton = itemView.findViewById(R.id.bt_collent);
            imageurl = itemView.findViewById(R.id.imageurl);
        }

    }

    public void setList(List<Site> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    // 通过反射取得SDK实例中注册的onAddSiteListener
    public final void bindSiteListener() {
        DramelorApi api = DramelorSDK.getDramelorApiInstance();
        // getClass gives the runtime class, and getDeclaredField sees only fields declared
        // directly on that class, not inherited ones.
        Class clazz = api.getClass();
        Field field;
        try {
            field = clazz.getDeclaredField("onAddSiteListener");
            field.setAccessible(true);
            siteListener = (OnAddSiteListener) field.get(api);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
        }

    }
}
