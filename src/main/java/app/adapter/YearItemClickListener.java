/*
 * Passes the year stored at the captured row position to the adapter's year listener when one is
 * set. The listener receives the year value, not the index.
 */
package app.adapter;

import android.view.View;

/*
@see app.adapter.YearItemClickListener
参数-pos
描述: 回调被选择的年份接口
*/
public class YearItemClickListener implements View.OnClickListener {
    private final YearAdapter adapter;
    private final int position;

    public YearItemClickListener(YearAdapter adapter, int position) {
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
