/*
 * Shows a list of DebugItemBean rows in a RecyclerView and picks each row's layout from the bean's
 * type field. TYPE_TITLE gets the title layout and any other value gets the kit layout. setData
 * swaps in a new list and redraws every row. Each holder keeps the bean it was last bound to, so a
 * tap on its title text logs a tracking event with that bean's title and then calls the bean's own
 * listener.
 */
package com.briretec.debug_tools.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.briretec.client.usertrack.UserTrackHelper;
import com.briretec.debug_tools.R;
import com.briretec.debug_tools.bean.DebugItemBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 调试工具列表的adapter
 *
 */
public class DebugAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Starts empty so getItemCount returns 0 before setData; setData stores the caller's list
     * itself, not a copy.
     */
    private List<DebugItemBean> list = new ArrayList<>();

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The bean's type is used as the view type, e.g. a bean built with TYPE_TITLE (0) gets a
        // TitleViewHolder, while the default TYPE_ITEM (1) gets a KitViewHolder.
        return list.get(position).type;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof TitleViewHolder) {
            ((TitleViewHolder)holder).bindData(list.get(position));
        } else if (holder instanceof KitViewHolder) {
            ((KitViewHolder) holder).bindData(list.get(position));
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Only TYPE_TITLE is tested; any other value, such as 1 or 7, falls through to the kit
        // layout.
        if (viewType == DebugItemBean.TYPE_TITLE) {
            // attachToRoot is false because the RecyclerView adds the item view to itself.
            return new TitleViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.ah_debug_tools_list_item_test, parent, false));
        } else {
            return new KitViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.ah_debug_tools_list_item_kit, parent, false));
        }
    }

    public void setData(List<DebugItemBean> list) {
        this.list = list;
        // With no diff available, every visible row is rebound.
        notifyDataSetChanged();
    }

    public static class TitleViewHolder extends RecyclerView.ViewHolder {
        private TextView tvTitle;
        /**
         * Replaced on each bindData as holders are recycled; the click listener reads it at click
         * time, so a tap acts on the row now shown.
         */
        private DebugItemBean bean;
        public TitleViewHolder(@NonNull View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tv_title);
            tvTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap before any bind, or on a bean without a listener, does nothing and
                    // logs nothing.
                    if (bean != null && bean.onClickListener != null) {
                        Map<String, String> track = new HashMap<>();
                        track.put("kit_type", bean.title);
                        // The tracking event is sent before the bean's listener runs.
                        UserTrackHelper.viewClicked("alihospital_app.testmain.home.kit", "debugtools", track);
                        bean.onClickListener.onClick(v);
                    }

                }
            });
        }

        public void bindData(DebugItemBean bean) {
            this.bean = bean;
            tvTitle.setText(bean.title);
        }
    }

    /**
     * Same click and bind logic as TitleViewHolder, but used with the kit layout; both look up
     * R.id.tv_title.
     */
    public static class KitViewHolder extends RecyclerView.ViewHolder {
        private TextView tvTitle;
        private DebugItemBean bean;
        public KitViewHolder(@NonNull View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tv_title);
            tvTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (bean != null && bean.onClickListener != null) {
                        Map<String, String> track = new HashMap<>();
                        track.put("kit_type", bean.title);
                        UserTrackHelper.viewClicked("alihospital_app.testmain.home.kit", "debugtools", track);
                        bean.onClickListener.onClick(v);
                    }

                }
            });
        }

        public void bindData(DebugItemBean bean) {
            this.bean = bean;
            tvTitle.setText(bean.title);
        }
    }
}
