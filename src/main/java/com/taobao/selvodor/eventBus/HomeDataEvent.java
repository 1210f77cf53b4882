/*
 * Immutable event holding one data string, set at construction and read through getData.
 */
package com.taobao.selvodor.eventBus;

public class HomeDataEvent {
    private String data;

    public HomeDataEvent(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
