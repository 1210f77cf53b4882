// Stand-in for the mtop stream SDK (outside): one chunk of a streamed answer.
package com.taobao.tao.stream;

public class MtopStreamResponse {
    public String api;
    public String v;
    public String retCode;
    public String retMsg;
    public byte[] bytedata;
}
