// Stand-in for the PHA container SDK (outside code, a host): the interceptor of built-in script libraries.
package com.taobao.pha.core;

public interface IBuiltInLibraryInterceptor {
}
