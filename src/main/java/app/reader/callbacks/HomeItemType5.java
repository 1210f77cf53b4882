/*
 * Home list row with no data of its own that reports item type 5 through getItemType and keeps the
 * home activity.
 */
package app.reader.callbacks;

import com.dramelor.sdk.activity.ZhHomeActivity;
import com.dramelor.sdk.entry.Itemtype;

public class HomeItemType5 implements Itemtype {
    public final ZhHomeActivity activity;

    public HomeItemType5(ZhHomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getItemType() {
        return 5;
    }
}
