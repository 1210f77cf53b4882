/*
 * Lists Channel issues as rounded labels with at most one highlighted, tracked by selectIndex.
 * setList resets the highlight before redrawing, so the index never points into a new list. Each
 * bound label gets a ChannelDetailClickListener that carries this adapter, the row position and
 * its Channel. The static setSelectIndex stores an index on the given adapter and returns it.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dramelor.sdk.R;
import com.dramelor.sdk.entry.Channel;
import com.dramelor.sdk.entry.Site;

import java.util.ArrayList;
import java.util.List;

import common.util.DensityUtil;
import app.util.ContentUtils;

public class ChannelAdapter extends RecyclerView.Adapter<ChannelAdapter.ChannelViewHolder> {
    public Context mContext;
    public List<Channel> list = new ArrayList<>();
    /**
     * Position of the highlighted row, or -1 when no row is highlighted.
     */
    public int selectIndex=-1;
    public Site site;
    public ChannelAdapter(Context context, List<Channel> list) {
        this.mContext = context;
        this.list = list;
    }

    public static int setSelectIndex(ChannelAdapter adapter, int selectIndex) {
        adapter.selectIndex = selectIndex;
        return selectIndex;
    }

    @Override
    public int getItemCount() {
        return list==null?0:list.size();
    }
    public void setList(List<Channel> list) {
        selectIndex=-1;
        this.list = list;
        notifyDataSetChanged();
    }
    public void setSite(Site site) {
        this.site = site;
    }
    @NonNull
    @Override
    public ChannelViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.zh_item_channel, viewGroup, false);

        ChannelViewHolder hodler = new ChannelViewHolder(itemView);
        return hodler;
    }

    @Override
    public void onBindViewHolder(@NonNull ChannelViewHolder holder, int i) {
        Channel channel = list.get(i);
        // Rows other than selectIndex use a fixed colour with the flag false and grey text. The
        // selected row uses zh_blue with the flag true and white text. Both use an 18dp radius.
        if (selectIndex!=i){
            holder.issueView.setBackground(ContentUtils.createRoundedDrawable(DensityUtil.dpToPx(mContext, 18.0F), Color.parseColor("#DFDFDF"), false, 2));
                    holder.issueView.setTextColor(Color.parseColor("#999999"));

        }else {
            holder.issueView.setBackground(ContentUtils.createRoundedDrawable(DensityUtil.dpToPx(mContext, 18.0F), mContext.getResources().getColor(R.color.zh_blue), true, 2));
            holder.issueView.setTextColor(Color.WHITE);
        }
        // Joins volume and issue with fixed characters; vol "12" and issue "3" give "12卷3期".
        holder.issueView.setText(channel.getIssue_vol() + "卷" + channel.getIssue_issue() + "期");
        // The listener keeps the bind-time index i as the row's position.
        holder.issueView.setOnClickListener(new ChannelDetailClickListener(this,i,channel));
    }

    public static class ChannelViewHolder extends RecyclerView.ViewHolder {
        public TextView issueView;
        public ChannelViewHolder(@NonNull View itemView) {
            super(itemView);
            issueView=itemView.findViewById(R.id.tv_title);

        }
    }
}
