/*
 * Decides, after one history item is deleted, how many items to fetch next and whether to show the
 * empty state. It works from the remaining count, the requested page size and whether more items
 * exist.
 */
package com.briretec.llm.assistant.main.history;

public final class HistoryDeletePaginationHelper {

    private HistoryDeletePaginationHelper() {
    }

    public static Decision resolveAfterSingleDelete(int remainingCount,
                                                    int requestedSize,
                                                    boolean hasMore) {
        // Negative counts and sizes are clamped to 0.
        int remaining = Math.max(remainingCount, 0);
        int nextFetchSize = hasMore ? Math.max(requestedSize, 0) : 0;
        // While items remain, only one item is fetched. A full page is fetched only when the list
        // is empty. Examples: 0 remaining, size 20 and more items gives fetch 20 and no empty
        // state; 5 remaining gives fetch 1; 0 remaining with no more items gives fetch 0 and shows
        // the empty state.
        if (nextFetchSize > 0 && remaining != 0) {
            nextFetchSize = 1;
        }
        boolean shouldShowEmpty = remaining == 0 && nextFetchSize == 0;
        return new Decision(nextFetchSize, shouldShowEmpty);
    }

    /**
     * Immutable result; shouldFetchMore is derived from fetchSize rather than stored.
     */
    public static final class Decision {
        private final int fetchSize;
        private final boolean shouldShowEmpty;

        public Decision(int fetchSize, boolean shouldShowEmpty) {
            this.fetchSize = fetchSize;
            this.shouldShowEmpty = shouldShowEmpty;
        }

        public int getFetchSize() {
            return fetchSize;
        }

        public boolean shouldFetchMore() {
            return fetchSize > 0;
        }

        public boolean shouldShowEmpty() {
            return shouldShowEmpty;
        }
    }
}
