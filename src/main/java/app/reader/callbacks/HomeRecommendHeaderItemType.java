package app.reader.callbacks;

import com.dramelor.sdk.entry.Itemtype;

/**
 * The title row above the recommended articles on the home list (view type 2).
 */
public class HomeRecommendHeaderItemType implements Itemtype {
    public final HomeRecommendListener listener;

    public HomeRecommendHeaderItemType(HomeRecommendListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemType() {
        return 2;
    }
}
