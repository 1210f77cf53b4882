/*
 * Click handler for a row's selection marker; it toggles, in its SelectableAdapter, the position
 * captured at bind time.
 */
package app.adapter;

import android.view.View;

public class SelectToggleListener implements View.OnClickListener {

    public final SelectableAdapter adapter;
    public final int position;

    public SelectToggleListener(SelectableAdapter adapter, int i) {
        this.adapter = adapter;
        this.position = i;
    }

    @Override
    public void onClick(View view) {
        adapter.toggleSelection(this.position);
    }
}
