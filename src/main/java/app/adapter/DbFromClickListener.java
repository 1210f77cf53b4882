/*
 * Makes the tapped filtered entry the adapter's new dbFrom, tells any registered listener, then
 * filters the list again and redraws it.
 */
package app.adapter;

import android.view.View;

public class DbFromClickListener implements View.OnClickListener {
    public final DbFromAdapter adapter;
    public final int position;

    public DbFromClickListener(DbFromAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // The entry is read from filteredList before refreshList runs, because filtering again
        // shifts positions. For example, with list A, B, C and choice A, tapping position 1 picks
        // C and leaves A and B shown.
        adapter.dbFrom =adapter.filteredList.get(position) ;
        if (adapter.selectListener!=null){
            adapter.selectListener.onSelect(adapter.filteredList.get(position));
        }
        DbFromAdapter.refreshList(adapter);
        adapter.notifyDataSetChanged();
    }
}
