package app.reader.sdk.callbacks;

import com.dramelor.sdk.activity.ZhHomeActivity;
import com.dramelor.sdk.entry.Itemtype;

/**
 * The home list's first row: the library buttons (view type 1).
 */
public class HomeItemType3 implements Itemtype {
    public final ZhHomeActivity activity;

    public HomeItemType3(ZhHomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getItemType() {
        return 1;
    }
}
