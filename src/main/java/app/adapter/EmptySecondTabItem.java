/*
 * Placeholder row for an empty second home tab; type 7 selects HomeAdapter's placeholder layout
 * and marks the row for removal on the next tab switch.
 */
package app.adapter;

import com.dramelor.sdk.entry.Itemtype;

/**
 * Empty item for second tab.
 */
public class EmptySecondTabItem implements Itemtype {
    public final TabPagerListener listener;

    public EmptySecondTabItem(TabPagerListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemType() {
        return 7;
    }
}
