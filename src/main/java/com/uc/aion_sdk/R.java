package com.uc.aion_sdk;

public final class R {
    private R() {}
}
