/*
 * Toggles the single highlighted row of a ColumnSelectAdapter through its static getSelectIndex
 * and setSelectIndex helpers, then redraws the adapter.
 */
package app.adapter;

import android.view.View;

public class PositionClickListener implements View.OnClickListener {
    public final ColumnSelectAdapter adapter;
    public final int position;

    public PositionClickListener(ColumnSelectAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // Clicking the selected item again clears the selection
        if (ColumnSelectAdapter.getSelectIndex(adapter)!=position){
            // With row 2 highlighted, tapping row 4 sets 4 and tapping row 2 sets -1. Both
            // branches redraw the whole adapter, so the old and new rows both update.
            ColumnSelectAdapter.setSelectIndex(adapter, position);
            adapter.notifyDataSetChanged();
        }else {
            ColumnSelectAdapter.setSelectIndex(adapter, -1);
            adapter.notifyDataSetChanged();
        }
    }
}
