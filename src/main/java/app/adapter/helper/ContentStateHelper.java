package app.adapter.helper;

import com.dramelor.sdk.adapter.swipe.SwipeRevealLayout;

import java.util.HashMap;
import java.util.Map;

/**
 * Remembers which article rows are swiped open, by content id, so a recycled row shows the
 * state of the article it now holds.
 */
public class ContentStateHelper {
    private final Map<String, SwipeRevealLayout> layouts = new HashMap<>();
    private final Map<String, Boolean> opened = new HashMap<>();

    public void register(SwipeRevealLayout layout, String id) {
        for (Map.Entry<String, SwipeRevealLayout> entry : new HashMap<>(layouts).entrySet()) {
            if (entry.getValue() == layout) {
                opened.put(entry.getKey(), layout.isOpened());
                if (!entry.getKey().equals(id)) {
                    layouts.remove(entry.getKey());
                }
            }
        }
        layouts.put(id, layout);
        if (Boolean.TRUE.equals(opened.get(id))) {
            layout.open(false);
        } else {
            layout.close(false);
        }
    }
}
