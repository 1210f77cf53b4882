/*
 * Placeholder row for an empty first home tab; type 7 selects HomeAdapter's placeholder layout and
 * marks the row for removal on the next tab switch.
 */
package app.adapter;

import com.dramelor.sdk.entry.Itemtype;

/**
 * Empty item for first tab.
 */
public class EmptyFirstTabItem implements Itemtype {
    public final TabPagerListener listener;

    public EmptyFirstTabItem(TabPagerListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemType() {
        return 7;
    }
}
