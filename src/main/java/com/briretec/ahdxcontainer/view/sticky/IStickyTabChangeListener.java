/*
 * Callback that receives the tab id when the sticky tab changes.
 */
package com.briretec.ahdxcontainer.view.sticky;

public interface IStickyTabChangeListener {

    void onStickTabChange(String tabId);
}
