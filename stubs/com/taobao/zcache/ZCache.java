// Stand-in for ZCache (outside offline-resource cache SDK): prefetching asks for nothing, as no package server is here.
package com.taobao.zcache;

import java.util.List;

public class ZCache {
    public static void prefetch(List<String> urls) {
    }
}
