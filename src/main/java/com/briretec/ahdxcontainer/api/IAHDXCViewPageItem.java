/*
 * Single-method callback; each implementer decides what a refresh of its page item does.
 */
package com.briretec.ahdxcontainer.api;

/**
 * ViewPager 点击Tab的时候回调
 */
public interface IAHDXCViewPageItem {
    void onRefresh();
}
