/*
 * Placeholder home row reporting item type 7, which HomeContentLoadListener adds when a content
 * load returns an empty list.
 */
package app.reader.callbacks;

import com.dramelor.sdk.entry.Itemtype;

public class HomeEmptyItemType implements Itemtype {
    public final HomeContentLoadListener listener;

    public HomeEmptyItemType(HomeContentLoadListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemType() {
        return 7;
    }
}
