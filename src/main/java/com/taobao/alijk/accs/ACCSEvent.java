package com.taobao.alijk.accs;

/** Told on the app's event bus once the push channel has bound the app; code 0 is bound. */
public class ACCSEvent {
    public final int code;

    public ACCSEvent(int code) {
        this.code = code;
    }
}
