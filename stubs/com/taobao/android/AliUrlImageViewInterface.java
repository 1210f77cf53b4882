// Stand-in for the AliImage URL-view interface (outside image SDK).
package com.taobao.android;

public interface AliUrlImageViewInterface {
    void setImageUrl(String url);
}
