package com.taobao.selvodor.base;

/**
 * What a page can ask of the screen that shows its action bar.
 */
public interface IActionBarInterface {
    void hideActionBar();
}
