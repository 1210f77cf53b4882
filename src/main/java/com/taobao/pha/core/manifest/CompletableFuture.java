/*
 * A Future that is done when built, wrapping a value already in hand so callers expecting a Future
 * get it without waiting.
 */
package com.taobao.pha.core.manifest;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class CompletableFuture<T> implements Future<T> {
  private final T mInstantRes;
  
  
  public CompletableFuture(T instantRes) {
    mInstantRes = instantRes;
  }
  /**
   * Nothing is pending, so cancelling always fails and both get methods return at once, ignoring
   * any timeout.
   */
  @Override
  public boolean cancel(boolean mayInterruptIfRunning) {
    return false;
  }

  @Override
  public boolean isCancelled() {
    return false;
  }

  @Override
  public boolean isDone() {
    return true;
  }

  @Override
  public T get() throws ExecutionException, InterruptedException {
    return mInstantRes;
  }

  @Override
  public T get(long timeout, TimeUnit unit)
      throws ExecutionException, InterruptedException, TimeoutException {
    return mInstantRes;
  }
}
