package com.briretec.hplus;

public final class R {
    // 空实现，不包含实际资源
    private R() {}
}
