// Stand-in for Phenix's load listener (outside image SDK).
package com.taobao.phenix.intf.event;

public interface IPhenixListener<T> {
    boolean onHappen(T event);
}
