// Stand-in for the mtop stream SDK (outside): the stream ended with an error.
package com.taobao.tao.stream;

public class MtopStreamErrorEvent extends MtopBaseStreamEvent {
}
