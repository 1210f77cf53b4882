/*
 * Placeholder home row reporting item type 7, which HomeContentLoadListener adds when a content
 * load reports an error.
 */
package app.reader.callbacks;

import com.dramelor.sdk.entry.Itemtype;

public class HomeErrorItemType implements Itemtype {
    public final HomeContentLoadListener listener;

    public HomeErrorItemType(HomeContentLoadListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemType() {
        return 7;
    }
}
