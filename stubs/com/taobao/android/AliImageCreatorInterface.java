// Stand-in for the AliImage request builder (outside image SDK).
package com.taobao.android;

public interface AliImageCreatorInterface {
    AliImageCreatorInterface succListener(AliImageListener<AliImageSuccEvent> listener);

    AliImageCreatorInterface failListener(AliImageListener<AliImageFailEvent> listener);

    void fetch();
}
