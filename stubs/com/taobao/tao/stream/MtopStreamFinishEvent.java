// Stand-in for the mtop stream SDK (outside): the stream ended normally.
package com.taobao.tao.stream;

public class MtopStreamFinishEvent extends MtopBaseStreamEvent {
}
