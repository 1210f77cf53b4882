/*
 * Rebuilds the lower part of the home list when the pager switches tabs. It first removes every
 * row of type 6 or 7. It then appends the chosen tab's contents, or a type-7 placeholder when that
 * tab's list is null or empty, and finally refreshes the whole adapter.
 */
package app.adapter;

import com.dramelor.sdk.entry.Itemtype;
import com.dramelor.sdk.view.View_Item_Home_Type5;

import java.util.Iterator;

public class TabPagerListener implements View_Item_Home_Type5.OnChangePager {

    public final HomeAdapter adapter;

    public TabPagerListener(HomeAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onChange(int position) {

        // Removal goes through the iterator so the shared list can be edited while it is walked;
        // removing through the list itself would throw ConcurrentModificationException.
        Iterator iterator = HomeAdapter.getList(adapter).iterator();

        Itemtype itemtype;
        while (iterator.hasNext()) {
            itemtype = (Itemtype) iterator.next();
            if (itemtype.getItemType() == 6 || itemtype.getItemType() == 7) {
                iterator.remove();
            }
        }

        // Only positions 0 and 1 add rows; any other position leaves the tab area empty after the
        // removal above.
        if (position == 0) {
            if (HomeAdapter.getFirstTabContents(adapter) != null && HomeAdapter.getFirstTabContents(adapter).size() > 0) {
                iterator = HomeAdapter.getFirstTabContents(adapter).iterator();

                while (iterator.hasNext()) {
                    itemtype = (Itemtype) iterator.next();
                    HomeAdapter.getList(adapter).add(itemtype);
                }
            } else {
                HomeAdapter.getList(adapter).add(new EmptyFirstTabItem(this));
            }
        } else if (position == 1) {
            if (HomeAdapter.getSecondTabContents(adapter) != null && HomeAdapter.getSecondTabContents(adapter).size() > 0) {
                iterator = HomeAdapter.getSecondTabContents(adapter).iterator();

                while (iterator.hasNext()) {
                    itemtype = (Itemtype) iterator.next();
                    HomeAdapter.getList(adapter).add(itemtype);
                }
            } else {
             HomeAdapter.getList(adapter).add(new EmptySecondTabItem(this));
            }
        }

        adapter.notifyDataSetChanged();
    }
}
