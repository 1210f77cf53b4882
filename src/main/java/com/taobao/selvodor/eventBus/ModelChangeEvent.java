/*
 * Carries no data, so an instance signals a change only through its type.
 */
package com.taobao.selvodor.eventBus;

public class ModelChangeEvent {

    public ModelChangeEvent() {}
}
