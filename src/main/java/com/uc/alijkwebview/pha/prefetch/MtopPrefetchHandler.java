package com.uc.alijkwebview.pha.prefetch;

import com.taobao.pha.core.mtop.IDataPrefetchHandler;

/** The PHA data prefetcher for the "mtop" type (PHAInitializer's factory hands it out). */
public class MtopPrefetchHandler implements IDataPrefetchHandler {
}
