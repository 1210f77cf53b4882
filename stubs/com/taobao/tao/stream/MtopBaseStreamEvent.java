// Stand-in for the mtop stream SDK (outside): a terminal stream event.
package com.taobao.tao.stream;

public class MtopBaseStreamEvent {
    public String retCode;
    public String retMsg;
    public int receivedDataCounts;
}
