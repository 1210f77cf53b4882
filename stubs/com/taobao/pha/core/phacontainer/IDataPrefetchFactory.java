// Stand-in for the PHA container SDK (outside code, a host): the factory of data prefetchers, by type.
package com.taobao.pha.core.phacontainer;

import com.taobao.pha.core.mtop.IDataPrefetchHandler;

public interface IDataPrefetchFactory {
    IDataPrefetchHandler createDataPrefetchHandler(String type);
}
