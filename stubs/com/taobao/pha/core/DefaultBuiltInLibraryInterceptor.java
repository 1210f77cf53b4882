// Stand-in for the PHA container SDK (outside code, a host): the default built-in script interceptor (this container injects no libraries).
package com.taobao.pha.core;

public class DefaultBuiltInLibraryInterceptor implements IBuiltInLibraryInterceptor {
}
