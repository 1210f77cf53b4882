/*
 * Row click handler for ChapterAdapter that passes the tapped view and its bound position to the
 * adapter's item listener.
 */
package app.adapter;

import android.view.View;

public class ChapterClickListener implements View.OnClickListener {

    public final ChapterAdapter adapter;
    public final int position;

    public ChapterClickListener(ChapterAdapter adapter, int index) {
        this.adapter=adapter;
        this.position=index;
    }

    @Override
    public void onClick(View v) {
        // The listener is fetched when the tap happens, so setClickListener must have been called
        // before the first row is tapped.
        ChapterAdapter.getClickListener(adapter).onItemClick(v,position);
    }

}
