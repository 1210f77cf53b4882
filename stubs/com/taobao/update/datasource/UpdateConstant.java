// Stand-in for the update SDK's constants (outside update service): the source name of an update found by EMAS publish.
package com.taobao.update.datasource;

public final class UpdateConstant {
    public static final String EMAS_PUBLISH = "emas_publish";

    private UpdateConstant() {
    }
}
