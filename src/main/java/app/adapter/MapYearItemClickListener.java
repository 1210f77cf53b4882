/*
 * Forwards the year stored at the captured row position to the adapter's year listener. It does
 * nothing when no listener is set.
 */
package app.adapter;

import android.view.View;

public class MapYearItemClickListener implements View.OnClickListener {
    private final MapYearAdapter adapter;
    private final int position;

    public MapYearItemClickListener(MapYearAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        if (adapter.yearListener != null) {
            adapter.yearListener.onSelect(adapter.list.get(position));
        }
    }
}
