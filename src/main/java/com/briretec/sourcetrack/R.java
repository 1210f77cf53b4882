package com.briretec.sourcetrack;

public final class R {
    private R() {
    }
}
