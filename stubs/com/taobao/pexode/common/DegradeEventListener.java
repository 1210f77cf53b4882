// Stand-in for Pexode's degrade listener (outside SDK): told when a decode had to drop ashmem or the reused bitmap.
package com.taobao.pexode.common;

public interface DegradeEventListener {
    void onDegraded2NoAshmem(boolean succeeded);

    void onDegraded2NoInBitmap(boolean succeeded);
}
