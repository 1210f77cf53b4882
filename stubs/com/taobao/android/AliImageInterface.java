// Stand-in for the AliImage loader interface (outside image SDK).
package com.taobao.android;

public interface AliImageInterface {
    AliImageCreatorInterface load(String url);
}
