/*
 * Feeds DeviceInfoBean rows to a BaseAdapter-driven list. setData swaps the list and refreshes.
 * getView reuses or inflates a row layout, then writes the item's title and content into its two
 * text views.
 */
package com.briretec.debug_tools.kit.devinfo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.briretec.debug_tools.R;
import com.briretec.debug_tools.bean.DeviceInfoBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the device info list: each item's title above its content.
 */
public class DeviceInfoListAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Starts empty, so getCount returns 0 before setData is called.
     */
    private List<DeviceInfoBean> list = new ArrayList<>();

    public DeviceInfoListAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<DeviceInfoBean> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public DeviceInfoBean getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id can change after setData.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is, and both text views are overwritten below, so no text
        // from its earlier item remains.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.ah_debug_tools_list_item_device_info, parent, false);
        DeviceInfoBean item = list.get(position);
        ((TextView) view.findViewById(R.id.tv_title)).setText(item.title);
        ((TextView) view.findViewById(R.id.tv_content)).setText(item.content);
        return view;
    }
}
