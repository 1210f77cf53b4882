// Stand-in for the PHA container SDK (outside code, a host): the host's thread pool.
package com.taobao.pha.core.concurrent;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;

public interface IThreadHandler {
    Future<?> post(Runnable runnable);

    <T> Future<T> post(Callable<T> task);
}
