// Stand-in for the PHA container SDK (outside code, a host): the SDK's switches; the default provider keeps every default.
package com.taobao.pha.core;

public interface IConfigProvider {
    class DefaultConfigProvider implements IConfigProvider {
    }
}
