/*
 * Serves a ListView from a list of drug flow records: count and items read the list directly, and
 * getView fills one row per record with its enterprise name, flow type and date.
 */
package com.taobao.alijk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.briretec.llm.assistant.main.R;
import com.taobao.alijk.business.out.DrugFlowOutData;

import java.util.List;

/**
 * The circulation records of a traced drug, one row each; it shows the list it was given, so the page's changes
 * to that list show after notifyDataSetChanged.
 */
public class DrugDetailListAdapter extends BaseAdapter {
    private final Context mContext;
    private final List<DrugFlowOutData> mData;

    public DrugDetailListAdapter(Context context, List<DrugFlowOutData> data) {
        mContext = context;
        mData = data;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public DrugFlowOutData getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is; a new row is inflated against parent without
        // attaching, since the ListView attaches it itself.
        View view = convertView != null ? convertView : LayoutInflater.from(mContext)
                .inflate(R.layout.selvodor_inspection_drug_detail_flow_item, parent, false);
        // All three fields are written on every call, so a recycled row never shows an earlier
        // record's text.
        DrugFlowOutData flow = getItem(position);
        ((TextView) view.findViewById(R.id.selvodor_inspection_drug_detail_flow_ent)).setText(flow.entName);
        ((TextView) view.findViewById(R.id.selvodor_inspection_drug_detail_flow_type)).setText(flow.flowType);
        ((TextView) view.findViewById(R.id.selvodor_inspection_drug_detail_flow_date)).setText(flow.flowDate);
        return view;
    }
}
