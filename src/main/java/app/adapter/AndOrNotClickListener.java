/*
 * Click handler for one AndOrNotAdapter row: on a tap it passes the stored position, and the bean
 * now at that index in the adapter's list, to the adapter's listener if one is set.
 */
package app.adapter;

import android.view.View;

public class AndOrNotClickListener implements View.OnClickListener {
    public final AndOrNotAdapter adapter;
    public final int position;

    public AndOrNotClickListener(AndOrNotAdapter adapter, int position) {
        this.adapter=adapter;
        this.position=position;
    }

    @Override
    public void onClick(View v) {
        if (adapter.onClickListener != null) {
            // The position was fixed at bind time, so list.get returns whatever item sits at that
            // index in the current list.
            adapter.onClickListener.onClick(position, adapter.list.get(position));
        }
    }
}
