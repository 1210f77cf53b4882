/*
 * Supplies list rows from pairs: the first value of each pair is the row text and the second value
 * is the row id. Each row is inflated from general_popup_window_row, and recycled rows are reused.
 */
package com.dramelor.sdk.view;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dramelor.sdk.R;

import java.util.List;

public class GeneralPopupWindowListAdapter extends BaseAdapter {
    public int right_margin = 0;

    public LayoutInflater mInflater;
    public List<Pair<String, Object>> bookclass;

    public GeneralPopupWindowListAdapter(Context context, List<Pair<String, Object>> bookclass) {
        mInflater = LayoutInflater.from(context);
        this.bookclass = bookclass;
    }

    /**
     * Edit state kept on the adapter; -1 in in_edit_position means no row is being edited, which
     * is also the value endEdit restores.
     */
    public boolean editing = false;
    public boolean text_editing = false;
    public int in_edit_position = -1;

    public void endEdit() {
        this.in_edit_position = -1;
        this.editing = false;
        this.text_editing = false;
    }

    public int getCount() {
        return bookclass.size();
    }

    public long getItemId(int position) {
        // second must be an Integer. The cast unboxes it, so any other type throws
        // ClassCastException and null throws NullPointerException.
        return (int) bookclass.get(position).second;
    }

    public String getItem(int position) {
        return bookclass.get(position).first;
    }

    public View getView(final int position, View convertView, final ViewGroup parent) {

        TextView content;

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.general_popup_window_row, null);
            content = (TextView) convertView.findViewById(R.id.general_popup_window_row_content);
            // The row's TextView is stored as the tag, so recycled rows skip the findViewById
            // lookup.
            convertView.setTag(content);
        } else {
            content = (TextView) convertView.getTag();
        }

        content.setText(bookclass.get(position).first);


        return convertView;
    }
}
