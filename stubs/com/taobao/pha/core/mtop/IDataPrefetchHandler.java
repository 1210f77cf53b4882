// Stand-in for the PHA container SDK (outside code, a host): a data prefetcher; this container prefetches nothing, so it calls none.
package com.taobao.pha.core.mtop;

public interface IDataPrefetchHandler {
}
